/*
 * A list entry for an activity: a lighter form of the detail model without content, check-in data
 * or paging. Counts and flags are strings, and unlike the detail model it is not Serializable.
 */
package com.misafen.hitbeans.datamodel;

import java.util.ArrayList;

/**
 * 活动列表项
 */
public class ActivityModel {
	private String id;
	private String type; // "1" 线上, "2" 线下
	private String title;
	private UserModel user; // 发起人
	private String joins; // 参加人数
	private String address;
	private String beginAt; // yyyy-MM-dd HH:mm:ss
	private ArrayList<MediaModel> media;
	private String isHot; // "1" 热门

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	/**
	 * Can return null, unlike the detail model's media getter.
	 */
	public ArrayList<MediaModel> getMedia() {
		return media;
	}

	public void setMedia(ArrayList<MediaModel> media) {
		this.media = media;
	}

	/**
	 * The server sends "1" or "0"; only "1" counts as true.
	 */
	public boolean isHot() {
		return "1".equals(isHot);
	}

	/**
	 * Keeps the raw string; isHot() is its only reader.
	 */
	public void setIsHot(String isHot) {
		this.isHot = isHot;
	}
}
