/*
 * Holds a user's identity and profile: id, login name, nickname, display name, avatar address,
 * phone and department.
 */
package com.misafen.hitbeans.datamodel;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	/**
	 * username, nickname and displayName are separate fields; nothing here falls back from one to
	 * another when one is empty.
	 */
	private String username; // 登录名
	private String nickname; // 昵称
	private String displayName; // 显示名称
	private String avatar; // 头像地址
	private String phone; // 电话
	/**
	 * Stored as given and returned unchanged; it may be null when the server omits it.
	 */
	private DepartmentModel department; // 所属部门

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public DepartmentModel getDepartment() {
		return department;
	}

	public void setDepartment(DepartmentModel department) {
		this.department = department;
	}
}
