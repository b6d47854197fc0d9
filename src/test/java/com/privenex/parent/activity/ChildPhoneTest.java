/*
 * Checks the child-phone list reached from Home's settings icon and the Me hub. A bound child's
 * name, sex, relationship, birthday and uninstall switch are edited, its password is reset, and it
 * is unbound. Each change is read back from BackendStandIn's record and from MApplication's
 * current-child state. childPhones and open walk the screens by clicking and then calling follow,
 * which returns the new top activity.
 */
package com.privenex.parent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.privenex.parent.DateView.WheelView;
import com.privenex.parent.MApplication;
import com.privenex.parent.Phone;
import com.privenex.parent.R;
import com.privenex.parent.Session;
import com.privenex.parent.zxing.MipcaActivityCapture;

import java.io.IOException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendStandIn;

/** J20: the child phones of the account, from Home's settings icon through the Me hub. */
@RunWith(RobolectricTestRunner.class)
public class ChildPhoneTest {
    @BeforeClass
    public static void standIn() throws IOException {
        BackendStandIn.launch();
    }

    /** The seed children's bindings by other tests' accounts are forgotten. */
    @Before
    public void freshStandIn() throws IOException {
        BackendStandIn.reset();
    }

    /**
     * Two follows are needed: one for the Me screen after the settings tap, and one for the list
     * screen whose lv_list is returned.
     */
    private static ListView childPhones(Phone phone, Activity home) {
        home.findViewById(R.id.iv_settings).performClick();
        phone.follow(300).findViewById(R.id.tv_me_child_phone).performClick();
        return phone.follow(300).findViewById(R.id.lv_list);
    }

    private static Activity open(Phone phone, ListView rows, int row) {
        // The item click goes by position, so the row does not have to be found by its text.
        shadowOf(rows).performItemClick(row);
        return phone.follow(300);
    }

    @Test
    public void theSecondChildIsEditedResetAndUnbound() throws Exception {
        Phone phone = new Phone();
        Activity home = Session.register().bind("20001").bind("20002").login(phone);
        MApplication app = (MApplication) RuntimeEnvironment.getApplication();
        // With two children bound, the first one bound is current.
        assertEquals("20001", app.isCurrentChildrenId());
        ListView rows = childPhones(phone, home);
        assertEquals(2, rows.getCount());
        phone.top().findViewById(R.id.btn_addChild).performClick();
        // Add child opens the code scanner, and back returns to the list with nothing changed.
        assertTrue(phone.follow(300) instanceof MipcaActivityCapture);
        phone.top().findViewById(R.id.ll_back).performClick();
        phone.follow(300);

        Activity edit = open(phone, rows, 1);
        assertTrue(phone.texts().contains("Galaxy A14"));
        ImageView uninstall = edit.findViewById(R.id.iv_uninstall);   // the child's setting has come (off)
        // The wait ends once the icon's drawable was created from R.drawable.switch_on, after the
        // child's setting has arrived.
        assertTrue(phone.until(() -> shadowOf(uninstall.getDrawable()).getCreatedFromResId() == R.drawable.switch_on, 5000));
        ((EditText) edit.findViewById(R.id.et_DeviceName)).setText("Lily");
        edit.findViewById(R.id.et_childSex_girl).performClick();
        edit.findViewById(R.id.et_childParents_mo).performClick();
        edit.findViewById(R.id.cpe_child_birthday).performClick();
        View date = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) date.findViewById(R.id.wv_birth_year)).setCurrentItem(2015 - 1950);
        ((WheelView) date.findViewById(R.id.wv_birth_month)).setCurrentItem(5);
        ((WheelView) date.findViewById(R.id.wv_birth_day)).setCurrentItem(0);
        date.findViewById(R.id.tv_birth_sure).performClick();
        uninstall.performClick();
        // Changing the uninstall switch asks for confirmation first.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
        edit.findViewById(R.id.ll_right).performClick();
        // Saving finishes the editor once the reply comes, and the list then shows the new name.
        assertTrue(phone.until(edit::isFinishing, 5000));
        phone.follow(300);
        assertTrue(phone.texts().contains("Lily"));
        JsonObject lily = BackendStandIn.child("20002");
        assertEquals("Lily", lily.get("name").getAsString());
        // The clicked girl and mother buttons are both stored as 2 in the child record.
        assertEquals("2", lily.get("sex").getAsString());
        assertEquals("2", lily.get("relationship").getAsString());
        assertEquals("2015-06-01", lily.get("birthday").getAsString());
        // After the confirmed switch, is_uninstall is stored as 1.
        assertEquals("1", lily.get("is_uninstall").getAsString());
        assertEquals("1", lily.get("is_locked").getAsString());   // the non-current child stays unlocked

        edit = open(phone, rows, 1);
        assertTrue(((RadioButton) edit.findViewById(R.id.et_childSex_girl)).isChecked());
        assertTrue(phone.texts().contains("2015-06-01"));
        edit.findViewById(R.id.btn_reset).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
        // A confirmed reset raises only this child's password_resets counter; the other child
        // stays at 0.
        assertTrue(phone.until(() -> "Reset successful".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(1, BackendStandIn.child("20002").get("password_resets").getAsInt());
        assertEquals(0, BackendStandIn.child("20001").get("password_resets").getAsInt());

        edit.findViewById(R.id.btn_RemoveBinding).performClick();
        // Unbinding reopens Home as a new activity. The remaining child stays current and the list
        // drops to one row.
        assertTrue(phone.until(() -> phone.top() instanceof HomeActivity && phone.top() != home, 5000));
        assertEquals(0, BackendStandIn.child("20002").get("parents").getAsInt());
        assertEquals("20001", app.isCurrentChildrenId());
        assertEquals(1, childPhones(phone, phone.top()).getCount());
    }

    @Test
    public void unbindingTheOnlyChildLeavesNoCurrentChild() throws Exception {
        Phone phone = new Phone();
        Activity home = Session.register().bind("20002").login(phone);
        Activity edit = open(phone, childPhones(phone, home), 0);
        edit.findViewById(R.id.btn_RemoveBinding).performClick();
        assertTrue(phone.until(() -> phone.top() instanceof HomeActivity && phone.top() != home, 5000));
        MApplication app = (MApplication) RuntimeEnvironment.getApplication();
        // With no child left, MApplication reports none and the current id is null.
        assertFalse(app.isChildren());
        assertNull(app.isCurrentChildrenId());
    }
}
