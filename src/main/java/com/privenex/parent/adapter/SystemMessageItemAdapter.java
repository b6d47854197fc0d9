/*
 * Lists system messages, one row per entry, showing the content and its creation time formatted by
 * TimeUtils. The caller owns the list, and a null list shows no rows.
 */
package com.privenex.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privenex.parent.R;
import com.privenex.parent.model.SystemMessageModel;
import com.privenex.parent.utils.TimeUtils;

import java.util.List;

/**
 * System messages: the text and its time ("yyyy-MM-dd HH:mm").
 */
public class SystemMessageItemAdapter extends BaseAdapter {
    private Context context;
    private List<SystemMessageModel.ListBean> list;

    public SystemMessageItemAdapter(Context context, List<SystemMessageModel.ListBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public SystemMessageModel.ListBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when the ListView offers none to reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_system_message, parent, false);
        }
        SystemMessageModel.ListBean model = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(model.getContent());
        ((TextView) convertView.findViewById(R.id.tv_time))
                .setText(TimeUtils.formatDateTime(String.valueOf(model.getCreate_time())));
        // The returned view is either the recycled row or the new one, and either now holds this
        // message.
        return convertView;
    }
}
