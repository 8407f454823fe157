/*
 * Extends BasicResponse with a CommentContent data field.
 */
package com.misafen.hitbeans.responses;

/**
 * 评论回复
 */
public class CommentResponse extends BasicResponse {

	/**
	 * Package-private, so code in the same package can bypass the accessors.
	 */
	CommentContent data;

	public CommentContent getData() {
		return data;
	}

	public void setData(CommentContent data) {
		this.data = data;
	}
}
