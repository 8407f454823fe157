/*
 * One page of comments and the address of the next page, both returned as stored.
 */
package com.misafen.hitbeans.responses;

import com.misafen.hitbeans.datamodel.CommentModel;

import java.util.ArrayList;

/**
 * 评论列表API数据
 */
public class CommentContent {
    private ArrayList<CommentModel> comments;
    /**
     * Returned unchanged; callers decide from it whether another page can be requested.
     */
    private String nextUrl; // 下一页地址

    public ArrayList<CommentModel> getComments() {
        return comments;
    }

    public void setComments(ArrayList<CommentModel> comments) {
        this.comments = comments;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;
    }
}
