/*
 * Extends BasicResponse with a MessageContent data field that is null until setData stores a
 * reference.
 */
package com.misafen.hitbeans.responses;

/**
 * 站内消息API响应
 */
public class MessageResponese extends BasicResponse {
    private MessageContent data;

    public MessageContent getData() {
        return data;
    }

    public void setData(MessageContent data) {
        this.data = data;
    }
}
