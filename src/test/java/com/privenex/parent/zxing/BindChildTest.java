/*
 * Runs the parent app under Robolectric through binding a child device and checks the result on
 * screen and at the backend that BackendStandIn.launch starts. Each test logs in through
 * Session.register().login and opens the QR scanner, either from Home's dialog or from the child
 * switcher. scan then gives the scanner's camera a preview frame that frame builds from a device
 * id. The binding screen that follows is filled in and submitted, and Home, the switcher popup,
 * toasts and dialogs are checked through Robolectric shadows. childrenAtStandIn logs in again
 * through UserModel to read the children the backend stored, and Phone follows the foreground
 * activity between steps.
 */
package com.privenex.parent.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.privenex.parent.MApplication;
import com.privenex.parent.Phone;
import com.privenex.parent.R;
import com.privenex.parent.Session;
import com.privenex.parent.DateView.WheelView;
import com.privenex.parent.activity.BindingActivity;
import com.privenex.parent.activity.HomeActivity;
import com.privenex.parent.bean.Children;
import com.privenex.parent.bean.User;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.dialog.MipcaDialog;
import com.privenex.parent.model.UserModel;

import java.io.IOException;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.BackendStandIn;

/** Binding a child phone: the QR scan, the bind at the stand-in and naming the child. */
@RunWith(RobolectricTestRunner.class)
public class BindChildTest {
    /**
     * Runs once before any test of the class, because every login and bind in these tests goes to
     * that backend.
     */
    @BeforeClass
    public static void standIn() throws IOException {
        BackendStandIn.launch();
    }

    /**
     * childrenAtStandIn casts this application to MApplication, so the test's application class
     * must be that type.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test method, so every test gets its own Phone.
     */
    private final Phone phone = new Phone();

    /** J7: Home's "bind now", the child's QR code, name, avatar, relationship and birthday; Home shows the child, the stand-in keeps it. */
    @Test
    public void bindsTheScannedChildAndNamesIt() throws Exception {
        // Kept because childrenAtStandIn logs in again with this session's mobile number.
        Session session = Session.register();
        // Granted before the scanner opens. Without it the scanner asks for the camera and
        // finishes when refused, as scanFailuresAndAnUnnamedChild shows.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity home = session.login(phone);
        // Home shows this dialog after login when the account has no child yet, and its ll_now row
        // opens the scanner.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_now).performClick();   // HomeDialog: no child yet
        Activity binding = scan(phone.follow(500), "20002");
        // The test never types these texts, so the binding screen must have filled them in from
        // the backend's answer for device 20002.
        assertTrue(phone.texts().containsAll(Arrays.asList("Galaxy A14", "Android_14")));
        ((EditText) binding.findViewById(R.id.bind_child_name)).setText("Lily");
        // The boy head and the mother choice come back from the backend below as child_sex "1" and
        // child_parent "2".
        binding.findViewById(R.id.bind_child_head_boy).performClick();
        binding.findViewById(R.id.bind_child_mother).performClick();
        binding.findViewById(R.id.bind_child_birthday).performClick();
        View picker = shadowOf(app).getLatestPopupWindow().getContentView();
        ((WheelView) picker.findViewById(R.id.wv_birth_year)).setCurrentItem(2015 - 1950);
        picker.findViewById(R.id.tv_birth_sure).performClick();
        binding.findViewById(R.id.ll_right).performClick();                        // the title's "done"
        // Saving brings up a new HomeActivity rather than returning to home, so the condition also
        // requires a different instance.
        assertTrue(phone.until(() -> phone.top() instanceof HomeActivity && phone.top() != home, 10000));
        assertEquals("Lily", ((TextView) phone.top().findViewById(R.id.tv_childName)).getText().toString());
        // Index 0 is the only child this fresh account has bound.
        Children child = childrenAtStandIn(session)[0];
        assertEquals(Arrays.asList("20002", "Lily", "1", "2"),
                Arrays.asList(child.getDevice_id(), child.getName(), child.getChild_sex(), child.getChild_parent()));
        assertTrue(child.getChild_birth().startsWith("2015-"));
    }

    /** The switcher's add row; "done" sends the child's name (the one Home and the switcher show); a second child without VIP is refused. */
    @Test
    public void completeSendsTheChildsNameWithinTheLimit() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity home = Session.register().login(phone);
        addFromSwitcher(home);
        Activity binding = scan(phone.top(), "20002");
        ((EditText) binding.findViewById(R.id.bind_child_name)).setText("Max");
        // Submits with the form's own complete button instead of the title's done used in the
        // first test.
        binding.findViewById(R.id.btn_Complete).performClick();
        ((EditText) binding.findViewById(R.id.bind_child_name)).setText("Maxi");   // typed on while it is sent
        assertTrue(phone.until(() -> phone.top() instanceof HomeActivity && phone.top() != home, 10000));
        Activity named = phone.top();
        assertEquals("Max", ((TextView) named.findViewById(R.id.tv_childName)).getText().toString());
        addFromSwitcher(named);
        // The rows of the switcher popup; the first row must carry the same name that Home shows.
        ViewGroup rows = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_childs);
        assertEquals("Max", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // A second device, 20001, on the same account, to reach the limit of one child.
        Activity second = scan(phone.top(), "20001");
        ((EditText) second.findViewById(R.id.bind_child_name)).setText("Tom");
        second.findViewById(R.id.btn_Complete).performClick();
        // The refusal appears as the bind_fail_max toast.
        assertEquals(second.getString(R.string.bind_fail_max), ShadowToast.getTextOfLatestToast());
        // After the wait the binding screen must still be on top, because a refused bind does not
        // leave it.
        phone.follow(500);
        assertTrue(phone.top() == second);
    }

    /**
     * Without the camera the scanner leaves; a code the stand-in does not know shows its error and
     * "scan again" reads the next frame; a child scanned but not yet named is listed by the switcher
     * while there is no current child.
     */
    @Test
    public void scanFailuresAndAnUnnamedChild() throws Exception {
        // The camera permission is not granted in this test, so opening the scanner leads to the
        // permission request checked below.
        Activity home = Session.register().login(phone);
        Dialog homeDialog = ShadowDialog.getLatestDialog();
        homeDialog.findViewById(R.id.ll_now).performClick();
        Activity denied = phone.follow(500);
        assertEquals(Manifest.permission.CAMERA, shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric only records the request, so the test delivers the answer itself by calling
        // onRequestPermissionsResult with a denial and request code 21.
        denied.onRequestPermissionsResult(21, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(denied.getString(R.string.scan_no_camera), ShadowToast.getTextOfLatestToast());
        // A refused camera makes the scanner finish after its scan_no_camera toast.
        assertTrue(denied.isFinishing());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The same Home dialog is used again, this time with the permission granted.
        homeDialog.findViewById(R.id.ll_now).performClick();
        Activity scanner = phone.follow(500);
        // 99999 is a device id the backend does not know. The frame goes straight to the camera's
        // preview callback.
        shadowOf((Camera) ReflectionHelpers.getField(scanner, "camera")).invokePreviewCallback(frame("99999"));
        assertTrue(phone.until(() -> ShadowDialog.getLatestDialog() instanceof MipcaDialog, 10000));
        Dialog error = ShadowDialog.getLatestDialog();
        // For the unknown code, the MipcaDialog shows the backend's login_response_1017 text.
        assertEquals(scanner.getString(R.string.login_response_1017),
                ((TextView) error.findViewById(R.id.tv_content)).getText().toString());
        // The done button resumes scanning on the same scanner activity, and scan then gives it
        // the next frame.
        error.findViewById(R.id.btn_done).performClick();                           // scan again
        Activity binding = scan(scanner, "20002");
        // Leaves the binding screen by its back row without naming the child.
        binding.findViewById(R.id.ll_back).performClick();
        phone.follow(200);
        assertTrue(phone.top() == home);
        home.findViewById(R.id.ll_selectChild).performClick();
        ViewGroup rows = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_childs);
        // The child that was scanned but not named is still listed, as the only row.
        assertEquals(1, rows.getChildCount());
        // Its ll_select mark is hidden because no child is current yet.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.ll_select).getVisibility());
    }

    /** Shows the scanner's camera a preview frame holding the QR code of deviceId; the screen it leads to. */
    private Activity scan(Activity scanner, String deviceId) throws Exception {
        // Only the scanner has the camera field that is read below.
        assertTrue(scanner instanceof MipcaActivityCapture);
        // The field is private, so it is read by reflection. invokePreviewCallback hands the frame
        // to the scanner as if the camera had produced it.
        shadowOf((Camera) ReflectionHelpers.getField(scanner, "camera")).invokePreviewCallback(frame(deviceId));
        phone.until(() -> phone.top() instanceof BindingActivity, 10000);
        return phone.top();
    }

    /**
     * Opens the switcher popup from Home and taps its add row. The caller then reads the scanner
     * that this starts as phone.top().
     */
    private void addFromSwitcher(Activity home) {
        home.findViewById(R.id.ll_selectChild).performClick();
        PopupWindow switcher = shadowOf(app).getLatestPopupWindow();
        switcher.getContentView().findViewById(R.id.btn_addChild).performClick();
        phone.follow(500);
    }

    /** A 640x480 NV21 preview frame (the shadow camera's default size): the QR code on white. */
    private static byte[] frame(String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 size for 640x480 is 307200 luminance bytes followed by 153600 interleaved chroma
        // bytes, 460800 in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // A luminance of 255 makes the whole background white.
        Arrays.fill(frame, 0, 640 * 480, (byte) 255);
        // A chroma of 128 is the neutral value, so the frame carries no colour.
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                if (code.get(x, y)) {
                    // The offsets centre the code: 170 = (640 - 300) / 2 and 90 = (480 - 300) / 2.
                    // Dark modules get luminance 0; for example, module (0, 0) lands at byte 90 *
                    // 640 + 170 = 57770.
                    frame[(y + 90) * 640 + x + 170] = 0;
                }
            }
        }
        return frame;
    }

    /** The account's children as the stand-in answers a login. */
    private Children[] childrenAtStandIn(Session session) {
        // A one-element holder, because the anonymous callback and the lambda below can only
        // capture effectively final locals.
        User[] user = new User[1];
        // Logs in again with the session's mobile, Session.C_CODE and Session.PASSWORD, so the
        // test reads what the backend now stores.
        new UserModel().Login(app, Session.C_CODE, session.mobile, Session.PASSWORD, ((MApplication) app).isDeviceId(), new ViewContract.View.ViewLogin<User>() {
            public void show() {
            }

            // Only success stores the user; the toast and failure callbacks leave user[0] null.
            public void onSuccess(User result, int state) {
                user[0] = result;
            }

            public void onToast(String message) {
            }

            public void onFailure(String message) {
            }

            public void cancel() {
            }
        });
        // If no answer arrives in time, user[0] stays null and the next line throws
        // NullPointerException, which fails the test.
        phone.until(() -> user[0] != null, 10000);
        return user[0].getChildren_list().toArray(new Children[0]);
    }
}
