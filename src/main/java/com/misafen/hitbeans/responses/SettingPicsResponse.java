/*
 * Extends BasicResponse with a SettingPicsModel from the datamodel package as its data field,
 * which is null until setData runs.
 */
package com.misafen.hitbeans.responses;

import com.misafen.hitbeans.datamodel.SettingPicsModel;

/**
 * 预设图片API响应
 */
public class SettingPicsResponse extends BasicResponse {
    private SettingPicsModel data;

    public SettingPicsModel getData() {
        return data;
    }

    public void setData(SettingPicsModel data) {
        this.data = data;
    }
}
