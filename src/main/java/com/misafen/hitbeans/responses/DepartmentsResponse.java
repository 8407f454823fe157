/*
 * Extends BasicResponse with a DepartmentsContent data field that is null until setData stores a
 * reference.
 */
package com.misafen.hitbeans.responses;

/**
 * 部门列表API响应
 */
public class DepartmentsResponse extends BasicResponse {
    private DepartmentsContent data;

    public DepartmentsContent getData() {
        return data;
    }

    public void setData(DepartmentsContent data) {
        this.data = data;
    }
}
