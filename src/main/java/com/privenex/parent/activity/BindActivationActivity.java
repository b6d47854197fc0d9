/*
 * Offers two ways to bind. The scan button opens MipcaActivityCapture with the extra "type" set to
 * "LOGIN", and the download button shows a DownChildDialog. Both buttons and the title bar feed
 * one shared listener that switches on the clicked view's id.
 */
package com.privenex.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.R;
import com.privenex.parent.dialog.DownChildDialog;
import com.privenex.parent.zxing.MipcaActivityCapture;

public class BindActivationActivity extends BaseActivity {
	private Button btn_saoma;
	private Button btn_down;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_activation);
		setTitle(this, getResourcesString(R.string.zhifu_bind_activation), 0, 0);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		btn_saoma = (Button) findViewById(R.id.btn_saoma);
		btn_down = (Button) findViewById(R.id.btn_down);
	}

	@Override
	protected void initEvents() {
		titleListener(this, listener); // 复写父类title点击事件
		btn_saoma.setOnClickListener(listener);
		btn_down.setOnClickListener(listener);
	}

	/**
	 * Title clicks routed here by titleListener match no case, so they fall to default and do
	 * nothing.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_down:
				DownChildDialog dialog = new DownChildDialog(
						BindActivationActivity.this);
				dialog.show();
				break;
			case R.id.btn_saoma:
				Intent intent = new Intent(BindActivationActivity.this,
						MipcaActivityCapture.class);
				// "LOGIN" is the same string that BindingActivity compares its own "type" extra
				// against.
				intent.putExtra("type", "LOGIN"); 
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
				break;
			default:
				break;
			}
		}
	};
}
