package com.misafen.hitbeans.responses;

/**
 * 版本检查API响应
 */
public class VersionResponse extends BasicResponse {
    private VersionContent data;

    public VersionContent getData() {
        return data;
    }

    public void setData(VersionContent data) {
        this.data = data;
    }
}
