/*
 * Extends BasicResponse with a WalletHelpContent data field that is null until setData stores a
 * reference.
 */
package com.misafen.hitbeans.responses;

/**
 * 帮助API响应
 */
public class WalletHelpResponse extends BasicResponse {
    private WalletHelpContent data;

    public WalletHelpContent getData() {
        return data;
    }

    public void setData(WalletHelpContent data) {
        this.data = data;
    }
}
