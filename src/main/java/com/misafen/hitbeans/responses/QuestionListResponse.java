/*
 * Extends BasicResponse with a QuestionListContent data field that is null until setData stores a
 * reference.
 */
package com.misafen.hitbeans.responses;

/**
 * 问题列表响应
 */
public class QuestionListResponse extends BasicResponse {

	private QuestionListContent data;

	public QuestionListContent getData() {
		return data;
	}

	public void setData(QuestionListContent data) {
		this.data = data;
	}
}
