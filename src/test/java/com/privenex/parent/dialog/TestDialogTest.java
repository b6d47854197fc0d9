/*
 * Runs the blocking confirm dialog twice, once tapping its positive button and once cancelling it,
 * and checks the Boolean the call returns each time.
 */
package com.privenex.parent.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The blocking confirm dialog: its answer once the user taps the button or cancels. */
@RunWith(RobolectricTestRunner.class)
public class TestDialogTest {

    /**
     * The answer of showComfirmDialog once the user has acted on the dialog, or null while it still
     * waits after 5 s. It is called on a thread with a Looper of its own: the test's main looper
     * runs no nested loop.
     */
    private static Boolean answer(Consumer<AlertDialog> user) throws InterruptedException {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Boolean[] answer = new Boolean[1];
        Thread ui = new Thread(() -> {
            Looper.prepare();
            // The action is queued before the call, so it runs from the loop the dialog drives
            // while waiting, once the dialog is the latest one shown.
            new Handler(Looper.myLooper()).post(() -> user.accept((AlertDialog) ShadowDialog.getLatestDialog()));
            answer[0] = TestDialog.showComfirmDialog(screen, "Delete", "Delete this record?");
        });
        ui.start();
        // join(5000) does not stop a thread that is still blocked; answer[0] then stays null and
        // the caller's assertEquals fails.
        ui.join(5000);
        return answer[0];
    }

    @Test
    public void confirmingAnswersTrueAndCancellingFalse() throws InterruptedException {
        assertEquals(Boolean.TRUE, answer(dialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        assertEquals(Boolean.FALSE, answer(dialog -> dialog.cancel()));
    }
}
