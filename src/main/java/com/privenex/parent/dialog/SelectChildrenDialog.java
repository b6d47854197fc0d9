/*
 * Lists children in a popup window, with one inflated row per entry plus an add-child button, and
 * marks the row whose device id matches childDeviceId. Each clickable view carries a tag: the list
 * index for rows and -1 for the add button. A click passes that tag to the SelectChildrenListener
 * and closes the popup.
 */
package com.privenex.parent.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privenex.parent.R;
import com.privenex.parent.bean.Children;

import java.util.ArrayList;
import java.util.List;

public class SelectChildrenDialog extends PopupWindow {

	private Button btn_addChild;
	private LinearLayout ll_childs;
	
	private SelectChildrenListener selectChildrenListener;
	
	private List<Children> list = new ArrayList<Children>();
	
	private String childDeviceId;
	
	public SelectChildrenDialog(Context context,List<Children> list,String childDeviceId) {
		this.list = list;
		this.childDeviceId = childDeviceId;
		this.init(context);
	}

	/**
	 * 初始化
	 * @param context
	 */
	private void init(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_select_children, null);
		setContentView(v);
		setFocusable(true);
		setTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());

		btn_addChild = (Button) v.findViewById(R.id.btn_addChild);
		// -1 marks the add button and stays apart from every row index, since row indexes start at
		// 0.
		btn_addChild.setTag(-1);
		btn_addChild.setOnClickListener(listener);
		
		ll_childs = (LinearLayout) v.findViewById(R.id.ll_childs);
		
		// Rows are added in list order, so a row's tag i is also its position in the list the
		// caller passed in.
		for (int i = 0; i < list.size(); i++) {
			View t = LayoutInflater.from(context).inflate(R.layout.item_childs, null);
			
			TextView tv_name = (TextView) t.findViewById(R.id.tv_name);
			tv_name.setText(list.get(i).getName());
			
			// childDeviceId is null while no child is current (a child scanned but not yet named).
			if (list.get(i).getDevice_id().equals(childDeviceId)) {
				t.findViewById(R.id.ll_select).setVisibility(View.VISIBLE);
			}else {
				t.findViewById(R.id.ll_select).setVisibility(View.GONE);
			}
			
			t.setTag(i);
			t.setOnClickListener(listener);
			
			ll_childs.addView(t);
		}

		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (selectChildrenListener != null) {
				// The tag is a boxed Integer, whose hashCode is its own value, so tag is -1 for
				// the add button or the row index for a row. With no listener set, a click neither
				// reports nor dismisses.
				Integer tag = v.getTag().hashCode();
				selectChildrenListener.OnClick(tag);
				dismiss();
			}
		}
	};
	/**
	 * 监听器
	 */
	public interface SelectChildrenListener{
		public void OnClick(Integer tag);
	}

	//要实现这个监听器。
	public void setSelectChildrenListener(SelectChildrenListener selectChildrenListener) {
		this.selectChildrenListener = selectChildrenListener;
	}
}
