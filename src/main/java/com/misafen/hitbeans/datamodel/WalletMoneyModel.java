/*
 * Records one coin movement: the signed amount, a remark and the time as text.
 */
package com.misafen.hitbeans.datamodel;

/**
 * 知了币收支记录
 */
public class WalletMoneyModel {
	/**
	 * An int, unlike the string counts elsewhere, so sums of records can be computed directly.
	 */
	private int coins; // 正数收入, 负数支出
	private String remark;
	private String createdAt; // yyyy-MM-dd HH:mm:ss

	public int getCoins() {
		return coins;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
}
