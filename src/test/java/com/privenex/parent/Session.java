/*
 * Creates a fresh parent account through the app's own UserModel calls and logs it in through the
 * login screen. register asks the backend to send an SMS code for a new mobile, reads that code
 * back from BackendStandIn, then sets the password with it; it waits for each answer with
 * Phone.until, because answers arrive on other threads. bind attaches a child device at the
 * backend, and login writes the preferences that take MainActivity straight to LoginActivity
 * before filling in the form.
 */
package com.privenex.parent;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.model.UserModel;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

import server.BackendStandIn;

/** A parent account at the backend stand-in, made through its own register path, and its login. */
public final class Session {
    public static final String C_CODE = "86";
    public static final String PASSWORD = "secret123";
    /**
     * Seeded from the clock modulo 100000, so runs started at different times begin at different
     * numbers; each account takes the next value.
     */
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.currentTimeMillis() % 100000));

    public final String mobile;

    private Session(String mobile) {
        this.mobile = mobile;
    }

    /** A new account: checkMobile issues the SMS code, setPassword with that code makes the account. */
    public static Session register() throws IOException {
        // For example, NEXT 4242 gives 13900004242, which is 139 followed by eight zero-padded
        // digits.
        Session session = new Session(String.format("139%08d", NEXT.incrementAndGet()));
        Context context = RuntimeEnvironment.getApplication();
        // Made before any request, so Retrofit picks its platform first; it is used only to pump
        // the looper while waiting and starts no Activity.
        Phone phone = new Phone();
        // Stays null until a callback fires; it holds a marker for success or the failure message.
        AtomicReference<String> answer = new AtomicReference<>();
        try {
            new UserModel().CheckMobile(C_CODE, session.mobile, new ViewContract.View.ViewCheckMobile<String>() {
                public void onSuccess(String result) {
                    answer.set("sent");
                }

                public void onFailure(String message) {
                    answer.set(message);
                }
            }, context);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The answer is not checked here: after a failure the code read next is the wrong one, and
        // the SetPassword check below reports it.
        phone.until(() -> answer.get() != null, 10000);
        String code = BackendStandIn.lastSmsCode(C_CODE, session.mobile);
        // Cleared so the next wait sees only SetPassword's answer.
        answer.set(null);
        new UserModel().SetPassword(context, C_CODE, code, session.mobile, PASSWORD, PASSWORD, null, "1",
                new ViewContract.View.ViewCheckForgetPassword() {
                    public void show() {
                    }

                    public void onResult(String result) {
                        answer.set("ok");
                    }

                    public void onToast(String message) {
                        answer.set(message);
                    }

                    public void onFailure(String message) {
                        answer.set(message);
                    }

                    public void cancel() {
                    }
                });
        phone.until(() -> answer.get() != null, 10000);
        // Only onResult counts as success; a toast or failure message ends up in the exception.
        if (!"ok".equals(answer.get())) {
            throw new IllegalStateException("register failed: " + answer.get());
        }
        return session;
    }

    /** Binds a seed child phone (20001, 20002) to this account at the stand-in. */
    public Session bind(String childDeviceId) throws IOException {
        BackendStandIn.bind(C_CODE, mobile, childDeviceId);
        return this;
    }

    /**
     * Starts the app from MainActivity (guide already seen, +86 chosen as the country) and logs in on
     * LoginActivity: Home on success.
     */
    public Activity login(Phone phone) {
        Context context = RuntimeEnvironment.getApplication();
        // Skips the first-run guide; commit writes synchronously, so MainActivity reads the value
        // at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("USER_ISFIRST", false).commit();
        context.getSharedPreferences("selectCountries", Context.MODE_PRIVATE).edit()
                .putString("number", "+" + C_CODE).putString("v_code", "46").commit();
        // start returns the last Activity opened, which is expected to be LoginActivity.
        Activity login = phone.start();
        ((EditText) login.findViewById(R.id.et_name)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_pass)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // Waits up to 15 s for anything but LoginActivity to be on top; on a timeout the caller
        // still gets whatever is on top, possibly the login screen.
        phone.until(() -> !(phone.top() instanceof com.privenex.parent.activity.LoginActivity), 15000);
        return phone.top();
    }
}
