/*
 * Drives the account screen reached from Home through settings. The first test tries a wrong and
 * then the right old password, checks the change by logging in directly through UserModel, sets a
 * six-digit unlock password and shows that Home's lock button asks for it before locking the child
 * at the backend. The second test feeds the forms inputs they refuse on their own and shows that
 * nothing reaches the local database or the account. Each test registers its own account and binds
 * child 20001.
 */
package com.privenex.parent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privenex.parent.MApplication;
import com.privenex.parent.Phone;
import com.privenex.parent.R;
import com.privenex.parent.Session;
import com.privenex.parent.bean.User;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.db.SQLiteHelper;
import com.privenex.parent.model.UserModel;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendStandIn;

/** J21: the account screen, its password change and the local unlock password Home's lock asks for. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagementTest {
    private static final String NEW_PASSWORD = "fresh2024";

    @BeforeClass
    public static void standIn() throws IOException {
        BackendStandIn.launch();
    }

    /**
     * The settings icon on Home opens a screen whose account row opens the account screen; each
     * follow(300) returns the last Activity opened.
     */
    private static Activity account(Phone phone, Activity home) {
        home.findViewById(R.id.iv_settings).performClick();
        phone.follow(300).findViewById(R.id.tv_me_account).performClick();
        return phone.follow(300);
    }

    /**
     * Fills in the change form and submits it with ll_right; the form's verdict arrives as a
     * toast.
     */
    private static void enter(Activity screen, String old, String password, String again) {
        ((EditText) screen.findViewById(R.id.et_OldPassword)).setText(old);
        ((EditText) screen.findViewById(R.id.et_NewPassword)).setText(password);
        ((EditText) screen.findViewById(R.id.et_ConfirmPassword)).setText(again);
        screen.findViewById(R.id.ll_right).performClick();
    }

    private static void unlockPassword(String pass) {
        // The unlock prompt is a dialog, taken as the latest one Robolectric recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pv_pass)).setText(pass);
        dialog.findViewById(R.id.btn_done).performClick();
    }

    /** Whether the stand-in lets this account log in with that password. */
    private static boolean logsIn(Phone phone, Session s, String password) {
        AtomicReference<String> answer = new AtomicReference<>();
        MApplication app = (MApplication) RuntimeEnvironment.getApplication();
        // Logs in through UserModel with the app's current device id, so the backend's password
        // check is seen without leaving the screens.
        new UserModel().Login(app, Session.C_CODE, s.mobile, password, app.isDeviceId(), new ViewContract.View.ViewLogin<User>() {
            public void show() {
            }

            public void onSuccess(User user, int code) {
                answer.set("in");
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
        // On a timeout the answer stays null and counts as not logged in.
        phone.until(() -> answer.get() != null, 5000);
        return "in".equals(answer.get());
    }

    @Test
    public void passwordChangeAndUnlockPasswordThatHomesLockChecks() throws Exception {
        Phone phone = new Phone();
        Session s = Session.register().bind("20001");
        Activity home = s.login(phone);
        Activity account = account(phone, home);
        // The account screen shows the mobile as the account's ID.
        assertEquals(s.mobile, ((TextView) account.findViewById(R.id.et_PrivenexID)).getText().toString());

        account.findViewById(R.id.ll_ModifyPassword).performClick();
        Activity modify = phone.follow(300);
        enter(modify, "notmine99", NEW_PASSWORD, NEW_PASSWORD);
        assertTrue(phone.until(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A refused change keeps the form open.
        assertFalse(modify.isFinishing());
        enter(modify, Session.PASSWORD, NEW_PASSWORD, NEW_PASSWORD);
        // The change screen finishes only after the backend accepts the change.
        assertTrue(phone.until(modify::isFinishing, 5000));
        assertTrue(logsIn(phone, s, NEW_PASSWORD));
        // The old password is refused now, which shows the change reached the backend.
        assertFalse(logsIn(phone, s, Session.PASSWORD));

        // Lets backStack destroy the finished change screen and resume the account screen.
        phone.follow(300);
        account.findViewById(R.id.ll_lockPass).performClick();
        unlockPassword("246810");
        // Six digits are accepted and stored for the account.
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        // Back from the account screen, then from the screen below it, returns to Home.
        account.findViewById(R.id.ll_back).performClick();
        phone.follow(300);
        phone.top().findViewById(R.id.ll_back).performClick();   // Me
        phone.follow(300);

        // Narrowed to the title bar, because findViewById returns the first match in the tree.
        View lock = home.findViewById(R.id.ll_title).findViewById(R.id.iv_lock);   // the tiles have one too
        lock.performClick();      // the child is unlocked: locking asks nothing
        MApplication app = (MApplication) RuntimeEnvironment.getApplication();
        // After this first click the app's lock state for 20001 reads 0 and the backend's
        // is_locked reads "0"; only the next clicks show the password dialog.
        assertTrue(phone.until(() -> app.isLock("20001") == 0, 5000));
        assertEquals("0", child());
        lock.performClick();
        unlockPassword("135790");
        // A password other than the stored one is refused with a toast.
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        lock.performClick();
        unlockPassword("246810");
        // With the stored password the lock goes through, and the backend's child record reads
        // is_locked "1".
        assertTrue(phone.until(() -> "1".equals(child()), 5000));
    }

    private static String child() {
        try {
            // Reads the child's record from the backend as JSON.
            return BackendStandIn.child("20001").get("is_locked").getAsString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void formsRefuseWhatTheyCheckWithoutAsking() throws Exception {
        Phone phone = new Phone();
        Session s = Session.register().bind("20001");
        Activity account = account(phone, s.login(phone));
        account.findViewById(R.id.ll_lockPass).performClick();
        unlockPassword("12345");
        // Five digits are refused before anything is saved.
        assertEquals("Enter the 6-digit unlock password", ShadowToast.getTextOfLatestToast());
        MApplication app = (MApplication) RuntimeEnvironment.getApplication();
        // Nothing was stored for the account in the local database.
        assertNull(new SQLiteHelper(app).ht_selectLockPass(app.getAccountId()));

        account.findViewById(R.id.ll_ModifyPassword).performClick();
        Activity modify = phone.follow(300);
        // Each row holds the old, new and confirm inputs and the expected toast; for example, an
        // empty confirm field gives the same toast as an empty new password, and lettersonly
        // breaks the letters-and-digits rule.
        String[][] cases = {
                {"", NEW_PASSWORD, NEW_PASSWORD, "Enter the old password"},
                {Session.PASSWORD, "", NEW_PASSWORD, "Enter the new password"},
                {Session.PASSWORD, NEW_PASSWORD, "", "Enter the new password"},
                {Session.PASSWORD, "lettersonly", "lettersonly", "Enter a password of 8–16 letters and digits, with at least one of each"},
                {Session.PASSWORD, NEW_PASSWORD, "fresh2025", "Confirm the password"}};
        for (String[] c : cases) {
            enter(modify, c[0], c[1], c[2]);
            // Gives each toast time to appear before the latest one is read.
            phone.follow(300);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(modify.isFinishing());
        // The old password still logs in, so none of the refused forms changed the account.
        assertTrue(logsIn(phone, s, Session.PASSWORD));
    }
}
