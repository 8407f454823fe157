/*
 * Carries a NoticeModel notice, a PostModel post, a list of CommentModel comments and a second
 * NoticeModel named mail. Each field is independent, is null until set, and is stored by reference
 * without copying.
 */
package com.misafen.hitbeans.responses;

import com.misafen.hitbeans.datamodel.CommentModel;
import com.misafen.hitbeans.datamodel.NoticeModel;
import com.misafen.hitbeans.datamodel.PostModel;

import java.util.ArrayList;

/**
 * 消息查看API数据
 */
public class MessageDetailContent {
    private NoticeModel notice;
    private PostModel post;
    private ArrayList<CommentModel> comments;
    /**
     * Has the same type as notice but is a separate field, so setting one leaves the other
     * unchanged.
     */
    private NoticeModel mail;

    public NoticeModel getNotice() {
        return notice;
    }

    public void setNotice(NoticeModel notice) {
        this.notice = notice;
    }

    public PostModel getPost() {
        return post;
    }

    public void setPost(PostModel post) {
        this.post = post;
    }

    public ArrayList<CommentModel> getComments() {
        return comments;
    }

    public void setComments(ArrayList<CommentModel> comments) {
        this.comments = comments;
    }

    public NoticeModel getMail() {
        return mail;
    }

    public void setMail(NoticeModel mail) {
        this.mail = mail;
    }
}
