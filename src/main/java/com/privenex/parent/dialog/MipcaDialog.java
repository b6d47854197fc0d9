/*
 * Shows a two-button prompt built from the same layout as the interception dialog, with its text
 * set through setContent. Unlike that dialog, neither button dismisses it: done and cancel only
 * forward to the MipcaListener, which must close the dialog if it should go away. show() applies
 * the width from SystemTool.getDialogW.
 */
package com.privenex.parent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.privenex.parent.R;
import com.privenex.parent.utils.SystemTool;

public class MipcaDialog extends Dialog{

	private Context context;

	private TextView tv_content;
	private Button btn_cancel,btn_done;

	private MipcaListener mipcaListener;
	//点击事件
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Buttons are matched by view id. With no listener set, a click does nothing at all
			// and the dialog stays open.
			if (v.getId() == R.id.btn_done) {
				if (mipcaListener != null) {
					mipcaListener.done();
				}
			}else if (v.getId() == R.id.btn_cancel) {
				if (mipcaListener != null) {
					mipcaListener.cancel();
				}
			}
		}
	};


	public MipcaDialog(Context context) {
		super(context, R.style.custom_alert_dialog);

		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_interception_enable, null);

		tv_content = (TextView) view.findViewById(R.id.tv_content);
		
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_done = (Button) view.findViewById(R.id.btn_done);

		btn_cancel.setOnClickListener(listener);
		btn_done.setOnClickListener(listener);

		setContentView(view);
	}

	public void setContent(String content){
		tv_content.setText(content);
	}

	/**
	 * 监听器
	 */
	public interface MipcaListener{
		public void done();
		public void cancel();
	}

	//要实现这个监听器。
	public void setMipcaListener(MipcaListener mipcaListener) {
		this.mipcaListener = mipcaListener;
	}


	/**
	 * The window width is set before super.show(), so the dialog opens at that size.
	 */
	public void show() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = SystemTool.getDialogW(context);
		window.setAttributes(lp);
		super.show();
	}
}
