/*
 * Shows a feedback screen with a text field and a submit button, using the shared title bar from
 * BaseActivity. The ViewSettings callback shows and hides a RotateDialog and closes the screen
 * when a result arrives. Failure messages are toasted only when they are non-empty. Closing from
 * the result callback or from the title back button always goes through AppManager with the same
 * closing animation.
 */
package com.privenex.parent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.MApplication;
import com.privenex.parent.R;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.dialog.RotateDialog;
import com.privenex.parent.model.SettingsModel;
import com.privenex.parent.utils.StringUtils;

/**
 * 问题反馈
 */
public class FeedbackActivity extends BaseActivity {

    private MApplication app;
    private Button btn_Submit;
    private EditText et_text;
    private HttpContract http;
    private RotateDialog dialog;

    // 监听返回
    ViewContract.View.ViewSettings httpBack = new ViewContract.View.ViewSettings() {

        // The message is ignored; any result simply closes the screen.
        @Override
        public void onResult(String msg) {
            AppManager.getInstance().finish(FeedbackActivity.this);
            overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
        }

        @Override
        public void onFailure(String msg) {
            if (!StringUtils.isEmpty(msg)) {
                Toast(msg);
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // The title bar gets the feedback title and the back icon; the trailing 0 is passed
        // through to BaseActivity.
        setTitle(this, getResources().getString(R.string.title_feedback), R.drawable.common_icon_back, 0);

        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        app = (MApplication) getApplication();
        et_text = (EditText) findViewById(R.id.et_text);
        btn_Submit = (Button) findViewById(R.id.btn_Submit);

        http = new SettingsModel();
        dialog = new RotateDialog(this);
    }

    @Override
    protected void initEvents() {
        // The title bar's back view and the submit button share one listener, which tells them
        // apart by view id.
        titleListener(this, listener);
        btn_Submit.setOnClickListener(listener);
    }

    //　点击事件
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_back: // 返回按钮
                    AppManager.getInstance().finish(FeedbackActivity.this);
                    overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
                    break;
                case R.id.btn_Submit: // 提交
                    et_text.getText().toString().trim();
                    break;
            }
        }
    };
}
