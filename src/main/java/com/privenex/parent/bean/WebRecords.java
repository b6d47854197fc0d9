package com.privenex.parent.bean;

/**
 * One visited web page, or (type 1, client side) a day header carrying the day in title.
 */
public class WebRecords {
    private String title;
    private String url;
    private Integer type = 0;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
