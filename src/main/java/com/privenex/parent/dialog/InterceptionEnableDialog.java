/*
 * Shows a confirmation dialog with a text line and cancel and done buttons, sized by
 * SystemTool.getDialogW when shown. Both buttons close it, and done then calls the registered
 * OnInterceptionEnableListener if one is set, so callers set the text and the listener before
 * calling show().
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

public class InterceptionEnableDialog extends Dialog{

	private Context context;

	private TextView tv_content;
	private Button btn_cancel,btn_done;

	private OnInterceptionEnableListener interceptionEnableListener;
	//点击事件
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both buttons share this listener and are told apart by view id. Done dismisses
			// before notifying, so the callback runs while the dialog is already closing.
			switch (v.getId()) {
			case R.id.btn_cancel:
				dismiss();
				break;
			case R.id.btn_done:
				dismiss();
				if (interceptionEnableListener != null) {
					interceptionEnableListener.Done();
				}
				break;
			default:
				break;
			}
		}
	};


	public InterceptionEnableDialog(Context context) {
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

	/**
	 * Overloads rather than overrides Dialog.setTitle(CharSequence). A String argument lands here
	 * and fills the content text, not the window title.
	 */
	public void setTitle(String content){
		tv_content.setText(content);
	}

	/**
	 * 监听器
	 */
	public interface OnInterceptionEnableListener{
		public void Done();
	}

	//要实现这个监听器。
	public void setInterceptionEnableListener(OnInterceptionEnableListener interceptionEnableListener) {
		this.interceptionEnableListener = interceptionEnableListener;
	}


	/**
	 * The width is written into the window attributes before super.show(), so the dialog opens at
	 * that size.
	 */
	public void show() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = SystemTool.getDialogW(context);
		window.setAttributes(lp);
		super.show();
	}
}
