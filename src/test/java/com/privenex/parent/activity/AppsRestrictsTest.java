/*
 * Exercises the restricted-apps screen opened from Home tile 1. It covers adding apps through the
 * picker, removing one by long press and confirmation, the empty state with no bound child, the
 * first-visit overlay, and a refused token. Each test registers its own account through Session
 * and drives a fresh Phone. The static helpers wait with Phone.until and run the main thread with
 * Phone.follow, so replies and activity starts settle before the next assertion.
 */
package com.privenex.parent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;


import com.privenex.parent.Phone;
import com.privenex.parent.R;
import com.privenex.parent.Session;
import com.privenex.parent.dialog.HomeDialog;
import com.privenex.parent.view.LoadingLayout;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendStandIn;

/** J10: the child's restricted apps, from Home tile 1. */
@RunWith(RobolectricTestRunner.class)
public class AppsRestrictsTest {
    @BeforeClass
    public static void standIn() throws IOException {
        BackendStandIn.launch();
    }

    /** Home tile tag → the screen it opens. */
    static Activity tile(Phone phone, Activity home, String tag) {
        // Home fills its tiles only after a reply, so the tagged view can be missing at first. The
        // wait allows up to 10 s before the lookup below is used.
        phone.until(() -> home.getWindow().getDecorView().findViewWithTag(tag) != null, 10000);
        home.getWindow().getDecorView().findViewWithTag(tag).performClick();
        // Runs the click's activity start so that top() returns the opened screen.
        phone.follow(1000);
        return phone.top();
    }

    /** The screen on top closed itself: the one below comes back to the front (Phone resumes it). */
    static Activity back(Phone phone) {
        phone.follow(500);
        return phone.top();
    }

    static void tap(Phone phone, ListView list, String... names) {
        // Rows exist only after the app list loads. The extra follow lets the list lay out its
        // children before getChildAt is read.
        phone.until(() -> list.getCount() > 0, 5000);
        phone.follow(100);
        // Each row whose tv_name equals one of the given names gets one item click, at that row's
        // position.
        for (int i = 0; i < list.getCount(); i++) {
            for (String name : names) {
                if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) {
                    list.performItemClick(list.getChildAt(i), i, 0);
                }
            }
        }
    }

    @Test
    public void appsAreRestrictedThroughAddAndOneIsRemovedByLongPress() throws Exception {
        Session s = Session.register();
        s.bind("20001");
        Phone phone = new Phone();
        Activity apps = tile(phone, s.login(phone), "1");
        assertTrue(apps instanceof AppsRestrictsActivity);

        apps.findViewById(R.id.btn_addApps).performClick();
        phone.follow(500);
        assertTrue(phone.top() instanceof AddAppsActivity);
        tap(phone, phone.top().findViewById(R.id.lv_list), "WeChat", "Honor of Kings");
        phone.top().findViewById(R.id.btn_done).performClick();
        // Done closes the picker. The test waits until the restricts screen is on top again before
        // it reads the grid.
        phone.until(() -> phone.top() == apps, 5000);
        back(phone);
        GridView grid = apps.findViewById(R.id.gv_list);
        // Two added apps plus the trailing add cell make three grid entries.
        assertTrue(phone.until(() -> grid.getCount() == 3, 5000));
        assertTrue(phone.texts().containsAll(java.util.Arrays.asList("WeChat", "Honor of Kings")));

        // Calls the long-click listener directly on the second cell. The first cell's delete
        // button stays hidden afterwards.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 0);
        phone.follow(100);
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.ibtn_delete).getVisibility());
        grid.getChildAt(1).findViewById(R.id.ibtn_delete).performClick();
        // The confirmation dialog names the app that is about to be removed.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(R.id.tv_content)).getText().toString().contains("Honor of Kings"));
        ask.findViewById(R.id.btn_done).performClick();
        assertTrue(phone.until(() -> grid.getCount() == 2, 5000));
        assertTrue(phone.texts().contains("WeChat"));
        assertFalse(phone.texts().contains("Honor of Kings"));

        // the "+" cell after the last app opens the list as well
        grid.performItemClick(null, 1, 0);
        phone.follow(500);
        assertTrue(phone.top() instanceof AddAppsActivity);
    }

    @Test
    public void withoutAChildTheEmptyStateShowsAndAddingOffersToBindOne() throws Exception {
        Session s = Session.register();
        Phone phone = new Phone();
        Activity home = s.login(phone);
        Activity apps = tile(phone, home, "1");
        // The empty layout reports error state 3 and the grid is hidden.
        assertEquals(3, ((LoadingLayout) apps.findViewById(R.id.ll_empty)).getErrorState());
        assertEquals(View.GONE, apps.findViewById(R.id.gv_list).getVisibility());
        apps.findViewById(R.id.btn_addApps).performClick();
        // With no child bound, adding shows a HomeDialog instead of opening the picker.
        assertTrue(ShadowDialog.getLatestDialog() instanceof HomeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the first visit's overlay goes with "got it" and stays gone on the next visit
        assertEquals(View.VISIBLE, apps.findViewById(R.id.ll_meng).getVisibility());
        apps.findViewById(R.id.btn_meng).performClick();
        assertEquals(View.GONE, apps.findViewById(R.id.ll_meng).getVisibility());
        apps.findViewById(R.id.ll_back).performClick();
        // Reopening the screen from Home finds the overlay already hidden, so the dismissal lasts
        // across visits.
        assertEquals(View.GONE, tile(phone, home, "1").findViewById(R.id.ll_meng).getVisibility());
    }

    @Test
    public void aRejectedRequestShowsTheErrorStateAndTheServersMessage() throws Exception {
        Session s = Session.register();
        s.bind("20001");
        Phone phone = new Phone();
        Activity home = s.login(phone);
        BackendStandIn.reset();   // the stand-in forgets the account: its token is refused
        Activity apps = tile(phone, home, "1");
        String refused = apps.getString(R.string.login_response_1016);
        // The refusal reaches the user as a toast with the login_response_1016 text, and the test
        // waits up to 5 s for the reply.
        assertTrue(phone.until(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The empty layout is shown in place of the grid.
        assertEquals(View.VISIBLE, apps.findViewById(R.id.ll_empty).getVisibility());
    }
}
