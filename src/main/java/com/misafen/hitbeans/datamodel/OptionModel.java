/*
 * Holds one answer option of a question: the option id sent back when answering, and the text
 * shown.
 */
package com.misafen.hitbeans.datamodel;

import java.io.Serializable;

/**
 * 题目选项
 */
public class OptionModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String oId; // 选项id
	private String text;

	public String getoId() {
		return oId;
	}

	public void setoId(String oId) {
		this.oId = oId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
