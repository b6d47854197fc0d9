/*
 * Entries and the header rows inserted into the same list share this one class and are told apart
 * by t. Every field except t is a String and read-only.
 */
package com.privenex.parent.bean;

/**
 * One help question or feedback entry, or (client side, t 1 / 2) a header row of the list.
 */
public class HelpFeedback {
    /** Client side only: 0 an entry, 1 the hot questions header, 2 the all questions header. */
    private int t;
    private String id;
    private String text;
    private String mobile_or_type;
    private String create_time;
    private String solve_num;
    /** Image keys joined by "|". */
    private String picture;
    private String remark_picture;
    private String reply;
    private String reply_time;

    public int getT() {
        return t;
    }

    /**
     * The client sets 1 or 2 on the header rows it adds; parsed entries keep the default 0.
     */
    public void setT(int t) {
        this.t = t;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getMobile_or_type() {
        return mobile_or_type;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getSolve_num() {
        return solve_num;
    }

    /**
     * To split the keys, write the separator as "\\|", because String.split takes a regular
     * expression.
     */
    public String getPicture() {
        return picture;
    }

    public String getRemark_picture() {
        return remark_picture;
    }

    public String getReply() {
        return reply;
    }

    public String getReply_time() {
        return reply_time;
    }
}
