/*
 * Sends a debug-level message to the Android log under the given tag.
 */
package com.privenex.parent.utils;

import android.util.Log;

public class HTLoger {

    public static void debugLog(String tag, String msg) {
        Log.d(tag, msg);
    }
}
