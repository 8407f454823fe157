/*
 * A named payment option with its coin price as an int; it must be Serializable to travel inside
 * ActivityDetailModel.
 */
package com.misafen.hitbeans.datamodel;

import java.io.Serializable;

/**
 * 活动付费选项
 */
public class CoinGroupModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private int coin; // 每份知了币

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}
}
