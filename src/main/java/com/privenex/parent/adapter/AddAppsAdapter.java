/*
 * List adapter that marks which of the child's apps are selected. setGroupId only stores the id,
 * so rows change only when the list is redrawn. getView decides each row's check mark and dimming
 * from groupId and the app's is_control and group_id values, and a Holder caches each row's views.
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
import com.privenex.parent.bean.AppsRestricts;
import com.privenex.parent.utils.StringUtils;

import java.util.List;

/**
 * The child's apps with a check mark. Without a group id the mark shows is_control "1" (app
 * restricted); with one it shows the apps of that group, and apps of another group are dimmed.
 */
public class AddAppsAdapter extends BaseAdapter {
    private Context context;
    private List<AppsRestricts> list;
    /**
     * Null or empty selects the is_control mode; any other value names the group whose apps are
     * marked.
     */
    private String groupId;

    public AddAppsAdapter(Context context, List<AppsRestricts> list) {
        this.context = context;
        this.list = list;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public AppsRestricts getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // The Holder is stored as the view's tag, so recycled rows skip the three findViewById
        // calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add_apps, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        AppsRestricts model = list.get(position);
        holder.tv_name.setText(model.getApp_name());
        if (StringUtils.isEmpty(model.getApp_icon())) {
            // Loads use the application context, so they are not tied to the activity's lifecycle.
            // The default icon also goes through Glide, which replaces any load still pending on a
            // recycled row.
            Glide.with(context.getApplicationContext()).load(R.drawable.icon_default_small).into(holder.iv_img);
        } else {
            Glide.with(context.getApplicationContext()).load(model.getApp_icon()).into(holder.iv_img);
        }
        boolean checked;
        boolean otherGroup = false;
        if (StringUtils.isEmpty(groupId)) {
            checked = "1".equals(model.getIs_control());
        } else {
            // Suppose groupId is "5". An app with group_id "5" is checked; one with group_id "7"
            // is unchecked and dimmed; one with group_id "0" is unchecked and not dimmed. A null
            // group_id also counts as another group.
            checked = groupId.equals(model.getGroup_id());
            otherGroup = !checked && !"0".equals(model.getGroup_id());
        }
        // INVISIBLE keeps the mark's space in the layout, so rows keep the same layout whether or
        // not they are checked.
        holder.iv_select.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        // Alpha is set on every bind, so a recycled row never keeps another row's dimming.
        convertView.setAlpha(otherGroup ? 0.4f : 1f);
        return convertView;
    }

    private static class Holder {
        ImageView iv_img, iv_select;
        TextView tv_name;

        Holder(View view) {
            iv_img = (ImageView) view.findViewById(R.id.iv_img);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            iv_select = (ImageView) view.findViewById(R.id.iv_select);
        }
    }
}
