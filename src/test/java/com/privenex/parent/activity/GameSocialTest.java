/*
 * Drives the game and social groups of a VIP parent: naming a group, picking its start, end and
 * allowed time, adding apps, and saving the week plan. groups() registers and binds a parent,
 * marks it VIP in BackendStandIn, logs in and opens Home tile 6. row() opens one of the two seeded
 * groups. pick() works the two-wheel time picker popup, setting items rather than clock values.
 * The last two tests build MyDialog and MyDialog2 directly to check their ranges.
 */
package com.privenex.parent.activity;

import static com.privenex.parent.activity.AppsRestrictsTest.back;
import static com.privenex.parent.activity.AppsRestrictsTest.tap;
import static com.privenex.parent.activity.AppsRestrictsTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privenex.parent.DateView.MyDialog;
import com.privenex.parent.DateView.MyDialog2;
import com.privenex.parent.DateView.WheelView;
import com.privenex.parent.Phone;
import com.privenex.parent.R;
import com.privenex.parent.Session;

import java.io.IOException;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BackendStandIn;

/** J11: game and social groups with their week plans, from the VIP Home tile 6. */
@RunWith(RobolectricTestRunner.class)
public class GameSocialTest {
    @BeforeClass
    public static void standIn() throws IOException {
        BackendStandIn.launch();
    }

    private static Activity groups(Phone phone) throws Exception {
        Session s = Session.register();
        s.bind("20001");
        // The VIP flag is set on the backend before login(), so the Home that login opens already
        // has tile 6.
        BackendStandIn.setVip(Session.C_CODE, s.mobile, true);
        Activity groups = tile(phone, s.login(phone), "6");
        assertTrue(groups instanceof GameSocialRestrictsActivity);
        return groups;
    }

    /** Taps a row of the group list and returns the group's screen. */
    private static Activity row(Phone phone, Activity groups, int i) {
        RecyclerView rows = groups.findViewById(R.id.rv_detail);
        // Waits until both seeded groups are laid out. i must be 0 or 1.
        assertTrue(phone.until(() -> rows.getChildCount() == 2, 5000));
        rows.getChildAt(i).performClick();
        // Lets the tapped row's screen start before it is read from the top of the stack.
        phone.follow(500);
        return phone.top();
    }

    /** Opens the time picker behind view id, turns its wheels to the given items (-1 keeps) and confirms. */
    private static PopupWindow pick(Phone phone, Activity screen, int id, int hour, int minute) {
        // hour and minute are wheel item indexes, not clock values. Their meaning depends on where
        // each wheel's list starts.
        screen.findViewById(id).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // With hour below 0, neither wheel is touched and minute is ignored. The returned popup
        // then shows what the picker opened with.
        if (hour >= 0) {
            ((WheelView) picker.getContentView().findViewById(R.id.wv_month)).setCurrentItem(hour);
            ((WheelView) picker.getContentView().findViewById(R.id.wv_date)).setCurrentItem(minute);
        }
        picker.getContentView().findViewById(R.id.ll_confirm).performClick();
        // Gives the confirm a moment to write the chosen time back to the screen.
        phone.follow(100);
        return picker;
    }

    private static int wheel(PopupWindow picker, int id) {
        // Reads the item index, so callers compare against positions within the wheel's current
        // list.
        return ((WheelView) picker.getContentView().findViewById(id)).getCurrentItem();
    }

    @Test
    public void aGroupGetsANamePlanAndAppsAndTheOverviewShowsThem() throws Exception {
        Phone phone = new Phone();
        Activity groups = groups(phone);
        Activity set = row(phone, groups, 0);
        assertTrue(set instanceof GameSocialRestrictsSetActivity);
        ((EditText) set.findViewById(R.id.group_name_edit)).setText("Chat apps");
        set.findViewById(R.id.all_time).performClick();
        pick(phone, set, R.id.game_social_set_starttime, 8, 45);      // hours 0-23, minutes 0-59
        // Items 0 and 0 on the end picker give the earliest end allowed: hour 8, whose minutes
        // start at the start's 45, so 08:45.
        pick(phone, set, R.id.game_social_set_endtime, 0, 0);         // hour 8 offers minutes from 45
        assertEquals("08:45", ((TextView) set.findViewById(R.id.game_social_set_endtime)).getText().toString());
        // The end's hours start at 8, so item 2 is hour 10. Hour 10 has all its minutes, so item
        // 15 is minute 15, giving 10:15.
        pick(phone, set, R.id.game_social_set_endtime, 10 - 8, 15);   // hours from the start's 8
        // Reopening the end picker must open on minute item 15, and confirming it unchanged keeps
        // 10:15.
        assertEquals(15, wheel(pick(phone, set, R.id.game_social_set_endtime, -1, -1), R.id.wv_date));
        // The allowed-time picker opens at the whole span: 90 minutes is hour item 1, minute item
        // 30.
        PopupWindow allowed = pick(phone, set, R.id.game_social_set_availtime, -1, -1);
        assertEquals(1, wheel(allowed, R.id.wv_month));                // 08:45-10:15 offers at most 1:30
        assertEquals(30, wheel(allowed, R.id.wv_date));
        // The span appears both as times and as hours with one decimal: 90 minutes shows as "1.5
        // h".
        assertTrue(phone.texts().containsAll(Arrays.asList("08:45", "10:15", "1.5 h")));

        GridView apps = set.findViewById(R.id.game_social_set_list);
        // Clicks the last grid position with no view, which the group screen treats as the add
        // button.
        apps.performItemClick(null, apps.getCount() - 1, 0);            // the "+" cell
        Activity add = phone.follow(500);
        assertTrue(add instanceof AddAppsActivity);
        tap(phone, add.findViewById(R.id.lv_list), "WeChat");
        add.findViewById(R.id.btn_done).performClick();
        phone.until(() -> phone.top() == set, 5000);
        back(phone);
        // Two grid cells after adding one app: the app and the add cell.
        assertTrue(phone.until(() -> apps.getCount() == 2, 5000));

        // Saves the group and returns to the group list.
        set.findViewById(R.id.ll_right).performClick();
        assertTrue(phone.until(() -> phone.top() == groups, 5000));
        back(phone);
        // The list row shows the name, the allowed hours and the span.
        assertTrue(phone.until(() -> phone.texts().containsAll(Arrays.asList("Chat apps", "1.5", "08:45-10:15")), 5000));
        RecyclerView rows = groups.findViewById(R.id.rv_detail);
        assertTrue(phone.until(() -> ((GridView) rows.getChildAt(0).findViewById(R.id.gridView)).getCount() == 2, 5000));
        // Reopening the group keeps the all-time choice made before saving.
        assertTrue(((RadioButton) row(phone, groups, 0).findViewById(R.id.all_time)).isChecked());
    }

    @Test
    public void theGroupSettingsScreenSavesTheWeekPlan() throws Exception {
        Phone phone = new Phone();
        Activity groups = groups(phone);
        Activity set = row(phone, groups, 1);
        set.findViewById(R.id.ll_appsSet).performClick();
        Activity edit = phone.follow(500);
        assertTrue(edit instanceof GroupEditActivity);
        // Sets the end to hour item 20, minute 0. With a start at midnight that is 20:00 and a
        // span of 20.0 h.
        pick(phone, edit, R.id.ll_end, 20, 0);
        assertTrue(phone.texts().containsAll(Arrays.asList("20:00", "20.0 h")));
        // Both down and up are sent so the screen sees a full back press.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(edit.isFinishing());                                // the back key asks first
        // Cancelling the prompt keeps the edit screen and the changed end time.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        edit.findViewById(R.id.ll_right).performClick();
        assertTrue(phone.until(() -> phone.top() == set, 5000));
        back(phone);
        assertTrue(phone.texts().contains("00:00-20:00"));

        // Leaves the group screen by its back button rather than by saving it.
        set.findViewById(R.id.ll_back).performClick();
        back(phone);
        assertTrue(phone.until(() -> phone.texts().containsAll(Arrays.asList("20.0", "00:00-20:00")), 5000));
        // the type the group had ("one time" in the seed) stays
        assertTrue(((RadioButton) row(phone, groups, 1).findViewById(R.id.one_time)).isChecked());
    }

    @Test
    public void theAllowedTimeIsPickedWithinTheSpanFromStartToEnd() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Each case gives start, end, then the expected hour and minute items of the allowed-time
        // wheels, which open at the whole span. 9:50 to 10:10 is 20 minutes, giving items 0 and
        // 20; 7:00 to 9:00 gives 2 and 0. Both dialog classes must agree.
        for (String[] c : new String[][]{{"8:45", "10:15", "1", "30"}, {"9:50", "10:10", "0", "20"}, {"7:00", "9:00", "2", "0"}}) {
            View one = new MyDialog(screen, null, c[0], c[1], 1).getContentView();
            View two = new MyDialog2(screen, null, c[0], c[1]).getContentView();
            for (View v : new View[]{one, two}) {
                assertEquals(Integer.parseInt(c[2]), ((WheelView) v.findViewById(R.id.wv_month)).getCurrentItem());
                assertEquals(Integer.parseInt(c[3]), ((WheelView) v.findViewById(R.id.wv_date)).getCurrentItem());
            }
        }
    }

    @Test
    public void aLowerBoundLimitsTheMinutesOfItsOwnHourAndNoTimeOpensAtMidnight() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        String[] picked = new String[2];
        // "10:15" is what the wheels open on, and "8:45" is the lower bound. The minute wheel
        // therefore starts at item 15.
        MyDialog2 two = new MyDialog2(screen, "10:15", "8:45", null);
        two.setOnClick(time -> picked[0] = time);
        assertEquals(15, ((WheelView) two.getContentView().findViewById(R.id.wv_date)).getCurrentItem());
        ((WheelView) two.getContentView().findViewById(R.id.wv_month)).setCurrentItem(0);
        ((WheelView) two.getContentView().findViewById(R.id.wv_date)).setCurrentItem(0);
        two.getContentView().findViewById(R.id.ll_confirm).performClick();
        assertEquals("8:45", picked[0]);

        // With no times at all, confirming gives midnight as "0:0", without padding.
        MyDialog one = new MyDialog(screen, null, null, null, 0);
        one.setOnClick(time -> picked[1] = time);
        new MyDialog2(screen, null, null, null);
        one.getContentView().findViewById(R.id.ll_confirm).performClick();
        assertEquals("0:0", picked[1]);
    }
}
