package com.privenex.parent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.privenex.parent.Phone;
import com.privenex.parent.R;
import com.privenex.parent.Session;
import com.privenex.parent.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.BackendStandIn;

/** J25 buy membership: goods, WeChat Pay without WeChat, the pay result as the server has it, the records. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    @BeforeClass
    public static void standIn() throws IOException {
        BackendStandIn.launch();
    }

    /** Home → Me → Membership, twice; a price → SelectPay → WeChat Pay: the order is made, WeChat is missing. */
    private static Activity orderSixMonths(Phone phone) throws Exception {
        Activity home = Session.register().login(phone);
        home.findViewById(R.id.iv_settings).performClick();
        Activity me = phone.follow(300);
        for (int i = 0; i < 2; i++) {   // a second visit must list each goods id once too
            me.findViewById(R.id.tv_me_purchase).performClick();
            phone.follow(300);
            phone.until(() -> ((ListView) phone.top().findViewById(R.id.purchase_list_view)).getChildCount() == 3, 10000);
            if (i == 0) {
                phone.top().findViewById(R.id.ll_back).performClick();
                phone.follow(100);
            }
        }
        Activity purchase = phone.top();
        assertEquals(1, Collections.frequency(phone.texts(), "6 months"));   // one list, not two
        ((ListView) purchase.findViewById(R.id.purchase_list_view)).getChildAt(1)
                .findViewById(R.id.price_item_price).performClick();
        Activity pay = phone.follow(300);
        assertTrue(pay instanceof SelectPayActivity);
        assertTrue(phone.texts().containsAll(Arrays.asList("6 months", "￥ 15.00")));
        assertEquals(3, pay.getIntent().getStringArrayListExtra("ddd").size());
        pay.findViewById(R.id.btn_wxpay).performClick();
        assertTrue(phone.until(() -> "WeChat is not installed".equals(ShadowToast.getTextOfLatestToast()), 10000));
        return pay;
    }

    /** WeChat hands its pay response to the app's WXPayEntryActivity as it does on a phone. */
    private static Activity weChatAnswers(Phone phone, Activity from, int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = from.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(from, args));
        return phone.follow(300);
    }

    private static void showRecords(Phone phone, Activity result) {
        result.findViewById(R.id.btn_sure).performClick();
        phone.follow(100);
        phone.top().findViewById(R.id.ll_right).performClick();
        phone.follow(300);
        assertTrue(phone.until(() -> phone.top() instanceof PurchaseRecordActivity
                && phone.texts().contains("CNY 15.00"), 10000));
    }

    @Test
    public void buyingWithoutWeChatLeavesTheOrderUnpaid() throws Exception {
        Phone phone = new Phone();
        Activity pay = orderSixMonths(phone);
        Activity result = weChatAnswers(phone, pay, 0);
        assertTrue(phone.until(() -> phone.texts().contains("订单支付失败"), 10000));
        assertTrue(phone.texts().containsAll(Arrays.asList("6 months", "15.00")));
        assertTrue(!phone.texts().contains("Payment successful"));
        showRecords(phone, result);
        assertTrue(phone.texts().containsAll(Arrays.asList("Unpaid", "6 month")));
    }

    @Test
    public void onlyAnOrderTheServerHasPaidIsAPurchase() throws Exception {
        Phone phone = new Phone();
        Activity pay = orderSixMonths(phone);
        ShadowToast.reset();
        Activity cancelled = weChatAnswers(phone, pay, BaseResp.ErrCode.ERR_USER_CANCEL);
        assertTrue(cancelled.isFinishing());   // the user left WeChat's pay page: no status asked
        assertEquals("Cancel", ShadowToast.getTextOfLatestToast());
        BackendStandIn.markOrderPaid(SelectPayActivity.chargeId);
        Activity result = weChatAnswers(phone, pay, 0);
        assertTrue(phone.until(() -> "Purchase successful".equals(ShadowToast.getTextOfLatestToast()), 10000));
        showRecords(phone, result);
        assertTrue(phone.texts().contains("Paid"));
    }
}
