package com.privenex.parent.client;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.privenex.parent.MApplication;
import com.privenex.parent.contract.HttpService;
import com.privenex.parent.utils.AESHelper;
import com.privenex.parent.utils.ChannelUtils;
import com.privenex.parent.utils.StringUtils;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Polls until the device is registered and both the IMEI and the push token are uploaded, then
 * stops the polling thread.
 */
public class RegService {
    private boolean isRun = true;
    private NetThread thread;
    private boolean isRegisterDeviceRun = false;
    private String deviceId;
    private String TAG = "REGISTER_SERVICE";
    private MApplication app;
    private Retrofit retrofit;
    OkHttpClient.Builder builder = new OkHttpClient.Builder();

    /**
     * Each call starts a new polling thread; the loop ends only once isImei() and isUMeng() both
     * report true.
     */
    public void start(){
        thread = new NetThread();
        thread.start();
    }

    /**
     * 防止应该出现意外状况；
     */
    private synchronized boolean isRegisterDeviceRun(boolean value,String check){
        boolean isRegisterDeviceRun;
        if (check == null){
            isRegisterDeviceRun = this.isRegisterDeviceRun;
        }else {
            this.isRegisterDeviceRun = value;
            isRegisterDeviceRun = this.isRegisterDeviceRun;
        }
        return isRegisterDeviceRun;
    }

    public RegService(MApplication app){
        this.app = app;
        // Waits up to 40 s for each of connect, read and write, and retries once the connection
        // fails.
        builder.connectTimeout(40, TimeUnit.SECONDS);
        builder.readTimeout(40, TimeUnit.SECONDS);
        builder.writeTimeout(40, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        OkHttpClient okHttpClient = builder.build();
        retrofit = new Retrofit.Builder()
                .baseUrl("https://api.devicereg.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }

    /**
     * 获取IMEI
     */
    private String getImei(){
        // Returns null when the telephony permission is missing, because the SecurityException is
        // swallowed.
        String imeiStr = null;
        try {
            TelephonyManager telephonyMgr = (TelephonyManager) app.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imeiStr = telephonyMgr.getDeviceId();
        } catch (SecurityException e) {
        }
        return imeiStr;
    }

    /**
     * 获取用户UID
     */
    private String getUid(){
        String s = null;
        try {
            PackageManager packageManager = app.getApplicationContext().getPackageManager();
            ApplicationInfo ai = packageManager.getApplicationInfo("com.privenex.parent", 0);
            int uid =   ai.uid;
            // A uid of -1 is reported as null, the same as a package that is not installed.
            if (uid == -1){
                return s;
            }
            s = String.valueOf(uid);
            return s;
        } catch (PackageManager.NameNotFoundException e) {
            return s;
        }
    }

    /**
     * 版本名称
     */
    private String getVersionName(Context context, String packageName) {
        String versionName = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
            // An empty version name is turned into null; any lookup failure also yields null.
            if (TextUtils.isEmpty(versionName)) {
                versionName = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Each pass runs only while no request is in flight, then waits 6 s; while a request is
     * pending it waits 10 s instead.
     */
    class NetThread extends Thread{
        @Override
        public void run() {
            while (isRun){
                Log.e(TAG,"查找。。。" + isRegisterDeviceRun);
                // A null check only reads the flag and leaves it unchanged.
                if(!isRegisterDeviceRun(true,null)){
                    Log.e(TAG,"deviceId有变?:" + deviceId);
                    // With no device id yet, the id stored in the app is tried first; the first
                    // registration is sent only when there is none and a push token exists.
                    if (StringUtils.isEmpty(deviceId)){
                        deviceId = app.isDeviceId();
                        Log.e(TAG,"deviceId = " + deviceId);
                        if (StringUtils.isEmpty(deviceId)){
                            Log.e(TAG,"...device不存在。。。" + isRegisterDeviceRun);
                            Message msg = new Message();
                            String sImei = getImei();
                            String umToken = PushAgent.getInstance(app.getApplicationContext()).getRegistrationId();
                            Log.e(TAG,"注册UMENG token = " + umToken);
                            if (!StringUtils.isEmpty(umToken)){
                                // Marks a request in flight before posting, so the next pass
                                // cannot queue a second registration.
                                isRegisterDeviceRun(true,"YES");
                                msg.what = 11;
                                // The IMEI is the device's unique id when it can be read (arg1 1:
                                // it is then uploaded); else the push token stands in for it.
                                msg.obj = StringUtils.isEmpty(sImei) ? umToken : sImei;
                                msg.arg1 = StringUtils.isEmpty(sImei) ? 0 : 1;
                                netHandler.sendMessage(msg);
                            }
                        }
                    }else {
                        // Device already known: the IMEI and the push token are uploaded
                        // separately, and both may be posted in the same pass.
                        if (!app.isImei()){
                            String sImei = getImei();
                            if (!StringUtils.isEmpty(sImei)){
                                Log.e(TAG,"IMEI 修改  sImei = " + sImei);
                                Message msg = new Message();
                                msg.what = 14;
                                msg.obj = sImei;
                                netHandler.sendMessage(msg);
                            }
                        }
                        Log.e(TAG,"...isUMeng注册");
                        if (!app.isUMeng()){
                            Message msg = new Message();
                            msg.what = 13;
                            netHandler.sendMessage(msg);
                        }
                    }
                    Log.e(TAG,"...app.isImei():" + app.isImei() + "...app.isUMeng():" + app.isUMeng());
                    // This is the only exit from the loop.
                    if(app.isImei() && app.isUMeng()){
                        Log.e(TAG,"注册完成");
                        isRun = false;
                    }
                    try {
                        Thread.sleep(1000 * 6);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else {
                    try {
                        Thread.sleep(10 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    private Handler netHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 11:
                    String sImei = (String) msg.obj;
                    // Sets the flag again so the loop stays paused until this request's callback
                    // clears it.
                    isRegisterDeviceRun(true,"YES");
                    Log.e("firstRequest","...注册了?：" + isRegisterDeviceRun);
                    RegisterDevice(sImei,null,Build.MODEL,Build.VERSION.RELEASE,"0","0",msg.arg1 == 1,Build.BRAND);
                    break;
                case 12:
                    String sUid = (String) msg.obj;
                    RegisterDevice(sUid,null,Build.MODEL,Build.VERSION.RELEASE,"0","0",false,Build.BRAND);
                    break;
                case 14:
                    String eImei = (String) msg.obj;
                    if (!StringUtils.isEmpty(eImei)){
                        NewRegisterDevice(deviceId,eImei,null,"0",true);
                    }

                    break;
                case 13://注册UMENG
                    String umToken = PushAgent.getInstance(app.getApplicationContext()).getRegistrationId();
                    Log.e(TAG,"注册UMENG token = " + umToken);
                    if (!StringUtils.isEmpty(umToken)){
                        NewRegisterDevice(deviceId,null,umToken,"1",false);
                    }
                    break;
            }

        }
    };

    public void RegisterDevice(String device_unique, String device_token, String device,
                               String system_ver, String device_type,
                               String is_umeng, final boolean imei, String mobile_brand){
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("device_unique",device_unique);
            json.put("device_token",device_token);
            json.put("device",device);
            // The OS release gets a prefix, so release "9" is sent as "Android_9".
            json.put("system_ver","Android_"+system_ver);
            json.put("device_type",device_type);
            json.put("is_umeng",is_umeng);
            json.put("app_type",1);
            json.put("mobile_brand", mobile_brand);
            json.put("app_version",getVersionName(app.getApplicationContext(),"com.privenex.parent"));
            json.put("channel_id",new ChannelUtils(app).getChannel());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Log.e("httpBack","参数 = " + json.toString());
        // The JSON payload is encrypted with AESHelper before it is sent.
        String data = AESHelper.encrypt(json.toString(),AESHelper.getKey());
        HttpService service = retrofit.create(HttpService.class);
        Call<ResponseBody> call = service.registerDevice("https://api.devicereg.example/".concat("device"), data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()){
                        try {
                            ResponseBody body = response.body();
                            String result = body.string();
                            Log.e(TAG, "RegisterDevice = " + result);
                            Log.e("kkk", "...注册:" + result);
                            if (!StringUtils.isEmpty(result)) {
                                JSONObject jo = new JSONObject(result);
                                // The code field is read as a string and parsed, so "200" counts
                                // as success.
                                if (Integer.parseInt(jo.getString("code")) == 200) {
                                    String device_id = jo.getString("device_id");
                                    String rong_cloud_token = jo.getString("rong_cloud_token");
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("device_id", device_id);
                                    // The cloud token is stored only when it is non-empty, so an
                                    // empty value never overwrites a stored one.
                                    if (!StringUtils.isEmpty(rong_cloud_token)) {
                                        map.put("rong_cloud_token", rong_cloud_token);
                                    }

                                    app.isDeviceId(device_id);
                                    if (!StringUtils.isEmpty(rong_cloud_token)) {
                                        app.isRongToken(rong_cloud_token);
                                    }
                                    // Only registrations made with imei true mark the IMEI as
                                    // uploaded.
                                    if (imei) {
                                        app.isImei(true);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                // Cleared on every answer, an error status too, so the polling loop can retry.
                isRegisterDeviceRun(false,"YES");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Clears the in-flight flag so the polling loop can retry.
                isRegisterDeviceRun(false,"YES");
            }
        });
    }

    /**
     * is_umeng must not be null. A value of "0" leaves it out of the payload.
     */
    public void NewRegisterDevice(String device_id,String device_unique,String device_token,String is_umeng,final boolean imei){
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("device_id",device_id);
            json.put("device_unique",device_unique);
            json.put("device_token",device_token);
            if (!is_umeng.equals("0")){
                json.put("is_umeng",is_umeng);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String data = AESHelper.encrypt(json.toString(),AESHelper.getKey());
        HttpService service = retrofit.create(HttpService.class);
        Call<ResponseBody> call = service.newRegisterDevice(device_id,data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    // A missing body is ignored and neither flag is set.
                    if (body != null){
                        String result = body.string();
                        Log.e("httpBack","NewRegisterDevice  = " + result);
                        JSONObject jo = new JSONObject(result);
                        if(jo.getInt("code") == 200){
                            // On code 200 the imei argument decides whether the IMEI or the push
                            // token is marked done.
                            if (imei){
                                app.isImei(true);
                            }else {
                                app.isUMeng(true);
                            }

                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached on every response, whatever its content, so the loop resumes.
                isRegisterDeviceRun(false,"YES");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isRegisterDeviceRun(false,"YES");
            }
        });
    }

}
