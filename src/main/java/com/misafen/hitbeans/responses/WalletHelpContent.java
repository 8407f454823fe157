package com.misafen.hitbeans.responses;

/**
 * 帮助API数据
 */
public class WalletHelpContent {
    private String purseDisclaimer; // 钱包免责说明 (HTML)

    public String getPurseDisclaimer() {
        return purseDisclaimer;
    }

    public void setPurseDisclaimer(String purseDisclaimer) {
        this.purseDisclaimer = purseDisclaimer;
    }
}
