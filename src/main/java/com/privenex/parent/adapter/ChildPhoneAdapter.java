/*
 * Feeds an AdapterView with one row per bound child phone, using a shared two-line layout. The
 * list is held by reference, so the owner changes it and then calls notifyDataSetChanged.
 */
package com.privenex.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privenex.parent.R;
import com.privenex.parent.bean.Children;

import java.util.List;

/**
 * The bound child phones: the child's name and the phone model.
 */
public class ChildPhoneAdapter extends BaseAdapter {
    private Context context;
    private List<Children> list;

    public ChildPhoneAdapter(Context context, List<Children> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Children getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when rows are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled one is offered, and both texts are set on every
        // call, so a reused row never keeps another child's data.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_name_detail, parent, false);
        }
        Children model = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(model.getName());
        ((TextView) convertView.findViewById(R.id.tv_details)).setText(model.getDevice_type());
        return convertView;
    }
}
