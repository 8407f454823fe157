/*
 * One comment: author, optional reply target, text and creation time as a formatted string.
 */
package com.misafen.hitbeans.datamodel;

/**
 * 评论信息
 */
public class CommentModel {
	private String cId; // 评论id
	private UserModel user;
	private UserModel toUser; // 被回复的人, 可能为空
	private String content;
	private String createdAt; // yyyy-MM-dd HH:mm:ss

	public String getcId() {
		return cId;
	}

	public void setcId(String cId) {
		this.cId = cId;
	}

	public UserModel getUser() {
		return user;
	}

	public void setUser(UserModel user) {
		this.user = user;
	}

	/**
	 * Returns null when the comment replies to no one, so callers check before reading its fields.
	 */
	public UserModel getToUser() {
		return toUser;
	}

	public void setToUser(UserModel toUser) {
		this.toUser = toUser;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
}
