/*
 * Runs the login screen: it takes a phone number, password and calling code, or starts a
 * third-party authorization through ShareSDK, and sends the request through the HttpContract
 * interface, backed here by a UserModel. Server replies come back through two callback objects:
 * httpBackRig for device registration and httpBack for login. When no device id is stored yet, a
 * login click first registers the device with the Umeng push registration id, and httpBackRig then
 * sends the login itself because type was set to 0. A successful login writes the user, VIP flag
 * and current child into MApplication, rewrites the child rows in SQLite and opens HomeActivity. A
 * single RotateDialog is shown before each request and closed by the callbacks.
 */
package com.privenex.parent.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.youtube.Youtube;

import com.privenex.parent.MApplication;
import com.privenex.parent.R;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.Children;
import com.privenex.parent.bean.User;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.db.SQLiteHelper;
import com.privenex.parent.dialog.OtherInitDialog;
import com.privenex.parent.dialog.OtherLoginDialog;
import com.privenex.parent.dialog.RotateDialog;
import com.privenex.parent.model.UserModel;
import com.privenex.parent.utils.ListUtils;
import com.privenex.parent.utils.MapUtils;
import com.privenex.parent.utils.StringUtils;
import com.privenex.parent.utils.SystemTool;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录,注册
 */
public class LoginActivity extends Activity {
    private EditText et_name, et_pass;
    /**
     * Shows the calling code with its leading sign, such as "+86", and its tag holds the matching
     * v_code value; onResume sets both.
     */
    private TextView tv_number;
    private Button btn_login, btn_CreateAccount, btn_forget;
    private MApplication app;
    private HttpContract http;
    /**
     * One progress dialog is used by every request path, including the third-party listener, so
     * any of them can close it.
     */
    private RotateDialog dialog;
    private LinearLayout ll_quYu;
    private ImageView iv_facebook, iv_twitter, iv_youtube;

    private ImageView iv_wechat, iv_weibo;
    //  umeng
    PushAgent mPushAgent;
    /**
     * Starts at -1. The login click sets it to 0 when the device must be registered first, and
     * httpBackRig only continues into Login when it is 0.
     */
    int type = -1;
    /**
     * getIMEI writes this flag: true when the telephony device id was used, false when the uid
     * fallback was used.
     */
    boolean isMei = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is registered with AppManager here, so goActivity can later close it
        // through the same manager.
        AppManager.getInstance().add(this);
        setContentView(R.layout.activity_login);
        // initViews must run first: it sets app and finds the views that initEvents attaches
        // listeners to and reads from.
        initViews();
        initEvents();
        isOtherLogin();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the screen, so a calling code saved under selectCountries
        // while another screen was open (for example the picker opened from ll_quYu) is shown on
        // return.
        SharedPreferences sharedPreferences = getSharedPreferences("selectCountries", Context.MODE_PRIVATE);
        String number = sharedPreferences.getString("number", null);
        String v_code = sharedPreferences.getString("v_code", null);
        if (!StringUtils.isEmpty(number)) {
            if (tv_number != null) {
                tv_number.setText(number);
                tv_number.setTag(v_code);
            }
        } else {
            // With no saved choice the default follows the language from SystemTool: "zh-cn" gives
            // "+86" with tag "46", and any other language gives "+1" with tag "1".
            if (SystemTool.getLanguage(this, app.isLanguage()).
                    equals("zh-cn")) {
                tv_number.setText("+86");
                tv_number.setTag("46");
            } else {
                tv_number.setText("+1");
                tv_number.setTag("1");
            }
        }
        // While READ_PHONE_STATE is not granted, the request repeats on every resume.
        initPermission();
    }

    /**
     * 获取读取电话的权限
     */
    private void initPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            //申请READ_PHONE_STATE权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 13);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only logs the outcome. A denial changes nothing else here, because imei() already copes
        // with a missing permission.
        if (requestCode == 13) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("initPermission", "允许添加权限");
            } else {
                Log.e("initPermission", "拒接添加权限");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with ShareSDK.initSDK at the end of initViews.
        ShareSDK.stopSDK(this);
    }

    protected void initViews() {
        // onAppStart is called on the Umeng agent at startup, and the login click later asks the
        // same PushAgent for its registration id.
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        // app must be set before the phone prefill below, and before initEvents and onResume,
        // which also read it.
        app = (MApplication) getApplication();
        et_name = (EditText) findViewById(R.id.et_name);
        et_pass = (EditText) findViewById(R.id.et_pass);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_CreateAccount = (Button) findViewById(R.id.btn_CreateAccount);
        btn_forget = (Button) findViewById(R.id.btn_forget);
        dialog = new RotateDialog(this);
        ll_quYu = (LinearLayout) findViewById(R.id.ll_quYu); //区域码
        iv_wechat = (ImageView) findViewById(R.id.iv_wechat); //微信
        iv_weibo = (ImageView) findViewById(R.id.iv_weibo);  //微博
        iv_facebook = (ImageView) findViewById(R.id.iv_facebook);
        iv_twitter = (ImageView) findViewById(R.id.iv_twitter);
        iv_youtube = (ImageView) findViewById(R.id.iv_youtube);
        tv_number = (TextView) findViewById(R.id.tv_number);
        // Prefills the account field with the phone that a previous login click saved through
        // setLoginPhone.
        String phone = app.getLoginPhone();
        if (!StringUtils.isEmpty(phone)) {
            et_name.setText(phone);
        }

        http = new UserModel();

        ShareSDK.initSDK(this);
    }

    protected void initEvents() {
        // One shared listener serves every button and icon and dispatches on the view id.
        btn_login.setOnClickListener(listener);
        btn_CreateAccount.setOnClickListener(listener);
        btn_forget.setOnClickListener(listener);
        iv_wechat.setOnClickListener(listener);
        iv_weibo.setOnClickListener(listener);
        iv_facebook.setOnClickListener(listener);
        iv_twitter.setOnClickListener(listener);
        iv_youtube.setOnClickListener(listener);
        ll_quYu.setOnClickListener(listener);

        // An empty stored device id marks a device that is not yet registered. type stays -1 until
        // a login click starts registration.
        if (StringUtils.isEmpty(app.isDeviceId())) {
            Log.e("httpBack", "新注册设备");
            type = -1;
        }
    }

    /**
     * 有其他账号登录
     */
    private void isOtherLogin() {
        // A stored flag of 1022 brings up the dialog. done() resets the flag to 0, so the dialog
        // is not shown again until the flag is set again.
        if (app.isOtherLogin() == 1022) {
            final OtherLoginDialog dialog = new OtherLoginDialog(this);
            dialog.setOtherLoginListener(new OtherLoginDialog.OtherLoginListener() {
                @Override
                public void done() {
                    dialog.dismiss();
                    app.isOtherLogin(0);  // 重置登录为0
                }
            });
            dialog.show();
        }
    }

    /**
     * 获取设备序列号
     */
    private String getIMEI() {
        // Returns the telephony device id when it is non-empty. Otherwise it returns the uid of
        // package com.privenex.child as text, which is "-1" when that package is not installed.
        String imeiString;
        if (imei() != null && !imei().isEmpty()) {
            imeiString = imei();
            isMei = true;
        } else {
            imeiString = String.valueOf(uidStr());
            isMei = false;
        }
        return imeiString;
    }

    /**
     * -1 when com.privenex.child is not installed.
     */
    private int uidStr() {
        // The uid comes from the ApplicationInfo of the installed package; flag 0 asks for no
        // extra metadata.
        int uids = -1;
        try {
            ApplicationInfo information = getPackageManager().getApplicationInfo("com.privenex.child", 0);
            uids = information.uid;
            return uids;
        } catch (PackageManager.NameNotFoundException e) {
            return uids;
        }
    }

    /**
     * getDeviceId needs READ_PHONE_STATE. Without it the SecurityException is swallowed and null
     * is returned, which getIMEI treats as no device id.
     */
    private String imei() {
        /**
         * 获取imei码
         */
        try {
            TelephonyManager telephonyMgr = (TelephonyManager)
                    getSystemService(TELEPHONY_SERVICE);
            return telephonyMgr.getDeviceId();
        } catch (SecurityException e) {

        }
        return null;
    }

    /**
     * 保存用户信息
     */
    private void saveUser(User user) {
        // The account name is the trimmed text of the account field, not a value from the server
        // reply.
        app.setUser(user.getUsers_id(), et_name.getText().toString().trim());
        app.setToken(user.getU_token());
        // VIP is true only when a Vip object exists and its status is true. A missing Vip counts
        // as false.
        User.Vip vip = user.getVip();
        if (vip != null) {
            if (vip.getVip_status()) {
                app.isVip(true);
            } else {
                app.isVip(false);
            }
        } else {
            app.isVip(false);
        }
        // 获取孩子列表
        List<Children> childs = user.getChildren_list();
        // The first child in the server list becomes the current child. With no children, the
        // current id and name are cleared to null, so a child from an earlier account is not left
        // selected.
        if (!ListUtils.isEmpty(childs)) {
            app.isChildren(true);
            app.isCurrentChildrenId(childs.get(0).getDevice_id());
            app.isCurrentChildrenName(childs.get(0).getName());
        } else {
            app.isChildren(false);
            app.isCurrentChildrenId(null);
            app.isCurrentChildrenName(null);
        }
    }

    /**
     * 保存孩子数据
     */
    private void saveChildSQLite(User user) {
        List<Children> childs = user.getChildren_list();
        // With an empty or null list nothing is touched. Otherwise all rows for the account are
        // deleted first and re-added from the server list, so the table mirrors the reply.
        if (!ListUtils.isEmpty(childs)) {
            SQLiteHelper db = new SQLiteHelper(this);
            db.ht_DeleteChilds(app.getAccountId(), null);  // 删除孩子
            for (Children cd : childs) {
                String childDeviceId = cd.getDevice_id();
                String childName = null;
                // An empty name is stored as null rather than as an empty string.
                if (!StringUtils.isEmpty(cd.getName())) {
                    childName = cd.getName();
                }
                // Each row gets the current time in whole seconds as text; for example, 12345678
                // ms is stored as "12345".
                db.ht_addChildsNew(app.getAccountId(), childDeviceId, childName,
                        null, String.valueOf(cd.getIntercept()),
                        String.valueOf(System.currentTimeMillis() / 1000),
                        cd.getDevice_type(),
                        cd.getDevice_system(),
                        cd.getChild_sex(),
                        cd.getChild_parent(),
                        cd.getChild_birth()
                );
            }
        }
    }

    /**
     * 跳转到首页
     */
    private void goActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        // This screen is closed through AppManager, the same manager it was added to in onCreate,
        // after HomeActivity is started.
        AppManager.getInstance().finish(this);

    }

    /**
     * 显示初始化提示框
     */
    private void orderLogin() {
        // Only shows OtherInitDialog; no listener is attached and nothing else happens.
        OtherInitDialog dialog = new OtherInitDialog(this);
        dialog.show();

    }

    /**
     * 微信、微博第三方授权
     */
    private void thirdSinaLogin(final String name) {
        // Used for every third-party icon, not only Weibo: name selects the ShareSDK platform.
        Platform pf = ShareSDK.getPlatform(this, name);
        pf.SSOSetting(false);    // 设置true为客户端授权，false是网页授权
        // Any stored authorization is removed first, so each click asks the user to authorize
        // again.
        if (pf.isValid()) {
            pf.removeAccount();
        }
        pf.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                platform.getDb().getUserId();
                platform.showUser(null);  // 获取此账号的用户信息，即第三方用户信息
                // The server request is sent only when the authorization is valid and the platform
                // database holds a user id.
                if (platform.isAuthValid()) {
                    final String UserId = platform.getDb().getUserId();
                    if (UserId != null) {
                        // Maps the platform name to the numeric id sent to the server: 1 WeChat, 2
                        // Weibo, 3 Facebook, 4 YouTube, 5 Twitter. An unmatched name keeps 1.
                        Integer third_party_id = 1;
                        if (name.equals(Wechat.NAME)) {
                            third_party_id = 1;
                        } else if (name.equals(SinaWeibo.NAME)) {
                            third_party_id = 2;
                        } else if (name.equals(Facebook.NAME)) {
                            third_party_id = 3;
                        } else if (name.equals(Twitter.NAME)) {
                            third_party_id = 5;
                        } else if (name.equals(Youtube.NAME)) {
                            third_party_id = 4;
                        }
                        String nickname = platform.getDb().getUserName();
                        String icon = platform.getDb().getUserIcon();
                        String gender = platform.getDb().getUserGender();  // 返回：m  f
                        // Gender code: "m" gives 0, "f" gives 1, and null or any other value gives
                        // 2.
                        int gend = 2;  // 保密
                        if ("m".equals(gender)) {
                            gend = 0;
                        }
                        if ("f".equals(gender)) {
                            gend = 1;
                        }
                        if (gender == null) {
                            gend = 2;
                        }
                        // plat_info is sent as a JSON string holding nickname, icon and the
                        // numeric gender, for example {"nickname":"A","icon":"x","gender":0}.
                        JSONObject plat_info = null;
                        try {
                            plat_info = new JSONObject();
                            plat_info.put("nickname", nickname);
                            plat_info.put("icon", icon);
                            plat_info.put("gender", gend);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // The local authorization is dropped before the server call, so the
                            // next click starts a fresh authorization.
                            platform.removeAccount(true);
                            // The reply goes to httpBack, the same callback as the phone login, so
                            // code 1036 and normal success are handled the same way for both.
                            http.ThirdPartyLogin(LoginActivity.this, UserId, String.valueOf(third_party_id),
                                    app.isDeviceId(), plat_info.toString(), httpBack);
                        } catch (EmptyException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // An error and a cancel are handled alike: the authorization is removed and the
                // progress dialog is closed.
                platform.removeAccount(true);
                dialog.cancel();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                platform.removeAccount(true);
                dialog.cancel();
            }
        });

        // The listener is attached before authorize(), so its callbacks are in place when the flow
        // finishes.
        pf.showUser(null);
        pf.authorize();

    }

    /**
     * 点击监听
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_login: {
                    // 点击登录
                    String mobile = et_name.getText().toString().trim();
                    String pass = et_pass.getText().toString().trim();
                    // Both fields are trimmed before the empty check, so input made only of spaces
                    // counts as empty and sends nothing.
                    if (StringUtils.isEmpty(mobile) || StringUtils.isEmpty(pass)) {
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.toast_login_donot),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Closed by the httpBack callbacks, or by httpBackRig when the registration fails.
                    dialog.show();
                    // An empty device id means registration must come first. type 0 tells
                    // httpBackRig to continue with the login once a device id arrives.
                    if (StringUtils.isEmpty(app.isDeviceId())) {
                        Log.e("httpBack", "...继续注册");
                        // 如果没注册成功就先注册
                        type = 0;
                        String UMENG_TONKEN = PushAgent.getInstance(app.getApplicationContext()).getRegistrationId();
                        // Without a push registration id no request is sent, and the progress
                        // dialog closes.
                        if (StringUtils.isEmpty(UMENG_TONKEN)) {
                            dialog.cancel();
                            return;
                        }
                        Log.e("httpBack", "Android唯一 " + UMENG_TONKEN);
                        try {
                            // The registration sends the push id along with the device model,
                            // Android release and brand, with both "0" arguments fixed.
                            String brand = Build.BRAND;
                            if (!StringUtils.isEmpty(app.isDeviceId())) {
                                http.RegisterDevice(null, UMENG_TONKEN, Build.MODEL, Build.VERSION.RELEASE,
                                        "0", "0", brand, httpBackRig, LoginActivity.this);
                            } else {
                                http.RegisterDevice(UMENG_TONKEN, null, Build.MODEL, Build.VERSION.RELEASE,
                                        "0", "0", brand, httpBackRig, LoginActivity.this);
                            }
                        } catch (EmptyException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // 直接请求登录
                        try {
                            // The login name and phone are stored before the request is sent.
                            app.setLoginUser(mobile, pass);
                            // The first character of the shown code is dropped, so "+86" is sent
                            // as "86". An empty code is sent unchanged.
                            String c_code = tv_number.getText().toString(); // 区域码
                            if (!StringUtils.isEmpty(c_code)) {
                                c_code = c_code.substring(1);
                            }
                            app.setLoginPhone(mobile);
                            Log.e("httpBack", "...用户登录：" + c_code);
                            // The reply goes to httpBack. The stored device id is sent with the
                            // login.
                            http.Login(LoginActivity.this, c_code, mobile, pass,
                                    app.isDeviceId(), httpBack);
                        } catch (EmptyException e) {
                            Log.e("httpBack", "...EmptyException：" + e.toString());
                            e.printStackTrace();
                        }
                    }
                }
                break;
                case R.id.btn_CreateAccount: {
                    // 创建账号
                    Intent intent = new Intent(LoginActivity.this, CreateAccountActivity.class);
                    // Scene 1 opens CreateAccountActivity for a new account. The forgot-password
                    // button opens the same activity with scene 3, and a 1036 login reply uses
                    // scene 2.
                    intent.putExtra("scene", 1);
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                }
                break;
                case R.id.btn_forget: {
                    //　忘记密码
                    Intent intent = new Intent(LoginActivity.this, CreateAccountActivity.class);
                    intent.putExtra("scene", 3);
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                }
                break;

                case R.id.ll_quYu: {
                    // 选择国家
                    startActivity(new Intent(LoginActivity.this, SelectCountriesActivity.class));
                    overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                }
                break;
                case R.id.iv_wechat: {
                    //微信登录
                    if (isWeixinAvilible(LoginActivity.this)) {
                        dialog.show();
                        thirdSinaLogin(Wechat.NAME);
                    } else {
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.zhifu_wxpay_install),
                                Toast.LENGTH_SHORT).show();
                    }

                }
                break;
                case R.id.iv_weibo: {
                    //微博登录
                    dialog.show();
                    Log.e("HHHY", "11");
                    thirdSinaLogin(SinaWeibo.NAME);

                }
                break;
                case R.id.iv_facebook: {
                    dialog.show();
                    thirdSinaLogin(Facebook.NAME);
                }
                break;
                case R.id.iv_twitter:
                    //twitter 登录
                    dialog.show();
                    thirdSinaLogin(Twitter.NAME);
                    break;
                case R.id.iv_youtube:
                    // The YouTube icon only shows a toast and starts no authorization.
                    Toast.makeText(LoginActivity.this, getResources()
                            .getString(R.string.zanshibukeyong2), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 注册设备回调
     */
    ViewContract.View.ViewRegDevice httpBackRig = new ViewContract.View.ViewRegDevice() {
        @Override
        public void onFailure(String msg) {
            // Failure and toast replies both close the dialog and show the message only when it is
            // non-empty.
            dialog.cancel();
            if (!StringUtils.isEmpty(msg)) {
                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onToast(String msg) {
            dialog.cancel();
            if (!StringUtils.isEmpty(msg)) {
                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onResult(Map<String, Object> map) {
            if (!MapUtils.isEmpty(map)) {
                // Stores the new device id, so later login clicks skip registration and go
                // straight to Login.
                String device_id = (String) map.get("device_id");
                app.isDeviceId(device_id);
                String rong_cloud_token = (String) map.get("rong_cloud_token");
                // The Rong token is saved only when non-empty; otherwise the earlier stored value
                // is kept.
                if (!StringUtils.isEmpty(rong_cloud_token)) {
                    app.isRongToken(rong_cloud_token);
                }
                // Only a registration started by the login click (type 0) continues into Login. It
                // reads the fields again as they are now and trims the calling code the same way.
                if (type == 0) {
                    String mobile = et_name.getText().toString().trim();
                    String pass = et_pass.getText().toString().trim();
                    String c_code = tv_number.getText().toString(); // 区域码
                    if (!StringUtils.isEmpty(c_code)) {
                        c_code = c_code.substring(1);
                    }
                    try {
                        http.Login(LoginActivity.this, c_code, mobile, pass, app.isDeviceId(), httpBack);
                    } catch (EmptyException e) {
                        Log.e("httpBack", "...EmptyException:" + e.toString());
                        e.printStackTrace();
                    }
                }
                Log.e("httpBack", "android 唯一表示注册成功，开始获取umeng token");
            }
        }

        // show and cancel are empty; the activity itself manages the dialog around this callback.
        @Override
        public void show() {
        }

        @Override
        public void cancel() {
        }
    };

    /**
     * 登录回调
     */
    ViewContract.View.ViewLogin<User> httpBack = new ViewContract.View.ViewLogin<User>() {
        @Override
        public void onSuccess(User user, int code) {
            // Code 1036 passes the server msg to CreateAccountActivity as tp_incr_id in scene 2
            // instead of logging in. Any other code is treated as a finished login.
            if (code == 1036) {
                String tp_incr_id = user.getMsg();
                Intent intent = new Intent(LoginActivity.this, CreateAccountActivity.class);
                intent.putExtra("scene", 2);
                intent.putExtra("tp_incr_id", tp_incr_id);
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
            } else {
                // The user values are written to MApplication first, then the child rows are
                // stored under app.getAccountId(), and only then is HomeActivity opened.
                saveUser(user);
                saveChildSQLite(user);
                goActivity();
            }
            // The dialog is closed after either branch, including after goActivity has asked
            // AppManager to close this screen.
            dialog.cancel();
        }

        @Override
        public void onFailure(String msg) {
            dialog.cancel();
            if (!StringUtils.isEmpty(msg)) {
                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onToast(String msg) {
            dialog.cancel();
            if (!StringUtils.isEmpty(msg)) {
                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void show() {
        }

        @Override
        public void cancel() {
            // Unlike the empty cancel in httpBackRig, this cancel also closes the progress dialog.
            dialog.cancel();
        }
    };

    /**
     * 判断微信是否安装
     */
    public static boolean isWeixinAvilible(Context context) {
        // Scans every installed package for the exact name com.tencent.mm and returns true on the
        // first match. A null list returns false.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

}
