package com.umeng.message;

// Stand-in for the Umeng push SDK's notification click handler: dealWithCustomAction gets the
// message whose notification was opened.

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    /** Default: open the app at its launcher screen. */
    public void dealWithCustomAction(Context context, UMessage msg) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }
}
