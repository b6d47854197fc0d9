/*
 * Read-only view of one phonebook row; it has no setters, so the client does not change its
 * values.
 */
package com.privenex.parent.bean;

/**
 * One row of the child's phonebook as the server keeps it.
 */
public class Contact {
    private String id;
    private String contact_name;
    private String phone_num;
    /** Url of the head image, or empty. */
    private String head_img;

    public String getId() {
        return id;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getPhone_num() {
        return phone_num;
    }

    public String getHead_img() {
        return head_img;
    }
}
