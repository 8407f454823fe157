/*
 * Extends BasicResponse with a MailBoxContent data field that is null until setData stores a
 * reference.
 */
package com.misafen.hitbeans.responses;

/**
 * 邮箱API响应
 */
public class MailBoxResponese extends BasicResponse {
    private MailBoxContent data;

    public MailBoxContent getData() {
        return data;
    }

    public void setData(MailBoxContent data) {
        this.data = data;
    }
}
