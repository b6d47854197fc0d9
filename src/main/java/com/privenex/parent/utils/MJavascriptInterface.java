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
     * Page JavaScript calls this as appPay, on the WebView's JavaScript thread: the share dialog is
     * built on the main thread. context must be a TestWebActivity, or the cast throws.
     */
    @JavascriptInterface
    public void appPay(final String appData) {
        Log.i("aniany","appData = "+appData);
        final TestWebActivity activity = (TestWebActivity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.share(appData);
            }
        });
    }
}
