/*
 * Runs a password-reset screen: the user types an email address and taps next, which sends a
 * forgot-password request with the current language tag. Replies arrive through the httpBack
 * callback, which shows or hides a rotating progress dialog, shows error or info messages as
 * toasts, and on success opens NewPasswordActivity with the entered address. Both back controls
 * close the screen through AppManager, with which onCreate registers it.
 */
package com.privenex.parent.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.privenex.parent.MApplication;
import com.privenex.parent.R;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.dialog.RotateDialog;
import com.privenex.parent.model.UserModel;
import com.privenex.parent.utils.StringUtils;
import com.privenex.parent.utils.SystemTool;

/**
 * 忘记密码
 *
 */
public class ForgetPasswordActivity extends Activity{
	private Button btn_back;
	private ImageView iv_back;
	private EditText et_emailAddress;//邮件地址
	private Button btn_next;//下一步
	private MApplication app;
	
	/**
	 * Request layer, set to a UserModel in initViews; its results come back through httpBack.
	 */
	HttpContract httpContract;
	private RotateDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().add(this);
		setContentView(R.layout.activity_forget_password);
		initViews();
		// Must run after initViews, because it attaches listeners to the views looked up there;
		// before that they are null.
		initEvents();
	}

	private void initViews() {
		app = (MApplication) getApplication();
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_emailAddress = (EditText) findViewById(R.id.et_emailAddress);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_back = (Button) findViewById(R.id.btn_back);//返回
		httpContract = new UserModel();
		// One dialog is built here and reused by every show and cancel callback.
		dialog=new RotateDialog(this);
	}
	
	private void initEvents() {
		iv_back.setOnClickListener(listener);
		btn_next.setOnClickListener(listener);
		btn_back.setOnClickListener(listener);
	}

	/**
	 * 请求数据返回
	 */
	ViewContract.View.ViewForgetPassword httpBack = new ViewContract.View.ViewForgetPassword() {

		@Override
		public void onResult(String msg) {
			// The field is read again when the reply arrives, so the address passed on is whatever
			// the field holds at that moment.
			String email = et_emailAddress.getText().toString().trim();
			Intent intent = new Intent(ForgetPasswordActivity.this,NewPasswordActivity.class);
			intent.putExtra("emailName", email);
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
		}

		@Override
		public void onFailure(String msg) {
			// A null or empty message shows no toast.
			if (!StringUtils.isEmpty(msg)) {
				Toast.makeText(ForgetPasswordActivity.this,msg, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onToast(String msg) {
			if (!StringUtils.isEmpty(msg)) {
				Toast.makeText(ForgetPasswordActivity.this,msg, Toast.LENGTH_SHORT).show();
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
	
	
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_next:
				// Trimmed so leading or trailing spaces are not sent; ForgetPassword declares
				// EmptyException, which is caught below.
				String email = et_emailAddress.getText().toString().trim();
				try {
					String lan = setLanguage();
					httpContract.ForgetPassword(ForgetPasswordActivity.this,email, lan,httpBack);
				} catch (EmptyException e) {
					e.printStackTrace();
				}
				break;

			case R.id.iv_back:
				AppManager.getInstance().finish(ForgetPasswordActivity.this);
				overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
				break;
				
			// Does the same as the back image above.
			case R.id.btn_back:
				AppManager.getInstance().finish(ForgetPasswordActivity.this);
				overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
				break;
			}
		}
	};	
	// 设置语言并返回当前语言标识
	private String setLanguage() {
		// Applies the app's language setting to this context first, then returns the tag for that
		// same setting.
		SystemTool.setLanguage(this, app.isLanguage());
		return SystemTool.getLanguage(this, app.isLanguage());
	}
}
