/*
 * Shows the apps in a restriction group as a grid with one trailing "add" cell, and reports taps
 * on per-app delete buttons. getView fills app cells for indices inside the list and the plus cell
 * at the last index. Each delete button carries its position as a tag, and one shared click
 * listener reads that tag and passes it to the OnDeleteClickListener set through
 * setOnDeleteClickListener.
 */
package com.privenex.parent.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.privenex.parent.R;
import com.privenex.parent.bean.AppsRestricts;
import com.privenex.parent.utils.StringUtils;

import java.util.List;

public class GsRetrictAdapter extends BaseAdapter {
    private Context context;
    private List<AppsRestricts> data;
    private OnDeleteClickListener deleteClickListener;

    public GsRetrictAdapter(Context context, List<AppsRestricts> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // One extra cell follows the apps: two apps give a count of 3, with index 2 as the plus
        // cell. A null list gives zero.
        return data == null ? 0 : data.size() + 1;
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
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        GsRetrictHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gs_retrict_item, null);
            holder = new GsRetrictHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GsRetrictHolder) convertView.getTag();
        }
        if (i < data.size()) {
            AppsRestricts model = data.get(i);
            // A missing icon address falls back to the large default drawable.
            if (!StringUtils.isEmpty(model.getApp_icon())) {
                Glide.with(context.getApplicationContext())
                        .load(model.getApp_icon())
                        .into(holder.iv_img);
            } else {
                Glide.with(context.getApplicationContext())
                        .load(R.drawable.icon_default_big)
                        .into(holder.iv_img);
            }
            holder.tv_name.setVisibility(View.VISIBLE);
            holder.tv_name.setText(model.getApp_name());
            // The tag records which app the button belongs to. It is reset on every bind, so
            // recycled cells report their current index.
            holder.ibtn_delete.setTag(i);
            holder.ibtn_delete.setOnClickListener(listener);
            Log.e("delete", "...准备删除:" + model.getApp_name());
            // An isMakerDelete value of "0" hides the delete button and any other value shows it.
            // The value must be non-null here.
            if (model.getIsMakerDelete().equals("0")) {
                holder.ibtn_delete.setVisibility(View.GONE);
            } else {
                holder.ibtn_delete.setVisibility(View.VISIBLE);
            }
            holder.iv_img_plus.setVisibility(View.GONE);
            holder.iv_img.setVisibility(View.VISIBLE);
        } else {
            // The plus cell has no delete button and no visible name, only the plus image.
            holder.ibtn_delete.setVisibility(View.GONE);
            holder.tv_name.setVisibility(View.INVISIBLE);
            holder.iv_img_plus.setVisibility(View.VISIBLE);
            holder.iv_img.setVisibility(View.GONE);
        }

        return convertView;
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is an Integer, and an Integer's hashCode is its own value, so this yields
            // the position set in getView, for example 2 for the third app.
            Integer tag = view.getTag().hashCode();
            Log.e("delete", "...点击tag:" + tag);
            if (deleteClickListener != null) {
                Log.e("delete", "...删除中" + tag);
                deleteClickListener.delete(tag);
            }
        }
    };

    public void setOnDeleteClickListener(OnDeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    /**
     * delete receives the index of the app in the list handed to the constructor.
     */
    public interface OnDeleteClickListener {
        void delete(Integer position);
    }

    private class GsRetrictHolder {
        private TextView tv_name;
        private ImageView iv_img, iv_img_plus;
        private ImageView ibtn_delete;


        public GsRetrictHolder(View view) {
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            iv_img = (ImageView) view.findViewById(R.id.iv_img);
            ibtn_delete = (ImageView) view.findViewById(R.id.ibtn_delete);
            iv_img_plus = (ImageView) view.findViewById(R.id.iv_img_plus);
        }
    }


}
