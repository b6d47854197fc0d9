/*
 * Shows a grid of images whose addresses come from a list of strings, one cell per string, and
 * opens a full-view screen when a cell is tapped. getView inflates or reuses a cell, loads the
 * image for its position through Glide, and attaches a click handler that passes the same address
 * to HelpFBImageActivity as the "url" extra.
 */
package com.privenex.parent.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.privenex.parent.R;
import com.privenex.parent.activity.HelpFBImageActivity;

import java.util.List;

public class FeedbackAdapter extends BaseAdapter {
    private List<String> data;
    private Context context;
    public FeedbackAdapter(Context context,List<String> data){
        this.context=context;
        this.data=data;
    }
    @Override
    public int getCount() {
        // A null list yields zero cells, so getView is never asked for a position in that case.
        return data==null?0:data.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Cells are recycled: a new one is inflated only when none is offered, and its holder is
        // kept as the view tag so later reuses skip the view lookup.
        FeedGridHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.feedback_grid_item, null);
            holder = new FeedGridHolder(view);
            view.setTag(holder);
        } else {
            holder = (FeedGridHolder) view.getTag();
        }
        // Glide gets the application context, so the load is tied to the application rather than
        // to a screen; SOURCE keeps the downloaded original on disk.
        Glide.with(context.getApplicationContext())
                .load(data.get(position))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.photo);
        // The listener is replaced on every call, so a recycled cell opens the address of its
        // current position, not the one it first showed.
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("mitr", "...点击了:"+data.get(position));
             Intent intent=new Intent(context, HelpFBImageActivity.class);
                 intent.putExtra("url",data.get(position));
                 context.startActivity(intent);

            }
        });
        return view;
    }

    public  class FeedGridHolder{
        private ImageView photo;
        public FeedGridHolder(View view){
            photo=(ImageView)view.findViewById(R.id.feedback_grid_item_image);
        }
    }
}
