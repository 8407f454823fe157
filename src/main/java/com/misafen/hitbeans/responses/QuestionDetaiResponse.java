/*
 * Extends BasicResponse with a QuestionDetaiContent data field that is null until setData stores a
 * reference.
 */
package com.misafen.hitbeans.responses;

/**
 * 问题详情响应
 */
public class QuestionDetaiResponse extends BasicResponse {
	private QuestionDetaiContent data;

	public QuestionDetaiContent getData() {
		return data;
	}

	public void setData(QuestionDetaiContent data) {
		this.data = data;
	}
}
