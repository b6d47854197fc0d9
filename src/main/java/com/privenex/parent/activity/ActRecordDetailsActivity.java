/*
 * Shows one day's per-app usage records, handed over by the launching screen. refreshData reads
 * three Intent extras: a JSON list of day records, a title string and the index of the day to
 * show. It parses the list with Gson, drops null days, copies the chosen day's app entries into
 * the shared data list, and fills the total-time label. configAdapter then sorts that list by use
 * time and shows either the list or the empty state. The adapter built in initData holds that same
 * list, so later steps only change its contents and notify.
 */
package com.privenex.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privenex.parent.R;
import com.privenex.parent.adapter.ActRecordLeftAdapter;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.bean.AppRecordsFrag;
import com.privenex.parent.utils.ListUtils;
import com.privenex.parent.view.LoadingLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActRecordDetailsActivity extends AppCompatActivity {

    private ActRecordLeftAdapter adapter;
    /**
     * Backing list held by the adapter; it is cleared and refilled in place, so it must stay the
     * same object.
     */
    private List<AppRecordsFrag.AppInfoBean> data = new ArrayList<>();

    private LinearLayout back;
    private ListView content;//数据列表
    private LoadingLayout emptyView;    //加载状态
    private String actRecordData;
    private TextView totalTimeView;//统计时间
    /**
     * Index of the day to show among the non-null day records; -1 means the extra was missing, and
     * any value outside 0 to 6 leaves the list empty.
     */
    private int actRecordDetailsItem = -1;
    private TextView title;

    private List<AppRecordsFrag.AppInfoBean> textList = new ArrayList<>();
    private String TAG = "actRecordDetailsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with AppManager so backListener can finish this screen through the same
        // manager.
        AppManager.getInstance().add(ActRecordDetailsActivity.this);
        setContentView(R.layout.activity_act_record_details);
        initView();
        // Order matters: initView binds the views, initData attaches the adapter to the shared
        // data list, and refreshData then fills that same list, so notifyDataSetChanged shows the
        // new rows.
        initData();
        refreshData();
        initListener();
    }

    /**
     * Formats a count of seconds with the largest unit first and recurses on the remainder: 3725
     * gives "1h " plus getTotalTime("125") = "2m 5s", so "1h 2m 5s"; 90061 gives "1d 1h 1m 1s". A
     * zero remainder still adds "0s" (3600 gives "1h 0s"), a negative value gives "", and
     * non-numeric text makes Long.parseLong throw NumberFormatException.
     */
    private String getTotalTime(String time) {
        String total = "";
        Long seconds = Long.parseLong(time);
        if (seconds < 0) {
            return total;
        }
        if (seconds < 60) {
            total = seconds + "s";
        } else if (seconds >= 60 && seconds < (60 * 60)) {
            total = (int) (seconds / 60) + "m " + seconds % 60 + "s";
        } else if (seconds >= (60 * 60) && seconds < (60 * 60 * 24)) {
            int hour = (int) (seconds / (60 * 60));
            total = hour + "h " + getTotalTime(String.valueOf(seconds - (hour * 60 * 60)));
        } else if (seconds >= (60 * 60 * 24)) {
            int day = (int) (seconds / (60 * 60 * 24));
            total = day + "d " + getTotalTime(String.valueOf(seconds - (day * 60 * 60 * 24)));
        }
        return total;
    }

    /**
     * 对数据进行分析
     */
    private void refreshData() {
        //清除标记
        data.clear();
        // 这个是接收上一个页面传过来的数据
        Intent intent = getIntent();
        if (null != intent) {
            String sdata = intent.getStringExtra("ActRecordDetails");
            actRecordData = intent.getStringExtra("ActRecordData");
            actRecordDetailsItem = intent.getIntExtra("ActRecordDetailsItem", -1);
            Log.e("actRdActivity", "actRecordDetailsItem = " + actRecordDetailsItem);
            List<AppRecordsFrag> arrangeList = new ArrayList<>();
            // Only indexes 0 through 6 are read; any other value skips parsing, and configAdapter
            // then shows the empty state.
            if (actRecordDetailsItem >= 0 && actRecordDetailsItem < 7) {
                Gson gson = new Gson();
                List<AppRecordsFrag> datalist = gson.fromJson(sdata, new TypeToken<List<AppRecordsFrag>>() {
                }.getType());
                // Null days are dropped before indexing, so the index counts only non-null
                // entries: for [A, null, B], index 1 selects B.
                for (int i = 0; i < datalist.size(); i++) {
                    if (datalist.get(i) != null) {
                        arrangeList.add(datalist.get(i));
                    }
                }
                if (arrangeList.get(actRecordDetailsItem) != null) {
                    for (int i = 0; i < arrangeList.get(actRecordDetailsItem).getApp_info().size(); i++) {
                        data.add(arrangeList.get(actRecordDetailsItem).getApp_info().get(i));
                        // Each app entry gets the day's total use time through setTtt; data.get(i)
                        // matches the entry just added because data was cleared above and is
                        // filled in order.
                        data.get(i).setTtt(arrangeList.get(actRecordDetailsItem).getAll_use_time());
                    }
                    // configAdapter replaces this with "0" if the chosen day has no app entries.
                    totalTimeView.setText(getTotalTime(arrangeList.get(actRecordDetailsItem).getAll_use_time()));
                }
            }
            // The title comes from the ActRecordData extra whether or not a day was selected.
            title.setText(actRecordData);
        }

        // Runs on every path, including a null Intent, so the screen always ends in either the
        // list or the no-data state.
        configAdapter();
    }

    /**
     * 用于转换数据
     *
     * @param i
     * @return
     */
    private String setDayTime(int i) {
        long l = System.currentTimeMillis();
        SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
        String day = DAY_FORMAT.format(l);
        String monthAndDay = "";
        String[] split = day.split("-");
        switch (i) {
            case 0:
                split = DAY_FORMAT.format(l).split("-");
                break;
            case 1:
                split = DAY_FORMAT.format(l - 1000L * 60 * 60 * 24).split("-");
                break;
            case 2:
                split = DAY_FORMAT.format(l - 1000L * 60 * 60 * 24 * 2).split("-");
                break;
            case 3:
                split = DAY_FORMAT.format(l - 1000L * 60 * 60 * 24 * 3).split("-");
                break;
            case 4:
                split = DAY_FORMAT.format(l - 1000L * 60 * 60 * 24 * 4).split("-");
                break;
            case 5:
                split = DAY_FORMAT.format(l - 1000L * 60 * 60 * 24 * 5).split("-");
                break;
        }
        monthAndDay = split[1] + "月" + split[2] + "日";
        return monthAndDay;
    }

    /**
     * 用于预加载
     */
    private void initData() {
        //设置适配器
        adapter = new ActRecordLeftAdapter(ActRecordDetailsActivity.this, data);
        content.setAdapter(adapter);
        // The first call runs while data is still empty and shows the empty state; refreshData calls
        // it again after filling.
        configAdapter();
    }

    /**
     * 配置适配器
     */
    private void configAdapter() {
        // A non-empty list is sorted in place and the adapter notified; an empty one switches to
        // the NODATA layout and a total of "0".
        if (!ListUtils.isEmpty(data)) {
            // Sorts by use time (seconds) in descending order (arguments swapped).
            Collections.sort(data, new Comparator<AppRecordsFrag.AppInfoBean>() {
                @Override
                public int compare(AppRecordsFrag.AppInfoBean first, AppRecordsFrag.AppInfoBean second) {
                    // Long.parseLong throws on a use time that is not a number, which would stop
                    // the sort.
                    return Long.compare(Long.parseLong(second.getUse_time()), Long.parseLong(first.getUse_time()));
                }
            });
            content.setVisibility(View.VISIBLE);
            emptyView.dismiss();
            adapter.notifyDataSetChanged();
        } else {
            emptyView.setErrorType(LoadingLayout.NODATA);
            content.setVisibility(View.GONE);
            totalTimeView.setText("0");
        }
    }

    /**
     * Only the toolbar back view is wired to this handler; it finishes the screen through
     * AppManager.
     */
    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.act_record_details_toolbar_back:
                    AppManager.getInstance().finish(ActRecordDetailsActivity.this);
                    break;
            }
        }
    };

    private void initListener() {
        back.setOnClickListener(backListener);
    }

    private void initView() {
        back = (LinearLayout) findViewById(R.id.act_record_details_toolbar_back);
        emptyView = (LoadingLayout) findViewById(R.id.act_record_details_loading);
        content = (ListView) findViewById(R.id.act_record_details_content);
        totalTimeView = (TextView) findViewById(R.id.act_record_details_totalTime);
        title = (TextView) findViewById(R.id.act_record_details_title);
        // Sets the empty-state image and text once; configAdapter later only switches this layout
        // into NODATA or dismisses it.
        emptyView.setLoadingLayout(R.drawable.app_empty, getResources().getString(R.string.no_app_history));
    }


}
