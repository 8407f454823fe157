/*
 * Pairs an int badge count with a checksum string.
 */
package com.misafen.hitbeans.responses;

/**
 * 消息徽章API数据
 */
public class MessageBadgeContent {
    /**
     * Starts at 0, so an unset badge cannot be told apart from a zero count.
     */
    private int badge;
    private String checksum;

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }
}
