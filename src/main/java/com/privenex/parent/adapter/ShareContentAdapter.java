/*
 * Lists the registered users of one share group in a ListView, showing each user's registration
 * time and mobile number followed by a fixed message. setData swaps the list by reference without
 * notifying, so the caller must call notifyDataSetChanged afterwards.
 */
package com.privenex.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privenex.parent.R;
import com.privenex.parent.bean.ShareBean;

import java.util.ArrayList;
import java.util.List;

public class ShareContentAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty, so getCount is 0 before setData. Passing null to setData also gives 0.
	 */
	private List<ShareBean.Reg_user> data = new ArrayList<ShareBean.Reg_user>();
	
	public ShareContentAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setData(List<ShareBean.Reg_user> data){
		this.data = data;
	}
	
	@Override
	public int getCount() {
		return data==null?0:data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareContentHolder holder = null;
		// Inflates and looks up children only for a new row, and otherwise reuses the holder
		// stored in the view's tag.
		if( convertView==null ){
			convertView = LayoutInflater.from(context).inflate(R.layout.share_content_item, null);
			holder = new ShareContentHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ShareContentHolder) convertView.getTag();
		}
		
		holder.date.setText(data.get(position).getReg_time());
		// The fixed message is appended directly after the mobile number.
		holder.mobile.setText(data.get(position).getMobile()+" 您的好友注册成功!");
		
		return convertView;
	}
	
	private class ShareContentHolder{
		private TextView date,mobile;
		public ShareContentHolder(View view) {
			date = (TextView) view.findViewById(R.id.share_content_item_date);
			mobile = (TextView) view.findViewById(R.id.share_content_item_mobile);
		}
	}

}
