/*
 * Shows restriction groups in a RecyclerView: each row holds the group name, its available time,
 * its allowed time window and a grid of the group's apps. onBindViewHolder fills the row from a
 * GameSocial, pushes the group's app list into the holder's grid adapter and refreshes it. It
 * routes any tap in that grid to onListItemClick of the hosting GameSocialRestrictsActivity, with
 * the row's position. A listener set through setOnRecyclerItemClicklistener is handed to holders
 * as they are created.
 */
package com.privenex.parent.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.privenex.parent.R;
import com.privenex.parent.activity.GameSocialRestrictsActivity;
import com.privenex.parent.base.OnRecyclerItemListener;
import com.privenex.parent.bean.AppsRestricts;
import com.privenex.parent.bean.GameSocial;
import com.privenex.parent.holder.GameSocialRestrictsHolder;
import com.privenex.parent.utils.ListUtils;
import com.privenex.parent.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GameSocialRestrictsAdapter extends RecyclerView.Adapter<GameSocialRestrictsHolder>  {
    private Context context;
    private List<GameSocial> list = new ArrayList<>();
    private OnRecyclerItemListener listener;
    public GameSocialRestrictsAdapter(List<GameSocial> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public GameSocialRestrictsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_game_social_restricts_new, parent, false);
        // The listener is read when the holder is created, so it must be set before rows are first
        // laid out for them to receive it.
        GameSocialRestrictsHolder holder = new GameSocialRestrictsHolder(view,listener);

        return holder;
    }

    @Override
    public void onBindViewHolder(final GameSocialRestrictsHolder holder, final int position) {
        GameSocial model = list.get(position);
        if (model != null) {
            holder.tv_name.setText(model.getGroup_name());
            if (model.getAvailabletime()!=null){
                DecimalFormat df = new DecimalFormat("######0.0");
               // The value is parsed as a number, divided by 60 and shown with one decimal: "90"
               // becomes 1.5 and shows "1.5", and "120" shows "2.0". A null value shows "0".
               double  time=Double.parseDouble(model.getAvailabletime())/60;
                holder.group_time_text.setText(""+  df.format(time));
            }else       holder.group_time_text.setText("0");

             // An empty control text falls back to the whole-day window "00:00 - 23:59".
             if (StringUtils.isEmpty(model.getControl_text())){
                 holder.tv_number.setText("00:00 - 23:59");
             }else {
                 Log.e("textview", "...restristTime:"+model.getControl_text());
              holder.tv_number.setText(model.getControl_text());
                 if( model.getControl_text().equals("null")){
                     Log.e("textview", "...restristTime为null");
                 }else {
                     Log.e("textview", "...restristTime不为null");
                 }
             }
            // The grid always gets a non-null list, an empty one when the group has no apps, so a
            // recycled row does not keep the previous group's apps.
            List<AppsRestricts> appsRestricts = new ArrayList<>();
            if (!ListUtils.isEmpty(model.getAppsRestricts())){
                appsRestricts =model.getAppsRestricts();
                Log.e("jjj", "...list.get(position).getAppsRestricts():"+list.get(position).getAppsRestricts().size());
            }
            // setItemList only swaps the data, so notifyDataSetChanged is needed for the grid to
            // redraw.
            holder.appsAdapter.setItemList(appsRestricts);
            holder.appsAdapter.notifyDataSetChanged();
            // The cast requires the adapter's context to be a GameSocialRestrictsActivity. The row
            // position is passed on, not the index of the tapped grid cell.
            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Log.e("jjj", "...position:"+i+
                            "...childCount:"+adapterView.getChildCount()+"..."+adapterView.getCount());

                    ((GameSocialRestrictsActivity)context).onListItemClick(position);
                }
            });

        }
    }
    @Override
    public int getItemCount() {
        return list.size();
    }
    public void setOnRecyclerItemClicklistener(OnRecyclerItemListener listener) {
        this.listener = listener;
    }

}
