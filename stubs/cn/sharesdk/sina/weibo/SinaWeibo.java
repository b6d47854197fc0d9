/*
 * Holds only the name; in ShareSDK this class is itself a Platform.
 */
package cn.sharesdk.sina.weibo;

// Stand-in for ShareSDK's SinaWeibo platform: its name, as passed to ShareSDK.getPlatform.

public class SinaWeibo {

    public static final String NAME = "SinaWeibo";
}
