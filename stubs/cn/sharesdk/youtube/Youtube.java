/*
 * Holds only the name; in ShareSDK this class is itself a Platform.
 */
package cn.sharesdk.youtube;

// Stand-in for ShareSDK's Youtube platform: its name, as passed to ShareSDK.getPlatform.

public class Youtube {

    public static final String NAME = "YouTube";
}
