/*
 * Extends BasicResponse with a MyActivityContent data field that is null until setData runs.
 */
package com.misafen.hitbeans.responses;

/**
 * 我的活动响应
 */
public class MyActivityResponse extends BasicResponse {
	private MyActivityContent data; // 返回结果信息

	public MyActivityContent getData() {
		return data;
	}

	public void setData(MyActivityContent data) {
		this.data = data;
	}
}
