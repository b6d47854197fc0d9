/*
 * Read-only record of one intercepted call: the caller's name, the number and the time, all as
 * strings.
 */
package com.privenex.parent.bean;

/**
 * One intercepted call.
 */
public class InterCall {
    private String call_name;
    private String number;
    private String call_time;

    public String getCall_name() {
        return call_name;
    }

    public String getNumber() {
        return number;
    }

    public String getCall_time() {
        return call_time;
    }
}
