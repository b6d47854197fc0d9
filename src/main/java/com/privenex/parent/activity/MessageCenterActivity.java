/*
 * Shows a message center: on creation it posts an AES-encrypted request carrying the account id
 * and token, decrypts the reply, and fills a system-message summary row plus a list of activity
 * messages. Tapping a list entry that has a non-empty ext_url opens a detail screen. A long press
 * stores the position in deleteNumber and opens a confirmation dialog, whose Done callback sends
 * an encrypted delete request and removes the entry once the reply's code is 200. The list field
 * is the adapter's own backing list, so each change to it is followed by notifyDataSetChanged.
 */
package com.privenex.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.privenex.parent.BaseActivity;
import com.privenex.parent.MApplication;
import com.privenex.parent.R;
import com.privenex.parent.adapter.MessageItemAdapter;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.dialog.InterceptionEnableDialog;
import com.privenex.parent.model.HttpBack;
import com.privenex.parent.model.MessageModel;
import com.privenex.parent.utils.AESHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterActivity extends BaseActivity implements View.OnClickListener{

    private MApplication app;

    private MessageItemAdapter mia;

    private ListView body_list ;


    private TextView message_body ;
    private TextView message_date ;
    private TextView message_count ;

    private RelativeLayout system_message_layout ;

    private LinearLayout message_no_data_layout;
    /**
     * Both requests reuse this map and only ever put the "data" key, so each request overwrites it
     * and sends just its own encrypted payload.
     */
    private Map<String, String> h_params = new HashMap<>();
    /**
     * Rebuilt from scratch before each request, so fields from the fetch never leak into the
     * delete body.
     */
    private JSONObject json;
    /**
     * The same instance is handed to the adapter in initEvents, so it must be changed in place,
     * never reassigned, for the ListView to see updates.
     */
    private List<MessageModel.ActListBean> list = new ArrayList<>();
    private MessageModel messageModel;

    /**
     * Stays -1 until a long press sets it; clearData uses it as a list index, so it is only
     * meaningful after onItemLongClick has run.
     */
    private int deleteNumber = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_message_center);
        setTitle(this, getResourcesString(R.string.message_center), R.drawable.common_icon_back_white, 0, "#35A4FD");

        app = (MApplication) getApplication();

        initViews();
        initEvents();
        // getData must come after initEvents, because its response handler calls
        // notifyDataSetChanged on the adapter created there.
        getData();

    }

    private void getData() {
        String url = "https://api.parentapp.example/parents/msg/msgbox";
        // If put throws, the exception is only printed and the partly filled object is still
        // encrypted and sent below.
        try {
            json = new JSONObject();
            json.put("uid",app.getAccountId());
            json.put("u_token",app.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole JSON text is encrypted and sent as the single form field "data"; the reply's
        // data field is decrypted with the same key.
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        h_params.put("data",data);
        OkGo.<String>post(url)
                .tag(url)
                .params(h_params)
                .execute(new StringCallback(){

                    @Override
                    public void onSuccess(Response<String> response) {
                        HttpBack hb = new Gson().fromJson(response.body(), HttpBack.class);
                        // Any code other than 200 is ignored here, leaving the screen in its
                        // initial state with no message shown.
                        if (200 == hb.getCode()){
                            String data = AESHelper.decrypt(hb.getData(), AESHelper.getKey());
                            Log.i("httpBack" , "data = " + data);
                            messageModel = new Gson().fromJson(data, MessageModel.class);
                            if (messageModel.getSystem_msg().getContent().isEmpty()){
                                message_body.setText(getResourcesString(R.string.message_no));
                            }else{
                                message_body.setText(messageModel.getSystem_msg().getContent());
                            }
                            // A last_time of zero or less leaves the date view with whatever the
                            // layout set.
                            if (messageModel.getSystem_msg().getLast_time() > 0){
                                setDate(messageModel.getSystem_msg().getLast_time());
                            }
                            if (messageModel.getSystem_msg().getUnread_num() > 0){
                                message_count.setVisibility(View.VISIBLE);
                                // Appending "" turns the count into a string before it is set as
                                // text.
                                message_count.setText(messageModel.getSystem_msg().getUnread_num() + "");
                            }else{
                                message_count.setVisibility(View.GONE);
                            }
                            // The empty-state layout is shown only when the reply has no activity
                            // entries.
                            if (messageModel.getAct_list().size() > 0){
                                message_no_data_layout.setVisibility(View.GONE);
                            }else{
                                message_no_data_layout.setVisibility(View.VISIBLE);
                            }
                            // Entries are appended, not replaced; getData is only called once,
                            // from onCreate.
                            list.addAll(messageModel.getAct_list());
                            mia.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.i("httpBack" , "response = " + response.body());
                    }
                });
    }

    // last_time is in seconds; shows only the time when it is today
    private void setDate(long last_time) {
        Log.i("httpBack" , "last_time = " + last_time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
        Date nowTime = new Date(System.currentTimeMillis());
        // last_time is in seconds, so multiplying by 1000 gives the milliseconds Date expects; the
        // product is a long, so it does not overflow.
        Date lastTime = new Date(last_time * 1000);
        // Days are compared as "yyyy-MM-dd" strings in the default time zone: a same-day value
        // shows as "HH:mm", for example "09:05", and any other day as "yyyy-MM-dd HH:mm".
        if (sdf.format(nowTime).equals(sdf.format(lastTime))){
            message_date.setText(sdfTime.format(lastTime));
        }else{
            message_date.setText(sdf.format(lastTime) + " " + sdfTime.format(lastTime));
        }
    }

    @Override
    protected void initViews() {
        message_body = (TextView) findViewById(R.id.message_body);
        message_date = (TextView) findViewById(R.id.message_date);
        message_count = (TextView) findViewById(R.id.message_count);
        body_list = (ListView) findViewById(R.id.body_list);
        system_message_layout = (RelativeLayout) findViewById(R.id.system_message_layout);
        message_no_data_layout = (LinearLayout) findViewById(R.id.message_no_data_layout);
    }

    @Override
    protected void initEvents() {
        titleListener(this, this);
        // The adapter reads the shared list directly, so it reflects whatever getData and
        // clearData put into it.
        mia = new MessageItemAdapter(this, list);
        body_list.setAdapter(mia);

        system_message_layout.setOnClickListener(this);
        body_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageModel.ActListBean actListBean = list.get(position);
                // Entries with a null or empty ext_url do nothing when tapped.
                if (actListBean.getExt_url() != null && ! actListBean.getExt_url().isEmpty()) {
                    Intent i = new Intent(MessageCenterActivity.this, MessageDetailActivity.class);
                    i.putExtra("ext_url", actListBean.getExt_url());
                    startActivity(i);
                    overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                }
            }
        });
        body_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                deleteNumber = position;
                showClearDialog();
                // Returning true consumes the long press, so the item click handler does not also
                // fire for it.
                return true;
            }
        });
    }

    private void showClearDialog() {
        InterceptionEnableDialog enableDialog = new InterceptionEnableDialog(this);
        enableDialog.setTitle(getResources().getString(R.string.news_clear));
        enableDialog.setInterceptionEnableListener(new InterceptionEnableDialog.OnInterceptionEnableListener() {
            @Override
            public void Done() {
                clearData();
            }
        });
        enableDialog.show();
    }

    private void clearData() {
        String url = "https://api.parentapp.example/parents/msg/delmsg";
        // The entry object is read before the request is sent, so the callback does not depend on
        // deleteNumber still holding the same index.
        final MessageModel.ActListBean entry = list.get(deleteNumber);
        try {
            json = new JSONObject();
            json.put("uid",app.getAccountId());
            json.put("msg_id",entry.getAct_id());
            json.put("msg_type",2);
            json.put("u_token",app.getToken());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        h_params.put("data",data);

        // Sent as an HTTP DELETE, with the encrypted payload still passed as a form parameter.
        OkGo.<String>delete(url)
                .tag(url)
                .params(h_params)
                .execute(new StringCallback(){
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i("httpBack" , "response = " + response.body());
                        HttpBack hb = new Gson().fromJson(response.body(), HttpBack.class);
                        if (200 == hb.getCode()){
                            // Removes the entry this request deleted, even if another long press
                            // has saved a new index since it was sent.
                            list.remove(entry);
                            mia.notifyDataSetChanged();
                            // Keeps the empty-state layout in step with the list after the
                            // removal.
                            if (list.size() > 0){
                                message_no_data_layout.setVisibility(View.GONE);
                            }else{
                                message_no_data_layout.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.i("httpBack" , "response = " + response.body());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // ll_back is the title bar's back view, wired to this listener by titleListener in
        // initEvents.
        switch(v.getId()){
            case R.id.ll_back:
                AppManager.getInstance().finish(this);
                overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
                break;
            case R.id.system_message_layout:
                startActivity(new Intent(this, SystemMessageActivity.class));
                overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                break;
            default:

                break;
        }
    }


}
