/*
 * Drives the child's phone book through Robolectric against BackendStandIn: adding a contact with
 * a photo, importing from this phone's contacts, editing, deleting, and the editor's checks.
 * BackendStandIn is launched once for the class and reset to its seed before each test.
 * PhoneContacts answers the "com.android.contacts" authority from an in-memory SQLite database
 * that rows() rebuilds, so an import screen reads whatever was seeded last. No gallery, camera or
 * crop app runs: the test captures each started request and answers it with a red JPEG written
 * where the app said it would read one.
 */
package com.privenex.parent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.privenex.parent.Phone;
import com.privenex.parent.R;
import com.privenex.parent.view.MyRecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.BackendStandIn;

/** J12: the child's phone book (Home tile 2), its editor with a head photo, and the import from this phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsTest {
    @BeforeClass
    public static void standIn() throws IOException {
        // Starts the backend once per class; every test reaches it through the same launched
        // instance.
        BackendStandIn.launch();
    }

    @Before
    public void seedOnly() throws IOException {
        // Puts the backend back to its seed before each test, so the seeded Grandpa and Mum that
        // later steps tap are there again.
        BackendStandIn.reset();
    }

    /** This phone's contacts as the contacts provider answers: raw_contacts rows and their data rows. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Static so the provider instance Robolectric creates and rows() share one database; each
         * rows() call replaces it.
         */
        static SQLiteDatabase db;

        /**
         * Takes alternating name and number. An odd-length array throws at namesAndNumbers[i + 1].
         * Each pair becomes one raw contact with a name row and a phone row.
         */
        static void rows(String... namesAndNumbers) {
            // A null path gives an in-memory database, so every call starts empty and earlier rows
            // are gone.
            db = SQLiteDatabase.create(null);
            db.execSQL("create table raw_contacts (_id integer primary key)");
            db.execSQL("create table data (raw_contact_id integer, data1 text, mimetype text)");
            for (int i = 0; i < namesAndNumbers.length; i += 2) {
                // The id is the array index, so ids go 0, 2, 4: the third pair ("Coach" below)
                // gets id 4.
                db.execSQL("insert into raw_contacts values (?)", new Object[]{i});
                // The two mimetypes are the contacts provider's name and phone item types. data1
                // holds the value for both.
                db.execSQL("insert into data values (?, ?, 'vnd.android.cursor.item/name')", new Object[]{i, namesAndNumbers[i]});
                db.execSQL("insert into data values (?, ?, 'vnd.android.cursor.item/phone_v2')", new Object[]{i, namesAndNumbers[i + 1]});
            }
            // Registers a fresh provider for the authority. It still reads the static db just
            // built.
            Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // One path segment lists every raw contact and ignores where and args. Otherwise the
            // second segment is taken as the raw contact id: a path like raw_contacts/4/data
            // returns Coach's two data rows. The caller's selection and sort order are ignored for
            // data rows.
            return uri.getPathSegments().size() == 1 ? db.query("raw_contacts", columns, null, null, null, null, order)
                    : db.query("data", columns, "raw_contact_id = ?", new String[]{uri.getPathSegments().get(1)}, null, null, null);
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; there is nothing to open because
            // rows() owns the database.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    /** FileProvider keeps the folders of the first test in a static cache; each test has folders of its own. */
    @Before
    public void forgetFileRoots() throws ReflectiveOperationException {
        // Reaches the support FileProvider's private static cache by its field name. Clearing it
        // makes the next lookup read this test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static File photo(File file) throws IOException {
        // The photo is solid red, so a later pixel check can tell it from any placeholder. parent
        // mkdirs lets it land in folders the app has not created yet.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The file behind an output URI the app handed to the camera or crop app (its pictures folder). */
    private static File output(Activity activity, Intent request) {
        Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Only the URI's last segment is used, resolved in the app's external pictures folder.
        // This only works while the app names a file directly in that folder.
        return new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment());
    }

    @Test
    public void phoneBookAddsWithPhotoImportsEditsAndDeletes() throws Exception {
        Phone phone = Tap.home(false, "20001");
        Tap.tile(phone, "2", "Grandpa");
        Tap.click(phone, R.id.ll_right);
        Tap.popup(phone, R.id.btn_add);
        Activity set = phone.top();
        Tap.type(phone, R.id.et_name, "Aunt");
        Tap.type(phone, R.id.et_phone, "13800000009");
        // Back is pressed with unsaved typing. The editor must show a dialog and stay open instead
        // of finishing.
        set.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));   // asks before the typing is lost
        assertFalse(set.isFinishing());
        // Cancelling that dialog keeps the typed name and number for the rest of the flow.
        Tap.click(phone, ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        Tap.click(phone, R.id.ll_title);
        Tap.popup(phone, R.id.tv_photo_album);
        ShadowActivity shadow = shadowOf(set);
        // Robolectric records the gallery request instead of starting anything. The test answers
        // it itself.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers with a file URI of a red photo in the cache folder.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(new File(set.getCacheDir(), "face.jpg")))));
        // After the pick, the app must ask for a crop. Its EXTRA_OUTPUT names the file the crop
        // result is read from.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        photo(output(set, crop));
        // The result intent is empty, so the head photo can only come from the file written just
        // above.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        Tap.click(phone, R.id.ll_right);
        Tap.sees(phone, "Aunt", "13800000009");
        ImageView head = Tap.row(phone, "Aunt").findViewById(R.id.iv_head);
        // Waits up to ten seconds for Glide to replace the placeholder with the loaded image.
        phone.until(() -> head.getDrawable() instanceof GlideDrawable || head.getDrawable() instanceof TransitionDrawable, 10000);
        // A TransitionDrawable's layer 1 is the loaded image; layer 0 is the placeholder it fades
        // from.
        Drawable loaded = head.getDrawable() instanceof TransitionDrawable     // the fade in from the placeholder
                ? ((TransitionDrawable) head.getDrawable()).getDrawable(1) : head.getDrawable();
        // Draws the image into a 20x20 bitmap and samples its centre. JPEG compression shifts the
        // channels a little, so the check uses red above 200 and green below 60, not exact red.
        Bitmap shown = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        loaded.setBounds(0, 0, 20, 20);
        loaded.draw(new Canvas(shown));
        int pixel = shown.getPixel(10, 10);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);

        // Seeds three contacts on this phone before the import screen opens, with ids 0, 2 and 4.
        PhoneContacts.rows("Uncle", "13800000011", "Teacher", "13800000012", "Coach", "13800000013");
        Tap.click(phone, R.id.ll_right);
        Tap.popup(phone, R.id.btn_contactList);
        Tap.sees(phone, "Uncle", "Teacher", "Coach");
        // Picks two of the three rows; Teacher stays unpicked and must not be added.
        Tap.tapRow(phone, "Uncle");
        Tap.tapRow(phone, "Coach");
        Tap.click(phone, R.id.ll_right);
        Tap.sees(phone, "Aunt", "Uncle", "Coach");
        assertTrue(!phone.texts().contains("Teacher"));

        // Opening an existing contact shows its number and a Delete button, unlike the add form.
        Tap.tapRow(phone, "Mum");
        Tap.sees(phone, "Mum", "13800000001", "Delete");
        Tap.type(phone, R.id.et_name, "Mummy");
        Tap.click(phone, R.id.ll_right);
        Tap.sees(phone, "Mummy", "13800000001");

        // Deleting Grandpa must leave the other four contacts, including the renamed one.
        Tap.tapRow(phone, "Grandpa");
        Tap.click(phone, R.id.btn_DeleteContact);
        Tap.misses(phone, "Grandpa");
        Tap.sees(phone, "Mummy", "Aunt", "Uncle", "Coach");
    }

    @Test
    public void editorOpenedWithoutATypeAddsTheContact() throws Exception {
        // Home is set up first. The editor is then built straight from its class with no extras,
        // so it has no "type".
        Phone phone = Tap.home(false, "20001");
        Activity set = Robolectric.buildActivity(ContactsSetActivity.class).setup().get();
        ((EditText) set.findViewById(R.id.et_name)).setText("Aunt");
        ((EditText) set.findViewById(R.id.et_phone)).setText("13800000009");
        set.findViewById(R.id.ll_right).performClick();
        // Waits for the save to finish the editor. until returns false if ten seconds pass first.
        assertTrue(phone.until(set::isFinishing, 10000));
        // The contact added without a type shows up in the phone book like any add.
        Tap.tile(phone, "2", "Aunt");
    }

    /** Forty raw contacts a page, however many of them have no name; a pull reads them again from the first page. */
    @Test
    public void importShowsThisPhonesContactsFortyAPage() {
        // 41 contacts: one full page of 40 and one left over for the second page.
        String[] rows = new String[82];
        for (int i = 0; i < 41; i++) {
            rows[2 * i] = "Friend " + i;
            rows[2 * i + 1] = "1390000" + (1000 + i);
        }
        PhoneContacts.rows(rows);
        Activity mine = Robolectric.buildActivity(MyContactsActivity.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.rv_detail);
        MyRecyclerView contacts = mine.findViewById(R.id.lv_contacts);
        assertEquals(40, list.getAdapter().getItemCount());
        // Scrolling to the end and lifting the finger loads the next page, which adds the 41st
        // row.
        toEnd(list, contacts);
        assertEquals(41, list.getAdapter().getItemCount());

        rows = new String[100];                          // ten nameless among the first forty, ten named after them
        for (int i = 0; i < 50; i++) {
            // i % 4 == 0 below 40 blanks ids 0, 4, …, 36, ten names. The first page of 40 raw
            // contacts shows 30 rows. The second page (40–49) adds ten, making 40. A third try
            // finds nothing more.
            rows[2 * i] = i < 40 && i % 4 == 0 ? "" : "Friend " + i;
            rows[2 * i + 1] = "1390000" + (1000 + i);
        }
        PhoneContacts.rows(rows);
        // Two pulls in a row. The second must start again from the first page rather than add to
        // what is shown, so both give 30, then 40.
        for (int pull = 0; pull < 2; pull++) {
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(contacts, "refreshListener")).onRefresh();
            // Runs main-looper work queued up to one second ahead, so the reload's posted updates
            // land.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(30, list.getAdapter().getItemCount());
            toEnd(list, contacts);
            assertEquals(40, list.getAdapter().getItemCount());
            toEnd(list, contacts);                                               // no more
            // With nothing left to load, the footer must be hidden.
            assertEquals(View.GONE, contacts.ll_footer.getVisibility());
        }
    }

    /** Scrolls the list to its last row and lifts the finger there. */
    private static void toEnd(RecyclerView list, MyRecyclerView contacts) {
        // Scrolls to the last adapter position. Idling lets the layout settle before the touch.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. The point (10, 10) only needs to be inside the
        // view.
        contacts.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void editorAsksForNameThenNumberAndTakesACameraPhotoOnlyWhenOneWasTaken() throws Exception {
        // Built with type "add", so the save button runs the add checks.
        Activity set = Robolectric.buildActivity(ContactsSetActivity.class, new Intent().putExtra("type", "add")).setup().get();
        set.findViewById(R.id.ll_right).performClick();
        // An empty name is refused first with its toast. The number is only checked once a name is
        // there.
        assertEquals(set.getString(R.string.contact_enter_name), ShadowToast.getTextOfLatestToast());
        ((EditText) set.findViewById(R.id.et_name)).setText("Aunt");
        set.findViewById(R.id.ll_right).performClick();
        assertEquals(set.getString(R.string.contact_enter_phone), ShadowToast.getTextOfLatestToast());

        ShadowActivity shadow = shadowOf(set);
        // First a cancelled camera shot, then one that was taken. Only the second may lead to a
        // crop.
        for (boolean taken : new boolean[]{false, true}) {
            set.findViewById(R.id.ll_title).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.tv_photo_camera).performClick();
            Intent camera = shadow.getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            if (taken) {
                // A taken shot is a real file at the camera's EXTRA_OUTPUT. A cancelled one leaves
                // nothing there.
                photo(output(set, camera));
            }
            shadow.receiveResult(camera, taken ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            // Robolectric returns null here when no further activity was started for a result.
            ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
            if (taken) {
                assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
                // The crop must read the same URI the camera wrote to.
                assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
            } else {
                assertNull(crop);
            }
        }
    }
}
