/*
 * Drives the voice intercom screen reached from Home tile 10012. Messages from child 20001 are
 * injected through RongIMClient.deliver, and outgoing ones come from synthetic touch events on the
 * talk button. The Home tile's unread badge is read after each return. One Phone per test instance
 * carries the activity stack. openChat can grant the record and storage permissions before login,
 * which decides whether the screen asks for them.
 */
package com.privenex.parent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privenex.parent.Phone;
import com.privenex.parent.R;
import com.privenex.parent.Session;
import com.privenex.parent.dialog.HomeDialog;
import com.privenex.parent.utils.RongYun;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendStandIn;

/** J17 voice intercom: ChatActivity over the IM stand-in, the recorder button and Home's tile badge. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private final Phone phone = new Phone();

    @BeforeClass
    public static void standIn() throws IOException {
        BackendStandIn.launch();
    }

    /**
     * Waits until the top screen has its tile grid and the tagged tile, then returns that tile.
     * Home fills the grid after a reply, so the tile may be absent at first.
     */
    static View tile(Phone phone, String funcId) {
        phone.until(() -> phone.top().findViewById(R.id.ll_gridList) != null
                && phone.top().findViewById(R.id.ll_gridList).findViewWithTag(funcId) != null, 10000);
        return phone.top().findViewById(R.id.ll_gridList).findViewWithTag(funcId);
    }

    /**
     * Injects a private voice message from 20001. The length in seconds also goes into the file
     * name, so each message is distinct.
     */
    private static void childSends(int seconds) {
        RongIMClient.deliver(Message.obtain("20001", Conversation.ConversationType.PRIVATE,
                VoiceMessage.obtain(Uri.fromFile(new File("/sdcard/child_" + seconds + ".amr")), seconds)));
    }

    /** Holds the talk button for ms; dy moves the finger before release (up off the button: cancel). */
    private void hold(View button, long ms, float dy) {
        // The main looper is advanced by ms between down and release, so the recorder sees the
        // hold's full duration.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // A nonzero dy moves the finger before the release. The negative value used below ends the
        // hold above the button, which cancels the recording.
        button.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
        phone.follow(300);
    }

    private Activity openChat(Session s, boolean grant) {
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        s.login(phone);
        tile(phone, "10012").performClick();
        phone.follow(500);
        return phone.top();
    }

    private int badge() {
        phone.follow(300);                   // Home reloads its tiles when it comes back on top
        return tile(phone, "10012").findViewById(R.id.iv_weidu).getVisibility();
    }

    @Test
    public void childMessagesAreListedPlayedAndClearedAndBadgeHome() throws IOException {
        Activity chat = openChat(Session.register().bind("20001"), true);
        chat.findViewById(R.id.iv_back).performClick();
        childSends(3);                       // arrive while Home shows
        childSends(5);
        assertEquals(View.VISIBLE, badge());
        tile(phone, "10012").performClick();
        phone.follow(500);
        chat = phone.top();
        ListView list = chat.findViewById(R.id.lv_chat);
        assertEquals(2, list.getCount());    // oldest first; a time header only above the first
        // Incoming lengths read as the seconds and a backtick followed by spaces, and the padding
        // differs by length: 3 gets four spaces, 4 gets five. Outgoing lengths pad on the left
        // instead.
        assertEquals("3`    ", ((TextView) list.getChildAt(0).findViewById(R.id.tv_text_left)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.rl_time).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.rl_time).getVisibility());

        // A 2500 ms hold is sent and listed as 2, so the shown length drops the fraction.
        hold(chat.findViewById(R.id.btn_send), 2500, 0);
        childSends(4);
        phone.follow(300);
        assertEquals(4, list.getCount());
        assertEquals("   2`", ((TextView) list.getChildAt(2).findViewById(R.id.tv_text_right)).getText().toString());
        assertEquals("4`     ", ((TextView) list.getChildAt(3).findViewById(R.id.tv_text_left)).getText().toString());
        // Only the three incoming messages count as unread; the parent's own message does not.
        assertEquals(3, RongYun.getUnreadCount("20001"));

        // Tapping the first incoming bubble hides its unread dot and brings the count down to 2.
        list.getChildAt(0).findViewById(R.id.ll_left).performClick();
        phone.follow(300);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_isReadLeft).getVisibility());
        assertEquals(2, RongYun.getUnreadCount("20001"));

        // The top-right icon asks whether to clear the chat. Confirming empties the list, and
        // after going back Home's badge is gone.
        chat.findViewById(R.id.iv_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
        phone.follow(300);
        assertEquals(0, list.getCount());
        chat.findViewById(R.id.iv_back).performClick();
        assertEquals(View.GONE, badge());
    }

    @Test
    public void recordingOfOneSecondOrLessOrSlidOffIsNotSent() throws IOException {
        Activity chat = openChat(Session.register().bind("20001"), true);
        // A 1000 ms hold gives the too-short toast instead of a message.
        hold(chat.findViewById(R.id.btn_send), 1000, 0);
        assertEquals("Recording too short", ShadowToast.getTextOfLatestToast());
        // A 3000 ms hold slid 500 px up is cancelled: nothing is listed and the button shows its
        // idle label again.
        hold(chat.findViewById(R.id.btn_send), 3000, -500);
        assertEquals(0, ((ListView) chat.findViewById(R.id.lv_chat)).getCount());
        assertEquals("Hold to talk", ((TextView) chat.findViewById(R.id.btn_send)).getText().toString());
    }

    @Test
    public void withoutPermissionItAsksAndWithoutChildTalkOffersBinding() throws IOException {
        // No permissions are granted and no child is bound for this account.
        Activity chat = openChat(Session.register(), false);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Please allow storage access", ((TextView) ask.findViewById(R.id.tv_content)).getText().toString());
        ask.findViewById(R.id.btn_done).performClick();
        // Confirming the dialog makes the screen request permissions, with RECORD_AUDIO first.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(chat).getLastRequestedPermission().requestedPermissions[0]);
        // A long enough hold with no bound child brings up the bind offer and sends nothing.
        hold(chat.findViewById(R.id.btn_send), 2000, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof HomeDialog);
        assertEquals(0, ((ListView) chat.findViewById(R.id.lv_chat)).getCount());
    }
}
