package com.misafen.hitbeans.responses;

import com.misafen.hitbeans.datamodel.ChatHistoryModel;

import java.util.ArrayList;

/**
 * 邮件往来记录API数据
 */
public class MailHistoryContent {
    private ArrayList<ChatHistoryModel> chatHistory;
    private String nextUrl; // 下一页地址

    public ArrayList<ChatHistoryModel> getChatHistory() {
        return chatHistory;
    }

    public void setChatHistory(ArrayList<ChatHistoryModel> chatHistory) {
        this.chatHistory = chatHistory;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;
    }
}
