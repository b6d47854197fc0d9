package com.privenex.parent.utils;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.privenex.parent.activity.TestWebActivity;

public class MJavascriptInterface {
    private Context context;

    public MJavascriptInterface(Context context) {
        this.context = context;
    }

    /**
     * Page JavaScript calls this as appPay. context must be a TestWebActivity, or the cast throws.
     */
    @JavascriptInterface
    public void appPay(String appData) {
        Log.i("aniany","appData = "+appData);
        ((TestWebActivity) context).share(appData);
    }
}
