package com.misafen.hitbeans.responses;

import com.misafen.hitbeans.datamodel.ActivityModel;

import java.util.ArrayList;

/**
 * 我的活动API数据
 */
public class MyActivityContent {
    private ArrayList<ActivityModel> activities;
    private String activityNextUrl; // 下一页地址

    public ArrayList<ActivityModel> getActivities() {
        return activities;
    }

    public void setActivities(ArrayList<ActivityModel> activities) {
        this.activities = activities;
    }

    public String getActivityNextUrl() {
        return activityNextUrl;
    }

    public void setActivityNextUrl(String activityNextUrl) {
        this.activityNextUrl = activityNextUrl;
    }
}
