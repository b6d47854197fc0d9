/*
 * Popup menu for one child's call interception. While it is being built, it reads the intercept
 * flag for userId and childId through SQLiteHelper and labels the first button to match. Taps go
 * to the listener as 0 for toggle, 1 for clear and 2 for cancel. The popup writes nothing back to
 * the database, so acting on the choice is left to the listener, which has to be set before the
 * first tap.
 */
package com.privenex.parent.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.privenex.parent.R;
import com.privenex.parent.db.SQLiteHelper;

/**
 * 拦截列表的dailog
 *
 */
public class InterceptionDialog extends PopupWindow{
	
	private Context context;
	
	private OnInterceptionListener interceptionListener;
	private String userId;
	private String childId;
	
	
	/**
	 * 对话框点击事件的监听
	 * type = 0 : 可用或关闭
	 * type = 1 : 清除
	 * type = 2 : 取消
	 */
	public interface OnInterceptionListener{
		public void onClick(Integer type);
	}
	
	public void setInterceptionListener(
			OnInterceptionListener interceptionListener) {
		this.interceptionListener = interceptionListener;
	}


	/**
	 * userId and childId are stored before initView runs, because initView reads them for the
	 * database query.
	 */
	public InterceptionDialog (Context context, String userId, String childId){
		this.context = context;
		this.userId = userId;
		this.childId = childId;
		initView();
	}
	
	private void initView(){
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_interception, null);
		view.findViewById(R.id.btn_enable).setOnClickListener(listener);
		view.findViewById(R.id.btn_clear).setOnClickListener(listener);
		view.findViewById(R.id.btn_cancle).setOnClickListener(listener);
		
		// The label is read once here, so a popup kept open across a toggle shows the old state
		// until a new one is built.
		SQLiteHelper db = new SQLiteHelper(context);
		int intercept = db.ht_selectIntercept(userId, childId);
		// A flag of 0, which ht_selectIntercept also returns when no child row exists, shows the
		// phone_intercept_close text; any other value shows phone_intercept_open.
		if(intercept == 0){
			((Button)view.findViewById(R.id.btn_enable)).setText(context.getResources().getString(R.string.phone_intercept_close));
		}else{
			((Button)view.findViewById(R.id.btn_enable)).setText(context.getResources().getString(R.string.phone_intercept_open));
		}
		
		setContentView(view);
		// Spans the full width, with a height that wraps the layout; with focusable set, the
		// background drawable lets an outside touch or the back key close the popup.
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch(view.getId()){
			
			//可用/关闭
			case R.id.btn_enable:
				interceptionListener.onClick(0);
				break;
			//清除
			case R.id.btn_clear:
				interceptionListener.onClick(1);
				break;
			//取消
			case R.id.btn_cancle:
				interceptionListener.onClick(2);
				break;
			}
		}
	};  
}
