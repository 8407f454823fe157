/*
 * Holds a mailbox's name and the list of users responsible for it; getUsers returns the stored
 * list as is, null until set.
 */
package com.misafen.hitbeans.datamodel;

import java.util.ArrayList;

/**
 * 邮箱信息
 */
public class MailBoxModel {
	private String name;
	private ArrayList<UserModel> users; // 邮箱负责人

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<UserModel> getUsers() {
		return users;
	}

	public void setUsers(ArrayList<UserModel> users) {
		this.users = users;
	}
}
