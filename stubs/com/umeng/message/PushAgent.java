package com.umeng.message;

// Stand-in for the Umeng push SDK: register() reports a device token generated once per install;
// messages arrive only when a test or try calls deliver() (and open() for a notification click).
// Callbacks run on the main thread.

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {

    private static final String TAG = "PushAgent";
    private static final String PREFS = "umeng_push_standin";
    private static final String KEY_TOKEN = "device_token";

    private static PushAgent instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean debugMode;
    private int notificationId;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        this.context = context;
    }

    /** One agent per application (a new Application, as in a new test, gets a fresh agent). */
    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new PushAgent(app);
            anet.channel.util.Utils.context = app;
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Marks an app launch; logged in debug mode. */
    public void onAppStart() {
        if (debugMode) {
            Log.d(TAG, "app start, token " + getRegistrationId());
        }
    }

    public void register(final IUmengRegisterCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            // 44 characters, the length of a real device token.
            token = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "").substring(0, 44);
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        final String deviceToken = token;
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken);
            }
        });
    }

    /** The token issued by register(), or "" before the first registration. */
    public String getRegistrationId() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, "");
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    /** Test/try entry: a pushed message arrives; the message handler builds its notification, which is shown. */
    public void deliver(final UMessage msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (debugMode) {
                    Log.d(TAG, "message: " + msg.custom);
                }
                Notification notification = messageHandler.getNotification(context, msg);
                if (notification != null) {
                    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= 26) {
                        nm.createNotificationChannel(new NotificationChannel(UmengMessageHandler.CHANNEL_ID,
                                "Push", NotificationManager.IMPORTANCE_DEFAULT));
                    }
                    nm.notify(++notificationId, notification);
                }
            }
        });
    }

    /** Test/try entry: the user opens the notification of this message. */
    public void open(final UMessage msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                clickHandler.dealWithCustomAction(context, msg);
            }
        });
    }
}
