/*
 * Shows the help and feedback entries of the current account in a list, and uses a LoadingLayout
 * for the empty and error states. onCreate runs initViews, initEvents and initDatas in that order,
 * because the request callback uses the views, list and adapter made before it. initDatas asks for
 * the entries by account id, and the callback appends them to the list the adapter shows. Tapping
 * an entry whose getT() is 0 opens HelpFeedbackDetailsActivity for it.
 */
package com.privenex.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.R;
import com.privenex.parent.adapter.HelpFeedbackAdapter;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.HelpFeedback;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.model.SettingsModel;
import com.privenex.parent.utils.ListUtils;
import com.privenex.parent.utils.SystemTool;
import com.privenex.parent.view.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

public class MyHelpFeedbackActivity extends BaseActivity {
    private LoadingLayout ll_empty;
    private HelpFeedbackAdapter adapter;
    private HttpContract http;
    private ListView lv_help;
    private List<HelpFeedback> list = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_help_feedback);
        setTitle(this, "我的帮助与反馈", R.drawable.common_icon_back, 0);
        initViews();
        initEvents();
        initDatas();
    }

    @Override
    protected void initViews() {
        lv_help = (ListView) findViewById(R.id.lv_help);
        adapter = new HelpFeedbackAdapter(this, list);
        http = new SettingsModel();
        ll_empty = (LoadingLayout) findViewById(R.id.ll_empty);
        // The LoadingLayout gets its empty-state image and text before any request is sent.
        ll_empty.setLoadingLayout(R.drawable.contacts_empty, "暂无帮助与反馈");
    }

    @Override
    protected void initEvents() {
        titleListener(this, listener);
        lv_help.setAdapter(adapter);
        lv_help.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void initDatas() {
        try {
            // On EmptyException only the stack trace is printed and the callback never runs, so
            // the layout stays as set in initViews.
            http.getFeedbackInfoByUserId(app.getAccountId(), callback, this);
        } catch (EmptyException e) {
            e.printStackTrace();
        }
    }
    final ViewContract.View.ViewGoogleMaps callback = new ViewContract.View.ViewGoogleMaps<List<HelpFeedback>>() {
        @Override
        public void onSuccess(List<HelpFeedback> feedbacks) {
            // Entries are appended without clearing, so each successful call adds to what is
            // already shown. NODATA is used for an empty result.
            if (!ListUtils.isEmpty(feedbacks)) {
                // The placeholder is hidden and the list made visible before entries are added.
                ll_empty.dismiss();
                lv_help.setVisibility(View.VISIBLE);
                list.addAll(feedbacks);
                adapter.notifyDataSetChanged();
            } else {
                ll_empty.setErrorType(LoadingLayout.NODATA);
            }
        }

        @Override
        public void onFailure(String msg) {
            // A failure shows HTTP_ERROR only when nothing is listed yet, and entries already on
            // screen stay.
            if (ListUtils.isEmpty(list))
                ll_empty.setErrorType(LoadingLayout.HTTP_ERROR);
        }
    };
    private String setLanguage() {
        // Returns the language text SystemTool gives for the app's language setting.
        return SystemTool.getLanguage(this, app.isLanguage());
    }
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The entry comes from the adapter by position, so it is the same object as in list.
            HelpFeedback model = (HelpFeedback) adapterView.getItemAtPosition(position);
            // Only entries whose getT() is 0 open a detail screen; taps on other entries do
            // nothing.
            if (model.getT() == 0) {
                Intent intent = new Intent(MyHelpFeedbackActivity.this, HelpFeedbackDetailsActivity.class);
                // Only the id and title come from the entry; the phone and time extras are fixed
                // strings.
                intent.putExtra("id", model.getId());
                intent.putExtra("phone", "13000000000");
                intent.putExtra("title", model.getText());
                intent.putExtra("time", "2017-9-6 14:29");
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
            }
        }
    };
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Back closes the screen through AppManager and plays the closing zoom animation;
                // other ids are ignored.
                case R.id.ll_back:
                    AppManager.getInstance().finish(MyHelpFeedbackActivity.this);
                    overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
                    break;
                default:
                    break;
            }
        }
    };
}
