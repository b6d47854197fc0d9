/*
 * Drives help and feedback, reached from Home's settings icon and the Me screen: sending feedback
 * with up to three images, reading it back, marking it solved, and failed sends. help() logs in a
 * bound parent and waits for the help questions. addImage() answers the gallery and crop requests
 * itself with a small JPEG, writing the crop output where the app's Camera helper points.
 * myFeedback() opens the parent's own list and expects exactly one entry. Each test starts from
 * the backend's seed and an empty FileProvider cache.
 */
package com.privenex.parent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.privenex.parent.Phone;
import com.privenex.parent.R;
import com.privenex.parent.Session;
import com.privenex.parent.utils.Camera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.BackendStandIn;

/** J24: help and feedback, from Home's settings icon through the Me hub. */
@RunWith(RobolectricTestRunner.class)
public class HelpFeedbackTest {
    @BeforeClass
    public static void standIn() throws IOException {
        BackendStandIn.launch();
    }

    /** Only the seed's feedback; FileProvider keeps the folders it first saw, each test has its own. */
    @Before
    public void fresh() throws Exception {
        BackendStandIn.reset();
        // The support FileProvider keeps its roots in a private static cache. Clearing it makes
        // the next lookup use this test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static Activity help(Phone phone) throws IOException {
        // Register, bind child 20001 and log in, which leaves Home on top.
        Activity home = Session.register().bind("20001").login(phone);
        home.findViewById(R.id.iv_settings).performClick();
        phone.follow(300).findViewById(R.id.tv_me_help_feedback).performClick();
        Activity help = phone.follow(300);
        ListView questions = help.findViewById(R.id.lv_help);
        // Waits until the help questions arrive, so later text checks see a loaded screen.
        assertTrue(phone.until(() -> questions.getAdapter().getCount() > 0, 5000));
        return help;
    }

    /** Picks an image in the gallery and crops it, answering the two requests as those apps would. */
    private static void addImage(Activity help, int cropResult) throws IOException {
        // Starting the gallery is recorded by Robolectric, not performed.
        help.findViewById(R.id.iv_album).performClick();
        Uri picked = Uri.fromFile(image(new File(help.getCacheDir(), "picked.jpg")));
        // receiveResult finds the request the app started by matching this intent. Its action,
        // data and type have to be what the app used.
        shadowOf(help).receiveResult(new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"),
                Activity.RESULT_OK, new Intent().setData(picked));
        // The crop output is written to the path the app's Camera helper gives before the crop
        // answers. On RESULT_OK the app then finds a file there; on a cancel the file exists but
        // must be ignored.
        image(new File(Camera.getInstance(help).getPath()));
        shadowOf(help).receiveResult(new Intent("com.android.camera.action.CROP").setDataAndType(picked, "image/*"),
                cropResult, new Intent());
    }

    private static File image(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 60x80 JPEG is enough; its content is never checked.
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static ListView myFeedback(Phone phone, Activity help) {
        help.findViewById(R.id.ll_right).performClick();
        // The "my feedback" screen reuses the lv_help id for its own list.
        ListView mine = phone.follow(300).findViewById(R.id.lv_help);
        // Waits for exactly one entry, so callers must have sent one feedback as this parent and
        // no more.
        assertTrue(phone.until(() -> mine.getAdapter().getCount() == 1, 5000));
        return mine;
    }

    @Test
    public void feedbackWithAnImageIsListedShownAndSolvedOnce() throws Exception {
        Phone phone = new Phone();
        Activity help = help(phone);
        assertTrue(phone.texts().contains("The lock did not work while the phone was offline."));
        help.findViewById(R.id.btn_send).performClick();
        // Sending with nothing typed is refused with a toast.
        assertEquals("添加反馈内容~", ShadowToast.getTextOfLatestToast());

        addImage(help, Activity.RESULT_OK);
        // After a cropped image is added, the first image slot shows.
        assertTrue(help.findViewById(R.id.rl_img1).isShown());
        ((EditText) help.findViewById(R.id.et_text)).setText("The map does not move.");
        help.findViewById(R.id.btn_send).performClick();
        assertTrue(phone.until(() -> "Sent".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Once sent, the help screen lists the new text.
        assertTrue(phone.until(() -> phone.texts().contains("The map does not move."), 5000));

        shadowOf(myFeedback(phone, help)).performItemClick(0);
        Activity details = phone.follow(300);
        assertTrue(phone.until(() -> phone.texts().contains("The map does not move."), 5000));
        GridView images = details.findViewById(R.id.iv_img_grid);
        assertEquals(1, images.getAdapter().getCount());
        // Builds the grid cell for position 0 and clicks its image, which opens the full-size
        // viewer.
        images.getAdapter().getView(0, null, images).findViewById(R.id.feedback_grid_item_image).performClick();
        Activity image = phone.follow(300);
        assertTrue(image instanceof HelpFBImageActivity);
        // The viewer receives the URL the upload step returned.
        assertTrue(image.getIntent().getStringExtra("url").startsWith("http://images.example/upload/"));
        image.findViewById(R.id.activity_help_fbimage).performClick();
        assertTrue(image.isFinishing());

        // Solved is tapped twice, then Not solved. Only one solved answer may count, so the list
        // later shows "Solved(1)".
        details.findViewById(R.id.ll_solve).performClick();
        details.findViewById(R.id.ll_solve).performClick();
        details.findViewById(R.id.ll_notSolve).performClick();
        phone.follow(1000);
        details.findViewById(R.id.ll_back).performClick();
        phone.follow(300);
        // Leaves the feedback list too, so myFeedback can open it again and reload the counts.
        phone.top().findViewById(R.id.ll_back).performClick();
        phone.follow(300);
        myFeedback(phone, help);
        assertTrue(phone.until(() -> phone.texts().contains("Solved(1)"), 5000));
    }

    @Test
    public void threeImagesAtMostARemovedOneFreesItsSlotACancelledCropAddsNone() throws Exception {
        Phone phone = new Phone();
        Activity help = help(phone);
        // A cancelled crop must not fill a slot.
        addImage(help, Activity.RESULT_CANCELED);
        assertFalse(help.findViewById(R.id.rl_img1).isShown());
        for (int i = 0; i < 3; i++) {
            addImage(help, Activity.RESULT_OK);
        }
        // A fourth image is refused with a toast. The three slots stay as they were.
        addImage(help, Activity.RESULT_OK);
        assertEquals("You can add at most 3 images", ShadowToast.getTextOfLatestToast());
        // Removing the second image hides its slot, and the next image goes into that slot rather
        // than into a fourth.
        help.findViewById(R.id.btn_img2).performClick();
        assertFalse(help.findViewById(R.id.rl_img2).isShown());
        addImage(help, Activity.RESULT_OK);
        assertTrue(help.findViewById(R.id.rl_img2).isShown());
        ((EditText) help.findViewById(R.id.et_text)).setText("Three screenshots of the map.");
        help.findViewById(R.id.btn_send).performClick();
        assertTrue(phone.until(() -> "Sent".equals(ShadowToast.getTextOfLatestToast()), 8000));
        shadowOf(myFeedback(phone, help)).performItemClick(0);
        GridView images = phone.follow(300).findViewById(R.id.iv_img_grid);
        // All three images were uploaded and come back on the details screen.
        assertTrue(phone.until(() -> images.getAdapter().getCount() == 3, 5000));
    }

    @Test
    public void aFailedUploadOrSubmitIsToldAndTheNextSendGoesThrough() throws Exception {
        Phone phone = new Phone();
        Activity help = help(phone);
        String failed = help.getString(R.string.code_saozuoshibai);
        ((EditText) help.findViewById(R.id.et_text)).setText("The lock screen stays black.");
        // First the image upload fails, then the feedback submit. Each attempt adds a new image
        // and must end with the failure toast.
        for (String path : new String[]{"upload", "feedback/feedback"}) {   // the image fails, then the feedback
            BackendStandIn.failRequests(path, 200);   // an answer with no body
            addImage(help, Activity.RESULT_OK);
            // Counts toasts first, so the same failure text shown a second time still counts as a
            // new toast.
            int shown = ShadowToast.shownToastCount();
            help.findViewById(R.id.btn_send).performClick();
            assertTrue(phone.until(() -> ShadowToast.shownToastCount() > shown && failed.equals(ShadowToast.getTextOfLatestToast()), 5000));
        }
        // With 0 for the feedback path, the next send must go through and list the text typed
        // before the failures.
        BackendStandIn.failRequests("feedback/feedback", 0);
        help.findViewById(R.id.btn_send).performClick();
        assertTrue(phone.until(() -> "Sent".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(phone.until(() -> phone.texts().contains("The lock screen stays black."), 5000));
    }
}
