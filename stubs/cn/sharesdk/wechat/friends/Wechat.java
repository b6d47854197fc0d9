/*
 * Holds only the name; in ShareSDK this class is itself a Platform.
 */
package cn.sharesdk.wechat.friends;

// Stand-in for ShareSDK's Wechat platform: its name, as passed to ShareSDK.getPlatform.

public class Wechat {

    public static final String NAME = "Wechat";
}
