/*
 * Collects a verification code and a new password typed twice for the account named by the
 * emailName extra, and submits them with CheckForgetPassword. The class extends Activity rather
 * than BaseActivity, so it adds itself to AppManager in onCreate and wires its views itself. Input
 * is checked in order: empty password, then mismatch, then the isNewPass pattern. Only then is the
 * request sent, and httpBack drives the RotateDialog and the result. On success the app moves to
 * LoginActivity and this screen is finished.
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

import com.privenex.parent.R;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.dialog.RotateDialog;
import com.privenex.parent.model.UserModel;
import com.privenex.parent.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewPasswordActivity extends Activity {

	private HttpContract http;
	private ImageView iv_back;
	private EditText et_NewPassword, et_ConfirmPassword, et_code;
	private Button btn_Complete;
	private RotateDialog dialog;
	private String mEmailName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adding the activity to AppManager lets the later AppManager.finish calls close it.
		AppManager.getInstance().add(this);
		setContentView(R.layout.activity_new_password);
		initViews();
		initEvents();
	}

	private void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_code = (EditText) findViewById(R.id.et_code);
		et_NewPassword = (EditText) findViewById(R.id.et_NewPassword);
		et_ConfirmPassword = (EditText) findViewById(R.id.et_ConfirmPassword);
		btn_Complete = (Button) findViewById(R.id.btn_Complete);
		http = new UserModel();
		dialog = new RotateDialog(this);
		// getStringExtra returns null when the extra is missing, and that value is passed on
		// unchanged.
		mEmailName = getIntent().getStringExtra("emailName");
	}

	private void initEvents() {
		iv_back.setOnClickListener(listener);
		btn_Complete.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_Complete:
				// All three fields are trimmed, so spaces at either end are neither checked nor
				// sent. The code itself is not checked here.
				String code = et_code.getText().toString().trim();
				String newPass = et_NewPassword.getText().toString().trim();
				String confirmPass = et_ConfirmPassword.getText().toString().trim();
				// An empty password and one failing the pattern show the same message; a mismatch
				// has its own message.
				if (StringUtils.isEmpty(newPass)) {
					Toast.makeText(NewPasswordActivity.this, getResources().getString(R.string.login_password_error),
							Toast.LENGTH_SHORT).show();
				}  else if (!newPass.equals(confirmPass)) {
					Toast.makeText(NewPasswordActivity.this, getResources().getString(R.string.login_password_donot_match), Toast.LENGTH_SHORT).show();
				}else if(!isNewPass(newPass)){
					Toast.makeText(NewPasswordActivity.this, getResources().getString(R.string.login_password_error),
							Toast.LENGTH_SHORT).show();
				}else {
					try {
						// Both passwords are sent, even though they are already equal here, and
						// httpBack gets the result.
						http.CheckForgetPassword(NewPasswordActivity.this, mEmailName, newPass, confirmPass, code,
								NewPasswordActivity.this.httpBack);
					} catch (EmptyException e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.iv_back:
				AppManager.getInstance().finish(NewPasswordActivity.this);
				overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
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
		public void onResult(String msg) {
			// The activity stack is trimmed through AppManager first, then LoginActivity is
			// started before this activity finishes, so the login screen takes its place.
			AppManager.getInstance().finishOthers(NewPasswordActivity.class);
			startActivity(new Intent(NewPasswordActivity.this, LoginActivity.class));
			AppManager.getInstance().finish(NewPasswordActivity.this);
			overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
		}

		@Override
		public void onToast(String msg) {
			// Empty messages are not shown, so a blank server text gives no toast.
			if (!StringUtils.isEmpty(msg)) {
				Toast.makeText(NewPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(String msg) {
			if (!StringUtils.isEmpty(msg)) {
				Toast.makeText(NewPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/*
	 * 密码长度8到16位，有字母有数字
	 */
	public static boolean isPass(String input) {
		// The two lookaheads need at least one digit and one ASCII letter, and the body allows
		// only ASCII letters and digits, 8 to 16 in all. For example abcd1234 matches, while
		// abcdefgh (no digit), abc_1234 (underscore) and a 17-character string do not.
		String strPattern = "^(?=.*\\d)(?=.*[a-zA-Z])[0-9a-zA-Z]{8,16}$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(input);
		return m.matches();
	}

	/*
	 * 密码长度8到16位，有字母有数字
	 */
	public static boolean isNewPass(String input) {
		// Same pattern as isPass, compiled again on each call; this is the check used when
		// submitting.
		String strPattern = "^(?=.*\\d)(?=.*[a-zA-Z])[0-9a-zA-Z]{8,16}$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(input);
		return m.matches();
	}
}
