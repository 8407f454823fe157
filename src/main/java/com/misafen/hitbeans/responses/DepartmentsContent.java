/*
 * Wraps one list of DepartmentModel in the singular-named department field. getDepartment returns
 * the stored list itself, so edits to that list change this object.
 */
package com.misafen.hitbeans.responses;

import com.misafen.hitbeans.datamodel.DepartmentModel;

import java.util.ArrayList;

/**
 * 部门列表API数据
 */
public class DepartmentsContent {
    private ArrayList<DepartmentModel> department;

    public ArrayList<DepartmentModel> getDepartment() {
        return department;
    }

    public void setDepartment(ArrayList<DepartmentModel> department) {
        this.department = department;
    }
}
