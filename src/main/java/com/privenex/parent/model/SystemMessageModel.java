/*
 * Describes one page of system messages as read from a reply: the rows and the total page count,
 * with getters only.
 */
package com.privenex.parent.model;

import java.util.List;

/**
 * One page of system messages and the number of pages there are.
 */
public class SystemMessageModel {
    private List<ListBean> list;
    private int all_page_num;

    public List<ListBean> getList() {
        return list;
    }

    public int getAll_page_num() {
        return all_page_num;
    }

    /**
     * One row of the page, holding its type, its text and its creation time.
     */
    public static class ListBean {
        /** 3 bookmark review, 4 feedback reply, others plain notices. */
        private int msg_type;
        private String content;
        /** Seconds since the epoch. */
        private int create_time;

        public int getMsg_type() {
            return msg_type;
        }

        public String getContent() {
            return content;
        }

        /**
         * The value is in seconds, not milliseconds, so it must be multiplied by 1000 for a Java
         * Date; for example, 1 becomes 1000 ms.
         */
        public int getCreate_time() {
            return create_time;
        }
    }
}
