/*
 * Holds only the name; in ShareSDK this class is itself a Platform.
 */
package cn.sharesdk.wechat.moments;

// Stand-in for ShareSDK's WechatMoments platform: its name, as passed to ShareSDK.getPlatform.

public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
