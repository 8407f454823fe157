package com.misafen.hitbeans.responses;

import com.misafen.hitbeans.datamodel.QuestionModel;

/**
 * 问题详情API数据; 问卷可能放在 question 或 production 中
 */
public class QuestionDetaiContent {
    private QuestionModel question;
    private QuestionModel production;

    public QuestionModel getQuestion() {
        return question;
    }

    public void setQuestion(QuestionModel question) {
        this.question = question;
    }

    public QuestionModel getProduction() {
        return production;
    }

    public void setProduction(QuestionModel production) {
        this.production = production;
    }
}
