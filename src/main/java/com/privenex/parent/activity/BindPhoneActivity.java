/*
 * Shows the phone-binding screen with a back icon in the title and two buttons, all wired to one
 * click listener that switches on the clicked view's id.
 */
package com.privenex.parent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.R;
import com.privenex.parent.base.AppManager;

/**
 * @desc 手机绑定页面
 */
public class BindPhoneActivity extends BaseActivity {
	private Button btn_pin;
	private Button btn_bind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
		setTitle(this, getResourcesString(R.string.relate_phone_num),
				R.drawable.common_icon_back, 0);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		btn_pin = (Button) findViewById(R.id.btn_pin);
		btn_bind = (Button) findViewById(R.id.btn_bind);
	}

	@Override
	protected void initEvents() {
		titleListener(this, listener); // 复写父类title点击事件
		btn_pin.setOnClickListener(listener);
		btn_bind.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {

			// Back closes this screen through AppManager and then plays the closing zoom
			// animations. The transition call comes after the finish, so it applies to this exit.
			case R.id.ll_back:
				AppManager.getInstance().finish(BindPhoneActivity.this);
				overridePendingTransition(R.anim.zoom_in_finish,
						R.anim.zoom_out_finish);
				break;

			default:
				break;
			}

		}
	};
}
