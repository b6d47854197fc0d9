/*
 * Holds a reply's integer code and its still-encrypted data text, exposed only through getters.
 */
package com.privenex.parent.model;

/**
 * Envelope of a server reply: the code and the AES-encrypted data text.
 */
public class HttpBack {
    private int code;
    private String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
