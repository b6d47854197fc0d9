/*
 * Holds only the name; in ShareSDK this class is itself a Platform.
 */
package cn.sharesdk.twitter;

// Stand-in for ShareSDK's Twitter platform: its name, as passed to ShareSDK.getPlatform.

public class Twitter {

    public static final String NAME = "Twitter";
}
