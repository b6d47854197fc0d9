package com.privenex.parent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.privenex.parent.Phone;
import com.privenex.parent.R;
import com.privenex.parent.Session;
import com.privenex.parent.MApplication;
import com.umeng.message.entity.UMessage;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendStandIn;

/** J18 child screenshot: the VIP tile 10013 and the screens_hot push that HomeActivity turns into a broadcast. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {
    private final Phone phone = new Phone();

    @BeforeClass
    public static void standIn() throws IOException {
        BackendStandIn.launch();
    }

    @Test
    public void pushedScreenshotIsShown() throws IOException {
        Session s = Session.register().bind("20001");
        BackendStandIn.setVip(Session.C_CODE, s.mobile, true);
        Activity home = s.login(phone);
        ChatTest.tile(phone, "10013").performClick();
        phone.follow(300);
        Activity screen = phone.top();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_tips).getVisibility());
        String hash = BackendStandIn.uploadScreenshot();
        ((MApplication) home.getApplication()).mPushAgent.deliver(new UMessage("Screenshot", "", "{\"code\":\"screens_hot\",\"hash\":\"" + hash + "\"}"));
        ImageView image = screen.findViewById(R.id.iv_screenshot);
        assertTrue(phone.until(() -> image.getDrawable() != null, 10000));
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_tips).getVisibility());
    }

    @Test
    public void withoutVipTheTileOffersPurchase() throws IOException {
        Session.register().bind("20001").login(phone);
        ChatTest.tile(phone, "10013").performClick();
        phone.follow(300);
        assertTrue(phone.top() instanceof PurchaseActivity);
    }
}
