/*
 * Holds the data shown for a user's center: the user, their post and activity lists, the post,
 * liked, favorite and activity counts kept as strings, and a next-page URL for each list. The list
 * getters create an empty list on demand, so they never return null, even after a setter has
 * stored null. The TYPE constants and index are plain values that other code reads and sets;
 * nothing in this class checks or uses them.
 */
package com.misafen.hitbeans.datamodel;

import java.util.ArrayList;

public class CenterModel {
	private UserModel user;
	private ArrayList<PostModel> posts;
	private String favoritePostCount;
	private String likedPostCount;
	private String postCount;
	/**
	 * Next-page URL for the post list, kept apart from activityNextUrl; null until set.
	 */
	private String postNextUrl;
	private String activityNextUrl;
	/**
	 * Starts at 0; setIndex stores any int without a range check.
	 */
	private int index = 0;
	private String activityCount;
	private ArrayList<ActivityModel> activityModels;
	public final static int TYPE_SEND = 0;    
	public final static int TYPE_LIKE = 1; 
	public final static int TYPE_COLLECT = 2;  
	public final static int TYPE_ACTIVITY = 3;  
	public String getFavoritePostCount() {
		return favoritePostCount;
	}
	public void setFavoritePostCount(String favoritePostCount) {
		this.favoritePostCount = favoritePostCount;
	}
	public String getLikedPostCount() {
		return likedPostCount;
	}
	public void setLikedPostCount(String likedPostCount) {
		this.likedPostCount = likedPostCount;
	}
	public String getPostCount() {
		return postCount;
	}
	public void setPostCount(String postCount) {
		this.postCount = postCount;
	}
	public UserModel getUser() {
		return user;
	}
	public void setUser(UserModel user) {
		this.user = user;
	}
	public ArrayList<PostModel> getPosts() {
		if (posts == null){
			posts = new ArrayList<PostModel>();
		}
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
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getActivityCount() {
		return activityCount;
	}
	public void setActivityCount(String activityCount) {
		this.activityCount = activityCount;
	}
	public ArrayList<ActivityModel> getActivityModels() {
		if (activityModels == null){
			activityModels = new ArrayList<ActivityModel>();
		}
		return activityModels;
	}
	public void setActivityModels(ArrayList<ActivityModel> activityModels) {
		this.activityModels = activityModels;
	}
	public String getActivityNextUrl() {
		return activityNextUrl;
	}
	public void setActivityNextUrl(String activityNextUrl) {
		this.activityNextUrl = activityNextUrl;
	}    
}
