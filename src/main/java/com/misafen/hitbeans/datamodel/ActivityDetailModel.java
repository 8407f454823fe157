/*
 * Holds one activity's full detail: organizer, counts, time range, join and check-in flags, media,
 * payment options, posts and users not checked in, each with a next-page URL where one is needed.
 * Counts and flags are strings, not numbers. Because the class is Serializable, every nested type
 * it holds must be Serializable too. The media, posts and unCheckInUsers getters create an empty
 * list on first read, but coinGroups can come back null.
 */
package com.misafen.hitbeans.datamodel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 活动详细信息
 */
public class ActivityDetailModel implements Serializable {
	/**
	 * Fixed so serialized copies stay readable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String content;
	private UserModel user; // 发起人
	private String joins; // 参加人数
	private String unCheckIns; // 未签到人数
	private String address;
	private String beginAt; // yyyy-MM-dd HH:mm:ss
	private String endAt; // yyyy-MM-dd HH:mm:ss
	private String isJoinIn; // "1" 已加入
	private String isCheckIn; // "1" 已签到
	private ArrayList<MediaModel> media;
	private ArrayList<CoinGroupModel> coinGroups; // 付费选项
	private ArrayList<PostModel> posts;
	private String postNextUrl;
	private ArrayList<UserModel> unCheckInUsers;
	private String unCheckInUsersNextUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public UserModel getUser() {
		return user;
	}

	public void setUser(UserModel user) {
		this.user = user;
	}

	public String getJoins() {
		return joins;
	}

	public void setJoins(String joins) {
		this.joins = joins;
	}

	public String getUnCheckIns() {
		return unCheckIns;
	}

	public void setUnCheckIns(String unCheckIns) {
		this.unCheckIns = unCheckIns;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBeginAt() {
		return beginAt;
	}

	public void setBeginAt(String beginAt) {
		this.beginAt = beginAt;
	}

	public String getEndAt() {
		return endAt;
	}

	public void setEndAt(String endAt) {
		this.endAt = endAt;
	}

	public String getIsJoinIn() {
		return isJoinIn;
	}

	public void setIsJoinIn(String isJoinIn) {
		this.isJoinIn = isJoinIn;
	}

	public String getIsCheckIn() {
		return isCheckIn;
	}

	public void setIsCheckIn(String isCheckIn) {
		this.isCheckIn = isCheckIn;
	}

	/**
	 * Never null: an empty list is created and stored on first access.
	 */
	public ArrayList<MediaModel> getMedia() {
		if (media == null) {
			media = new ArrayList<MediaModel>();
		}
		return media;
	}

	/**
	 * Setting null is undone by the next getMedia, which stores a fresh empty list.
	 */
	public void setMedia(ArrayList<MediaModel> media) {
		this.media = media;
	}

	/**
	 * Unlike media and posts, this can return null when no groups were set.
	 */
	public ArrayList<CoinGroupModel> getCoinGroups() {
		return coinGroups;
	}

	public void setCoinGroups(ArrayList<CoinGroupModel> coinGroups) {
		this.coinGroups = coinGroups;
	}

	/**
	 * Never null: an empty list is created and stored on first access.
	 */
	public ArrayList<PostModel> getPosts() {
		if (posts == null) {
			posts = new ArrayList<PostModel>();
		}
		return posts;
	}

	/**
	 * Setting null is undone by the next getPosts, which stores a fresh empty list.
	 */
	public void setPosts(ArrayList<PostModel> posts) {
		this.posts = posts;
	}

	public String getPostNextUrl() {
		return postNextUrl;
	}

	public void setPostNextUrl(String postNextUrl) {
		this.postNextUrl = postNextUrl;
	}

	/**
	 * Never null: an empty list is created and stored on first access.
	 */
	public ArrayList<UserModel> getUnCheckInUsers() {
		if (unCheckInUsers == null) {
			unCheckInUsers = new ArrayList<UserModel>();
		}
		return unCheckInUsers;
	}

	/**
	 * Setting null is undone by the next getUnCheckInUsers, which stores a fresh empty list.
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
}
