/*
 * Extends BasicResponse with a WalletContent data field that is null until setData stores a
 * reference.
 */
package com.misafen.hitbeans.responses;

/**
 * 钱包API响应
 */
public class WalletResponse extends BasicResponse {
    private WalletContent data;

    public WalletContent getData() {
        return data;
    }

    public void setData(WalletContent data) {
        this.data = data;
    }
}
