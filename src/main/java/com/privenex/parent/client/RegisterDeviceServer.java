/*
 * Polls the push SDK once a second on a background thread until it yields a registration id, then
 * posts that id to a Handler, which registers the device with the server or updates the token of
 * the device the application already knows. Both server calls report back through one callback,
 * which saves any returned device_id in the application and toasts messages. The polling flag is
 * shared between the thread and onDestroy.
 */
package com.privenex.parent.client;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.privenex.parent.MApplication;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.model.UserModel;
import com.privenex.parent.utils.MapUtils;
import com.privenex.parent.utils.StringUtils;
import com.umeng.message.PushAgent;

import java.util.Map;

/**
 * 获取友盟token后向服务器注册或更新设备
 */
public class RegisterDeviceServer extends Service {
    /**
     * Holds the stored device id, which is read in the handler and written in onResult.
     */
    MApplication app;
    private HttpContract http;
    MyThread thread;
    String umToken;
    /**
     * Cleared by the thread once a token is sent, or by onDestroy.
     */
    boolean polling = true;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = (MApplication) getApplication();
        http = new UserModel();

        thread = new MyThread();
        thread.start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the polling thread at its next pass.
        polling = false;
    }

    public class MyThread extends Thread {
        @Override
        public void run() {
            super.run();
            // poll once a second until the push registration id is available
            while (polling) {
                umToken = PushAgent.getInstance(getApplicationContext()).getRegistrationId();
                Log.e("mmmmmmm", "------> " + umToken);
                // A null or empty id means the SDK has no id yet, so the loop tries again after
                // the sleep.
                if (!StringUtils.isEmpty(umToken)) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = umToken;
                    // The token goes through the handler so that the network call runs on the
                    // handler's thread, not on this polling thread.
                    handler.sendMessage(msg);
                    polling = false;
                }
                // An interrupt is only logged; polling goes on until an id arrives or the service ends.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created while the service is being constructed, so it uses the looper of the thread that
     * constructs the service.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    try {
                        // With no stored id, the device is fully registered with its model, OS
                        // release and brand; otherwise only the token of the stored id is updated.
                        if (StringUtils.isEmpty(app.isDeviceId())) {
                            Log.e("httpBack", "uemng 新注册");
                            http.RegisterDevice(null, (String) msg.obj, Build.MODEL, Build.VERSION.RELEASE, "0", "1", Build.BRAND, httpBackRig, getApplicationContext());
                        } else {
                            Log.e("httpBack", "uemng 修改");
                            Log.e("httpBack", "isDeviceId() = " + app.isDeviceId());
                            Log.e("httpBack", "token = " + msg.obj);
                            http.NewRegisterDevice(app.isDeviceId(), (String) msg.obj, getApplicationContext(), httpBackRig);
                        }
                    } catch (EmptyException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    ViewContract.View.ViewRegDevice httpBackRig = new ViewContract.View.ViewRegDevice() {
        @Override
        public void show() {
        }

        @Override
        public void onResult(Map<String, Object> map) {
            // If the map lacks device_id, null is passed to the application's setter.
            if (!MapUtils.isEmpty(map)) {
                String device_id = (String) map.get("device_id");
                app.isDeviceId(device_id);
            }
        }

        @Override
        public void onToast(String msg) {
            // Logged on every toast callback, even when the message is empty.
            Log.e("httpBack", "uemng 修改成功");
            if (!StringUtils.isEmpty(msg)) {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void cancel() {
        }

        @Override
        public void onFailure(String msg) {
            // A failure leaves the stored device id unchanged.
            if (!StringUtils.isEmpty(msg)) {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
