/*
 * Covers Home: the dashboard tiles and counts, the child switcher, locking and unlocking, the
 * update check and download, push messages, and the socket service after a restart. Every test
 * logs in through Session against BackendStandIn. The backend is launched and reset only once for
 * the class, so state one test leaves stays for the next. texts() and collect() read a tile
 * container in layout order. lockIcon() reads the drawable resource behind the title's lock.
 * latest() polls for a shown dialog holding a given view. unlockWith() drives the lock dialog.
 */
package com.privenex.parent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.privenex.parent.MApplication;
import com.privenex.parent.Phone;
import com.privenex.parent.R;
import com.privenex.parent.client.LocalService;
import com.privenex.parent.db.SQLiteHelper;
import com.privenex.parent.Session;
import com.privenex.parent.dialog.HomeDialog;
import com.privenex.parent.dialog.LockDialog;
import com.privenex.parent.dialog.OtherLoginDialog;
import com.privenex.parent.dialog.UpdateManage;
import com.privenex.parent.model.UserModel;
import com.privenex.parent.contract.ViewContract;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.BackendStandIn;

/** Home: the dashboard, the child switcher, lock/unlock, the update check and push messages. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @BeforeClass
    public static void standIn() throws IOException {
        BackendStandIn.launch();
        // Reset happens only here, not before each test.
        BackendStandIn.reset();
    }

    /**
     * JUnit builds a new instance for each test, so every test gets its own Phone.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Phone phone = new Phone();

    /** J8: the child's time table seeded, server tiles and fixed tiles of a non-VIP parent, the unread dot, the socket's battery and offline news, a VIP tile, settings. */
    @Test
    public void dashboardShowsTilesMessagesAndTheSocketsNews() throws Exception {
        Activity home = Session.register().bind("20001").login(phone);
        // Login must already have stored seven game and social time rows for child 20001 in the
        // local database.
        assertEquals(7, new SQLiteHelper(app).ht_SelectGameSocialSetTime(((MApplication) app).getAccountId(), "20001", null, "0").getCount());
        phone.until(() -> texts(home, R.id.ll_lineList).size() > 0, 10000);
        // Names and counts alternate because collect adds a count only when it has text. A tile
        // without a count adds just its name.
        assertEquals(Arrays.asList("App control", "0", "Contacts", "2", "Browsing", "1"), texts(home, R.id.ll_lineList));
        assertEquals(Arrays.asList("Interception", "Activity records", "Time plan", "Location", "Intercom", "Screenshot",
                "Community", "News"), texts(home, R.id.ll_gridList));
        assertTrue(phone.until(() -> home.findViewById(R.id.message_point).getVisibility() == View.VISIBLE, 5000));
        View wave = home.findViewById(R.id.dw_wave);
        // Waits up to 15 seconds for the wave's liang field to reach 76, read by reflection.
        assertTrue(phone.until(() -> (int) ReflectionHelpers.getField(wave, "liang") == 76, 15000));
        BackendStandIn.pushSocketEvents("1,9", "40,20001");                  // two lines that arrive together
        // After those two lines the wave must read 40, and the child-disconnected toast must
        // appear.
        assertTrue(phone.until(() -> (int) ReflectionHelpers.getField(wave, "liang") == 40, 5000));
        assertTrue(phone.until(() -> "孩子断开连接！".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The news does not change the lock icon.
        assertEquals(R.drawable.home_icon_lock, lockIcon(home));
        // Tag "4" in the grid of a non-VIP parent leads to the purchase screen.
        home.findViewById(R.id.ll_gridList).findViewWithTag("4").performClick();   // a VIP tile
        assertTrue(phone.follow(500) instanceof PurchaseActivity);
        home.findViewById(R.id.iv_settings).performClick();
        assertTrue(phone.follow(500) instanceof MeActivity);
    }

    /** A VIP parent gets every server tile in the row and the five fixed tiles; a VIP tile opens its screen. */
    @Test
    public void vipTilesOpenTheirScreens() throws Exception {
        Session session = Session.register().bind("20001");
        BackendStandIn.setVip(Session.C_CODE, session.mobile, true);
        Activity home = session.login(phone);
        phone.until(() -> texts(home, R.id.ll_gridList).size() > 0, 10000);
        List<String> row = texts(home, R.id.ll_lineList);
        // Drops the digit-only texts, which are the counts, leaving tile names.
        row.removeIf(text -> text.matches("\\d+"));                                 // the counts
        assertEquals(Arrays.asList("App control", "Contacts", "Browsing", "Interceptions", "Activity", "Game time"), row);
        assertEquals(Arrays.asList("Location", "Intercom", "Screenshot", "Community", "News"), texts(home, R.id.ll_gridList));
        // For a VIP parent, tag "4" sits in the row and opens the interception records.
        home.findViewById(R.id.ll_lineList).findViewWithTag("4").performClick();
        assertTrue(phone.follow(500) instanceof InterceptionRecordsActivity);
    }

    /** The switcher lists the children stored at login, marks the current one and reloads Home for the one chosen. */
    @Test
    public void switcherChangesTheCurrentChild() throws Exception {
        Activity home = Session.register().bind("20001").bind("20002").login(phone);
        // Waits for the first child's contacts count to show before switching.
        phone.until(() -> texts(home, R.id.ll_lineList).contains("2"), 10000);
        home.findViewById(R.id.ll_selectChild).performClick();
        ViewGroup rows = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_childs);
        assertEquals(2, rows.getChildCount());
        // Only the current child's row shows the select mark.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.ll_select).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.ll_select).getVisibility());
        rows.getChildAt(1).performClick();
        assertEquals("20002", ((MApplication) app).isCurrentChildrenId());
        // Home reloads its counts for the second child.
        assertTrue(phone.until(() -> texts(home, R.id.ll_lineList).equals(
                Arrays.asList("App control", "0", "Contacts", "1", "Browsing", "0")), 10000));
    }

    /** J9: lock, set the unlock password on the first unlock, a wrong or short one is refused, the state comes back from the stand-in on resume. */
    @Test
    public void lockAndUnlockTheChildsPhone() throws Exception {
        Activity home = Session.register().bind("20001").login(phone);
        // Waits for the seeded unlocked state before pressing the lock.
        assertTrue(phone.until(() -> lockIcon(home) == R.drawable.home_icon_unlock, 10000));   // seed: unlocked
        lockButton(home).performClick();                                                      // 77757
        assertTrue(phone.until(() -> lockIcon(home) == R.drawable.home_icon_lock, 5000));
        // A five-digit password is refused. The dialog asks to set a password because none is
        // stored yet.
        unlockWith(home, "12345");
        assertEquals(home.getString(R.string.enter_unlock_password), ShadowToast.getTextOfLatestToast());
        assertEquals(home.getString(R.string.set_unlock_password), title(ShadowDialog.getLatestDialog()));
        // Six digits are accepted and stored, and the phone unlocks.
        unlockWith(home, "123456");                                                          // stored, 66656
        assertTrue(phone.until(() -> lockIcon(home) == R.drawable.home_icon_unlock, 5000));
        lockButton(home).performClick();
        assertTrue(phone.until(() -> lockIcon(home) == R.drawable.home_icon_lock, 5000));
        // With a password stored, the dialog asks for it, and a wrong one is refused with
        // pass_error.
        unlockWith(home, "654321");
        assertEquals(home.getString(R.string.enter_unlock_password), title(ShadowDialog.getLatestDialog()));
        assertEquals(home.getString(R.string.pass_error), ShadowToast.getTextOfLatestToast());
        unlockWith(home, "123456");
        assertTrue(phone.until(() -> lockIcon(home) == R.drawable.home_icon_unlock, 5000));
        // the parent's other phone locks the child; Home reads that back when it comes up again
        String[] answer = new String[1];
        // Sends the lock command outside Home. answer holds the result or the failure message,
        // whichever comes back.
        new UserModel().command("20001", "77757", ((MApplication) app).getToken(), new ViewContract.View.ViewCommand<String>() {
            public void onSuccess(String result) {
                answer[0] = result;
            }

            public void onFailure(String message) {
                answer[0] = message;
            }
        }, app);
        phone.until(() -> answer[0] != null, 5000);
        // A new Home must read the lock state back from the backend instead of keeping what the
        // old one showed.
        Activity again = phone.start();
        assertTrue(again instanceof HomeActivity && again != home);
        assertTrue(phone.until(() -> lockIcon(again) == R.drawable.home_icon_lock, 10000));
    }

    /** J28 (and J9 without a child): the stand-in's newer release is offered, "update" downloads it with progress. */
    @Test
    public void offersTheNewerReleaseAndDownloadsIt() throws Exception {
        // Makes the installed version 0.9, lower than the 1.0 the backend offers.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        // Logs in without binding a child; the lock check at the end depends on that.
        Activity home = Session.register().login(phone);
        Dialog prompt = latest(R.id.btn_update);
        assertTrue(prompt.isShowing());
        assertEquals("V1.0", ((TextView) prompt.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("First release.", ((TextView) prompt.findViewById(R.id.body_text)).getText().toString());
        prompt.findViewById(R.id.btn_update).performClick();
        Dialog download = latest(R.id.pb_down_schedule);
        assertTrue(phone.until(() -> !download.isShowing(), 10000));
        assertEquals("100%", ((TextView) download.findViewById(R.id.tv_down_schedule)).getText().toString());
        // The download must leave a 256 KiB file named after the release in the app's downloads
        // folder.
        assertEquals(256 * 1024, new File(home.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "name_1.0.apk").length());
        // A successful download shows no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        // Without a child, the lock shows a HomeDialog instead of the lock dialog.
        lockButton(home).performClick();                                      // no child yet
        assertTrue(ShadowDialog.getLatestDialog() instanceof HomeDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** A forced update cannot be dismissed; a download the server does not answer ends with a toast. */
    @Test
    public void forcedUpdateStaysAndAFailedDownloadSaysSo() {
        Activity screen = phone.start();
        // A release whose host does not answer; with these arguments the prompt may not be
        // dismissed.
        new UpdateManage(screen, "name", "2.0", "http://download.parent-app.example/none.apk", "1", "Must have").checkUpdate();
        Dialog prompt = latest(R.id.btn_update);
        // Back leaves the prompt showing and says so with the banben toast.
        prompt.findViewById(R.id.btn_back).performClick();
        assertTrue(prompt.isShowing());
        assertEquals(screen.getString(R.string.banben), ShadowToast.getTextOfLatestToast());
        prompt.findViewById(R.id.btn_update).performClick();
        Dialog download = latest(R.id.pb_down_schedule);
        // The failed download closes its dialog and ends with the failure toast.
        assertTrue(phone.until(() -> !download.isShowing(), 10000));
        assertEquals(screen.getString(R.string.update_download_failed), ShadowToast.getTextOfLatestToast());
    }

    /** J29: pushed lock state, a review or feedback reply opened from its notification, and a login elsewhere. */
    @Test
    public void pushMessagesReachHomesHandlers() throws Exception {
        Activity home = Session.register().bind("20001").login(phone);
        assertTrue(phone.until(() -> lockIcon(home) == R.drawable.home_icon_unlock, 10000));
        PushAgent push = ((MApplication) app).mPushAgent;   // the app's agent, whose handlers Home set
        // This lock_and_unlock message turns Home's icon to locked.
        push.deliver(new UMessage("Lock", "", "{\"code\":\"lock_and_unlock\",\"lock_status\":\"0\",\"device_id\":\"20001\"}"));
        phone.follow(200);
        assertEquals(R.drawable.home_icon_lock, lockIcon(home));
        UMessage review = new UMessage("Review", "", "{\"code\":\"bookmark_review\"}");
        push.deliver(review);
        // open() acts as tapping the notification, which starts the review list.
        push.open(review);
        assertTrue(phone.follow(500) instanceof MarkerListActivity);
        UMessage reply = new UMessage("Reply", "", "{\"code\":\"fb_reply\",\"fb_id\":\"7\"}");
        push.deliver(reply);
        push.open(reply);
        assertTrue(phone.follow(500) instanceof HelpFeedbackDetailsActivity);
        // The reply's fb_id reaches the details screen as its "id" extra.
        assertEquals("7", phone.top().getIntent().getStringExtra("id"));
        // A plain other_login message logs the parent out: login screen, a dialog saying so, and
        // no account id.
        push.deliver(new UMessage("", "", "other_login"));
        assertTrue(phone.follow(1000) instanceof LoginActivity);
        assertTrue(ShadowDialog.getLatestDialog() instanceof OtherLoginDialog && ShadowDialog.getLatestDialog().isShowing());
        assertNull(((MApplication) app).getAccountId());
    }

    /** LocalService started again in a new process (RomoteService, START_STICKY) registers the device Home stored. */
    @Test
    public void restartedSocketServiceRegistersTheStoredDevice() {
        ((MApplication) app).setSocketUser("20001", "1024");
        // Clearing the static makes the service read the device id from what setSocketUser stored.
        HomeActivity.deviceId = null;                                            // a new process: the static is lost
        ServiceController<LocalService> service = Robolectric.buildService(LocalService.class).create();
        // Reads the service's private server field and its deviceId by reflection.
        assertEquals("1024", ReflectionHelpers.getField(ReflectionHelpers.getField(service.get(), "server"), "deviceId"));
        // Destroys the service so nothing it started runs on into later tests.
        service.destroy();
    }

    private void unlockWith(Activity home, String password) {
        // Pressing the lock while locked must open a LockDialog, which the next line checks.
        lockButton(home).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LockDialog);
        ((EditText) dialog.findViewById(R.id.pv_pass)).setText(password);
        dialog.findViewById(R.id.btn_done).performClick();
        // Gives the answer time to change the icon or show a toast.
        phone.follow(100);
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString();
    }

    /** The title's lock (the tiles have lock badges of the same id). */
    private static View lockButton(Activity home) {
        return home.findViewById(R.id.ll_title).findViewById(R.id.iv_lock);
    }

    private static int lockIcon(Activity home) {
        // The resource id the background drawable was created from, so tests compare it with
        // R.drawable ids.
        return shadowOf(lockButton(home).getBackground()).getCreatedFromResId();
    }

    /** The newest dialog holding the view id, once there is one. */
    private Dialog latest(int id) {
        // An array so the lambda can write the result. The loop keeps the last match in shown
        // order, the newest.
        Dialog[] found = new Dialog[1];
        phone.until(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                found[0] = dialog.findViewById(id) != null ? dialog : found[0];
            }
            return found[0] != null;
        }, 10000);
        return found[0];
    }

    /** The tiles of a tile container in order: name, and count where the tile has one. */
    private static List<String> texts(Activity home, int container) {
        List<String> texts = new ArrayList<>();
        collect(home.findViewById(container), texts);
        return texts;
    }

    private static void collect(View view, List<String> into) {
        // Only non-empty name and count views are taken, so an empty count adds nothing.
        if ((view.getId() == R.id.tv_name || view.getId() == R.id.tv_count) && ((TextView) view).length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        // Walks children depth-first in child order, which keeps each tile's texts in layout
        // order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), into);
        }
    }

}
