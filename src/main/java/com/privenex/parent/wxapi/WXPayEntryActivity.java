/*
 * Shows the result screen after a WeChat payment and reacts to the result that the WeChat SDK
 * delivers through onResp. The order details shown on screen come from the "orderDetails"
 * preferences. A success code starts an order-status query through GoodsModel, and
 * httpBackPayStatu receives its answer. Any other code shows the cancel message and closes the
 * screen. The confirm button closes both this screen and SelectPayActivity.
 */
package com.privenex.parent.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.privenex.parent.MApplication;
import com.privenex.parent.R;
import com.privenex.parent.activity.SelectPayActivity;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.model.GoodsModel;
import com.privenex.parent.utils.StringUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调Activity
 */
public class WXPayEntryActivity extends Activity implements
        IWXAPIEventHandler {

    private IWXAPI api;
    Button btn_sure;
    TextView tv_price, tv_time, tv_cycle;
    private MApplication app;
    HttpContract http;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        app = (MApplication) getApplication();
        http = new GoodsModel();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Hands the launching intent to the SDK, which calls back onReq or onResp on this
        // activity; api must already be created here.
        api.handleIntent(getIntent(), this);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_cycle = (TextView) findViewById(R.id.tv_cycle);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(listener);
        // A missing key reads as an empty string. An empty time keeps the layout's default text,
        // an empty month is shown as "0", and an empty price clears its field.
        SharedPreferences read = getSharedPreferences("orderDetails",
                Context.MODE_PRIVATE);
        String time = read.getString("time","");
        String month = read.getString("month","");
        String price = read.getString("price","");
        if (!StringUtils.isEmpty(time)) {
            tv_time.setText(time);
        }
        if (StringUtils.isEmpty(month)) {
            month = "0";
        }
        tv_cycle.setText(month);
        tv_price.setText(price);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View paramView) {
            switch (paramView.getId()) {
            case R.id.btn_sure:
                // Closes the payment-selection screen through AppManager as well, so both screens
                // are gone once the user confirms.
                AppManager.getInstance().finish(SelectPayActivity.class);
                finish();
                overridePendingTransition(R.anim.zoom_in_finish,R.anim.zoom_out_finish);
                break;

            }

        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns the latest one, then lets the SDK
        // deliver the result it carries.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * Receives the answer to GetOrderStatus; the order id comes from the static
     * SelectPayActivity.chargeId.
     */
    ViewContract.View.ViewPayStatus httpBackPayStatu = new ViewContract.View.ViewPayStatus() {
        @Override
        public void onSuccess(Object t) {
            Toast.makeText(
                    WXPayEntryActivity.this,
                    getResources().getString(R.string.purchase_success),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(Object msg) {
            // When the message equals "dengdai", the same query is sent again with this callback.
            // Polling continues without delay or limit until some other answer arrives.
            if ("dengdai".equals(msg.toString())) {
                try {
                    http.GetOrderStatus(SelectPayActivity.chargeId, app.getToken(),
                            httpBackPayStatu, WXPayEntryActivity.this);
                } catch (EmptyException e) {
                    e.printStackTrace();
                }
            } else {
                // The order is not paid: the header must not claim it is.
                ((TextView) findViewById(R.id.tv_result)).setText((String) msg);
                // The message is both written into tv_result and shown as a toast.
                Toast.makeText(WXPayEntryActivity.this, (String) msg,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onResp(BaseResp resp) {
        // Only code 0 starts the status check, and the purchase toast appears only after the
        // server confirms it. Code -1 and every other code get the same cancel toast and finish.
        if (resp.errCode == 0) {
            try {
                http.GetOrderStatus(SelectPayActivity.chargeId, app.getToken(),
                        httpBackPayStatu, WXPayEntryActivity.this);
            } catch (EmptyException e) {
                e.printStackTrace();
            }
        } else if (resp.errCode == -1) {
            Toast.makeText(WXPayEntryActivity.this, getResources().getString(R.string.cancel),
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(WXPayEntryActivity.this, getResources().getString(R.string.cancel),
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
