/*
 * Shows the language choices as a single-check list: each row shows a name, and the check image
 * appears only on the row whose type is 1. To change the choice, update the types in the list and
 * call notifyDataSetChanged.
 */
package com.privenex.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privenex.parent.R;
import com.privenex.parent.bean.Language;

import java.util.List;

/**
 * Language options, the chosen one (type 1) marked.
 */
public class LanguageAdapter extends BaseAdapter {
    private Context context;
    private List<Language> list;

    public LanguageAdapter(Context context, List<Language> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Language getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_check_row, parent, false);
        }
        Language model = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(model.name);
        // The null test comes first because comparing a null Integer with 1 would unbox it and
        // throw; a null type counts as not chosen.
        boolean checked = model.type != null && model.type == 1;
        // INVISIBLE rather than GONE keeps the image's space, so rows with and without the mark
        // line up.
        convertView.findViewById(R.id.iv_select).setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
