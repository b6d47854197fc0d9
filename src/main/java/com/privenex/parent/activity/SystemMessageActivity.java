/*
 * Shows the account's system messages in a pull-to-refresh list that loads from the server one
 * page at a time and can be cleared with one request. Each request builds a JSON body with the
 * account id, token and request fields, encrypts it with AESHelper's key and sends it as the
 * single "data" form field. A reply is an HttpBack envelope whose data is decrypted and parsed
 * only when its code is 200. The shared list is drawn by the adapter, grows with each page loaded,
 * and is emptied by pull-down refresh and by a successful clear. page and pageTotal decide whether
 * pulling up fetches more.
 */
package com.privenex.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privenex.parent.BaseActivity;
import com.privenex.parent.MApplication;
import com.privenex.parent.R;
import com.privenex.parent.adapter.SystemMessageItemAdapter;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.dialog.InterceptionEnableDialog;
import com.privenex.parent.model.HttpBack;
import com.privenex.parent.model.SystemMessageModel;
import com.privenex.parent.utils.AESHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageActivity  extends BaseActivity implements View.OnClickListener {

    private MApplication app;
    private JSONObject json;
    /**
     * Shared by getData and clearData; each call overwrites the one "data" entry, so a request
     * never carries the other's payload.
     */
    private Map<String, String> h_params = new HashMap<>();
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private SystemMessageItemAdapter smia;
    /**
     * Backing list handed to the adapter in initViews; every change to it is followed by
     * notifyDataSetChanged so the ListView stays in step.
     */
    private List<SystemMessageModel.ListBean> list = new ArrayList<>();
    private LinearLayout message_no_data_layout;

    /**
     * One-based page sent with each list request; pull-down resets it to 1 and pull-up raises it.
     */
    private int page = 1;
    private int limit = 10;//10条数据1页
    /**
     * Set from the reply's all_page_num; starting at 1 means a pull-up before any reply sends no
     * request.
     */
    private int pageTotal = 1;//总的页面数


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        setTitle(this, getResourcesString(R.string.message_center), R.drawable.common_icon_back_white,
                getResourcesString(R.string.message_clear), "#35A4FD");
        app = (MApplication) getApplication();
        initViews();
        initEvents();
        // Must follow initViews, because the reply handler uses the refresh view, adapter and
        // empty-state layout created there.
        getData();
    }

    /**
     * Requests the current page and appends its items to the list; the caller sets page, and for a
     * fresh load also clears the list first.
     */
    private void getData() {
        final String url = "http://api.kidguard.example/parents/msg/systemlist";
        try {
            json = new JSONObject();
            json.put("uid", app.getAccountId());
            json.put("page", page);
            json.put("limit", limit);
            json.put("u_token",app.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put threw, the body is sent with only the fields added before the exception.
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        h_params.put("data", data);

        PostRequest postRequest = OkGo.<String>post(url)
                .tag(url)
                .params(h_params);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Stops the refresh spinner before the code is checked, so it ends whether or not
                // the server accepted the request.
                pullToRefreshListView.onRefreshComplete();
                HttpBack hb = new Gson().fromJson(response.body(), HttpBack.class);
                // Any other code leaves the list and pageTotal unchanged.
                if (200 == hb.getCode()) {
                    String data = AESHelper.decrypt(hb.getData(), AESHelper.getKey());
                    Log.i("httpBack", "data = " + data);
                    SystemMessageModel smm = new Gson().fromJson(data, SystemMessageModel.class);
                    if (smm.getList() != null) {
                        // Appends rather than replaces: with limit 10, loading page 2 after page 1
                        // takes the list from 10 to 20 items.
                        list.addAll(smm.getList());
                        smia.notifyDataSetChanged();
                        // The empty-state layout depends on this reply's count alone, not on how
                        // many items the list already holds.
                        if (smm.getList().size() > 0)
                            message_no_data_layout.setVisibility(View.GONE);
                        else{
                            message_no_data_layout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Updated even when the reply has no list, so the next pull-up checks against
                    // the latest total.
                    pageTotal = smm.getAll_page_num();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // A failed request still ends the spinner; the items already shown stay.
                pullToRefreshListView.onRefreshComplete();
                Log.i("httpBack", "response = " + response.body());
            }
        });
    }

    @Override
    protected void initViews() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_lv);
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
        // page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = pullToRefreshListView.getRefreshableView();

        smia = new SystemMessageItemAdapter(this, list);
        listView.setAdapter(smia);
        listView.setDivider(null);
        message_no_data_layout = (LinearLayout) findViewById(R.id.message_no_data_layout);

    }

    @Override
    protected void initEvents() {
        // Makes this activity the title bar's click handler, so the back and clear buttons reach
        // onClick.
        titleListener(this, this);

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.i("httpBack", "onPullDownToRefresh");
                // Empties the list and redraws before the request, so page 1 replaces the old
                // items instead of being added to them.
                list.clear();
                smia.notifyDataSetChanged();
                page = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.i("httpBack", "onPullUpToRefresh");

                // With pageTotal 3, pull-ups made at page 1 and page 2 load pages 2 and 3; at page
                // 3 no request is sent.
                if (page < pageTotal) {
                    page++;
                    getData();
                } else {
                    // With no page left, a background thread waits 500 ms and then ends the
                    // refresh on the UI thread, so the indicator shows briefly and then closes.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pullToRefreshListView.onRefreshComplete();
                                }
                            });
                        }
                    }).start();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one because the pull-to-refresh list puts a header row at position 0;
                // tapping position 1 reads list index 0.
                SystemMessageModel.ListBean listBean = list.get(position - 1);
                // Type 3 opens MarkerListActivity and type 4 opens MyHelpFeedbackActivity; any
                // other type does nothing when tapped.
                if(3==listBean.getMsg_type()) {
                    startActivity(new Intent(SystemMessageActivity.this, MarkerListActivity.class));
                    SystemMessageActivity.this.overridePendingTransition(R.anim.zoom_in,R.anim.zoom_out);
                }
                if(4==listBean.getMsg_type()){
                    startActivity(new Intent(SystemMessageActivity.this, MyHelpFeedbackActivity.class));
                    SystemMessageActivity.this.overridePendingTransition(R.anim.zoom_in,R.anim.zoom_out);

                }
            }
        });

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                AppManager.getInstance().finish(this);
                overridePendingTransition(R.anim.zoom_in_finish,R.anim.zoom_out_finish);
                break;
            case R.id.ll_right:
                // Clearing happens only after the user confirms in the dialog.
                showClearDialog();
                break;
        }
    }

    private void showClearDialog() {
        InterceptionEnableDialog enableDialog = new InterceptionEnableDialog(this);
        enableDialog.setTitle(getResources().getString(R.string.news_clear_all));
        enableDialog.setInterceptionEnableListener(new InterceptionEnableDialog.OnInterceptionEnableListener() {
            @Override
            public void Done() {
                // Runs only when the user confirms; closing the dialog any other way sends
                // nothing.
                clearData();
            }
        });
        enableDialog.show();
    }
    /**
     * Sends a DELETE with the fixed values msg_id 0 and msg_type 1, built and encrypted the same
     * way as the list request.
     */
    private void clearData() {
        final String url = "http://api.kidguard.example/parents/msg/delmsg";
        try {
            json = new JSONObject();
            json.put("uid", app.getAccountId());
            json.put("msg_id", 0);
            json.put("msg_type", 1);
            json.put("u_token",app.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        h_params.put("data", data);

        DeleteRequest deleteRequest = OkGo.<String>delete(url)
                .tag(url)
                .params(h_params);
        deleteRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.i("httpBack", "response = " + response.body());
                HttpBack hb = new Gson().fromJson(response.body(), HttpBack.class);
                // Only a 200 reply empties the local list, resets page to 1 and shows the empty
                // state; pageTotal keeps its last value.
                if (200 == hb.getCode()) {
                    page = 1;
                    list.clear();
                    smia.notifyDataSetChanged();
                    message_no_data_layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // A failed delete is only logged and the list on screen stays as it was.
                Log.i("httpBack", "response = " + response.body());
            }
        });
    }

}
