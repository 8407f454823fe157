/*
 * Extends BasicResponse with an AnswerResultContent data field that is null until setData runs.
 */
package com.misafen.hitbeans.responses;

/**
 * 问题答案响应对象
 */
public class AnswerResultResponse extends BasicResponse {
	private AnswerResultContent data;

	public AnswerResultContent getData() {
		return data;
	}

	public void setData(AnswerResultContent data) {
		this.data = data;
	}
}
