/*
 * Reads the string stored in the application manifest's meta-data under the key MTA_CHANNEL and
 * turns it into a small integer code. getChannel fetches the string through the static
 * getAppMetaData and then looks it up in getChannelByName. The only state is the Context given to
 * the constructor. A missing, unreadable or unlisted value yields 0.
 */
package com.privenex.parent.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 渠道工具类
 */
public class ChannelUtils {

    private Context mContext;

    public ChannelUtils(Context ctx) {
        this.mContext = ctx;
    }


    /**
     * Returns 0 without consulting the name table when no meta-data string is found, for example
     * when the key is not declared or the context is null.
     */
    public int getChannel() {
        int channel = 0;
        String val = getAppMetaData(mContext, "MTA_CHANNEL");
        if (val != null) {
            // 未知的渠道名，都认为是自己的渠道，编号0
            channel = getChannelByName(val);
        }

        return channel;
    }

    private int getChannelByName(String val) {

        int channel = 0;

        // Matching is exact and case-sensitive, so "Trackview" gives 12 while "trackview" falls to
        // default and keeps 0. No case produces 13 or 14.
        switch (val) {
            case "own":
                channel = 0;
                break;
            case "91zhushou":
                channel = 1;
                break;
            case "wandoujia":
                channel = 2;
                break;
            case "360mobile":
                channel = 3;
                break;
            case "yingyongbao":
                channel = 4;
                break;
            case "huawei":
                channel = 5;
                break;
            case "xiaomi":
                channel = 6;
                break;
            case "vivo":
                channel = 7;
                break;
            case "oppo":
                channel = 8;
                break;
            case "yingyonghui":
                channel = 9;
                break;
            case "sougou":
                channel = 10;
                break;
            case "meizu":
                channel = 11;
                break;
            case "Trackview":
                channel = 12;
                break;

            case "hbjh":
                channel = 15;
                break;

            case "sl":
                channel = 16;
                break;

            case "wxaso":
                channel = 17;
                break;
            default:
                break;
        }
        return channel;
    }
    /**
     * 获取ApplicationInfo的metaData值
     */
    private static String getAppMetaData(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        String resultData = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        // Bundle.getString returns null when the key is absent or its value is not
                        // a String, so a numeric meta-data value also ends as channel 0.
                        resultData = applicationInfo.metaData.getString(key);
                    }
                }

            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return resultData;
    }


}
