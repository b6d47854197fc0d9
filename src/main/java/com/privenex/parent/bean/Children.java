/*
 * Carries one child phone's details. Every field except intercept is a String with a setter, so a
 * row read from the local table can be turned back into the same kind of object the login reply
 * gives.
 */
package com.privenex.parent.bean;

/**
 * One bound child phone, as sent in the login reply's children_list and as rebuilt from the local
 * childs table.
 */
public class Children {
    private String device_id;
    private String name;
    private String device_type;
    private String device_system;
    private String child_sex;
    private String child_parent;
    private String child_birth;
    /** 0 interception off, 1 on. */
    private int intercept;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The phone model, shown under the child's name in the child phone list.
     */
    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getDevice_system() {
        return device_system;
    }

    public void setDevice_system(String device_system) {
        this.device_system = device_system;
    }

    public String getChild_sex() {
        return child_sex;
    }

    public void setChild_sex(String child_sex) {
        this.child_sex = child_sex;
    }

    public String getChild_parent() {
        return child_parent;
    }

    public void setChild_parent(String child_parent) {
        this.child_parent = child_parent;
    }

    public String getChild_birth() {
        return child_birth;
    }

    public void setChild_birth(String child_birth) {
        this.child_birth = child_birth;
    }

    /**
     * intercept has no setter, so an object filled only through the setters reports 0 (off).
     */
    public int getIntercept() {
        return intercept;
    }
}
