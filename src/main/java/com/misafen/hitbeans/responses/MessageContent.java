package com.misafen.hitbeans.responses;

import com.misafen.hitbeans.datamodel.MessageModel;

import java.util.ArrayList;

/**
 * 站内消息列表API数据
 */
public class MessageContent {
    private ArrayList<MessageModel> messages;
    private String nextUrl; // 下一页地址

    public ArrayList<MessageModel> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<MessageModel> messages) {
        this.messages = messages;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;
    }
}
