/*
 * Describes one tag: id, name, icon address and whether the current user has picked it, exposed as
 * a boolean through isSelect.
 */
package com.misafen.hitbeans.datamodel;

import java.io.Serializable;

/**
 * 标签信息
 */
public class TagModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String tagId;
	private String tagName;
	private String tagIcon; // 图标地址
	private String isSelect; // 用户是否已选 "1"/"0"

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getTagIcon() {
		return tagIcon;
	}

	public void setTagIcon(String tagIcon) {
		this.tagIcon = tagIcon;
	}

	/**
	 * The server sends "1" or "0"; only "1" counts as true.
	 */
	public boolean isSelect() {
		return "1".equals(isSelect);
	}

	/**
	 * Takes the raw server string; isSelect reads it back as true only for "1".
	 */
	public void setIsSelect(String isSelect) {
		this.isSelect = isSelect;
	}
}
