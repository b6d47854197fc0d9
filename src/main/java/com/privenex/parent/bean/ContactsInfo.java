/*
 * Plain holder with public fields; type starts at 0, so a new contact is unselected until it is
 * set to 1.
 */
package com.privenex.parent.bean;

/**
 * One contact of the parent's own phone (or typed in by hand), to be added to the child's
 * phonebook. type 1 marks it as selected.
 */
public class ContactsInfo {
    public String name;
    public String phone;
    public int type;
}
