/*
 * Checks where the app lands after launch, depending on the first-run flag, and that the device
 * registration sent at start is sent again after an error answer. Each test makes its own Phone,
 * and Robolectric gives each test a fresh Application and fresh preferences, so the first test
 * sees a first run.
 */
package com.privenex.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import com.privenex.parent.activity.LoginActivity;
import com.privenex.parent.activity.SplashActivity;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendStandIn;

/** The app's start: MainActivity → the guide on the first run, → Login later while nobody is logged in; the device registration. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstRunShowsTheGuideWhoseStartLeadsToLogin() {
        Phone phone = new Phone();
        phone.start();
        assertTrue(phone.top() instanceof SplashActivity);
        ViewPager pager = phone.top().findViewById(R.id.vp_pager);
        // The guide has three pages, and the last one has index 2.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // Lets the pager settle on the last page before its start button is clicked.
        phone.follow(100);
        phone.top().findViewById(R.id.btn_startup).performClick();
        phone.follow(1000);
        assertTrue(phone.top() instanceof LoginActivity);
    }

    @Test
    public void laterRunWithNoUserGoesToLogin() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("USER_ISFIRST", false).commit();
        Phone phone = new Phone();
        phone.start();
        assertTrue(phone.top() instanceof LoginActivity);
    }

    /** The device registration of the start is sent again after an error answer; an IMEI it cannot read is not marked sent. */
    @Test
    public void deviceRegistrationRetriesAfterAnErrorAnswer() throws IOException {
        BackendStandIn.launch();
        MApplication app = (MApplication) RuntimeEnvironment.getApplication();
        // Every /device request answers 500 while the app starts and is followed for two seconds,
        // so the registration sent at start fails.
        BackendStandIn.failRequests("/device", 500);
        Phone phone = new Phone();
        phone.start();
        phone.follow(2000);
        // 0 stops the failures, so only a later attempt by the app can succeed.
        BackendStandIn.failRequests("/device", 0);
        // The device id is set only after a registration succeeds, so this holds only if the app
        // sent it again within 20 s.
        assertTrue(phone.until(() -> app.isDeviceId() != null, 20000));
        assertFalse(app.isImei());
    }
}
