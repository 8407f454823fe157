/*
 * Holds one post as the server describes it: author, text, attached media and tags, counters and
 * the current user's like and favourite flags. The counters and flags stay strings; isLike,
 * isFavorite, isPic and isVideo turn the flags and listType into booleans by comparing with "1" or
 * "2". The media and tag lists are created lazily, so callers can add to them without a null
 * check.
 */
package com.misafen.hitbeans.datamodel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 帖子信息
 */
public class PostModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String pId; // 帖子id
	private String activityId; // 所属活动id, 普通帖子为空
	private UserModel user; // 发帖人
	private String title;
	private String content;
	private String listType; // "1" 图片, "2" 视频, "3" 文字
	private ArrayList<MediaModel> media;
	private ArrayList<TagModel> tags;
	private String createdAt; // yyyy-MM-dd HH:mm:ss
	/**
	 * Counts and heat arrive as strings and are shown as is; parse them before any arithmetic.
	 */
	private String hot; // 热度
	private String like; // 喜欢数
	private String comment; // 评论数
	private String isLike; // "1" 已喜欢
	private String isFavorite; // "1" 已收藏
	private String rawUrl; // 分享地址

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public UserModel getUser() {
		return user;
	}

	public void setUser(UserModel user) {
		this.user = user;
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

	public String getListType() {
		return listType;
	}

	public void setListType(String listType) {
		this.listType = listType;
	}

	/**
	 * Never null: an empty list is created and stored on first access.
	 */
	public ArrayList<MediaModel> getMedia() {
		// Because the null check runs on every call, a setMedia(null) is quietly replaced by a
		// fresh empty list on the next read.
		if (media == null) {
			media = new ArrayList<MediaModel>();
		}
		return media;
	}

	public void setMedia(ArrayList<MediaModel> media) {
		this.media = media;
	}

	/**
	 * Never null: an empty list is created and stored on first access.
	 */
	public ArrayList<TagModel> getTags() {
		if (tags == null) {
			tags = new ArrayList<TagModel>();
		}
		return tags;
	}

	public void setTags(ArrayList<TagModel> tags) {
		this.tags = tags;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public String getLike() {
		return like;
	}

	public void setLike(String like) {
		this.like = like;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * The server sends "1" or "0"; only "1" counts as true.
	 */
	public boolean isLike() {
		return "1".equals(isLike);
	}

	/**
	 * The getter for this field is isLike, which returns a boolean; the raw string has no getter.
	 */
	public void setIsLike(String isLike) {
		this.isLike = isLike;
	}

	/**
	 * The server sends "1" or "0"; only "1" counts as true.
	 */
	public boolean isFavorite() {
		return "1".equals(isFavorite);
	}

	public void setIsFavorite(String isFavorite) {
		this.isFavorite = isFavorite;
	}

	public String getRawUrl() {
		return rawUrl;
	}

	public void setRawUrl(String rawUrl) {
		this.rawUrl = rawUrl;
	}

	/**
	 * listType "1" is a picture post and "2" a video post; "3", null or any other value make both
	 * isPic and isVideo false.
	 */
	public boolean isPic() {
		return "1".equals(listType);
	}

	public boolean isVideo() {
		return "2".equals(listType);
	}

}
