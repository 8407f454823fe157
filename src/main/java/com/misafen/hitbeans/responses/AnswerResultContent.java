/*
 * Result of submitting an answer: the coins earned as an int and a message to show.
 */
package com.misafen.hitbeans.responses;

/**
 * 问题答案API数据
 */
public class AnswerResultContent {
    private int coins; // 获得的知了币
    private String message; // 结果提示

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
