package com.privenex.parent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.Button;

import com.privenex.parent.Phone;
import com.privenex.parent.R;

import java.io.IOException;
import java.util.Collections;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendStandIn;

/** J14: intercepted calls and SMS of the child (VIP Home tile 4), interception on/off and clearing SMS. */
@RunWith(RobolectricTestRunner.class)
public class InterceptionTest {
    @BeforeClass
    public static void standIn() throws IOException {
        BackendStandIn.launch();
    }

    @Before
    public void seedOnly() throws IOException {
        BackendStandIn.reset();
    }

    private static String switchLabel() {
        return ((Button) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_enable)).getText().toString();
    }

    @Test
    public void callsAndSmsShowInterceptionTurnsOffAndOnAndSmsClear() throws Exception {
        Phone phone = Tap.home(true, "20001");
        Tap.tile(phone, "4", "+86 21 5555 0101");
        Tap.sees(phone, "Unknown", "+86 10 5555 0199", "You have won a prize, reply 1 to claim.");
        InterceptionRecordsActivity records = (InterceptionRecordsActivity) phone.top();
        for (Fragment page : new Fragment[]{records.callFragment, records.messageFragment}) {   // each page's view made anew
            records.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
            records.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        }
        phone.follow(1000);
        assertEquals(1, Collections.frequency(phone.texts(), "+86 10 5555 0199"));
        assertEquals(1, Collections.frequency(phone.texts(), "You have won a prize, reply 1 to claim."));
        for (String[] step : new String[][]{{"Turn interception off", "Turn interception on"},
                {"Turn interception on", "Turn interception off"}}) {
            Tap.click(phone, R.id.iv_right);
            assertEquals(step[0], switchLabel());
            Tap.popup(phone, R.id.btn_enable);
            Tap.confirm(phone);
            phone.follow(1000);
            Tap.click(phone, R.id.iv_right);
            assertEquals(step[1], switchLabel());
            Tap.popup(phone, R.id.btn_cancle);
        }
        Tap.click(phone, R.id.btn_MessageInterception);
        Tap.click(phone, R.id.iv_right);
        Tap.popup(phone, R.id.btn_clear);
        Tap.confirm(phone);
        Tap.misses(phone, "You have won a prize, reply 1 to claim.");
        Tap.sees(phone, "+86 21 5555 0101", "+86 10 5555 0199");
    }

    @Test
    public void withoutMembershipTheRecordTilesOfferMembership() throws Exception {
        Phone phone = Tap.home(false, "20001");
        for (String tile : new String[]{"4", "5", "10011"}) {
            Tap.click(phone, phone.top().getWindow().getDecorView().findViewWithTag(tile));
            assertTrue(tile, phone.top() instanceof PurchaseActivity);
            phone.top().finish();
            phone.follow(300);
            assertTrue(tile, phone.top() instanceof HomeActivity);
        }
    }
}
