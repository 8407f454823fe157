/*
 * Extends BasicResponse with a MessageBadgeContent data field that is null until setData stores a
 * reference.
 */
package com.misafen.hitbeans.responses;

/**
 * 消息徽章API响应
 */
public class MessageBadgeResponse extends BasicResponse {
    private MessageBadgeContent data;

    public MessageBadgeContent getData() {
        return data;
    }

    public void setData(MessageBadgeContent data) {
        this.data = data;
    }
}
