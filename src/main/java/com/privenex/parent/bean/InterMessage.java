/*
 * Read-only record of one intercepted SMS: the number, the text, and two times, one for creation
 * and one for sending, all as strings.
 */
package com.privenex.parent.bean;

/**
 * One intercepted SMS.
 */
public class InterMessage {
    private String number;
    private String content;
    private String create_time;
    private String send_time;

    public String getNumber() {
        return number;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getSend_time() {
        return send_time;
    }
}
