package com.umeng.message.entity;

// Stand-in for the Umeng push SDK's message: the notification title and text and the custom
// payload string the app reads.

public class UMessage {

    public String title;
    public String text;
    public String custom;

    public UMessage(String title, String text, String custom) {
        this.title = title;
        this.text = text;
        this.custom = custom;
    }
}
