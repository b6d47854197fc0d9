/*
 * Drives a phone-number verification screen used for three flows chosen by the "scene" extra (1
 * register, 2 third-party bind, 3 password reset). The verification-code button first asks the
 * user model whether the number is registered through httpBackCheck. That callback may start the
 * 60-second countdown thread, which ticks the shared handler, and may ask SMSSDK to send a code.
 * The next button submits the code through CheckMobileCode; httpBack then routes by result code
 * and scene to ConfirmPasswordActivity, to a fresh instance of this screen, or to an automatic
 * bind. A bind result returns in httpBackLogin, which stores the user and children before leaving.
 */
package com.privenex.parent.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.privenex.parent.MApplication;
import com.privenex.parent.R;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.Children;
import com.privenex.parent.bean.User;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.db.SQLiteHelper;
import com.privenex.parent.dialog.RotateDialog;
import com.privenex.parent.model.UserModel;
import com.privenex.parent.utils.ListUtils;
import com.privenex.parent.utils.StringUtils;
import com.privenex.parent.utils.SystemTool;

import java.util.List;

/**
 * 输入账号
 */
public class CreateAccountActivity extends Activity {

    private MApplication app;
    private ImageView iv_back; // 返回
    private TextView tv_title; // 头标题
    private TextView tv_number; // 座机号
    private LinearLayout ll_quYu; // 区域
    private EditText et_name; // 邮箱账号
    private EditText et_pin; // 验证码
    private Button btn_next; // 下一步
    private RotateDialog dialog;
    private String c_code; // 国家区号
    private String mobile; // 手机号
    private String v_code; // 国家
    private String tp_incr_id;//第三方唯一ID
    /**
     * Only one countdown thread is meant to run at a time; a new one is created only while nIndex
     * is back at 60.
     */
    private MyThread myThread;
    /**
     * Doubles as the countdown state: 60 means idle, and any smaller value means a countdown is in
     * progress and the button shows that many seconds.
     */
    private Integer nIndex = 60; // 初始60秒
    private Button btn_pin; // 验证码按钮
    /**
     * Read once in initViews from the launching intent; the callbacks compare it with the scene
     * echoed by the server to pick the next screen.
     */
    private int scene = 1; // 1:注册 2:绑定 3:忘记密码

    HttpContract httpContract; // 模块
    /**
     * SMSSDK result listener; it is registered in initViews and must be unregistered in onDestroy,
     * so the SDK does not keep calling into a finished activity.
     */
    EventHandler eh = new EventHandler() {

        @Override
        public void afterEvent(int event, int result, Object data) {
            // Only the combination result -1 with event 0 produces a toast; any other result
            // assumes data is a Throwable and prints it.
            if (result == -1) { // 回调完成
                if (event == 0) {
                    Toast.makeText(CreateAccountActivity.this, getResources().getString(R.string.code_youxiang_geshi), Toast.LENGTH_SHORT).show();
                }
            } else {
                ((Throwable) data).printStackTrace();
            }
        }
    };

    // 注册
    ViewContract.View.ViewRegister httpBack = new ViewContract.View.ViewRegister() {
        @Override
        public void onFailure(String msg) {
            if (!StringUtils.isEmpty(msg)) {
                Toast.makeText(CreateAccountActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onToast(String msg) {
            if (!StringUtils.isEmpty(msg)) {
                Toast.makeText(CreateAccountActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onResult(String msg, int code, int scene) {
            // The dialog is closed before branching, so every result code, including ones no
            // branch handles, leaves the spinner hidden.
            dialog.cancel();
            if (code == 200 && scene == 1) { // 注册认证成功
                Intent intent = new Intent(CreateAccountActivity.this, ConfirmPasswordActivity.class);
                intent.putExtra("scene", 1);
                intent.putExtra("c_code", c_code);
                intent.putExtra("v_code", v_code);
                intent.putExtra("mobile", mobile);
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
            } else if (code == 200 && scene == 2) { // 绑定认证成功
                // 自动完成绑定
                try {
                    // For binding there is no password step on success; the bind call's outcome
                    // arrives in httpBackLogin, which either saves the login or restarts binding.
                    httpContract.BindThirdPartyUser
                            (CreateAccountActivity.this, c_code, mobile, tp_incr_id, app.isDeviceId(), httpBackLogin);
                } catch (EmptyException e) {
                    e.printStackTrace();
                }
            } else if (code == 200 && scene == 3) { // 忘记密码认证成功
                Intent intent = new Intent(CreateAccountActivity.this, ConfirmPasswordActivity.class);
                intent.putExtra("scene", 3);
                intent.putExtra("c_code", c_code);
                intent.putExtra("v_code", v_code);
                intent.putExtra("mobile", mobile);
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
            }

            // This chain is separate from the 200 chain above, but a code cannot match both, so at
            // most one branch from either chain runs.
            if (code == 1013 && scene == 1) { // 已经注册过
                Toast.makeText(CreateAccountActivity.this, getResources().getString(R.string.login_response_1013), Toast.LENGTH_SHORT).show();
                AppManager.getInstance().finish(CreateAccountActivity.this);
                overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
            } else if (code == 1023 && scene == 2) { // 没有注册过
                Intent intent = new Intent(CreateAccountActivity.this, ConfirmPasswordActivity.class);
                intent.putExtra("scene", 2);
                intent.putExtra("c_code", c_code);
                intent.putExtra("v_code", v_code);
                intent.putExtra("mobile", mobile);
                intent.putExtra("tp_incr_id", tp_incr_id);
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
            } else if (code == 1023 && scene == 3) { // 没有注册过
                Toast.makeText(CreateAccountActivity.this, getResources().getString(R.string.register_unRegiset), Toast.LENGTH_SHORT).show();
                // A reset attempt for an unregistered number reopens this same screen in register
                // mode, then finishes the current instance, so the back stack keeps one copy.
                Intent intent = new Intent(CreateAccountActivity.this, CreateAccountActivity.class);
                intent.putExtra("scene", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                AppManager.getInstance().finish(CreateAccountActivity.this);
                overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
            }
        }

        @Override
        public void show() {
            dialog.show();
        }

        @Override
        public void cancel() {
            dialog.cancel();
        }
    };

    // 登录接口
    ViewContract.View.ViewLogin<User> httpBackLogin = new ViewContract.View.ViewLogin<User>() {
        @Override
        public void onSuccess(User user, int code) {
            dialog.cancel();
            // A 1036 reply carries the new third-party id in the user's msg field; it is passed to
            // a new instance in scene 2, replacing this one.
            if (code == 1036) { // 自动绑定时再次返回1036 跳到绑定界面
                String tp_incr_id = user.getMsg();
                Intent intent = new Intent(CreateAccountActivity.this, CreateAccountActivity.class);
                intent.putExtra("scene", 2);
                intent.putExtra("tp_incr_id", tp_incr_id);
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                AppManager.getInstance().finish(CreateAccountActivity.this);
                overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
            } else {
                // saveUser must run before goActivity, because goActivity branches on
                // app.isChildren(), which saveUser sets from the children list.
                saveUser(user); // 保存用户信息
                saveChildSQLite(user); // 保存孩子信息
                goActivity(); //　去下一个界面
            }
        }

        @Override
        public void onFailure(String msg) {
            dialog.cancel();
            if (!StringUtils.isEmpty(msg)) {
                Toast.makeText(CreateAccountActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onToast(String msg) {
            if (!StringUtils.isEmpty(msg)) {
                Toast.makeText(CreateAccountActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void show() {

        }

        @Override
        public void cancel() {
            dialog.cancel();
        }
    };

    // 检测账号
    ViewContract.View.ViewCheckMobile<String> httpBackCheck = new ViewContract.View.ViewCheckMobile<String>() {
        @Override
        public void onSuccess(String t) {
            dialog.cancel();
            // Only the exact string "0" counts as unregistered; null, empty or any other value
            // falls into the else branch.
            if (!StringUtils.isEmpty(t) && t.equals("0")) { // 0：邮箱未注册(放行)
                Toast.makeText(CreateAccountActivity.this, getResources().getString(R.string.get_verify_code3), Toast.LENGTH_SHORT).show();
                // Checking nIndex == 60 stops a second tap during a countdown from starting
                // another thread or sending another SMS.
                if (nIndex == 60) {
                    myThread = new MyThread();
                    myThread.running = true;
                    myThread.start();
                    sendSMS();
                }
            } else { // 1：邮箱已注册
                // Registration refuses an existing number, while bind and reset (scenes 2 and 3)
                // send the code whether or not the number is registered.
                if (scene == 1) {
                    Toast.makeText(CreateAccountActivity.this, getResources().getString(R.string.login_response_1013), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CreateAccountActivity.this, getResources().getString(R.string.get_verify_code3), Toast.LENGTH_SHORT).show();
                    if (nIndex == 60) {
                        myThread = new MyThread();
                        myThread.running = true;
                        myThread.start();
                        sendSMS();
                    }
                }
            }
        }

        @Override
        public void onFailure(String msg) {
            dialog.cancel();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().add(this);
        setContentView(R.layout.activity_create_account);

        initViews();
        initEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 设置选择后的国籍电话
        SharedPreferences sharedPreferences = getSharedPreferences("selectCountries", 0);
        // Values left in the "selectCountries" preferences take precedence; the default below
        // applies only when no number is stored there.
        String number = sharedPreferences.getString("number", null);
        String v_code = sharedPreferences.getString("v_code", null);
        if (!StringUtils.isEmpty(number)) {
            if (tv_number != null) {
                tv_number.setText(number);
                tv_number.setTag(v_code);
            }
        } else {
            // The default depends on the app's language setting: "zh-cn" gives "+86" with tag
            // "46", and anything else gives "+1" with tag "1". The app field is already set,
            // because onCreate runs initViews before the first onResume.
            if (SystemTool.getLanguage(this, app.isLanguage()).equals("zh-cn")) {
                tv_number.setText("+86");
                tv_number.setTag("46");
            } else {
                tv_number.setText("+1");
                tv_number.setTag("1");
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing running lets the countdown thread leave its loop after its current one-second
        // sleep instead of ticking forever.
        SMSSDK.unregisterEventHandler(eh);
        if (myThread != null) {
            myThread.running = false;
        }
    }

    // 初始化
    private void initViews() {
        app = (MApplication) getApplication();
        // 指定控件
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_name = (EditText) findViewById(R.id.et_name);
        et_pin = (EditText) findViewById(R.id.et_pin);
        btn_next = (Button) findViewById(R.id.btn_next);
        ll_quYu = (LinearLayout) findViewById(R.id.ll_quYu);
        tv_number = (TextView) findViewById(R.id.tv_number); // 座机号
        btn_pin = (Button) findViewById(R.id.btn_pin); // 验证码按钮

        // 加载动画
        dialog = new RotateDialog(this);

        // 动态改页面
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra defaults to 1, so this screen opens in register mode unless told
            // otherwise.
            scene = intent.getIntExtra("scene", 1);
            if (scene == 1) {
                tv_title.setText(R.string.register_title);
            } else if (scene == 2) {
                tv_title.setText(R.string.bind_title);
                tp_incr_id = intent.getStringExtra("tp_incr_id");
            } else if (scene == 3) {
                tv_title.setText(R.string.forget_password);
            }
        }

        // 模块
        httpContract = new UserModel();

        // 注册发送验证码
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET"); // 初始化短信SDK
        // Registration happens once per instance here and is paired with the unregister in
        // onDestroy.
        SMSSDK.registerEventHandler(eh); //注册事件回调监听
    }

    // 监听
    private void initEvents() {
        iv_back.setOnClickListener(listener);
        btn_next.setOnClickListener(listener);
        ll_quYu.setOnClickListener(listener);
        btn_pin.setOnClickListener(listener);
    }

    // 监听事件
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_pin: // 验证码
                    String phone = et_name.getText().toString();
                    // The country tag set in onResume is read here and passed on as v_code to the
                    // next screen.
                    v_code = tv_number.getTag().toString(); // 国家
                    c_code = tv_number.getText().toString(); // 国家区号
                    mobile = et_name.getText().toString().trim(); // 手机号
                    // Drops the first character of the displayed prefix, for example "+86" becomes
                    // "86"; the label must therefore hold at least one character.
                    c_code = c_code.substring(1);
                    // 验证
                    if (StringUtils.isEmpty(phone)) {
                        Toast.makeText(CreateAccountActivity.this, getString(R.string.login_enter_email), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    try {
                        // The spinner is shown before the request; httpBackCheck closes it on
                        // success or failure, and the catch below closes it if the request cannot
                        // start.
                        dialog.show();
                        httpContract.CheckMobile(c_code, mobile, httpBackCheck, CreateAccountActivity.this);
                    } catch (EmptyException e) {
                        dialog.cancel();
                        e.printStackTrace();
                    }

                    break;
                case R.id.ll_quYu: // 区域
                    startActivity(new Intent(CreateAccountActivity.this, SelectCountriesActivity.class));
                    overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                    break;
                case R.id.btn_next: // 下一步(验证邮箱)
                    v_code = tv_number.getTag().toString(); // 国家
                    c_code = tv_number.getText().toString(); // 国家区号
                    mobile = et_name.getText().toString().trim(); // 手机号
                    String code = et_pin.getText().toString().trim(); // 验证码
                    // Same prefix stripping as the code button, so a "+1" label sends "1" as the
                    // country code.
                    c_code = c_code.substring(1);

                    // 验证
                    if (StringUtils.isEmpty(mobile)) {
                        Toast.makeText(CreateAccountActivity.this, getResources().getString(R.string.login_enter_email), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // 验证
                    if (StringUtils.isEmpty(code)) {
                        Toast.makeText(CreateAccountActivity.this, getResources().getString(R.string.verify_head_title), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    try {
                        // The scene is sent along with the code, and the server's reply returns a
                        // scene in onResult, which drives the routing in httpBack.
                        httpContract.CheckMobileCode(CreateAccountActivity.this, c_code, mobile, code, scene, httpBack);
                    } catch (EmptyException e) {
                        e.printStackTrace();
                    }

                    break;
                case R.id.iv_back: // 返回
                    AppManager.getInstance().finish(CreateAccountActivity.this);
                    overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
                    break;
            }
        }
    };

    // 验证码倒计时
    public class MyThread extends Thread {
        /**
         * Cleared either by the handler when the count reaches zero or by onDestroy; the loop
         * checks it once per second.
         */
        public boolean running = true;

        @Override
        public void run() {
            // Each loop posts one tick, then sleeps one second. The first tick is posted at once,
            // so the button shows "59s" right away. After the handler clears running, the thread
            // finishes its current sleep and posts what=2.
            while (running) {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) { // 倒计时
                // Example: starting from 60, the first tick shows "59s", and the 59th tick shows
                // "1s". The 60th tick reaches 0, stops the thread and restores the button label.
                nIndex--;
                if (nIndex <= 0) {
                    myThread.running = false;
                    nIndex = 60;
                    btn_pin.setText(getResources().getString(R.string.get_verify_code));
                    return;
                }
                btn_pin.setText(String.valueOf(nIndex) + "s");
            } else {
                // The what=2 message arrives after the thread stops. It resets the count again, so
                // the screen is left idle whether the count ran out or onDestroy ended it.
                nIndex = 60;
                btn_pin.setText(getResources().getString(R.string.get_verify_code));
            }
            super.handleMessage(msg);
        }
    };

    // 发送验证码
    private void sendSMS() {
        // Reads the prefix and number straight from the views rather than the fields, stripping
        // the leading character in the same way; these locals shadow the c_code and mobile fields.
        String c_code = tv_number.getText().toString().substring(1);
        String mobile = et_name.getText().toString().trim();
        SMSSDK.getVerificationCode(c_code, mobile);
    }

    // 保存用户信息
    private void saveUser(User user) {
        app.setUser(user.getUsers_id(), et_name.getText().toString().trim());
        app.setToken(user.getU_token());
        User.Vip vip = user.getVip();
        // A missing Vip object is treated the same as a non-VIP status.
        if (vip != null) {
            if (vip.getVip_status()) {
                app.isVip(true);
            } else {
                app.isVip(false);
            }
        } else {
            app.isVip(false);
        }

        // 判断是否有孩子
        List<Children> childs = user.getChildren_list();
        // The first child in the server's list becomes the current child; with no children, the
        // current id is cleared to null.
        if (!ListUtils.isEmpty(childs)) {
            app.isChildren(true);
            app.isCurrentChildrenId(childs.get(0).getDevice_id());
            app.isCurrentChildrenName(childs.get(0).getName());
        } else {
            app.isChildren(false);
            app.isCurrentChildrenId(null);
        }
    }

    // 保存孩子信息
    private void saveChildSQLite(User user) {
        //　判断是否有孩子
        List<Children> childs = user.getChildren_list();
        if (!ListUtils.isEmpty(childs)) {
            // 保存本地数据库
            SQLiteHelper db = new SQLiteHelper(this);
            // Existing rows for this account are deleted first, so the table ends up mirroring
            // exactly the list just received.
            db.ht_DeleteChilds(app.getAccountId(), null); // 先删除孩子
            for (Children cd : childs) {
                String childDeviceId = cd.getDevice_id();
                String childName = null;
                // An empty name is stored as null rather than an empty string.
                if (!StringUtils.isEmpty(cd.getName())) {
                    childName = cd.getName();
                }
                // The timestamp is in whole seconds: for example, 1700000000123 ms divided by 1000
                // becomes "1700000000".
                db.ht_addChildsNew(app.getAccountId(),
                        childDeviceId, childName, null, String.valueOf(cd.getIntercept()),
                        String.valueOf(System.currentTimeMillis() / 1000), cd.getDevice_type(),
                        cd.getDevice_system(), cd.getChild_sex(), cd.getChild_parent(), cd.getChild_birth());
            }
        }
    }

    // 跳转界面
    private void goActivity() {
        // Users with children go straight to the home screen; users without children go to device
        // activation, marked with type "LOGIN".
        if (app.isChildren()) { // 有孩子
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        } else { // 没有孩子
            Intent intent = new Intent(this, BindActivationActivity.class);
            intent.putExtra("type", "LOGIN");
            startActivity(intent);
            overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        }
        // This screen finishes in both branches, so back navigation does not return to
        // verification after login.
        AppManager.getInstance().finish(this);
    }
}
