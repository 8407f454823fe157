/*
 * Bundles one ActivityDetailModel with two lists, users of type UserModel and posts of type
 * PostModel, and keeps a next-URL string beside each list. Every field is null until its setter
 * runs.
 */
package com.misafen.hitbeans.responses;

import com.misafen.hitbeans.datamodel.ActivityDetailModel;
import com.misafen.hitbeans.datamodel.PostModel;
import com.misafen.hitbeans.datamodel.UserModel;

import java.util.ArrayList;

/**
 * 活动详细信息响应中的data字段
 */
public class ActivityDetailContent {
    private ActivityDetailModel activity;
    private ArrayList<UserModel> unCheckInUsers;
    private String unCheckInUsersNextUrl;
    private ArrayList<PostModel> posts;
    /**
     * Spelled postNextUrl rather than postsNextUrl, so its accessor names differ in form from the
     * unCheckInUsersNextUrl pair.
     */
    private String postNextUrl;

    public ActivityDetailModel getActivity() {
        return activity;
    }

    public void setActivity(ActivityDetailModel activity) {
        this.activity = activity;
    }

    public ArrayList<UserModel> getUnCheckInUsers() {
        return unCheckInUsers;
    }

    /**
     * Stores the reference as given, and a null or empty list is accepted without checks.
     */
    public void setUnCheckInUsers(ArrayList<UserModel> unCheckInUsers) {
        this.unCheckInUsers = unCheckInUsers;
    }

    public String getUnCheckInUsersNextUrl() {
        return unCheckInUsersNextUrl;
    }

    public void setUnCheckInUsersNextUrl(String unCheckInUsersNextUrl) {
        this.unCheckInUsersNextUrl = unCheckInUsersNextUrl;
    }

    public ArrayList<PostModel> getPosts() {
        return posts;
    }

    public void setPosts(ArrayList<PostModel> posts) {
        this.posts = posts;
    }

    public String getPostNextUrl() {
        return postNextUrl;
    }

    public void setPostNextUrl(String postNextUrl) {
        this.postNextUrl = postNextUrl;
    }
}
