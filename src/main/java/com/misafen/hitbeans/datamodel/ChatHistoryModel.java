/*
 * One message in a mail exchange: sender, title, body and creation time as a formatted string,
 * with plain accessors.
 */
package com.misafen.hitbeans.datamodel;

/**
 * 邮件往来记录
 */
public class ChatHistoryModel {
	private UserModel from; // 发信人
	private String title;
	private String content;
	private String createdAt; // yyyy-MM-dd HH:mm:ss

	public UserModel getFrom() {
		return from;
	}

	public void setFrom(UserModel from) {
		this.from = from;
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

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
}
