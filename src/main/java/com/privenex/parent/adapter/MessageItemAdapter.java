/*
 * Fills the message centre list with one activity message per row: a title, a description, a
 * formatted time and an optional thumbnail. The ListView recycles rows, so every visible part is
 * set again on each call.
 */
package com.privenex.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.privenex.parent.R;
import com.privenex.parent.model.MessageModel;
import com.privenex.parent.utils.StringUtils;
import com.privenex.parent.utils.TimeUtils;

import java.util.List;

/**
 * Activity messages of the message centre: picture, name, description and time
 * ("yyyy-MM-dd HH:mm" when act_time is in seconds, else as sent).
 */
public class MessageItemAdapter extends BaseAdapter {
    private Context context;
    private List<MessageModel.ActListBean> list;

    public MessageItemAdapter(Context context, List<MessageModel.ActListBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public MessageModel.ActListBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // item_message must contain tv_title, tv_content, tv_time and iv_img, which are looked
            // up by id on every bind.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        }
        MessageModel.ActListBean model = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(model.getAct_name());
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(model.getAct_desc());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(TimeUtils.formatDateTime(model.getAct_time()));
        ImageView iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
        // With no thumbnail url the image is removed (GONE), so the text takes its space.
        if (StringUtils.isEmpty(model.getThumb_img())) {
            iv_img.setVisibility(View.GONE);
        } else {
            // The image is set back to VISIBLE because a recycled row may have been hidden for a
            // message without a picture.
            iv_img.setVisibility(View.VISIBLE);
            // The load uses the application context and replaces any earlier load on the same
            // recycled ImageView.
            Glide.with(context.getApplicationContext()).load(model.getThumb_img()).into(iv_img);
        }
        return convertView;
    }
}
