/*
 * Static helpers the records tests chain together. home registers an account, binds seed children,
 * optionally sets VIP on BackendStandIn, and logs in. The tap helpers act on whatever phone.top()
 * shows, then follow 300 so the next screen is in place. sees and misses wait up to 10000 for text
 * to appear or vanish, then assert, with all visible texts in the failure message. row climbs from
 * a text view to its list row, and tapRow sends an item click for AdapterView rows and a plain
 * click for RecyclerView rows.
 */
package com.privenex.parent.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.privenex.parent.Phone;
import com.privenex.parent.R;
import com.privenex.parent.Session;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BackendStandIn;

/** Steps the records tests share: a new account logged in on Home, and taps on what the screens show. */
final class Tap {
    private Tap() {
    }

    /** A new account (VIP when asked) with the given seed children bound, logged in: the phone on Home. */
    static Phone home(boolean vip, String... children) throws IOException {
        Session s = Session.register();
        for (String child : children) {
            s.bind(child);
        }
        if (vip) {
            BackendStandIn.setVip(Session.C_CODE, s.mobile, true);
        }
        Phone phone = new Phone();
        s.login(phone);
        // The extra follow of 1000 after login gives Home time before callers look its tiles up on
        // phone.top().
        phone.follow(1000);
        return phone;
    }

    /** Taps the Home tile of funcId; the screen it opens once it shows text. */
    static Activity tile(Phone phone, String funcId, String text) {
        // Tiles are found by a view tag equal to the funcId, searched over the whole decor view of
        // the top screen.
        click(phone, phone.top().getWindow().getDecorView().findViewWithTag(funcId));
        sees(phone, text);
        return phone.top();
    }

    static void click(Phone phone, View view) {
        view.performClick();
        phone.follow(300);
    }

    static void click(Phone phone, int id) {
        click(phone, phone.top().findViewById(id));
    }

    /** Taps a button of the popup window shown last. */
    static void popup(Phone phone, int id) {
        // The popup is looked up through the application shadow, so it is found whichever screen
        // showed it.
        click(phone, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id));
    }

    /** Confirms the dialog shown last. */
    static void confirm(Phone phone) {
        // The latest dialog must contain a btn_done view; going through click adds the follow of
        // 300 after the tap.
        click(phone, ShadowDialog.getLatestDialog().findViewById(R.id.btn_done));
    }

    /**
     * Sets the text without any follow, so a screen's reaction to the text is only seen after the
     * next click.
     */
    static void type(Phone phone, int id, String text) {
        ((EditText) phone.top().findViewById(id)).setText(text);
    }

    /** Waits until the screen on top shows every text (the answers come from the stand-in). */
    static void sees(Phone phone, String... texts) {
        // The wait's own result is ignored; the assertion re-checks, so a timeout fails with the
        // list of texts then on screen as its message.
        phone.until(() -> phone.texts().containsAll(Arrays.asList(texts)), 10000);
        assertTrue(phone.texts().toString(), phone.texts().containsAll(Arrays.asList(texts)));
    }

    /** Waits until the screen on top no longer shows text. */
    static void misses(Phone phone, String text) {
        phone.until(() -> !phone.texts().contains(text), 10000);
        assertTrue(phone.texts().toString(), !phone.texts().contains(text));
    }

    /** The list row (of a ListView or RecyclerView) that shows text. */
    static View row(Phone phone, String text) {
        ArrayList<View> found = new ArrayList<>();
        phone.top().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Only the first match is used; when no view shows the text, get(0) throws.
        View view = found.get(0);
        // The loop stops only when the parent is an AdapterView or RecyclerView, so the view
        // returned is that list's direct child, the row; a list must exist above the text view.
        while (!(view.getParent() instanceof AdapterView)
                && !(view.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the row that shows text, as a finger on a ListView or RecyclerView row does. */
    static void tapRow(Phone phone, String text) {
        View row = row(phone, text);
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            // performItemClick is given the row's adapter position and item id, as a real touch
            // passes them to the item listener. A RecyclerView has no such callback, so its row
            // gets a plain click instead.
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
            phone.follow(300);
        } else {
            click(phone, row);
        }
    }
}
