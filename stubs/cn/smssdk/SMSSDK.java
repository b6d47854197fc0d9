/*
 * Sends no SMS and contacts no service. Once initSDK has a key and secret, any non-empty country
 * with an all-digit phone gets RESULT_COMPLETE at once, posted to every registered handler on the
 * main thread.
 */
package cn.smssdk;

// Stand-in for the SMS code SDK: sends nothing; getVerificationCode reports the code as sent to
// every registered handler, on the main thread. The code itself comes from the backend stand-in.

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final List<EventHandler> handlers = new ArrayList<>();
    private static String appKey;

    public static void initSDK(Context context, String key, String secret) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(secret)) {
            throw new IllegalArgumentException("appkey and appSecret are required");
        }
        appKey = key;
    }

    public static synchronized void registerEventHandler(EventHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static synchronized void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    /** @param country country code without "+", e.g. "86" */
    public static void getVerificationCode(String country, String phone) {
        final int result;
        final Object data;
        if (appKey == null) {
            result = RESULT_ERROR;
            data = new IllegalStateException("SMSSDK.initSDK was not called");
        } else if (TextUtils.isEmpty(country) || TextUtils.isEmpty(phone) || !TextUtils.isDigitsOnly(phone)) {
            result = RESULT_ERROR;
            data = new IllegalArgumentException("invalid phone number: +" + country + " " + phone);
        } else {
            Log.i("SMSSDK", "verification code sent to +" + country + " " + phone);
            result = RESULT_COMPLETE;
            data = Boolean.FALSE; // not verified automatically
        }
        final List<EventHandler> targets;
        synchronized (SMSSDK.class) {
            targets = new ArrayList<>(handlers);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler h : targets) {
                    h.afterEvent(EVENT_GET_VERIFICATION_CODE, result, data);
                }
            }
        });
    }
}
