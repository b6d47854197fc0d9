/*
 * Shows a loading spinner in an AlertDialog whose content comes from dialog_rotate, over a
 * background that is not dimmed. The RotateLoading view is started in onStart and stopped in
 * onStop, so the animation runs only while the dialog is visible.
 */
package com.privenex.parent.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.privenex.parent.R;

/**
 * 加载框 旋转
 *
 */
public class RotateDialog extends AlertDialog {
	private RotateLoading rotateLoading;

	public RotateDialog(Context context) {
		this(context, R.style.LoadingDialogDefault);
	}

	public RotateDialog(Context context, int theme) {
		super(context, theme);
	}

	public RotateDialog(Context context,
						boolean cancelable,
						OnCancelListener cancelListener ) {

		super( context, cancelable, cancelListener );
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_rotate);
		this.setCanceledOnTouchOutside(true);

		//得到对话框的窗口
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams dialogParams = dialogWindow.getAttributes();
		//alpha - 透明度，0透明，1不透明。
		dialogParams.alpha = 1.f;
		//设置一片区域的颜色(模糊度)，0为透明．
		dialogParams.dimAmount = 0.f;

		dialogWindow.setAttributes(dialogParams);
		setCancelable(false);

		rotateLoading = (RotateLoading) findViewById(R.id.rotateloading);

		// Back calls dismiss() rather than cancel(), so a cancel listener given to the
		// three-argument constructor is not called. The back event is consumed, and other keys
		// pass through.
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean flag = false;
				if(keyCode == KeyEvent.KEYCODE_BACK){
					dismiss();
					flag = true;
				}
				return flag;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The null check covers a layout without the rotateloading view, where findViewById
		// returns null.
		if(rotateLoading!=null)
			rotateLoading.start();
	}

	@Override
	protected void onStop() {
		if(rotateLoading!=null){
			rotateLoading.stop();
		}
		super.onStop();
	}
}
