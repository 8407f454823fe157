/*
 * Extends BasicResponse with a ContactsContent data field that is null until setData stores a
 * reference.
 */
package com.misafen.hitbeans.responses;

/**
 * 通讯录API响应
 */
public class ContactsResponse extends BasicResponse {
    private ContactsContent data;

    public ContactsContent getData() {
        return data;
    }

    public void setData(ContactsContent data) {
        this.data = data;
    }
}
