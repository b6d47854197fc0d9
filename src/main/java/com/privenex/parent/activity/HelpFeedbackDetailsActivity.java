/*
 * Shows one help-feedback entry, fetched by the "id" intent extra, and lets the user vote once on
 * whether it was solved. onCreate runs four steps in order: find the views, bind two empty lists
 * to two FeedbackAdapter grids, attach click listeners, then request the detail through
 * SettingsModel. The httpBack callback fills the text views and refills the two lists in place: up
 * to three user pictures and every reply picture. A tap on ll_solve or ll_notSolve goes through
 * setSelectColor, which highlights the choice, sends it with updateIsSolve and then locks further
 * votes.
 */
package com.privenex.parent.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.R;
import com.privenex.parent.adapter.FeedbackAdapter;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.HelpFeedback;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.model.SettingsModel;
import com.privenex.parent.utils.ListUtils;
import com.privenex.parent.utils.StringUtils;
import com.privenex.parent.utils.TimeUtils;
import com.privenex.parent.view.CustomGridview;

import java.util.ArrayList;
import java.util.List;

public class HelpFeedbackDetailsActivity extends BaseActivity {
    private TextView tv_phone;
    private TextView tv_time;
    private TextView tv_tile;

    private LinearLayout ll_solve;
    private LinearLayout ll_notSolve;

    private ImageView iv_img;
    private CustomGridview iv_img_grid;

    private TextView tv_huifu;
    private TextView tv_leepTime;
    private LinearLayout ll_privenex;
    private LinearLayout ll_fankui;
    private LinearLayout iv_img_layout;

    private ImageView iv_solve;
    private ImageView iv_notSolve;
    private TextView tv_solve;
    private TextView tv_notSolve;
    /**
     * Becomes true on the first vote and is never reset here, so each activity instance sends at
     * most one solved or not-solved update.
     */
    private boolean isSolve = false;


    private FeedbackAdapter feedbackAdapter = null;
    private FeedbackAdapter replyAdapter = null;
    /**
     * These list objects are handed to the adapters once; httpBack clears and refills the same
     * objects rather than replacing them, so notifyDataSetChanged is enough for the grids to show
     * new items.
     */
    private List<String> feedData = null;
    private List<String> replyData = null;

    private CustomGridview reply_grid;

    private HttpContract http;
    /**
     * Read in initDatas and reused by updateIsSolve; it is null if the intent carries no "id"
     * extra.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_feedback_details);
        setTitle(this,
                getResourcesString(R.string.bbs_feedback_detail),
                R.drawable.common_icon_back,
                0);
        // The order matters: initListData needs the grids found by initViews, initEvents needs
        // ll_solve and ll_notSolve, and initDatas needs http plus ready adapters before httpBack
        // can fill them.
        initViews();
        initListData();
        initEvents();
        initDatas();
    }

    private void initListData() {
        feedData = new ArrayList<>();
        feedData.clear();
        feedbackAdapter = new FeedbackAdapter(this, feedData);
        iv_img_grid.setAdapter(feedbackAdapter);
        feedbackAdapter.notifyDataSetChanged();

        replyData = new ArrayList<>();
        replyData.clear();
        replyAdapter = new FeedbackAdapter(this, replyData);
        reply_grid.setAdapter(replyAdapter);
        replyAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initViews() {
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_tile = (TextView) findViewById(R.id.tv_tile);
        ll_solve = (LinearLayout) findViewById(R.id.ll_solve);
        ll_notSolve = (LinearLayout) findViewById(R.id.ll_notSolve);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        tv_huifu = (TextView) findViewById(R.id.tv_huifu);
        tv_leepTime = (TextView) findViewById(R.id.tv_leepTime);

        ll_privenex = (LinearLayout) findViewById(R.id.ll_privenex);
        ll_fankui = (LinearLayout) findViewById(R.id.ll_fankui);

        iv_solve = (ImageView) findViewById(R.id.iv_solve);
        iv_notSolve = (ImageView) findViewById(R.id.iv_notSolve);
        tv_solve = (TextView) findViewById(R.id.tv_solve);
        tv_notSolve = (TextView) findViewById(R.id.tv_notSolve);

        iv_img_layout = (LinearLayout) findViewById(R.id.iv_img_layout);
        iv_img_grid = (CustomGridview) findViewById(R.id.iv_img_grid);
        reply_grid = (CustomGridview) findViewById(R.id.iv_img_reply_grid);
        // The same SettingsModel serves both the detail fetch and the solved-state update.
        http = new SettingsModel();
    }

    @Override
    protected void initEvents() {
        titleListener(this, listener);
        ll_solve.setOnClickListener(listener);
        ll_notSolve.setOnClickListener(listener);
    }

    @Override
    protected void initDatas() {
        id = getIntent().getStringExtra("id");
        try {
            // If EmptyException is thrown, only the stack trace is printed and the screen keeps
            // its layout defaults.
            http.getFeedbackDetail(id, httpBack, this);
        } catch (EmptyException e) {
            e.printStackTrace();
        }
    }


    /**
     * Only the first element of the result is displayed; an empty list, as judged by
     * ListUtils.isEmpty, leaves every view untouched.
     */
    ViewContract.View.ViewGoogleMaps httpBack = new ViewContract.View.ViewGoogleMaps<List<HelpFeedback>>() {

        @Override
        public void onSuccess(List<HelpFeedback> feedbacks) {

            if (!ListUtils.isEmpty(feedbacks)) {
                HelpFeedback hf = feedbacks.get(0);
                tv_tile.setText(hf.getText());
                tv_phone.setText(hf.getMobile_or_type());
                Log.e("fdsfds", "tv_phone = " + hf.getMobile_or_type());
                tv_time.setText(TimeUtils.formatDateTime(hf.getCreate_time()));

                String picture = hf.getPicture();
                if (!StringUtils.isEmpty(picture)) {
                    // The net effect of these three calls is that the single image view is hidden
                    // and the grid container is shown.
                    iv_img_layout.setVisibility(View.GONE);
                    iv_img.setVisibility(View.GONE);
                    iv_img_layout.setVisibility(View.VISIBLE);
                    // Picture names are joined with '|', which must be escaped because split takes
                    // a regular expression.
                    String[] pictures = picture.split("\\|");
                    if (pictures.length > 0) {
                        int count;
                        // User pictures are capped at three: "a|b|c|d" gives count 3 and adds a, b
                        // and c, while "a|b" gives count 2.
                        if (pictures.length >= 3) {
                            count = 3;
                        } else {
                            count = pictures.length;
                        }
                        feedData.clear();
                        for (int i = 0; i < count; i++) {
                            feedData.add("http://images.example/" + pictures[i]);
                        }
                        feedbackAdapter.notifyDataSetChanged();
                    }
                }

                String servicePic = hf.getRemark_picture();
                if (!StringUtils.isEmpty(servicePic)) {
                    // Reply pictures have no cap; every '|'-separated name is added with the same
                    // prefix.
                    String[] pictures = servicePic.split("\\|");
                    if (pictures.length > 0) {
                        replyData.clear();
                        for (int i = 0; i < pictures.length; i++) {
                            replyData.add("http://images.example/" + pictures[i]);
                        }
                        replyAdapter.notifyDataSetChanged();
                    }
                }

                tv_huifu.setText(hf.getReply());

                // ll_privenex is only ever made visible here, never hidden, and only when a reply
                // time is present.
                if (!StringUtils.isEmpty(hf.getReply_time())) {
                    ll_privenex.setVisibility(View.VISIBLE);
                    tv_leepTime.setText(TimeUtils.formatDateTime(hf.getReply_time()));
                }
            }
        }

        // A failed fetch is ignored, and the user sees no message.
        @Override
        public void onFailure(String errorMessages) {

        }
    };

    /**
     * The update result only reaches the log; the highlight set in setSelectColor stays whatever
     * the server answers.
     */
    ViewContract.View.ViewDeleteWebRecords submitback = new ViewContract.View.ViewDeleteWebRecords() {

        @Override
        public void onResult(String result) {
            Log.e("HELP_LOG", "成功~");
        }

        @Override
        public void onFailure(String errorMessages) {
            Log.e("HELP_LOG", "失败~" + errorMessages);
        }

        @Override
        public void show() {

        }

        @Override
        public void cancel() {

        }
    };


    /**
     * One listener serves the title bar (registered through titleListener) and both vote buttons,
     * dispatching on the view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_back: {
                    AppManager.getInstance().finish(HelpFeedbackDetailsActivity.this);
                    overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
                }
                break;

                case R.id.ll_solve:
                    setSelectColor("SOLVE");
                    break;
                case R.id.ll_notSolve:
                    setSelectColor("NOTSOLVE");
                    break;
            }
        }
    };

    /**
     * Highlights the chosen button and sends its value; str is "SOLVE" or "NOTSOLVE" as passed by
     * the listener.
     */
    private void setSelectColor(String str) {
        if (!isSolve) {
            if ("SOLVE".equals(str)) {
                ll_solve.setBackgroundResource(R.drawable.btn_help_f_h);
                iv_solve.setBackgroundResource(R.drawable.feedback_icon_use_blue);
                tv_solve.setTextColor(0xFF35A4FD);
                try {
                    // A SOLVE vote is sent as "0" and a NOTSOLVE vote as "1".
                    http.updateIsSolve(id, "0", app.getToken(), submitback, this);
                } catch (EmptyException e) {
                    e.printStackTrace();
                }
            } else if ("NOTSOLVE".equals(str)) {
                ll_notSolve.setBackgroundResource(R.drawable.btn_help_f_h);
                iv_notSolve.setBackgroundResource(R.drawable.feedback_icon_useless_blue);
                tv_notSolve.setTextColor(0xFF35A4FD);
                try {
                    http.updateIsSolve(id, "1", app.getToken(), submitback, this);
                } catch (EmptyException e) {
                    e.printStackTrace();
                }
            }

            // This is set before the server answers and even when updateIsSolve threw, so after
            // the first tap both buttons do nothing.
            isSolve = true;
        }
    }
}
