/*
 * Carries one in-app message: its kind, a link to details, the user it concerns, the text and when
 * it was created.
 */
package com.misafen.hitbeans.datamodel;

import java.io.Serializable;

/**
 * 站内消息
 */
public class MessageModel implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Compared as plain strings by readers, so spelling and case must match exactly.
	 */
	private String type; // comment/notice/onlineActivity/offlineActivity/post/addMail
	private String url; // 详情地址
	private UserModel user;
	private String mess; // 消息内容
	/**
	 * Stored as text and never parsed here; callers that sort or compare times must parse it
	 * themselves.
	 */
	private String createdAt; // yyyy-MM-dd HH:mm:ss

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public UserModel getUser() {
		return user;
	}

	public void setUser(UserModel user) {
		this.user = user;
	}

	public String getMess() {
		return mess;
	}

	public void setMess(String mess) {
		this.mess = mess;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
}
