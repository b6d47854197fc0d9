/*
 * Supplies a country picker with one row per Zh entry. It uses the same two-line layout as the
 * child phone list, with the name above and the dialling code below. Rows are recycled, and the
 * caller keeps ownership of the list.
 */
package com.privenex.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privenex.parent.R;
import com.privenex.parent.bean.Zh;

import java.util.List;

/**
 * Country list: the country's name and its dialling code.
 */
public class CountriesAdapter extends BaseAdapter {
    private Context context;
    private List<Zh> list;

    public CountriesAdapter(Context context, List<Zh> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list means zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Zh getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row is inflated with the parent but not attached (false), so the AdapterView
            // attaches it and its layout params come from the parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_name_detail, parent, false);
        }
        // Both texts are read fresh on every bind, so a recycled row gets them overwritten.
        Zh model = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(model.getName());
        ((TextView) convertView.findViewById(R.id.tv_details)).setText(model.getNumber());
        return convertView;
    }
}
