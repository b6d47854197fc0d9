/*
 * Field names follow the geocoder reply's JSON keys: status, results and formatted_address.
 */
package com.privenex.parent.bean;

import java.util.List;

/**
 * Reply of the geocoder (maps/api/geocode/json): its status and the addresses found.
 */
public class Address {
    private String status;
    private List<Result> results;

    public static class Result {
        private String formatted_address;
    }
}
