/*
 * Popup menu with three choices, add manually, import from the contact list, or cancel, reported
 * as 0, 1 or 2. The clicks go to an InterceptionDialog.OnInterceptionListener, so
 * setInterceptionListener has to be called before any button is tapped.
 */
package com.privenex.parent.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.privenex.parent.R;

public class ContactsDialog extends PopupWindow{
	
	private Context context;
	
	private InterceptionDialog.OnInterceptionListener interceptionListener;
	
	
	/**
	 * 对话框点击事件的监听
	 * type = 0 : 手动添加
	 * type = 1 : 从列表导入
	 * type = 2 : 取消
	 */
	public interface OnInterceptionListener{
		public void onClick(Integer type);
	}
	
	public void setInterceptionListener(
			InterceptionDialog.OnInterceptionListener interceptionListener) {
		this.interceptionListener = interceptionListener;
	}


	public ContactsDialog (Context context){
		this.context = context;
		initView();
	}
	
	private void initView(){
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_contacts, null);
		view.findViewById(R.id.btn_add).setOnClickListener(listener);
		view.findViewById(R.id.btn_contactList).setOnClickListener(listener);
		view.findViewById(R.id.btn_cancle).setOnClickListener(listener);
		setContentView(view);
		// Spans the full screen width, and its height wraps the inflated layout.
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setTouchable(true);
		// A background drawable together with focusable lets a touch outside the popup or the back
		// key dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// All three buttons share this listener and map to their codes by view id.
			switch(view.getId()){
			
			//手动添加
			case R.id.btn_add:
				interceptionListener.onClick(0);
				break;
			//从通讯录导入
			case R.id.btn_contactList:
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
