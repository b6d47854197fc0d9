/*
 * Hosts two ViewPager pages of app usage records for the id from app.isCurrentChildrenId(), and
 * fills both pages from a single SelectAppTime request. onCreate binds the views, builds both
 * fragments with an isChildren argument, and posts initData to run after the pager's first layout.
 * The answer arrives in httpBack, which passes the whole list of day records to the right page and
 * the first record's app entries to the left page, using the static ActRightRecord and
 * ActLeftRecord callbacks, and sets the total-time label. Tab clicks and page swipes both go
 * through setNewColor, which keeps the tab colors and underline in step with the shown page.
 */
package com.privenex.parent.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privenex.parent.MApplication;
import com.privenex.parent.R;
import com.privenex.parent.adapter.InterceptionRecordsAdapter;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.AppRecordsFrag;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.fragment.ActRecordLeftFragment;
import com.privenex.parent.fragment.ActRecordRightFragment;
import com.privenex.parent.model.ActivityModel;
import com.privenex.parent.utils.ListUtils;
import com.privenex.parent.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityRecordActivity extends FragmentActivity {

    private ImageView img_back, iv_right;
    private ViewPager vp_pager;
    private InterceptionRecordsAdapter adapter;
    private Button btn_APPRecords, btn_WebRecords;
    private List<Fragment> list = new ArrayList<>();
    private ActRecordLeftFragment leftFragment;
    private ActRecordRightFragment rightFragment;
    private MApplication app;
    /**
     * Read from MApplication in initViews and again in each onResume; when false, initData sends
     * no request and neither page receives data.
     */
    private boolean isChildren = false;
    /**
     * Holds the tab index (0 left, 1 right) set by tab clicks; swipes recolor the tabs but do not
     * change it.
     */
    int tag = 0;

    private RelativeLayout leftView, rightView;
    private TextView totalTimeView;
    private Button btnLeft, btnRight;
    private View leftBottom, rightBottom;
    private HttpContract http;


    /**
     * 本周数据回调
     */
    ViewContract.View.ViewWebRecords<List<AppRecordsFrag>> httpBack = new ViewContract.View.ViewWebRecords<List<AppRecordsFrag>>() {
        @Override
        public void onSuccess(List<AppRecordsFrag> s) {
            if (ListUtils.isEmpty(s)) {
                setActRecordLeftData(null);
                setActRecordRightData(null);
                totalTimeView.setText("0");
            } else {
                // Only the first record feeds the left page and the total: for [D0, D1, D2], the
                // label shows D0's all_use_time as formatted by getTotalTime.
                AppRecordsFrag appRecordsFrag = s.get(0);
                setActRecordRightData(s);
                if (appRecordsFrag != null) {
                    Log.e("actRdActivity", "...appRecordsFrag不为空");

                    List<AppRecordsFrag.AppInfoBean> appInfos = appRecordsFrag.getApp_info();
                    for (int i = 0; i < appInfos.size(); i++) {
                        // Without braces, this condition guards only the log call; setTtt below
                        // runs for every entry.
                        if (!StringUtils.isEmpty(appInfos.get(i).getApp_name()))
                            Log.e("actRdActivity", "...collections:" + appInfos.get(i).getUse_time());
                        // Copies the day's total onto each app entry before the left page receives
                        // the list.
                        appInfos.get(i).setTtt(appRecordsFrag.getAll_use_time());
                    }
                    totalTimeView.setText(getTotalTime(appRecordsFrag.getAll_use_time()));
                    setActRecordLeftData(appInfos);
                } else {
                    setActRecordLeftData(null);
                    totalTimeView.setText("0");
                    Log.e("actRdActivity", "...appRecordsFrag为空！");
                }
                for (int i = 0; i < s.size(); i++) {
                    if (s.get(i) != null) {
                        Log.e("actRdActivity", "...近七天数据:" + s.get(i).getAll_use_time());
                    }
                }
            }

        }

        @Override
        public void onFailure(String msg) {
            setActRecordLeftData(null);
            setActRecordRightData(null);
            Toast.makeText(ActivityRecordActivity.this, getResources().getString(R.string.connect_out), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Sends the request only when isChildren is true. An EmptyException from SelectAppTime is
     * caught and only printed, and the pages then get no data.
     */
    private void initData() {
        try {
            if (isChildren) {
                http.SelectAppTime(app.isCurrentChildrenId(), app.getToken(), httpBack, this);
            }
        } catch (EmptyException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same unit breakdown as the detail screen, but with "min" for minutes: 125 gives "2min 5s",
     * 3725 gives "1h 2min 5s", and a negative value gives "".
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
            total = (int) (seconds / 60) + "min " + seconds % 60 + "s";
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
     * Forwards to the registered right-page callback, passing null through unchanged; if no
     * callback is registered, the data is dropped and only logged.
     */
    private void setActRecordRightData(List<AppRecordsFrag> list) {
        if (actRightRecords != null) {
            if (list != null) {
                actRightRecords.actRightRecord(list);
            } else {
                actRightRecords.actRightRecord(null);
            }
        } else {
            Log.e("actRdActivity", "...actRightRecords回为空");
        }
    }

    /**
     * Same forwarding as setActRecordRightData, but for the left page's app entries.
     */
    private void setActRecordLeftData(List<AppRecordsFrag.AppInfoBean> list) {
        if (actLeftRecords != null) {
            if (list != null) {
                actLeftRecords.actleftRecord(list);
            } else {
                actLeftRecords.actleftRecord(null);
            }
        } else {
            Log.e("actRdActivity", "...actLeftRecords回为空");
        }
    }

    /**
     * Static, so registering through the setters needs no reference to this activity; nothing here
     * clears them, so the last callback set stays in place.
     */
    private static ActRightRecord actRightRecords;
    private static ActLeftRecord actLeftRecords;

    public static void setActRightRecord(ActRightRecord actRightRecord) {
        actRightRecords = actRightRecord;
    }

    /**
     * Receives the whole list of day records, or null after an empty result or a failure.
     */
    public static interface ActRightRecord {
        void actRightRecord(List<AppRecordsFrag> list);
    }

    public static void setActLeftRecord(ActLeftRecord actLeftRecord) {
        actLeftRecords = actLeftRecord;
    }

    /**
     * Receives the first record's app entries, or null when that record is null, the result is
     * empty or the request failed.
     */
    public static interface ActLeftRecord {
        void actleftRecord(List<AppRecordsFrag.AppInfoBean> list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().add(this);
        setContentView(R.layout.activity_activity_record);
        initViews();
        initEvents();
        // The pager makes both pages on its first layout; the request starts after it, so the pages
        // have registered for the answer.
        vp_pager.post(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initData reads this field when it runs, not when it was posted; the fragment arguments
        // keep the value read in initViews.
        isChildren = app.isChildren();
    }

    protected void initViews() {
        app = (MApplication) getApplication();
        img_back = (ImageView) findViewById(R.id.img_back);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        btn_APPRecords = (Button) findViewById(R.id.btn_APPRecords);
        btn_WebRecords = (Button) findViewById(R.id.btn_WebRecords);
        // Read here so initEvents can put the flag into the fragment arguments and initData can
        // check it.
        isChildren = app.isChildren();

        leftView = (RelativeLayout) findViewById(R.id.act_record_left_view);
        rightView = (RelativeLayout) findViewById(R.id.act_record_right_view);
        btnLeft = (Button) findViewById(R.id.btn_actRecordLeft);
        btnRight = (Button) findViewById(R.id.btn_actRecordRight);
        leftBottom = (View) findViewById(R.id.act_record_left_bottom);
        rightBottom = (View) findViewById(R.id.act_record_right_bottom);
        totalTimeView = (TextView) findViewById(R.id.act_record_total_time);

        iv_right.setVisibility(View.INVISIBLE);
        vp_pager = (ViewPager) findViewById(R.id.vp_pager);
        // With two pages, a limit of 2 keeps both fragments attached while switching between them.
        vp_pager.setOffscreenPageLimit(2);

        // Starts on the left page with its tab highlighted; the pager's adapter is set later, in
        // initEvents.
        setNewColor(0);
        vp_pager.setCurrentItem(0);
        tag = 0;

        // The adapter gets the list while it is still empty; initEvents adds both fragments before
        // calling setAdapter.
        adapter = new InterceptionRecordsAdapter(getSupportFragmentManager(), list);
        // Swipes only recolor the tabs, through onPageSelected.
        vp_pager.setOnPageChangeListener(changeListener);
        http = new ActivityModel();
    }

    ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            setNewColor(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    };


    protected void initEvents() {
        img_back.setOnClickListener(listener);
        iv_right.setOnClickListener(listener);
        btn_APPRecords.setOnClickListener(listener);
        btn_WebRecords.setOnClickListener(listener);
        leftView.setOnClickListener(listener);
        rightView.setOnClickListener(listener);
        btnLeft.setOnClickListener(listener);
        btnRight.setOnClickListener(listener);

        // Both fragments share one Bundle holding isChildren as read in initViews.
        Bundle args = new Bundle();
        args.putBoolean("isChildren", isChildren);
        leftFragment = new ActRecordLeftFragment();
        leftFragment.setArguments(args);//传值
        list.add(leftFragment);
        rightFragment = new ActRecordRightFragment();
        rightFragment.setArguments(args);//传值
        list.add(rightFragment);
        // Called after both fragments are in the list, so the pager has two pages on its first
        // layout.
        vp_pager.setAdapter(adapter);
    }

    private void setColor(Integer tag) {
        if (tag == 1) {
            btn_APPRecords.setTextColor(getResources().getColor(R.color.btouming));
            btn_WebRecords.setTextColor(getResources().getColor(R.color.baise));
        } else {
            btn_APPRecords.setTextColor(getResources().getColor(R.color.baise));
            btn_WebRecords.setTextColor(getResources().getColor(R.color.btouming));
        }
    }

    /**
     * 1 highlights the right tab and shows its underline; any other value highlights the left tab.
     */
    private void setNewColor(Integer tag) {
        if (tag == 1) {
            btnLeft.setTextColor(getResources().getColor(R.color.text_11));
            btnRight.setTextColor(getResources().getColor(R.color.lanse));
            leftBottom.setVisibility(View.GONE);
            rightBottom.setVisibility(View.VISIBLE);
        } else {
            btnLeft.setTextColor(getResources().getColor(R.color.lanse));
            btnRight.setTextColor(getResources().getColor(R.color.text_11));
            leftBottom.setVisibility(View.VISIBLE);
            rightBottom.setVisibility(View.GONE);
        }
    }


    /**
     * A click on a tab area or its button selects that page, recolors the tabs and sets tag.
     * img_back finishes through AppManager and plays the closing zoom.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.act_record_right_view://本周
                case R.id.btn_actRecordRight:
                    setNewColor(1);
                    vp_pager.setCurrentItem(1);
                    tag = 1;
                    break;
                case R.id.act_record_left_view:
                case R.id.btn_actRecordLeft://今天
                    setNewColor(0);
                    vp_pager.setCurrentItem(0);
                    tag = 0;
                    break;
                case R.id.img_back:
                    AppManager.getInstance().finish(ActivityRecordActivity.this);
                    overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
                    break;
                default:
                    break;
            }
        }
    };


}
