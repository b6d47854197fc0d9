/*
 * Fills a ListView with one row per day, showing the date text from getDayTime, the use time
 * formatted by getTotalTime and a bottom divider. Rows are inflated once, and their views are
 * cached in an ActRecordRightHolder kept as the view's tag.
 */
package com.privenex.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privenex.parent.R;
import com.privenex.parent.bean.ActRecordRightBean;

import java.util.List;

public class ActRecordRightAdapter extends BaseAdapter {
    private Context context;
    private List<ActRecordRightBean> data;

    public ActRecordRightAdapter(Context context, List<ActRecordRightBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        return data == null ? 0 : data.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ActRecordRightHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.act_record_right_item, null);
            holder = new ActRecordRightHolder(view);
            view.setTag(holder);
        } else {
            holder = (ActRecordRightHolder) view.getTag();
        }
        holder.dates.setText(data.get(i).getDayTime());
        // getUseTime must parse as a long, because getTotalTime passes it straight to
        // Long.parseLong.
        holder.times.setText(getTotalTime(data.get(i).getUseTime()));

        //判断是否要删除底线
        if (data.size() > 0) {
            // The divider is hidden only when the list holds exactly one row; with two or more
            // rows every row shows it, the last one included.
            if (data.size() == 1) {
                holder.bottom.setVisibility(View.INVISIBLE);
            } else {
                holder.bottom.setVisibility(View.VISIBLE);
            }
        }


        return view;
    }

    /**
     * Holds the row views, looked up once per inflated item.
     */
    private class ActRecordRightHolder {
        private TextView dates;
        private TextView times;
        private View bottom;

        public ActRecordRightHolder(View view) {
            dates = view.findViewById(R.id.act_record_right_item_dates);
            times = view.findViewById(R.id.act_record_right_item_times);
            bottom = view.findViewById(R.id.act_record_right_item_bottom);
        }
    }

    // Formats a duration in seconds as days, hours, minutes and seconds
    private String getTotalTime(String sec) {
        Long time = Long.parseLong(sec);
        String timeStr;
        if (time < 0) {
            // Negative input gives an empty string.
            timeStr = "";
        } else if (time < 60) {
            timeStr = time + "s";
        } else if (time >= 60 && time < 3600) {
            // Works like the left list's formatter except that minutes end in "min ", so 125 gives
            // "2min 5s" and 3725 gives "1h 2min 5s".
            timeStr = (int) (time / 60) + "min " + time % 60 + "s";
        } else if (time >= 3600 && time < 86400) {
            int hour = (int) (time / 3600);
            timeStr = hour + "h " + getTotalTime(String.valueOf(time - hour * 3600));
        } else {
            int day = (int) (time / 86400);
            timeStr = day + "d " + getTotalTime(String.valueOf(time - 86400 * day));
        }
        return timeStr;
    }
}
