/*
 * Checks the two typed passwords and sends them with the code, mobile and scene from the extras;
 * the response arrives in httpBack. When a third-party id is present, httpBack first calls
 * BindThirdPartyUser with bindBack. The success of bindBack clears that id and calls
 * httpBack.onResult again, so the second pass takes the route to the login screen. Both callbacks
 * share one RotateDialog for progress and show server messages as toasts. initViews must run
 * before any click, since it creates the model and the dialog the handlers use.
 */
package com.privenex.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.R;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.User;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.dialog.RotateDialog;
import com.privenex.parent.model.UserModel;
import com.privenex.parent.utils.StringUtils;

/**
 * Last step after CreateAccountActivity has checked the SMS code: the user types the password
 * twice and it is sent with UserModel.SetPassword. The extras are those CreateAccountActivity
 * passes: scene (1 register, 2 third-party account without mobile account, 3 forgotten password),
 * c_code, v_code, mobile and, in scene 2, tp_incr_id. On success (in scene 2 once the third-party
 * account is bound to the new account) the stack is cleared and the login screen opens.
 */
public class ConfirmPasswordActivity extends BaseActivity {

    private EditText et_NewPassword, et_ConfirmPassword;
    private Button btn_Complete;
    private RotateDialog dialog;
    private HttpContract http;

    private int scene;
    private String c_code, v_code, mobile, tp_incr_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_password);
        Intent intent = getIntent();
        // A missing extra counts as scene 1, registration.
        scene = intent.getIntExtra("scene", 1);
        c_code = intent.getStringExtra("c_code");
        v_code = intent.getStringExtra("v_code");
        mobile = intent.getStringExtra("mobile");
        tp_incr_id = intent.getStringExtra("tp_incr_id");
        // Scene 1 and any unknown value keep the registration title.
        int title = R.string.register_title;
        if (scene == 2) {
            title = R.string.bind_title;
        } else if (scene == 3) {
            title = R.string.forget_password;
        }
        setTitle(this, getResourcesString(title), R.drawable.common_icon_back, 0);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        et_NewPassword = (EditText) findViewById(R.id.et_NewPassword);
        et_ConfirmPassword = (EditText) findViewById(R.id.et_ConfirmPassword);
        btn_Complete = (Button) findViewById(R.id.btn_Complete);
        http = new UserModel();
        dialog = new RotateDialog(this);
    }

    @Override
    protected void initEvents() {
        titleListener(this, listener);
        btn_Complete.setOnClickListener(listener);
    }

    /**
     * Serves both the title bar, through titleListener, and the complete button.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_Complete:
                    // Both entries are trimmed before comparison, so "abc " and "abc" count as the
                    // same password, and the trimmed value is what is sent.
                    String newPass = et_NewPassword.getText().toString().trim();
                    String confirmPass = et_ConfirmPassword.getText().toString().trim();
                    // Same checks and order as NewPasswordActivity: empty, mismatch, format.
                    if (StringUtils.isEmpty(newPass)) {
                        Toast(getResourcesString(R.string.login_password_error));
                    } else if (!newPass.equals(confirmPass)) {
                        Toast(getResourcesString(R.string.toast_password_donot_match));
                    } else if (!NewPasswordActivity.isNewPass(newPass)) {
                        Toast(getResourcesString(R.string.password_rule));
                    } else {
                        try {
                            // The scene goes out as text, for example "3". The confirmation is
                            // sent too, though here it already equals the password.
                            http.SetPassword(ConfirmPasswordActivity.this, c_code, v_code, mobile, newPass,
                                    confirmPass, app.isDeviceId(), String.valueOf(scene), httpBack);
                        } catch (EmptyException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.ll_back:
                    AppManager.getInstance().finish(ConfirmPasswordActivity.this);
                    // This is the closing animation pair, as opposed to the zoom_in pair used when
                    // moving on to login.
                    overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
                    break;
                default:
                    break;
            }
        }
    };

    ViewContract.View.ViewCheckForgetPassword httpBack = new ViewContract.View.ViewCheckForgetPassword() {

        @Override
        public void show() {
            dialog.show();
        }

        @Override
        public void cancel() {
            dialog.cancel();
        }

        @Override
        public void onResult(String scene) {
            // A non-empty tp_incr_id, as passed in scene 2, makes the password result trigger the
            // binding first. The return stops here until bindBack reports back.
            if (!StringUtils.isEmpty(tp_incr_id)) {
                try {
                    http.BindThirdPartyUser(ConfirmPasswordActivity.this, c_code, mobile, tp_incr_id,
                            app.isDeviceId(), bindBack);
                } catch (EmptyException e) {
                    e.printStackTrace();
                }
                return;
            }
            // Only the login screen is left in the stack.
            AppManager.getInstance().finishOthers(ConfirmPasswordActivity.class);
            // LoginActivity is started after finishOthers and before this activity finishes
            // itself.
            startActivity(new Intent(ConfirmPasswordActivity.this, LoginActivity.class));
            AppManager.getInstance().finish(ConfirmPasswordActivity.this);
            overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        }

        @Override
        public void onToast(String msg) {
            // Empty or null messages produce no toast.
            if (!StringUtils.isEmpty(msg)) {
                Toast.makeText(ConfirmPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(String msg) {
            if (!StringUtils.isEmpty(msg)) {
                Toast.makeText(ConfirmPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /** Scene 2: the third-party account is bound to the account just made; then on as above. */
    ViewContract.View.ViewLogin<User> bindBack = new ViewContract.View.ViewLogin<User>() {
        @Override
        public void onSuccess(User user, int code) {
            // Cleared first so that the onResult call below takes the login route instead of
            // binding a second time.
            tp_incr_id = null;
            httpBack.onResult("2");
        }

        @Override
        public void onFailure(String msg) {
            // Binding errors reach the same toast handling as the password request.
            httpBack.onFailure(msg);
        }

        @Override
        public void onToast(String msg) {
            httpBack.onToast(msg);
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
}
