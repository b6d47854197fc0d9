/*
 * Holds only the name; in ShareSDK this class is itself a Platform.
 */
package cn.sharesdk.facebook;

// Stand-in for ShareSDK's Facebook platform: its name, as passed to ShareSDK.getPlatform.

public class Facebook {

    public static final String NAME = "Facebook";
}
