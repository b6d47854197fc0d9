package com.privenex.parent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.privenex.parent.Phone;
import com.privenex.parent.R;
import com.privenex.parent.Session;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.BackendStandIn;

/** J26 recharge code: the rules, then each refusal with its own tip (the seed holds no usable code). */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    @BeforeClass
    public static void standIn() throws IOException {
        BackendStandIn.launch();
    }

    private static Activity openRecharge(Phone phone) throws Exception {
        Session.register().login(phone).findViewById(R.id.iv_settings).performClick();
        phone.follow(300).findViewById(R.id.tv_me_recharge).performClick();
        phone.follow(300);
        TextView rules = phone.top().findViewById(R.id.recharge_introduce_content);
        // the rules come in the language of the account's country (+86)
        assertTrue(phone.until(() -> rules.getText().toString().contains("每个充值码只能使用一次。\n"), 10000));
        return phone.top();
    }

    /** Types the code, taps Recharge and returns the tip shown; the field is emptied either way. */
    private static String recharge(Phone phone, Activity recharge, String code) {
        ShadowToast.reset();
        EditText field = recharge.findViewById(R.id.recharge_input_code);
        field.setText(code);
        recharge.findViewById(R.id.recharge_btn).performClick();
        phone.until(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("", field.getText().toString());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aCodeTheServerDoesNotKnowIsRefused() throws Exception {
        Phone phone = new Phone();
        Activity recharge = openRecharge(phone);
        assertEquals("This code does not exist", recharge(phone, recharge, "PX-NONE-0001"));
        assertTrue(phone.top() == recharge);
    }

    @Test
    public void eachRefusalHasItsTip() throws Exception {
        Phone phone = new Phone();
        Activity recharge = openRecharge(phone);
        ((EditText) recharge.findViewById(R.id.recharge_input_code)).setText(" ab ");
        recharge.findViewById(R.id.recharge_btn).performClick();
        assertEquals("Enter a code of at least 3 characters", ShadowToast.getTextOfLatestToast());
        assertEquals("This code has been used", recharge(phone, recharge, "PX-USED-0001"));
        assertEquals("This code has expired", recharge(phone, recharge, " PX-OLD-0001 "));
        BackendStandIn.reset();   // the server no longer knows the login: any other answer
        assertEquals("The code could not be used, try again later", recharge(phone, recharge, "PX-USED-0001"));
        assertTrue(phone.top() == recharge);
    }
}
