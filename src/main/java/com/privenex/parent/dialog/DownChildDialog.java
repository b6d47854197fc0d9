/*
 * Dialog that shows one remote image. Glide starts loading a fixed URL into iv_img as soon as the
 * dialog is built, so the picture can appear after the dialog is shown, and the view stays blank
 * if loading fails. show() applies the width from SystemTool.getDialogW before display.
 */
package com.privenex.parent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.privenex.parent.R;
import com.privenex.parent.utils.SystemTool;

/**
 * 加载并显示图片的Dialog
 *
 */
public class DownChildDialog extends Dialog{
	
	private ImageView iv_img;
	private String url = "http://www.parent-app.example/parents_code.png";
	
	private Context context;

	public DownChildDialog(Context context) {
		super(context, R.style.custom_alert_dialog);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_down_child, null);
		iv_img = (ImageView) view.findViewById(R.id.iv_img);
		
		// Glide.with ties the request to the lifecycle of the given context.
		Glide.with(context).load(url).into(iv_img);
		setContentView(view);
		
	}
	
	/**
	 * 设置dialog的宽度
	 */
	@Override
	public void show() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = SystemTool.getDialogW(context);
		getWindow().setAttributes(params);
		super.show();
	}
}
