/*
 * Goes through LoginActivity's account flows end to end against BackendStandIn: creating an
 * account with an SMS code, logging in with the device registration it needs, the forgotten
 * password, Weibo sign-in through ShareSDK and the country choice. JUnit makes a new instance for
 * each test, so each test gets its own Phone from the field. Helpers type into the top Activity
 * and click until a different Activity is on top, and the SMS code typed in is the one the backend
 * recorded for that mobile.
 */
package com.privenex.parent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.privenex.parent.MApplication;
import com.privenex.parent.Phone;
import com.privenex.parent.R;
import com.privenex.parent.Session;
import com.privenex.parent.bean.Zh;
import com.privenex.parent.db.SQLiteHelper;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendStandIn;

/** The account jobs from the app's start: register, log in, forgotten password, third-party login, country. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final MApplication app = (MApplication) RuntimeEnvironment.getApplication();
    private final Phone phone = new Phone();

    @BeforeClass
    public static void standIn() throws IOException {
        BackendStandIn.launch();
    }

    /** MainActivity → Login, guide seen, +86 chosen as Session does. */
    private Activity start() {
        // Matches Session.login's preferences, so MainActivity goes straight to Login with +86
        // chosen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("USER_ISFIRST", false).commit();
        app.getSharedPreferences("selectCountries", Context.MODE_PRIVATE).edit()
                .putString("number", "+" + Session.C_CODE).putString("v_code", "46").commit();
        return phone.start();
    }

    private static String newMobile() {
        // For example, nanoTime ending in 12345678 gives 13712345678; the 137 prefix differs from
        // Session's 139, so the two kinds of mobile never collide.
        return String.format("137%08d", System.nanoTime() % 100000000);
    }

    private void type(int id, String text) {
        ((EditText) phone.top().findViewById(id)).setText(text);
    }

    /** Clicks and follows until the screen on top changes (or ms pass). */
    private Activity click(int id, long ms) {
        Activity before = phone.top();
        before.findViewById(id).performClick();
        // Compares identity, so a new instance of the same screen class also counts as a change.
        // With ms 0 no follow runs at all, only the click happens.
        phone.until(() -> phone.top() != before, ms);
        return phone.top();
    }

    /** On CreateAccountActivity: the mobile, Get code, the code the stand-in sent, Next. */
    private Activity smsCode(String mobile) throws IOException {
        type(R.id.et_name, mobile);
        // Clicked with no wait; the wait for the code on the next line pumps the looper.
        click(R.id.btn_pin, 0);
        // A non-empty result means the backend has issued a code for this mobile.
        phone.until(() -> sms(mobile).length() > 0, 10000);
        type(R.id.et_pin, sms(mobile));
        return click(R.id.btn_next, 10000);
    }

    private static String sms(String mobile) {
        try {
            return BackendStandIn.lastSmsCode(Session.C_CODE, mobile);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Activity password(String password) {
        type(R.id.et_NewPassword, password);
        type(R.id.et_ConfirmPassword, password);
        // The Complete click either opens the next screen or leaves a toast with the form's
        // verdict.
        return click(R.id.btn_Complete, 10000);
    }

    private Activity login(String mobile, String password) {
        type(R.id.et_name, mobile);
        type(R.id.et_pass, password);
        return click(R.id.btn_login, 15000);
    }

    private String title() {
        return ((TextView) phone.top().findViewById(R.id.tv_title)).getText().toString();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registerByPhoneWithTheSmsCodeAndAPasswordOfTheRule() throws IOException {
        start();
        click(R.id.btn_CreateAccount, 1000);
        String mobile = newMobile();
        assertTrue(smsCode(mobile) instanceof ConfirmPasswordActivity);
        type(R.id.et_NewPassword, "abcd1234");
        type(R.id.et_ConfirmPassword, "abcd12345");
        // A confirmation that differs by one character is refused.
        click(R.id.btn_Complete, 500);
        assertEquals(app.getString(R.string.toast_password_donot_match), toast());
        type(R.id.et_NewPassword, "abcd123");
        type(R.id.et_ConfirmPassword, "abcd123");
        // Seven characters break the password rule even when both fields match.
        click(R.id.btn_Complete, 500);
        assertEquals(app.getString(R.string.password_rule), toast());
        // Eight letters and digits pass, and the account is created.
        assertTrue(password("abcd1234") instanceof LoginActivity);
        assertTrue(login(mobile, "abcd1234") instanceof HomeActivity);
    }

    /** Without a push registration id, or when the device registration fails, the login closes its progress; else it registers the device first. */
    @Test
    public void logInRegistersTheDeviceFirstThenSavesUserAndChildrenAndOpensHome() throws IOException {
        Session s = Session.register().bind("20001");
        start();
        // Clears the device id, so login has to register the device first.
        app.isDeviceId(null);
        SharedPreferences push = app.getSharedPreferences("umeng_push_standin", Context.MODE_PRIVATE);
        String token = push.getString("device_token", null);
        push.edit().remove("device_token").commit();                    // push registration not back yet
        type(R.id.et_name, s.mobile);
        type(R.id.et_pass, Session.PASSWORD);
        // With no token the click stays on Login, and the progress dialog is closed again.
        assertTrue(click(R.id.btn_login, 300) instanceof LoginActivity);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        push.edit().putString("device_token", token).commit();
        BackendStandIn.failRequests("device", 500);                      // the registration fails
        try {
            click(R.id.btn_login, 0);
            // The failed registration closes the progress dialog and stays on Login.
            assertTrue(phone.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
            assertTrue(phone.top() instanceof LoginActivity);
        } finally {
            BackendStandIn.failRequests("device", 0);
        }
        // The third attempt, with the token back and the backend answering, reaches Home.
        assertTrue(login(s.mobile, Session.PASSWORD) instanceof HomeActivity);
        assertNotNull(app.isDeviceId());
        assertFalse(app.getAccountId().isEmpty());
        assertFalse(app.getToken().isEmpty());
        assertFalse(app.isVip());
        // The bound child 20001 becomes current, and exactly one row is saved for it locally.
        assertEquals("20001", app.isCurrentChildrenId());
        assertEquals(1, new SQLiteHelper(app).ht_SelectChilds(app.getAccountId(), "20001").getCount());
    }

    @Test
    public void logInErrorsShowTheirMessages() throws IOException {
        Session s = Session.register();
        start();
        click(R.id.btn_login, 300);
        // An empty form is refused with a toast before any request.
        assertEquals(app.getString(R.string.toast_login_donot), toast());
        assertTrue(login(s.mobile, "wrong1234") instanceof LoginActivity);
        // A wrong password is refused with the backend's error 1014 message.
        assertEquals(app.getString(R.string.login_response_1014), toast());
    }

    @Test
    public void forgotPasswordSetsANewOneAndTheOldFails() throws IOException {
        Session s = Session.register();
        start();
        click(R.id.btn_forget, 1000);
        assertEquals(app.getString(R.string.forget_password), title());
        assertTrue(smsCode(s.mobile) instanceof ConfirmPasswordActivity);
        assertTrue(password("newpass99") instanceof LoginActivity);
        // The old password is refused after the reset.
        assertTrue(login(s.mobile, Session.PASSWORD) instanceof LoginActivity);
        assertEquals(app.getString(R.string.login_response_1014), toast());
        assertTrue(login(s.mobile, "newpass99") instanceof HomeActivity);
        // The new password is not kept as a value in the default preferences.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getAll().containsValue("newpass99"));
    }

    @Test
    public void theCodeStepTellsKnownFromUnknownMobilesAndWrongCodes() throws IOException {
        Session s = Session.register();
        start();
        click(R.id.btn_CreateAccount, 1000);
        type(R.id.et_name, s.mobile);
        click(R.id.btn_pin, 3000);
        // Get code on the create screen is refused for a mobile that is already registered.
        assertEquals("Mobile number already registered", toast());
        type(R.id.et_pin, "x");
        click(R.id.btn_next, 3000);
        // A wrong code is refused with the backend's error 1020 message.
        assertEquals(app.getString(R.string.login_response_1020), toast());
        click(R.id.iv_back, 500);
        click(R.id.btn_forget, 1000);
        // The forgotten-password path with an unknown mobile stays on CreateAccountActivity and
        // shows the register title.
        assertTrue(smsCode(newMobile()) instanceof CreateAccountActivity);
        assertEquals(app.getString(R.string.register_unRegiset), toast());
        assertEquals(app.getString(R.string.register_title), title());
    }

    @Test
    public void weiboSignInBindsToAKnownMobileAndLogsIn() throws IOException {
        Session s = Session.register();
        start();
        // A Weibo account tied to this mobile is registered before the click on iv_weibo.
        ShareSDK.registerAccount(SinaWeibo.NAME, "wb" + s.mobile, "Wei");
        assertTrue(click(R.id.iv_weibo, 10000) instanceof CreateAccountActivity);
        assertEquals(app.getString(R.string.bind_title), title());
        // With a known mobile the code step leads to BindActivationActivity, and the app already
        // holds a login token.
        assertTrue(smsCode(s.mobile) instanceof BindActivationActivity);
        assertFalse(app.getToken().isEmpty());
    }

    @Test
    public void weiboSignInWithANewMobileMakesTheAccountAndBindsIt() throws IOException {
        String mobile = newMobile();
        start();
        ShareSDK.registerAccount(SinaWeibo.NAME, "wb" + mobile, "Wei");
        click(R.id.iv_weibo, 10000);
        // With a new mobile the code step asks for a password, creating the account.
        assertTrue(smsCode(mobile) instanceof ConfirmPasswordActivity);
        assertTrue(password("abcd1234") instanceof LoginActivity);
        ShareSDK.registerAccount(SinaWeibo.NAME, "wb" + mobile, "Wei");
        // The second Weibo sign-in, for the account now made, goes straight to Home.
        assertTrue(click(R.id.iv_weibo, 10000) instanceof HomeActivity);
    }

    @Test
    public void theChosenCountryShowsOnBothScreensAndGoesIntoTheRequests() throws IOException {
        // No country is written, so the screen shows its default.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("USER_ISFIRST", false).commit();
        Activity login = phone.start();
        assertEquals("+1", ((TextView) login.findViewById(R.id.tv_number)).getText().toString());
        ListView list = click(R.id.ll_quYu, 1000).findViewById(R.id.lv_countries);
        int row = 0;
        // Scans the adapter's rows for the +86 entry.
        while (!((Zh) list.getAdapter().getItem(row)).getNumber().equals("+86")) {
            row++;
        }
        list.performItemClick(null, row, row);
        phone.follow(300);
        // The same LoginActivity instance is on top again after the choice.
        assertTrue(phone.top() == login);
        // onResume is run again on the screen before its label is read.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(login);
        assertEquals("+86", ((TextView) login.findViewById(R.id.tv_number)).getText().toString());
        click(R.id.btn_CreateAccount, 1000);
        // The create screen reads the same chosen country.
        assertEquals("+86", ((TextView) phone.top().findViewById(R.id.tv_number)).getText().toString());
        // The code request with +86 succeeds and leads to the password step.
        assertTrue(smsCode(newMobile()) instanceof ConfirmPasswordActivity);
    }
}
