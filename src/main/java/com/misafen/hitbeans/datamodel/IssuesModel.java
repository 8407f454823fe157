/*
 * One question of a questionnaire: id, title, type, option list and the answer ids joined into one
 * string. It is Serializable, so a question set can be serialized whole, and OptionModel must be
 * Serializable as well.
 */
package com.misafen.hitbeans.datamodel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 问卷中的一道题
 */
public class IssuesModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String iId; // 题目id
	private String title;
	private String type; // "radio" 单选, 其他为多选
	private ArrayList<OptionModel> options;
	private String answers; // 正确选项id连成的字符串

	public String getiId() {
		return iId;
	}

	public void setiId(String iId) {
		this.iId = iId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Can return null when no options were set.
	 */
	public ArrayList<OptionModel> getOptions() {
		return options;
	}

	public void setOptions(ArrayList<OptionModel> options) {
		this.options = options;
	}

	public String getAnswers() {
		return answers;
	}

	public void setAnswers(String answers) {
		this.answers = answers;
	}
}
