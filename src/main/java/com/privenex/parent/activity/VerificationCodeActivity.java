/*
 * Screen where the user enters the verification code sent to the address given in the "emailName"
 * extra, then submits it through HttpContract.CheckVerifyCode with UserModel as the
 * implementation. The request reports back through httpBack: show and cancel drive the
 * RotateDialog, and onResult or onFailure handle the outcome. On success the activity calls
 * AppManager.finishOthers with its own class, starts LoginActivity, and then finishes itself
 * through AppManager. That is why onCreate registers the activity with AppManager.
 */
package com.privenex.parent.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privenex.parent.R;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.dialog.RotateDialog;
import com.privenex.parent.model.UserModel;
import com.privenex.parent.utils.StringUtils;

public class VerificationCodeActivity extends Activity {

    private ImageView iv_back;
    private EditText et_code;
    private Button btn_next;
    private TextView tv_emailName;
    private HttpContract http;
    private RotateDialog dialog;
    private String emailName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().add(this);
        setContentView(R.layout.activity_verification_code);
        initViews();
        initEvents();

    }

    private void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_code = (EditText) findViewById(R.id.et_code);
        btn_next = (Button) findViewById(R.id.btn_next);

        tv_emailName = (TextView) findViewById(R.id.tv_emailName);

        http = new UserModel();
        dialog = new RotateDialog(this);

        // The same value is sent with the code, so a missing extra sends null as the address.
        emailName = getIntent().getStringExtra("emailName");
        // The label keeps its layout text when no address was passed.
        if (!StringUtils.isEmpty(emailName))
            tv_emailName.setText(getResources().getString(R.string.verify_have_code) + emailName);
    }

    private void initEvents() {
        iv_back.setOnClickListener(listener);
        btn_next.setOnClickListener(listener);
    }



    /**
     * Callback given to CheckVerifyCode; show and cancel bracket the request with the rotating
     * progress dialog.
     */
    ViewContract.View.ViewCheckVerifyCode httpBack = new ViewContract.View.ViewCheckVerifyCode() {
        @Override
        public void onResult(String msg) {
            // Runs before LoginActivity starts; this activity then closes itself, so it does not
            // stay under the login screen.
            AppManager.getInstance().finishOthers(VerificationCodeActivity.class);
            startActivity(new Intent(VerificationCodeActivity.this, LoginActivity.class));
            overridePendingTransition(R.anim.zoom_in,R.anim.zoom_out);
            AppManager.getInstance().finish(VerificationCodeActivity.this);
        }

        @Override
        public void onFailure(String msg) {
            // A failure with an empty message shows nothing to the user.
            if (!StringUtils.isEmpty(msg))
                Toast.makeText(VerificationCodeActivity.this, msg, Toast.LENGTH_SHORT).show();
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

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    AppManager.getInstance().finish(VerificationCodeActivity.this);
                    overridePendingTransition(R.anim.zoom_in_finish,R.anim.zoom_out_finish);
                    break;
                case R.id.btn_next:
                    // Trimmed before sending. An EmptyException from CheckVerifyCode is only
                    // printed, so the screen stays as it is and no callback runs.
                    String code = et_code.getText().toString().trim();
                    try {
                        http.CheckVerifyCode(emailName, code, httpBack, VerificationCodeActivity.this);
                    } catch (EmptyException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
