/*
 * Shows one RecyclerView row per share group. Each row's holder owns a nested adapter that
 * receives the group's registered users. Each row also has a receive button whose background
 * reflects the group's status. A click on the button passes the group's ap id, as a string, to the
 * ShareReceive callback set through setShareReceive.
 */
package com.privenex.parent.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privenex.parent.R;
import com.privenex.parent.bean.ShareBean;
import com.privenex.parent.holder.ShareHolder;

import java.util.ArrayList;
import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<ShareHolder> {
	
	private List<ShareBean.Group_data> list = new ArrayList<ShareBean.Group_data>();
	private Context context;
	

	
	public ShareAdapter(List<ShareBean.Group_data> list,Context context){
		
		this.list=list;
		this.context=context;
	}
	

	
	@Override
	public ShareHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_share,parent,false);
		ShareHolder holder =new ShareHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(ShareHolder holder, int position) {
		ShareBean.Group_data group_data = list.get(position);
		if( group_data!=null ){
			// The holder and its nested adapter are reused across groups, so the user list is
			// swapped and the nested adapter refreshed on every bind.
			holder.adapter.setData(group_data.getReg_user());
			holder.adapter.notifyDataSetChanged();
			// Only status 1 gets the received shape, and every other status falls back to the
			// unreceived shape.
			if(  group_data.getStatus()==1){
				holder.shareReceive.setBackgroundResource(R.drawable.share_content_reveive_shape);
			}else if(  group_data.getStatus()==2){
				holder.shareReceive.setBackgroundResource(R.drawable.share_content_unreceive_shape);
			}else{
				holder.shareReceive.setBackgroundResource(R.drawable.share_content_unreceive_shape);
			}

			// Captured as a final local so the listener reports this row's id. The callback field
			// is read at click time, so a callback set after binding still receives clicks, and
			// while it is null clicks do nothing.
			final int apId = group_data.getAp_id();
			holder.shareReceive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if( shareReceive!=null ){
						shareReceive.receive(String.valueOf(apId));
					}
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return list.size();
	}
	
	public void setShareReceive(ShareReceive shareReceive){
		this.shareReceive = shareReceive;
	}
	
	/**
	 * Null until setShareReceive is called.
	 */
	private ShareReceive shareReceive;
	
	public interface ShareReceive{
		void receive(String apId);
	}

}
