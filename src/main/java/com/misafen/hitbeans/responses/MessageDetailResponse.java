/*
 * Extends BasicResponse with a MessageDetailContent data field that is null until setData stores a
 * reference.
 */
package com.misafen.hitbeans.responses;

/**
 * 消息查看API响应
 */
public class MessageDetailResponse extends BasicResponse {
    private MessageDetailContent data;

    public MessageDetailContent getData() {
        return data;
    }

    public void setData(MessageDetailContent data) {
        this.data = data;
    }
}
