/*
 * Starts a WeChat Pay payment for one offer in three steps. A tap on btn_wxpay asks
 * GoodsModel.GoodsCharge for an order. chargeBack splits the "id##result" answer, stores the id in
 * the static chargeId and passes the result to GoodsValidateCharge. validateBack then parses the
 * JSON after "##", and payWithWeChat builds the PayReq, saves the values for the result screen to
 * the "orderDetails" preferences and hands the request to the WeChat SDK. The spinner is shown on
 * the tap and is cancelled when validation answers or any step fails. The final payment outcome is
 * not handled in this class.
 */
package com.privenex.parent.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.R;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.dialog.RotateDialog;
import com.privenex.parent.model.GoodsModel;
import com.privenex.parent.utils.StringUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Pays for one membership offer with WeChat Pay. Extras from PurchaseActivity/PriceAdapter:
 * month (offer name), price, id (goods id). The order is made with GoodsModel.GoodsCharge, its
 * answer checked with GoodsValidateCharge ("wxpay"), whose order_string holds the WeChat pay
 * parameters. The result comes back to wxapi.WXPayEntryActivity, which reads chargeId and the
 * "orderDetails" preferences written here.
 */
public class SelectPayActivity extends BaseActivity {

    /**
     * Used both to register with the WeChat SDK and as the appid fallback when order_string has
     * none.
     */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    /** Charge id of the order being paid; WXPayEntryActivity asks the order status with it. */
    public static String chargeId;

    private TextView tv_month, tv_price;
    private Button btn_wxpay;
    private RotateDialog dialog;
    private HttpContract http;
    private IWXAPI api;

    /**
     * Read from the intent extras in initViews. price is sent unchanged as the charge amount and
     * is also saved for the result screen.
     */
    private String month, price, goodsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pay);
        setTitle(this, getResourcesString(R.string.select_pay_title), R.drawable.common_icon_back, 0);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        tv_month = (TextView) findViewById(R.id.tv_month);
        tv_price = (TextView) findViewById(R.id.tv_price);
        btn_wxpay = (Button) findViewById(R.id.btn_wxpay);
        month = getIntent().getStringExtra("month");
        price = getIntent().getStringExtra("price");
        goodsId = getIntent().getStringExtra("id");
        tv_month.setText(month);
        // A missing price shows only the currency sign rather than the text "null".
        tv_price.setText("￥ " + (price == null ? "" : price));
        http = new GoodsModel();
        dialog = new RotateDialog(this);
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        // The SDK object is created and registered once per screen, before the button can start
        // any payment.
        api.registerApp(WX_APP_ID);
    }

    @Override
    protected void initEvents() {
        titleListener(this, listener);
        btn_wxpay.setOnClickListener(listener);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_back:
                    AppManager.getInstance().finish(SelectPayActivity.this);
                    overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
                    break;
                case R.id.btn_wxpay:
                    // The spinner stays up across both requests; the callbacks cancel it.
                    dialog.show();
                    try {
                        // The amount, the currency "CNY", the goods id and the channel "wxpay" are
                        // all passed as strings; validation later uses the same channel.
                        http.GoodsCharge(app.getAccountId(), price, "CNY", goodsId, app.getToken(), "wxpay",
                                chargeBack, SelectPayActivity.this);
                    } catch (EmptyException e) {
                        // EmptyException means no request was sent, so the spinner is cancelled
                        // here and the exception's message is shown.
                        dialog.cancel();
                        Toast(e.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /** GoodsCharge answers "charge_id##result". */
    ViewContract.View.ViewGoodsCharge<String> chargeBack = new ViewContract.View.ViewGoodsCharge<String>() {
        @Override
        public void onSuccess(String result) {
            // The answer is split on "##". For example, "c123##abc" gives ["c123", "abc"]. A null
            // answer, or one without "##", ends in the generic payment error. Any parts after the
            // second one are ignored.
            String[] parts = result == null ? new String[0] : result.split("##");
            if (parts.length < 2) {
                onFailure(getResourcesString(R.string.zhifu_fail));
                return;
            }
            chargeId = parts[0];
            try {
                http.GoodsValidateCharge(chargeId, parts[1], app.getToken(), "wxpay", validateBack,
                        SelectPayActivity.this);
            } catch (EmptyException e) {
                // onFailure cancels the spinner, so a throw here still leaves the screen usable.
                onFailure(e.getMessage());
            }
        }

        @Override
        public void onFailure(String msg) {
            dialog.cancel();
            // The generic payment-failure text is shown when the server gives no message.
            Toast(StringUtils.isEmpty(msg) ? getResourcesString(R.string.zhifu_fail) : msg);
        }
    };

    /** GoodsValidateCharge("wxpay") answers "charge_id##order_string". */
    ViewContract.View.ViewGoodsCharge<String> validateBack = new ViewContract.View.ViewGoodsCharge<String>() {
        @Override
        public void onSuccess(String result) {
            dialog.cancel();
            // Only the first "##" counts. Everything after it, including any further "##", is
            // treated as JSON; for example, "c1##{...}" yields "{...}".
            int split = result == null ? -1 : result.indexOf("##");
            if (split < 0) {
                // A null message makes onFailure show the generic failure text.
                onFailure(null);
                return;
            }
            try {
                payWithWeChat(new JSONObject(result.substring(split + 2)));
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(null);
            }
        }

        @Override
        public void onFailure(String msg) {
            dialog.cancel();
            Toast(StringUtils.isEmpty(msg) ? getResourcesString(R.string.zhifu_fail) : msg);
        }
    };

    /**
     * order_string is the WeChat app-pay parameter set: appid, partnerid, prepayid, package,
     * noncestr, timestamp, sign.
     */
    private void payWithWeChat(JSONObject order) throws JSONException {
        PayReq req = new PayReq();
        // appid and package fall back to defaults. The other five keys are required, and a missing
        // one throws JSONException, which validateBack reports as a failure.
        req.appId = order.optString("appid", WX_APP_ID);
        req.partnerId = order.getString("partnerid");
        req.prepayId = order.getString("prepayid");
        req.packageValue = order.optString("package", "Sign=WXPay");
        req.nonceStr = order.getString("noncestr");
        req.timeStamp = order.getString("timestamp");
        req.sign = order.getString("sign");

        // What the pay result screen shows.
        SharedPreferences.Editor editor = getSharedPreferences("orderDetails", Context.MODE_PRIVATE).edit();
        editor.putString("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
        editor.putString("month", month);
        editor.putString("price", price);
        // commit writes synchronously, so the values are stored before the request is handed to
        // WeChat.
        editor.commit();

        // Without WeChat installed the SDK refuses the request: the user is told so and the order
        // stays unpaid.
        if (!api.sendReq(req)) {
            // When sendReq fails and WeChat is installed, the generic failure text is shown;
            // otherwise the user sees the install prompt.
            Toast(api.isWXAppInstalled() ? R.string.zhifu_fail : R.string.zhifu_wxpay_install);
        }
    }
}
