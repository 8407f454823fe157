/*
 * Describes a questionnaire: its text, the coin reward, the number of people who joined, the time
 * window, the users involved and its issue list. Numbers and times are kept as strings as
 * received, and both lists are returned as stored, so they are null until set.
 */
package com.misafen.hitbeans.datamodel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 问卷信息
 */
public class QuestionModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String description;
	/**
	 * A string, so callers must parse it before adding it to a balance.
	 */
	private String coins; // 奖励知了币
	/**
	 * Also a string count; an empty or null value is passed through unchanged.
	 */
	private String joins; // 参加人数
	/**
	 * beginAt and endAt share this format, so comparing them as strings orders them correctly only
	 * while both follow it exactly.
	 */
	private String beginAt; // yyyy-MM-dd HH:mm:ss
	private String endAt; // yyyy-MM-dd HH:mm:ss
	private ArrayList<UserModel> users;
	private ArrayList<IssuesModel> issues;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCoins() {
		return coins;
	}

	public void setCoins(String coins) {
		this.coins = coins;
	}

	public String getJoins() {
		return joins;
	}

	public void setJoins(String joins) {
		this.joins = joins;
	}

	public String getBeginAt() {
		return beginAt;
	}

	public void setBeginAt(String beginAt) {
		this.beginAt = beginAt;
	}

	public String getEndAt() {
		return endAt;
	}

	public void setEndAt(String endAt) {
		this.endAt = endAt;
	}

	public ArrayList<UserModel> getUsers() {
		return users;
	}

	public void setUsers(ArrayList<UserModel> users) {
		this.users = users;
	}

	/**
	 * Not created lazily, unlike the lists in PostModel; check for null before iterating.
	 */
	public ArrayList<IssuesModel> getIssues() {
		return issues;
	}

	public void setIssues(ArrayList<IssuesModel> issues) {
		this.issues = issues;
	}
}
