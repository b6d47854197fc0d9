/*
 * Registers this device with the server from a background polling thread, then keeps trying to
 * upload a hardware IMEI and the Umeng push token. NetThread checks the in-memory deviceId, then
 * the id the application holds, then the isIMEI flag in the appDevice preferences, and posts
 * message 11 (first registration) or 12 (IMEI update) to netHandler. The handler calls
 * firstRequest or NewRegisterDevice, whose asynchronous Retrofit callbacks write appDevice
 * preferences and clear isRegisterDeviceRun so the loop can try again. The loop stops for good
 * once isIMEI is true in preferences.
 */
package com.privenex.parent.contract;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.privenex.parent.MApplication;
import com.privenex.parent.utils.AESHelper;
import com.privenex.parent.utils.InstallationId;
import com.privenex.parent.utils.StringUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 *  后台
 * 注册设备，获取友盟device_token
 */
public class RegisterService {

    private NetThread  thread;
    /**
     * Loop condition for NetThread; it is only cleared once IMEI upload is confirmed, and nothing
     * resets it, so a later start() creates a thread that exits at once.
     */
    private boolean isRun = true;
    MApplication app;
    private Retrofit retrofit;

    private Context context;

    /**
     * True when the id last sent came from TelephonyManager; the response callbacks read it to
     * decide whether to persist the isIMEI preference.
     */
    private boolean isIMEI = false;
    /**
     * Server-issued device id. It is filled from the application or from the registration
     * response, and once non-empty the loop switches to the IMEI check.
     */
    private String deviceId;

    private static Lock netWorkLock = new ReentrantLock();
    private static boolean isNetWork = false;

    /**
     * Set before a message is posted and cleared on every callback path, so the loop has at most
     * one registration request pending at a time.
     */
    private boolean isRegisterDeviceRun = false;

    OkHttpClient.Builder builder = new OkHttpClient.Builder();

    public RegisterService(Context context){
        this.context = context;
        app = (MApplication) context.getApplicationContext();
        // All three timeouts are 40 s, and failed connections are retried by OkHttp before
        // onFailure fires.
        builder.connectTimeout(40, TimeUnit.SECONDS);
        builder.readTimeout(40, TimeUnit.SECONDS);
        builder.writeTimeout(40, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        OkHttpClient okHttpClient = builder.build();
        retrofit = new Retrofit.Builder()
                .baseUrl("http://api.parent-guard.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }

    /**
     * Each call starts a new NetThread that shares this object's fields with any earlier one.
     */
    public void start(){
        thread = new NetThread();
        thread.start();
    }

    class NetThread extends Thread{

        @Override
        public void run() {

            while (isRun){
                Log.e("REGISTER_SERVICE","查找。。。");
                // While a request is pending the branch is skipped and the thread sleeps 10 s
                // instead of 6 s.
                if(!isRegisterDeviceRun){
                    // An empty deviceId means no id in memory, so the one the application holds is
                    // tried before asking the server.
                    if(StringUtils.isEmpty(deviceId)){
                        //设备没注册
                        deviceId = app.isDeviceId();
                        Log.e("REGISTER_SERVICE","deviceId = " + deviceId);
                        if(StringUtils.isEmpty(deviceId)){
                            isRegisterDeviceRun = true;
                            Message msg = new Message();
                            msg.what = 11;
                            netHandler.sendMessage(msg);
                        }
                    }else{
                        // Only a true isIMEI preference ends the loop. An id registered from a UID
                        // or installation id keeps it polling through message 12 every 6 s until
                        // an IMEI can be read.
                        boolean imeiUploaded = context.getSharedPreferences("appDevice", Context.MODE_PRIVATE).getBoolean("isIMEI", false);
                        if(!imeiUploaded){
                            isRegisterDeviceRun = true;
                            Message msg = new Message();
                            msg.what = 12;
                            netHandler.sendMessage(msg);
                        }else{
                            //永久结束线程
                            Log.e("REGISTER_SERVICE","结束注册设备线程~~");
                            isRun = false;
                        }
                    }
                    // This sleep still runs once after isRun is cleared, so the thread exits about
                    // 6 s later.
                    try {
                        sleep(6 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else{
                    try {
                        sleep(10 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    public static synchronized void setNetWork(boolean isNetWork) {
        RegisterService.isNetWork = isNetWork;
    }

    /**
     * 获取设备标识：优先使用IMEI，没有则使用子端应用的UID，子端也未安装时使用本机的安装id
     */
    private String getIMEI(){
        // Fallback order: IMEI, then the child package's UID, then InstallationId. For example,
        // with no IMEI and the child app installed under UID 10123, the id is "10123" and isIMEI
        // becomes false.
        String id;
        String imeiStr = imei();
        if(!StringUtils.isEmpty(imeiStr)){
            Log.e("REGISTER_SERVICE","IMEI = " + imeiStr);
            id = imeiStr;
            isIMEI = true;
        }else{
            //没有插入IMEI使用UID
            int uid = childAppUid();
            id = uid == -1 ? InstallationId.id(context) : String.valueOf(uid);
            Log.e("REGISTER_SERVICE","UID = " + id);
            isIMEI = false;
        }
        return id;
    }

    /**
     * A SecurityException (missing phone permission) leaves imei null, which the callers treat as
     * empty.
     */
    private String imei(){
        String imei = null;
        try {
            TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyMgr.getDeviceId();
        }catch (SecurityException e){

        }
        return imei;
    }

    /**
     * Returns -1 when the child package is not installed; getIMEI uses that value to choose
     * InstallationId.
     */
    private int childAppUid(){
        int uid = -1;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo("com.privenex.child", 0);
            uid = ai.uid;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return uid;
    }

    /**
     * 注册设备
     */
    private void firstRequest(String deviceToken){
        // Builds the first-registration body with the chosen identifier as device_unique and
        // is_umeng 0; the push token is sent later by NewRegisterDevice.
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("device_unique",deviceToken);
            json.put("device_token",null);
            json.put("device",Build.MODEL);
            json.put("system_ver","Android_"+Build.VERSION.RELEASE);
            json.put("device_type","0");
            json.put("is_umeng",0);
            json.put("app_type",1);
        } catch (JSONException e) {
            e.printStackTrace();
            isRegisterDeviceRun = true;
        }

        // The JSON text is passed through AESHelper.encrypt with AESHelper.getKey() before it is
        // sent as the request data.
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        HttpService service = retrofit.create(HttpService.class);
        Call<ResponseBody> call = service.registerDevice("http://api.parent-guard.example/" + "device", data);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // A non-2xx response skips all parsing and only clears the in-flight flag.
                if(response.isSuccessful()){
                    try {
                        ResponseBody body = response.body();
                        String result = body.string();
                        Log.e("REGISTER_SERVICE","注册返回："+ result);

                        JSONObject job = new JSONObject(result);

                        int code = job.getInt("code");
                        // Any other code leaves deviceId empty, so after the next sleep the loop
                        // posts message 11 again.
                        if(code == 200){
                            String device_id = job.getString("device_id");
                            // Setting the field before the preferences lets the next loop pass go
                            // straight to the IMEI branch.
                            deviceId = device_id;
                            Log.e("REGISTER_SERVICE","---------> device_id = "+device_id);

                            SharedPreferences share = context.getSharedPreferences("appDevice", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = share.edit();

                            editor.putBoolean("isAppRegister",true);
                            editor.putBoolean("appIs",true);
                            editor.putString("id",device_id);

                            // isIMEI is written only when the registered identifier was a real
                            // IMEI. Otherwise the loop keeps retrying through message 12.
                            if(isIMEI){
                                editor.putBoolean("isIMEI",true);
                            }
                            // commit writes synchronously, so the flags are on disk before the
                            // polling thread next reads isIMEI.
                            editor.commit();

                            Log.e("REGISTER_SERVICE","---------> 准备获取友盟token");
                            PushAgent mPushAgent = PushAgent.getInstance(context);
                            // Registration with Umeng is asynchronous. On success the token is
                            // sent with the stored deviceId; on failure it is only logged.
                            mPushAgent.register(new IUmengRegisterCallback() {

                                @Override
                                public void onSuccess(String deviceToken) {
                                    Log.e("REGISTER_SERVICE","...success...umengToken:" + deviceToken);

                                    Log.e("REGISTER_SERVICE","---------> 友盟token开始注册");
                                    NewRegisterDevice(deviceId, null, deviceToken);
                                }

                                @Override
                                public void onFailure(String s, String s1) {
                                    Log.e("REGISTER_SERVICE","...failure...s:" + s + "...s1:" + s1);
                                }
                            });

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                // Runs after success, a non-200 code or a parse error alike, so the loop resumes
                // polling.
                isRegisterDeviceRun = false;
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                Log.e("REGISTER_SERVICE","mmmmmm 2222 " + t.getMessage());

                isRegisterDeviceRun = false;
            }
        });

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this service, so
     * getIMEI, firstRequest and NewRegisterDevice run there, not on NetThread.
     */
    private Handler netHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){

                case 11:
                    String str = getIMEI();
                    Log.e("REGISTER_SERVICE","imei = " + str);
                    firstRequest(str);
                    break;

                // Update path: the device already has a server id and only the IMEI still has to
                // be recorded.
                case 12:
                    String imei = imei();
                    if(StringUtils.isEmpty(imei)){
                        //没有IMEI
                        Log.e("REGISTER_SERVICE","imei 更新 空");
                        // With no IMEI the flag is cleared at once, so the loop posts 12 again
                        // after 6 s.
                        isRegisterDeviceRun = false;
                    }else{
                        Log.e("REGISTER_SERVICE","imei 更新 = " + imei);
                        isIMEI = true;
                        NewRegisterDevice(deviceId, imei, null);
                    }

                    break;

            }
        }

    };

    /**
     * Sends an update for an existing device_id carrying an IMEI, a push token, or both. is_umeng
     * "1" is added only with a token.
     */
    public void NewRegisterDevice(String device_id, String deviceStr, String device_token){

        // With neither value there is nothing to send, and the in-flight flag is left as it is.
        if(StringUtils.isEmpty(deviceStr) && StringUtils.isEmpty(device_token))
            return;

        JSONObject json = null;
        try {
            json = new JSONObject();
            if(!StringUtils.isEmpty(deviceStr)){
                json.put("device_unique",deviceStr);
            }
            json.put("device_id",device_id);
            if(!StringUtils.isEmpty(device_token)){
                json.put("device_token", device_token);
                json.put("is_umeng","1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());

        HttpService service = retrofit.create(HttpService.class);
        Call<ResponseBody> call = service.newRegisterDevice(device_id,data);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    ResponseBody body = response.body();
                    // Unlike firstRequest, the HTTP status is not checked; only a non-null body
                    // with code 200 counts as success.
                    if(body != null){
                        String result = body.string();
                        Log.e("REGISTER_SERVICE", "更新注册  = " + result);

                        JSONObject job = new JSONObject(result);
                        int code = job.getInt("code");
                        if(code == 200) {

                            SharedPreferences share = context.getSharedPreferences("appDevice", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = share.edit();
                            // The isIMEI preference written here is what finally lets NetThread
                            // stop.
                            if(isIMEI){
                                editor.putBoolean("isIMEI",true);
                            }
                            editor.commit();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Cleared on every outcome, including a missing body or parse failure, so polling
                // continues.
                isRegisterDeviceRun = false;

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isRegisterDeviceRun = false;
            }
        });

    }

}
