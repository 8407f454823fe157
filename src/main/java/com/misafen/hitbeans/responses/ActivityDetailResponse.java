/*
 * Extends BasicResponse with a data field of type ActivityDetailContent, which stays null until
 * setData stores one.
 */
package com.misafen.hitbeans.responses;

/**
 * 活动详细信息响应
 */
public class ActivityDetailResponse extends BasicResponse {
    private ActivityDetailContent data;

    public ActivityDetailContent getData() {
        return data;
    }

    public void setData(ActivityDetailContent data) {
        this.data = data;
    }
}
