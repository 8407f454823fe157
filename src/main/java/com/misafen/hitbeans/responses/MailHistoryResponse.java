/*
 * Extends BasicResponse with a MailHistoryContent data field that is null until setData stores a
 * reference.
 */
package com.misafen.hitbeans.responses;

/**
 * 邮件历史活动响应
 */
public class MailHistoryResponse extends BasicResponse {

    private MailHistoryContent data;

    public MailHistoryContent getData() {
        return data;
    }

    public void setData(MailHistoryContent data) {
        this.data = data;
    }
}
