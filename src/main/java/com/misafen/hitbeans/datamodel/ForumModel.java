/*
 * A forum board with name, icon, an int of permission bits and an optional current activity.
 */
package com.misafen.hitbeans.datamodel;

/**
 * 版块信息
 */
public class ForumModel {
	private String id;
	private String name;
	private String icon;
	private int permission; // 权限位
	private ActivityModel activity; // 版块当前活动, 可能为空

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getPermission() {
		return permission;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}

	/**
	 * Returns null when the board has no current activity, so callers must check.
	 */
	public ActivityModel getActivity() {
		return activity;
	}

	public void setActivity(ActivityModel activity) {
		this.activity = activity;
	}
}
