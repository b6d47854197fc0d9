/*
 * Plain data holder for one entry: an id, a function id, titles, an image, bind data, a language,
 * a pro flag and a count. All are kept as strings with no conversion or checks, and every field
 * starts null because there is no constructor.
 */
package com.privenex.parent.bean;

public class Home {
    private String id;
    private String func_id;
    private String title;
    private String detail_title;
    private String image;
    private String bind_data;
    private String language;
    private String ispro;
    private String count;

    /**
     * The accessor names are camelCase while the fields are snake_case. Code that fills or reads
     * the object by field name must use func_id, detail_title and bind_data, not funcId and the
     * others.
     */
    public String getFuncId() {
        return func_id;
    }

    public void setFuncId(String funcId) {
        this.func_id = funcId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetailTitle() {
        return detail_title;
    }

    public void setDetailTitle(String detailTitle) {
        this.detail_title = detailTitle;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBindData() {
        return bind_data;
    }

    public void setBindData(String bindData) {
        this.bind_data = bindData;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getIspro() {
        return ispro;
    }

    public void setIspro(String ispro) {
        this.ispro = ispro;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
