package com.privenex.parent.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.privenex.parent.R;
import com.privenex.parent.adapter.GsAppRetrictsAdapter;
import com.privenex.parent.base.OnRecyclerItemListener;

/**
 * Row of one restriction group (adapter_game_social_restricts_new): name, hours available, time
 * window and the grid of its apps. A tap on the row goes to the listener with the row position.
 */
public class GameSocialRestrictsHolder extends RecyclerView.ViewHolder {
    public TextView tv_name;
    public TextView group_time_text;
    public TextView tv_number;
    public GridView gridView;
    public GsAppRetrictsAdapter appsAdapter;

    public GameSocialRestrictsHolder(View view, final OnRecyclerItemListener listener) {
        super(view);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        group_time_text = (TextView) view.findViewById(R.id.group_time_text);
        tv_number = (TextView) view.findViewById(R.id.tv_number);
        gridView = (GridView) view.findViewById(R.id.gridView);
        appsAdapter = new GsAppRetrictsAdapter(view.getContext());
        gridView.setAdapter(appsAdapter);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, getAdapterPosition());
                }
            }
        });
    }
}
