/*
 * Shows a notice with a text line and one acknowledge button, with its width set from
 * SystemTool.getDialogW in show(). Pressing the button calls the OtherLoginListener's done() but
 * does not dismiss the dialog, so the listener decides what happens next.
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

public class OtherLoginDialog extends Dialog{

	private Context context;

	private TextView tv_content;
	private Button btn_gotit;

	private OtherLoginListener otherLoginListener;
	//点击事件
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only btn_gotit is wired to this listener. Without a registered listener the press is
			// ignored and the dialog stays up.
			if (v.getId() == R.id.btn_gotit) {
				if (otherLoginListener != null) {
					otherLoginListener.done();
				}
			}
		}
	};


	public OtherLoginDialog(Context context) {
		super(context, R.style.custom_alert_dialog);

		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_other_login, null);

		tv_content = (TextView) view.findViewById(R.id.tv_content);
		
		btn_gotit = (Button) view.findViewById(R.id.btn_gotit);

		btn_gotit.setOnClickListener(listener);

		setContentView(view);
	}

	/**
	 * Replaces the notice text, which callers set before showing the dialog.
	 */
	public void setText(String content){
		tv_content.setText(content);
	}

	/**
	 * 监听器
	 */
	public interface OtherLoginListener{
		public void done();
	}

	//要实现这个监听器。
	public void setOtherLoginListener(OtherLoginListener otherLoginListener) {
		this.otherLoginListener = otherLoginListener;
	}


	public void show() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = SystemTool.getDialogW(context);
		window.setAttributes(lp);
		super.show();
	}
}
