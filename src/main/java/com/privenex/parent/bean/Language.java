package com.privenex.parent.bean;

/**
 * Selectable option. type starts at 0, unselected; the field comment gives 1 as selected.
 */
public class Language {
    public String id;//分类选项的ID
    public String name;//分类的名称
    public Integer type=0;//1是选中状态.0是没选中
}
