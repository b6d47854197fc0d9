/*
 * Fills a ListView with one row per app usage record. Each row shows the app name, its use time
 * from getTotalTime, a progress bar from getProgress that compares the use time with getTtt, and
 * an icon loaded by Glide. getView inflates each row once, keeps its views in an
 * ActRecordLeftHolder stored as the view's tag, and refills that holder every time the row is
 * shown.
 */
package com.privenex.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.privenex.parent.R;
import com.privenex.parent.bean.AppRecordsFrag;
import com.privenex.parent.utils.StringUtils;

import java.util.List;

public class ActRecordLeftAdapter extends BaseAdapter {
    private Context context;
    private List<AppRecordsFrag.AppInfoBean> data;

    public ActRecordLeftAdapter(Context context, List<AppRecordsFrag.AppInfoBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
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
        ActRecordLeftHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.act_record_left_item, null);
            holder = new ActRecordLeftHolder(view);
            view.setTag(holder);
        } else {
            holder = (ActRecordLeftHolder) view.getTag();
        }


        // Every bind sets all four views, so a recycled row never keeps text, progress or icon
        // from its previous item.
        holder.name.setText(data.get(i).getApp_name());
        holder.time.setText(getTotalTime(data.get(i).getUse_time()));
        holder.progress.setProgress(getProgress(data.get(i).getUse_time(), data.get(i).getTtt()));
        // An empty icon path falls back to the bundled icon_default_small drawable, so the image
        // always changes when a row is reused.
        if (!StringUtils.isEmpty(data.get(i).getApp_icon())) {
            if (data.get(i).getApp_icon() != null) {//数据中是否存在图片路径
                Glide.with(context)
                        .load(data.get(i).getApp_icon())
                        .priority(Priority.HIGH)
                        .into(holder.icon);
            } else {//数据中不存在这个图片文件
                Glide.with(context)
                        .load(R.drawable.icon_default_small)
                        .priority(Priority.HIGH)
                        .into(holder.icon);
            }
        } else {
            Glide.with(context)
                    .load(R.drawable.icon_default_small)
                    .priority(Priority.HIGH)
                    .into(holder.icon);
        }


        return view;
    }

    // Formats a duration in seconds as days, hours, minutes and seconds
    private String getTotalTime(String sec) {
        // sec must hold a whole number, because Long.parseLong throws NumberFormatException on
        // empty or non-numeric text.
        Long time = Long.parseLong(sec);
        String timeStr;
        if (time < 0) {
            // Negative input gives an empty string.
            timeStr = "";
        } else if (time < 60) {
            timeStr = time + "s";
        } else if (time >= 60 && time < 3600) {
            timeStr = (int) (time / 60) + "m " + time % 60 + "s";
        } else if (time >= 3600 && time < 86400) {
            int hour = (int) (time / 3600);
            // The remainder is formatted again, so 3725 gives 1h plus 125 s as "2m 5s", that is
            // "1h 2m 5s"; 3600 gives "1h 0s" because a remainder of 0 takes the seconds branch.
            timeStr = hour + "h " + getTotalTime(String.valueOf(time - hour * 3600));
        } else {
            int day = (int) (time / 86400);
            // Days recurse the same way: 90061 gives 1 day with 3661 s left, so the result is "1d
            // 1h 1m 1s".
            timeStr = day + "d " + getTotalTime(String.valueOf(time - 86400 * day));
        }
        return timeStr;
    }

    /**
     * Integer division truncates, so use "30" and max "119" give 25. If either string is empty, or
     * max is "0", the result is 0.
     */
    private int getProgress(String use, String max) {
        int progress = 0;
        if (!StringUtils.isEmpty(use) && !StringUtils.isEmpty(max)) {
            int u = Integer.parseInt(use);
            int m = Integer.parseInt(max);
            if (m != 0) {
                // A use value above max gives more than 100, and that value goes to setProgress
                // unchanged.
                progress = u * 100 / m;
            }
        }

        return progress;
    }


    /**
     * Caches the four row views, found once per inflated item, so getView needs no findViewById
     * calls on reuse.
     */
    private class ActRecordLeftHolder {
        private TextView name;
        private ImageView icon;
        private TextView time;
        private ProgressBar progress;

        public ActRecordLeftHolder(View view) {
            name = view.findViewById(R.id.act_record_left_item_name);
            time = view.findViewById(R.id.act_record_left_item_time);
            icon = view.findViewById(R.id.act_record_left_item_icon);
            progress = view.findViewById(R.id.act_record_left_item_progress);
        }
    }
}
