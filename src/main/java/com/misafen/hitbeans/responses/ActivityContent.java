/*
 * Groups two lists of ActivityModel, offline and online, and gives each list its own next-URL
 * string. All four fields start null and are read and written only through plain accessors.
 */
package com.misafen.hitbeans.responses;

import com.misafen.hitbeans.datamodel.ActivityModel;

import java.util.ArrayList;

/**
 * 我的活动API数据
 */
public class ActivityContent {
    private ArrayList<ActivityModel> offline;
    private String offlineNextUrl;
    private ArrayList<ActivityModel> online;
    private String onlineNextUrl;

    /**
     * Returns the stored list itself, not a copy, so changes made through it show up in this
     * object.
     */
    public ArrayList<ActivityModel> getOffline() {
        return offline;
    }

    public void setOffline(ArrayList<ActivityModel> offline) {
        this.offline = offline;
    }

    public ArrayList<ActivityModel> getOnline() {
        return online;
    }

    public void setOnline(ArrayList<ActivityModel> online) {
        this.online = online;
    }

    public String getOfflineNextUrl() {
        return offlineNextUrl;
    }

    public void setOfflineNextUrl(String offlineNextUrl) {
        this.offlineNextUrl = offlineNextUrl;
    }

    public String getOnlineNextUrl() {
        return onlineNextUrl;
    }

    public void setOnlineNextUrl(String onlineNextUrl) {
        this.onlineNextUrl = onlineNextUrl;
    }
}
