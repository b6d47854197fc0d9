/*
 * Only stores the application Context; no key check or map engine start happens here.
 */
package com.baidu.mapapi;

// Stand-in for the Baidu map SDK's initializer: keeps the application Context; a MapView can only
// be created after initialize(), as with the real SDK.

import android.content.Context;

public class SDKInitializer {

    private static Context context;

    public static void initialize(Context appContext) {
        if (appContext == null) {
            throw new IllegalArgumentException("context == null");
        }
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
