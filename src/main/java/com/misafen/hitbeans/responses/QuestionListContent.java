package com.misafen.hitbeans.responses;

import com.misafen.hitbeans.datamodel.QuestionModel;

import java.util.ArrayList;

/**
 * 问题列表API数据
 */
public class QuestionListContent {
    private ArrayList<QuestionModel> questions;
    private String nextUrl; // 下一页地址

    public ArrayList<QuestionModel> getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList<QuestionModel> questions) {
        this.questions = questions;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;
    }
}
