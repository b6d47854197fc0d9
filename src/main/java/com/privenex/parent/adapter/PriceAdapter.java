/*
 * Feeds a ListView with one row per Pays entry, showing its good name and its price prefixed with
 * "￥ ". Tapping a row's price opens SelectPayActivity with that entry's name, price and good id.
 * The intent also carries a tag taken from the row's view holder and the goods id list last passed
 * to getGoodIdList. Row views are recycled, and each view stores its PriceHolder in its tag.
 */
package com.privenex.parent.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privenex.parent.R;
import com.privenex.parent.activity.SelectPayActivity;
import com.privenex.parent.bean.Pays;

import java.util.ArrayList;
import java.util.List;

public class PriceAdapter extends BaseAdapter {
	private List<Pays> data;
	private Context context;


	/**
	 * Starts as an empty list, so the "ddd" extra has a list even if getGoodIdList is never
	 * called.
	 */
	private ArrayList<String> goodsIds = new ArrayList<>();
	
	
	
	public PriceAdapter(List<Pays> data, Context context) {
		super();
		this.data = data;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return data==null ? 0:data.size();
	}


	@Override
	public Object getItem(int position) {
		return null;
	}


	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Replaces the stored list by reference rather than copying it, so every later click sends
	 * whatever list was assigned last.
	 */
	public void getGoodIdList(ArrayList<String> goodsIds){
		this.goodsIds = goodsIds;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PriceHolder holder = null;
		// Inflates and looks up children only when there is no recycled view; otherwise it reuses
		// the holder kept in the view's tag.
		if( convertView==null ){
			convertView = LayoutInflater.from(context).inflate(R.layout.price_item, null);
			holder = new PriceHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (PriceHolder) convertView.getTag();
		}
		
		holder.time.setText(data.get(position).getGood_name());
		holder.price.setText("￥ "+data.get(position).getPrice());

		// The anonymous listener needs a final reference, and a new listener is set on every bind
		// so a recycled row always reports its current position.
		final View finalConvertView = convertView;
		holder.price.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The hash code of the PriceHolder stored on the row view identifies the recycled
				// row view, not the data item at this position.
				int tag = finalConvertView.getTag().hashCode();
				Intent intent = new Intent(context,SelectPayActivity.class);
				intent.putExtra("month", data.get(position).getGood_name());
				intent.putExtra("price", data.get(position).getPrice());
				intent.putExtra("id", data.get(position).getGood_id());
				intent.putExtra("tag", tag);
				intent.putStringArrayListExtra("ddd",goodsIds);
				context.startActivity(intent);
			}
		});
		// The recommend block shows only for good id "4". The else branch must reset it, because a
		// recycled row may still be visible from an earlier bind.
		if( data.get(position).getGood_id().equals("4") ){
			holder.commend.setVisibility(View.VISIBLE);
		} else {
			holder.commend.setVisibility(View.GONE);
		}
		return convertView;
	}

	
	private class PriceHolder{
		private TextView time,price;
		private LinearLayout commend;
		public PriceHolder(View view) {
			commend = (LinearLayout) view.findViewById(R.id.price_item_recommend);
			time = (TextView) view.findViewById(R.id.price_item_time);
			price = (TextView) view.findViewById(R.id.price_item_price);
		}
	}
}
