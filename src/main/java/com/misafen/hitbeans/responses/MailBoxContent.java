/*
 * Holds a HashMap from string keys to MailBoxModel values.
 */
package com.misafen.hitbeans.responses;

import com.misafen.hitbeans.datamodel.MailBoxModel;

import java.util.HashMap;

/**
 * 邮箱API数据
 */
public class MailBoxContent {
    /**
     * 用户可能拥有不止一个邮箱，以键值对的形式存在
     */
    private HashMap<String, MailBoxModel> mailbox;

    /**
     * Returns the live map, so a put with an existing key replaces that mailbox. Iteration order
     * over the map is not defined.
     */
    public HashMap<String, MailBoxModel> getMailbox() {
        return mailbox;
    }

    public void setMailbox(HashMap<String, MailBoxModel> mailbox) {
        this.mailbox = mailbox;
    }
}
