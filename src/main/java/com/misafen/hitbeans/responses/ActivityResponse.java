/*
 * Response for the activity list: the common status fields plus an ActivityContent payload.
 */
package com.misafen.hitbeans.responses;

/**
 * 活动列表API响应
 */
public class ActivityResponse extends BasicResponse {
    private ActivityContent data;

    public ActivityContent getData() {
        return data;
    }

    public void setData(ActivityContent data) {
        this.data = data;
    }
}
