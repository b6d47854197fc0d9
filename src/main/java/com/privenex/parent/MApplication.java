/*
 * Holds process-wide state for the app. onCreate starts push registration, starts the Rong IM
 * client only in the main process or the io.rong.push process, points OkGo at one shared OkHttp
 * client and switches on Bugly crash reporting. Everything else is a flat store over the default
 * SharedPreferences. Each setting is a getter and setter on one key, often both named isX and told
 * apart by their arguments; every write is committed before returning, and every read falls back
 * to a fixed default. Screens reach it by casting getApplication(), as BaseActivity and
 * MainActivity do, and push registration reports back through the same store and a broadcast.
 */
package com.privenex.parent;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import io.rong.imlib.RongIMClient;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

/**
 * MultiDexApplication lets the app load classes from more than one dex file on devices without
 * native multidex support.
 */
public class MApplication extends MultiDexApplication {

    private boolean isLogin = false;// 是否登录到首页
    /**
     * Configured in okGoSetting and built once into the client that OkGo uses.
     */
    private OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private Handler handler = null;

    /**
     * Set in initPush during onCreate and null before that.
     */
    public PushAgent mPushAgent;
    /**
     * Broadcast after every push registration attempt, on success or failure, for receivers that
     * register for this action.
     */
    public static final String UPDATE_STATUS_ACTION = "com.umeng.message.example.action.UPDATE_STATUS";

    @Override
    public void onCreate() {
        super.onCreate();
        //友盟推送
        initPush();

        // onCreate runs once in each process the app starts, so this check limits
        // RongIMClient.init to the main process, whose name equals the package name, and to the
        // io.rong.push process. If the name cannot be found, getCurProcessName returns null, both
        // equals calls are false, and the client is not initialised.
        if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext()))
                || "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
            RongIMClient.init(this);
        }

        // OkGo is initialised first because okGoSetting replaces the client on this same
        // singleton.
        OkGo.getInstance().init(this);
        okGoSetting();

        // The last argument is Bugly's debug flag, which is passed as false.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    //友盟推送相关
    public void initPush() {
        mPushAgent = PushAgent.getInstance(this);
        //是否在控制台中开启开发者模式
        mPushAgent.setDebugMode(true);
        // Registration is asynchronous, so the outcome arrives later through onSuccess or
        // onFailure.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                Log.e("youmengtoken", "device token: " + deviceToken);
                // The token is stored under MY_UMING_TOKEN_ID before the broadcast, so a receiver
                // can read it at once through isUMengToken().
                isUMengToken(deviceToken);

                sendBroadcast(new Intent(UPDATE_STATUS_ACTION));
            }

            @Override
            public void onFailure(String code, String s1) {
                // On failure nothing is written, so any token saved on an earlier run stays
                // stored. The broadcast still goes out with no extras, and a receiver can tell the
                // two cases apart only by checking the stored token.
                Log.e("youmengtoken", "register failed: " + code + " " + s1);
                sendBroadcast(new Intent(UPDATE_STATUS_ACTION));
            }
        });
    }


    /**
     * Finds this process's name by matching Process.myPid() against the entries from
     * getRunningAppProcesses. It returns null when no entry matches.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    // 获取是否第一次进入App
    public boolean isFirst() {
        // Defaults to true, so a fresh install counts as a first run until isFirst(false) is
        // saved. MainActivity uses this to decide whether to show the splash screen.
        return PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getBoolean("USER_ISFIRST", true);
    }

    // 保存是否第一次进入App
    public void isFirst(boolean isFirst) {
        // commit writes the preferences synchronously on the calling thread before returning, and
        // every setter below works the same way.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putBoolean("USER_ISFIRST", isFirst).commit();
    }

    // 获取token
    public String getToken() {
        // Returns null when no login token has been saved.
        return PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getString("LOGIN_TOKEN", null);
    }

    // 保存token
    public void setToken(String token) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putString("LOGIN_TOKEN", token).commit();
    }

    // 判断VIP用户
    public boolean isVip() {
        // Returns false until isVip(true) is saved.
        return PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getBoolean("USER_VIP", false);
    }

    // 保存VIP用户
    public void isVip(boolean isVip) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putBoolean("USER_VIP", isVip).commit();
    }

    // 获取id
    public String getAccountId() {
        // Returns null until setUser has run. MainActivity sends the user to LoginActivity
        // whenever StringUtils.isEmpty reports this value as empty.
        return PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getString("USER_ID", null);
    }

    // 获取name
    public String getUserName() {
        return PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getString("USER_NAME", null);
    }

    // 获取pass
    public String getUserPass() {
        return PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getString("USER_PASS", null);
    }

    // 保存用户id，昵称
    public void setUser(String id, String name) {
        // The id and the name go through two separate commits, so the id reaches disk before the
        // name is written. A crash between them leaves the new id stored with the old name.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putString("USER_ID", id).commit();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putString("USER_NAME", name).commit();
    }

    // 获取友盟token
    public String isUMengToken() {
        return PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getString("MY_UMING_TOKEN_ID", null);
    }

    // 保存友盟token
    public void isUMengToken(String token) {
        // Called from the push registration callback, so each later successful registration
        // overwrites the value.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putString("MY_UMING_TOKEN_ID", token).commit();
    }

    // 获取设备id
    public String isDeviceId() {
        // Returns null until a device id is saved with the one-argument overload.
        return PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getString("MY_DEVICE_ID", null);
    }

    // 保存设备id
    public void isDeviceId(String id) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putString("MY_DEVICE_ID", id).commit();
    }

    // 获取融云token
    public String isRongToken() {
        // Returns null until a Rong token is saved with the one-argument overload.
        return PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getString("MY_RONGYUN_TOKEN", null);
    }

    // 保存融云token
    public void isRongToken(String token) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putString("MY_RONGYUN_TOKEN", token).commit();
    }

    // 保存是否儿童手机
    public void isChildren(boolean value) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putBoolean("IS_CHILDREN", value).commit();
    }

    // 获取是否儿童手机
    public boolean isChildren() {
        return PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getBoolean("IS_CHILDREN", false);
    }

    // 当前孩子id
    public String isCurrentChildrenId() {
        // Returns null until a child id is saved with the one-argument overload.
        return PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getString("IS_CURRENT_CHILDREN_ID",
                null);
    }

    public void isCurrentChildrenId(String id) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putString("IS_CURRENT_CHILDREN_ID", id).commit();
    }

    // 当前孩子昵称
    public String isCurrentChildrenName() {
        return PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getString("IS_CURRENT_CHILDREN_NAME",
                null);
    }

    public void isCurrentChildrenName(String name) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putString("IS_CURRENT_CHILDREN_NAME", name).commit();

    }

    // 是否解除监控
    public int isLock(String CurrentChildrenId) {
        // The child id is appended to the key, so each child has its own value. For example, id
        // "42" reads "IS_LOCK42", and a null id reads "IS_LOCKnull" because string concatenation
        // turns null into "null". A child with no saved value reads 0.
        return PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getInt("IS_LOCK" + CurrentChildrenId,
                0);
    }

    public void isLock(int lock, String CurrentChildrenId) {
        // Writes under the same per-child key as the getter, so both calls must be given the same
        // id string.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putInt("IS_LOCK" + CurrentChildrenId, lock).commit();
    }

    // 系统语言
    public void isLanguage(String LanguageID) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putString("LANGUAGE_ID", LanguageID).commit();
    }

    public String isLanguage() {
        // Defaults to "sys", which is the value passed to SystemTool.setLanguage when no language
        // has been chosen.
        return PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getString("LANGUAGE_ID", "sys");
    }

    // 拦截设置
    public void isOper(Integer oper) {
        // The Integer is unboxed for putInt, so passing null throws NullPointerException.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putInt("INTERCEPTION_OPER", oper).commit();
    }

    public Integer isOper() {
        // The stored int is boxed on return, and an unset value reads as 0.
        return PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getInt("INTERCEPTION_OPER", 0);
    }

    // 顶号提示

    public int isOtherLogin() {
        // Defaults to 0 when no value has been saved.
        return PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getInt("other_login", 0);
    }

    public void isOtherLogin(int lock) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putInt("other_login", lock).commit();
    }

    public String getSocketChildDeviceId() {
        return PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getString("childDeviceId", null);
    }

    public String getSocketDeviceId() {
        return PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getString("deviceId", null);
    }

    /**
     * Makes two commits under the lowercase keys childDeviceId and deviceId, which the two getters
     * above read back.
     */
    public void setSocketUser(String childDeviceId, String deviceId) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putString("childDeviceId", childDeviceId).commit();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putString("deviceId", deviceId).commit();
    }

    // Only the name is kept: the password is not stored on the phone, and one saved earlier is removed.
    public void setLoginUser(String name, String pass) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putString("USER_NAME_T", name).commit();
        // The remove is committed on its own, after the name, and it succeeds even when no
        // password key exists.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().remove("USER_PASS_T").commit();
    }

    public String getLoginUserName() {
        return PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getString("USER_NAME_T", null);
    }

    /**
     * setLoginUser removes this key, so after that call this returns null until something writes
     * USER_PASS_T again.
     */
    public String getLoginUserPass() {
        return PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getString("USER_PASS_T", null);
    }

    // VIP日期
    public int getDays() {
        // Defaults to 0 days when none have been saved.
        return PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getInt("USER_VIP_DAYS", 0);
    }

    public void setDays(int days) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putInt("USER_VIP_DAYS", days).commit();
    }

    public String getLoginPhone() {
        return PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getString("MY_LOGIN_PHONE", null);
    }

    public void setLoginPhone(String phone) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putString("MY_LOGIN_PHONE", phone).commit();
    }

    // 蒙层设置
    public void isMengCengHome(boolean value) {
        // The four overlay flags use separate keys and all default to false, so each one reads
        // false on a fresh install.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putBoolean("IS_MENG_CENG", value).commit();
    }

    public boolean isMengCengHome() {
        return PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getBoolean("IS_MENG_CENG", false);
    }

    public void isMengCengApps(boolean value) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putBoolean("IS_MENG_CENG_APPS", value).commit();
    }

    public boolean isMengCengApps() {
        return PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getBoolean("IS_MENG_CENG_APPS", false);
    }

    public void isMengCengContacts(boolean value) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putBoolean("IS_MENG_CENG_CONTACTS", value).commit();
    }

    public boolean isMengCengContacts() {
        return PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getBoolean("IS_MENG_CENG_CONTACTS",
                false);
    }

    public void isMengCengMarker(boolean value) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putBoolean("IS_MENG_CENG_MARKER", value).commit();
    }

    public boolean isMengCengMarker() {
        return PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getBoolean("IS_MENG_CENG_MARKER",
                false);
    }

    // 设备码
    public void isImei(boolean value) {
        // Like the flags below, this is a plain boolean that defaults to false when unset.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putBoolean("IS_IMEI", value).commit();
    }

    public boolean isImei() {
        return PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getBoolean("IS_IMEI", false);
    }

    // 友盟注册
    public void isUMeng(boolean value) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putBoolean("IS_UMENG", value).commit();
    }

    public boolean isUMeng() {
        return PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getBoolean("IS_UMENG", false);
    }

    // 通讯录添加
    public void isContactsAdd(boolean value) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putBoolean("IS_CONTACTS_ADD", value).commit();
    }

    public boolean isContactsAdd() {
        return PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getBoolean("IS_CONTACTS_ADD", false);
    }

    // 文件储存
    public void isWriteExtra(boolean value) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putBoolean("IS_WRITER_SD", value).commit();
    }

    public boolean isWriteExtra() {
        return PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getBoolean("IS_WRITER_SD", false);
    }

    // 读取分享
    public void readShare(boolean value) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putBoolean("READ_SHARE", value).commit();
    }

    public boolean readShare() {
        return PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getBoolean("READ_SHARE", false);
    }

    /**
     * Builds the shared client with 15000 ms read, write and connect timeouts. It then installs
     * that client in OkGo with caching off and no retries, so a failed request is reported once.
     */
    private void okGoSetting() {
        // 日志
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                "OkGo");
        // log打印级别，决定了log显示的详细程度
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
        // log颜色级别，决定了log在控制台显示的颜色
        loggingInterceptor.setColorLevel(Level.INFO);
        // 网络超时
        builder.readTimeout(15000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(15000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(15000L, TimeUnit.MILLISECONDS);
        // Any exception from building the client or from the OkGo setters is caught and printed,
        // and startup carries on.
        try {
            // 全局设置，OkGo的内部实现是用该公共的OkHttpClient对象
            OkGo.getInstance().setOkHttpClient(builder.build())
                    .setCacheMode(CacheMode.NO_CACHE).setCacheTime(-1)
                    .setRetryCount(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
