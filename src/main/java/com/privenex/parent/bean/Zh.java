package com.privenex.parent.bean;

/**
 * One country of the country-code list read from the assets: its name and dialling code.
 */
public class Zh {
    private String name;
    private String number;

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
