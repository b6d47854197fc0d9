/*
 * Two-button confirmation dialog. The constructor inflates dialog_back and wires both buttons to
 * one shared click listener, which forwards the choice to the MipcaListener set through
 * setMipcaListener. A tap made before a listener is set does nothing. Neither button dismisses the
 * dialog itself, so closing it is left to the callback.
 */
package com.privenex.parent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.privenex.parent.R;
import com.privenex.parent.utils.SystemTool;

public class BackDialog extends Dialog{
	
	private TextView tv_content;
	private Button btn_cancel;
	private Button btn_done;
	private Context context;
	private MipcaListener mipcaListener;

	/**
	 * Both buttons share this listener and are told apart by their view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if(view.getId() == R.id.btn_done){
				if(mipcaListener != null){
					mipcaListener.done();
				}
			}else if(view.getId() == R.id.btn_cancel){
				if(mipcaListener != null){
					mipcaListener.cancel();
				}
			}
		}
	}; 

	public BackDialog(Context context) {
		super(context, R.style.custom_alert_dialog);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_back, null);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_done  = (Button) view.findViewById(R.id.btn_done);
		btn_cancel.setOnClickListener(listener);
		btn_done.setOnClickListener(listener);
		setContentView(view);
	}
	
	/**
	 * Can be called any time after construction, because tv_content is bound in the constructor.
	 */
	public void setContent(String content){
		tv_content.setText(content);
	}
	
	/**
	 * 自定事件回调接口
	 * @param mipcaListener
	 */
	public void setMipcaListener(MipcaListener mipcaListener) {
		this.mipcaListener = mipcaListener;
	}

	/**
	 * 定义回调接口，用于记录用户的选择
	 */
	public interface MipcaListener {
		public void done();
		public void cancel();
	}
	
	/**
	 * 设置dialog的宽度
	 */
	@Override
	public void show() {
		// The width from SystemTool.getDialogW is written to the window attributes before
		// super.show(), so the first display already uses it.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = SystemTool.getDialogW(context);
		getWindow().setAttributes(params);
		super.show();
	}
}
