package com.misafen.hitbeans.responses;

import com.misafen.hitbeans.datamodel.ActivityModel;
import com.misafen.hitbeans.datamodel.ForumModel;
import com.misafen.hitbeans.datamodel.PostModel;
import com.misafen.hitbeans.datamodel.QuestionModel;
import com.misafen.hitbeans.datamodel.TagModel;

import java.util.ArrayList;

/**
 * 搜索API数据
 */
public class SearchContent {
    private ArrayList<ActivityModel> offline; // 线下活动
    private ArrayList<ForumModel> forums; // 版块
    private ArrayList<PostModel> posts;
    private String postsNextUrl;
    private ArrayList<TagModel> tags;
    private ArrayList<QuestionModel> questions;
    private ArrayList<ActivityModel> activities; // 关键字搜索到的活动
    private String activitiesNextUrl;

    public ArrayList<ActivityModel> getOffline() {
        return offline;
    }

    public void setOffline(ArrayList<ActivityModel> offline) {
        this.offline = offline;
    }

    public ArrayList<ForumModel> getForums() {
        return forums;
    }

    public void setForums(ArrayList<ForumModel> forums) {
        this.forums = forums;
    }

    public ArrayList<PostModel> getPosts() {
        return posts;
    }

    public void setPosts(ArrayList<PostModel> posts) {
        this.posts = posts;
    }

    public String getPostsNextUrl() {
        return postsNextUrl;
    }

    public void setPostsNextUrl(String postsNextUrl) {
        this.postsNextUrl = postsNextUrl;
    }

    public ArrayList<TagModel> getTags() {
        return tags;
    }

    public void setTags(ArrayList<TagModel> tags) {
        this.tags = tags;
    }

    public ArrayList<QuestionModel> getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList<QuestionModel> questions) {
        this.questions = questions;
    }

    public ArrayList<ActivityModel> getActivities() {
        return activities;
    }

    public void setActivities(ArrayList<ActivityModel> activities) {
        this.activities = activities;
    }

    public String getActivitiesNextUrl() {
        return activitiesNextUrl;
    }

    public void setActivitiesNextUrl(String activitiesNextUrl) {
        this.activitiesNextUrl = activitiesNextUrl;
    }
}
