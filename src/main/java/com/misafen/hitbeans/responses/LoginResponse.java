/*
 * Extends BasicResponse with a LoginContent data field that is null until setData runs.
 */
package com.misafen.hitbeans.responses;

/**
 * 用户登录响应数据类
 */
public class LoginResponse extends BasicResponse {

	private LoginContent data;

	public LoginContent getData() {
		return data;
	}

	public void setData(LoginContent data) {
		this.data = data;
	}
}
