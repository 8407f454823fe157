/*
 * Pairs a checksum string with a list of DepartmentContactsModel entries. Both are null until set,
 * and the getters return the stored references.
 */
package com.misafen.hitbeans.responses;

import com.misafen.hitbeans.datamodel.DepartmentContactsModel;

import java.util.ArrayList;

/**
 * 通讯录API数据
 */
public class ContactsContent {
    /**
     * Held as an opaque String, and nothing here computes it or checks it against contacts.
     */
    private String checksum;
    private ArrayList<DepartmentContactsModel> contacts;

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public ArrayList<DepartmentContactsModel> getContacts() {
        return contacts;
    }

    public void setContacts(ArrayList<DepartmentContactsModel> contacts) {
        this.contacts = contacts;
    }
}
