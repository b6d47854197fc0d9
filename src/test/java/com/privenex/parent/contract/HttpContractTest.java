/*
 * Checks the argument validation behind UserModel.ForgetPassword and CheckForgetPassword, using a
 * Screen that records what the model reports. Each helper builds a new Screen, makes one call, and
 * asserts that exactly one of two things happened: a toast was shown, or show was called as the
 * request went out. The tests then pin the order in which problems are reported: emptiness before
 * format, and a missing value before a mismatch before a missing code.
 */
package com.privenex.parent.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.privenex.parent.R;
import com.privenex.parent.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HttpContract's argument checks, reached through the real models as the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class HttpContractTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Records what a model tells its screen; a rejected argument shows as a toast and sends nothing. */
    static class Screen implements ViewContract.View.ViewForgetPassword, ViewContract.View.ViewCheckForgetPassword {
        String toast;
        boolean sent;

        public void show() {
            sent = true;
        }

        public void onResult(String result) {
        }

        public void onToast(String message) {
            toast = message;
        }

        public void onFailure(String message) {
        }

        public void cancel() {
        }
    }

    private String forget(String mobile) {
        Screen screen = new Screen();
        new UserModel().ForgetPassword(context, mobile, "en", screen);
        // A toast and a sent request exclude each other, so the assertion fails if a call both
        // toasts and sends, or does neither.
        assertEquals(screen.toast == null, screen.sent);
        return screen.toast;
    }

    private String checkForget(String password, String repassword, String code) {
        Screen screen = new Screen();
        new UserModel().CheckForgetPassword(context, "13800000000", password, repassword, code, screen);
        assertEquals(screen.toast == null, screen.sent);
        return screen.toast;
    }

    @Test
    public void forgetPasswordChecksEmptinessBeforeFormat() {
        // An empty address gets the empty-field toast rather than the format one, so emptiness is
        // checked first.
        assertEquals(context.getString(R.string.toast_login_donot), forget(""));
        assertEquals(context.getString(R.string.toast_email_format_error), forget("not an address"));
        assertNull(forget("parent@mail.example"));
    }

    @Test
    public void checkForgetPasswordReportsMissingThenMismatchThenCode() {
        assertEquals(context.getString(R.string.toast_login_donot), checkForget("secret12", "", ""));
        // The two passwords differ only in letter case, so a mismatch here shows the comparison is
        // case-sensitive.
        assertEquals(context.getString(R.string.toast_password_donot_match), checkForget("secret12", "Secret12", ""));
        assertEquals("请输入验证码", checkForget("secret12", "secret12", ""));
        assertNull(checkForget("secret12", "secret12", "4821"));
    }
}
