/*
 * Dialog with a close icon and a details link. The close icon only dismisses; the details link
 * starts ShareActivity from the constructor's context and then dismisses. show() sets the width
 * from SystemTool.getWideDialogW before display. The theme-only constructor inflates nothing, so
 * delete, details and the click wiring stay unset when it is used.
 */
package com.privenex.parent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.parent.R;
import com.privenex.parent.activity.ShareActivity;
import com.privenex.parent.utils.SystemTool;

public class HomeShareDialog extends Dialog {
	Context context;

	ImageView delete;
	TextView details;
	
	public HomeShareDialog(Context context) {
		super(context, R.style.custom_alert_dialog);
		this.context = context;
		View view = LayoutInflater.from(context)
				.inflate(R.layout.dialog_home_share, null);

		delete = (ImageView) view.findViewById(R.id.dialog_home_share_delete);
		details = (TextView) view.findViewById(R.id.dialog_home_share_details);
		
		delete.setOnClickListener(listener);
		details.setOnClickListener(listener);

		setContentView(view);
	}
	
	/**
	 * Both views share this listener and are told apart by view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.dialog_home_share_delete:
				dismiss();
				break;
			case R.id.dialog_home_share_details: {
				// The activity is started before dismiss(), from the context passed to the
				// constructor.
				Intent intent = new Intent(context,ShareActivity.class);
				context.startActivity(intent);
				dismiss();
			}
				break;
			}
		}
	};

	/**
	 * 设置dialog的宽度
	 */
	@Override
	public void show() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = SystemTool.getWideDialogW(context);
		getWindow().setAttributes(params);
		super.show();
	}

	public HomeShareDialog(Context context, int themeResId) {
		super(context, themeResId);
	}
}
