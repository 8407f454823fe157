/*
 * Plain holder for a notice or mail: title, body text and creation time, all kept as unparsed
 * strings.
 */
package com.misafen.hitbeans.datamodel;

/**
 * 通知/邮件内容
 */
public class NoticeModel {
	private String title;
	private String content;
	private String createdAt; // yyyy-MM-dd HH:mm:ss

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
