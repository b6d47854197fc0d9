/*
 * Asks for a password in a dialog that holds a PasswordView, a title, a text line and cancel and
 * done buttons. Either button hides the soft keyboard and closes the dialog. Done first hands the
 * typed text to the onClick callback set through setOnClick. The dialog's width is set from
 * SystemTool.getDialogW in show().
 */
package com.privenex.parent.dialog;

import android.app.Activity;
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
import com.privenex.parent.view.PasswordView;

public class LockDialog extends Dialog{

	private Context context;

	private TextView tv_title,tv_text;
	private PasswordView pv_pass;

	private Button btn_cancel,btn_done;

	private onClick click;
	//点击事件
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The context is cast to Activity to hide the keyboard, so the dialog must be built
			// with an Activity, or a click throws ClassCastException. On done, the password is
			// read and passed on before dismiss(), while the view still holds it.
			switch (v.getId()) {
			case R.id.btn_cancel:
				SystemTool.hideKeyBoard((Activity) context, pv_pass);
				dismiss();
				break;
			case R.id.btn_done:
				SystemTool.hideKeyBoard((Activity) context, pv_pass);
				if (click != null) {
					String pass = pv_pass.getText().toString();
					click.done(pass);
				}
				dismiss();
				break;
			default:
				break;
			}
		}
	};


	public LockDialog(Context context) {
		super(context, R.style.custom_alert_dialog);

		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_lock, null);

		pv_pass = (PasswordView) view.findViewById(R.id.pv_pass);

		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_done = (Button) view.findViewById(R.id.btn_done);
		
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_text = (TextView) view.findViewById(R.id.tv_text);
		
		btn_cancel.setOnClickListener(listener);
		btn_done.setOnClickListener(listener);

		setContentView(view);
	}
	
	/**
	 * Fills the title view from title and the text view from rightText.
	 */
	public void setTitle(String title,String leftText,String rightText){
		tv_title.setText(title);
		tv_text.setText(rightText);
	}

	/**
	 * 回调接口
	 */
	public interface onClick {
		public void done(String pass);
	}

	/**
	 * 设置回调
	 * @param click
	 */
	public void setOnClick(onClick click) {
		this.click = click;
	}


	public void show() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = SystemTool.getDialogW(context);
		window.setAttributes(lp);
		super.show();
	}
}
