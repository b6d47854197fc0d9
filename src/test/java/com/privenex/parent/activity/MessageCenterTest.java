package com.privenex.parent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privenex.parent.Phone;
import com.privenex.parent.R;
import com.privenex.parent.Session;

import java.io.IOException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.BackendStandIn;

/** J23 messages: MessageCenterActivity, SystemMessageActivity, MessageDetailActivity and Home's dot. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {
    private final Phone phone = new Phone();

    @BeforeClass
    public static void standIn() throws IOException {
        BackendStandIn.launch();
    }

    @Before
    public void seedOnly() throws IOException {
        BackendStandIn.reset();
    }

    /** (Home →) Me → Messages. */
    private Activity openCenter() {
        if (!(phone.top() instanceof MeActivity)) {
            phone.top().findViewById(R.id.iv_settings).performClick();
            phone.follow(300);
        }
        phone.top().findViewById(R.id.tv_me_messages).performClick();
        phone.until(() -> phone.top() instanceof MessageCenterActivity
                && ((TextView) phone.top().findViewById(R.id.message_body)).length() > 0, 10000);
        return phone.top();
    }

    private ListView openSystem(Activity center, int rows) {
        center.findViewById(R.id.system_message_layout).performClick();
        phone.follow(100);
        ListView list = ((PullToRefreshListView) phone.top().findViewById(R.id.pull_refresh_lv)).getRefreshableView();
        phone.until(() -> list.getCount() == rows + 2, 10000);   // + the pull header and footer
        return list;
    }

    private void clickRow(ListView list, String content) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_content);
            if (text != null && content.contentEquals(text.getText())) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
            }
        }
        phone.follow(300);
    }

    /** Drags the list from its top (down) or its end (up) far enough to refresh, as a finger would. */
    private void pull(PullToRefreshListView view, boolean down) {
        ListView list = view.getRefreshableView();
        for (int i = 0; i < 10; i++) {
            list.scrollListBy(down ? -300 : 300);
            phone.follow(30);
        }
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f, step = down ? 40 : -40;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + step * 10, 0));
        phone.follow(1000);
    }

    @Test
    public void centerListsOpensAndDeletesAndTheSystemListRoutesAndClears() throws IOException {
        BackendStandIn.addSystemMessage(3, "Your child asks to add a bookmark.");
        BackendStandIn.addSystemMessage(4, "Your feedback has a reply.");
        Activity home = Session.register().bind("20001").login(phone);
        assertTrue(phone.until(() -> home.findViewById(R.id.message_point).getVisibility() == View.VISIBLE, 10000));
        Activity center = openCenter();
        assertEquals("4", ((TextView) center.findViewById(R.id.message_count)).getText().toString());
        ListView acts = center.findViewById(R.id.body_list);
        assertEquals("Invite friends", ((TextView) acts.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        acts.performItemClick(acts.getChildAt(0), 0, 0);
        phone.follow(300);
        assertEquals("http://share.example/app_share/share_reg.html",
                shadowOf((WebView) phone.top().findViewById(R.id.wv_detail)).getLastLoadedUrl());
        phone.top().finish();
        acts.getOnItemLongClickListener().onItemLongClick(acts, acts.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
        phone.until(() -> acts.getCount() == 0, 5000);
        assertEquals(View.VISIBLE, center.findViewById(R.id.message_no_data_layout).getVisibility());

        ListView system = openSystem(center, 4);
        clickRow(system, "Your child asks to add a bookmark.");
        assertTrue(phone.top() instanceof MarkerListActivity);
        phone.top().finish();
        clickRow(system, "Welcome to Privenex Parent.");
        assertTrue(phone.top() instanceof SystemMessageActivity);
        clickRow(system, "Your feedback has a reply.");
        assertTrue(phone.top() instanceof MyHelpFeedbackActivity);
        phone.top().finish();
        phone.top().findViewById(R.id.ll_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
        phone.until(() -> system.getCount() == 2, 5000);
        phone.top().finish();
        phone.top().finish();                          // the old centre: back on Me

        Activity again = openCenter();                 // msgbox on the other host, the same store
        assertEquals("No messages", ((TextView) again.findViewById(R.id.message_body)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.message_count).getVisibility());
        assertEquals(0, ((ListView) again.findViewById(R.id.body_list)).getCount());
        again.finish();
        phone.top().finish();                          // back on Home, which asks unreadnum again
        assertTrue(phone.until(() -> home.findViewById(R.id.message_point).getVisibility() == View.GONE, 10000));
    }

    @Test
    public void systemMessagesComeInPagesOfTenPulledUpAndRefreshedPulledDown() throws IOException {
        for (int i = 0; i < 10; i++) {
            BackendStandIn.addSystemMessage(1, "Notice " + i);
        }
        Session.register().login(phone);
        ListView list = openSystem(openCenter(), 10);
        PullToRefreshListView view = phone.top().findViewById(R.id.pull_refresh_lv);
        pull(view, false);
        assertEquals(12 + 2, list.getCount());
        pull(view, false);                             // the last page: nothing more, the spinner stops
        assertEquals(12 + 2, list.getCount());
        assertFalse(view.isRefreshing());
        pull(view, true);
        assertEquals(10 + 2, list.getCount());
    }
}
