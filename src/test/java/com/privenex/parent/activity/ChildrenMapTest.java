/*
 * Checks the map screen from VIP Home tile 10011 with two named children. Four overlays are drawn
 * for them, the location button cycles the name and address through the children in order and
 * wraps around, and reload redraws the same overlays. One child is then unbound through
 * SettingsModel outside the screen. After a reload only two overlays remain, and the location
 * button shows only the other child.
 */
package com.privenex.parent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.privenex.parent.MApplication;
import com.privenex.parent.Phone;
import com.privenex.parent.R;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.model.SettingsModel;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendStandIn;

/** J16: the children on the map (VIP Home tile 10011): a circle and a name marker each, stepping through them, reload, also after a child is gone. */
@RunWith(RobolectricTestRunner.class)
public class ChildrenMapTest {
    @BeforeClass
    public static void standIn() throws IOException {
        BackendStandIn.launch();
    }

    @Before
    public void seedOnly() throws IOException {
        BackendStandIn.reset();
    }

    @Test
    public void eachChildIsMarkedAndLocationStepsThroughThemAndReloadRedraws() throws Exception {
        BackendStandIn.nameChild("20001", "Lily");
        BackendStandIn.nameChild("20002", "Tom");
        Phone phone = Tap.home(true, "20001", "20002");
        Tap.click(phone, phone.top().getWindow().getDecorView().findViewWithTag("10011"));
        MapView map = phone.top().findViewById(R.id.bmapView);
        // Four overlays for two children; the wait covers the location replies.
        phone.until(() -> map.getMap().getOverlays().size() == 4, 10000);
        assertEquals(4, map.getMap().getOverlays().size());
        // Each name label is this string resource followed by the child's name.
        String label = phone.top().getString(R.string.diangwei_mingcheng);
        // Three taps show the first child, the second, then the first again, so stepping wraps
        // past the end.
        for (String[] child : new String[][]{{"Lily", "People's Square, Huangpu District, Shanghai"},
                {"Tom", "Dongcheng District, Beijing"}, {"Lily", "People's Square, Huangpu District, Shanghai"}}) {
            Tap.click(phone, R.id.btn_location);
            assertEquals(label + child[0], ((TextView) phone.top().findViewById(R.id.tv_name)).getText().toString());
            assertEquals(child[1], ((TextView) phone.top().findViewById(R.id.tv_address)).getText().toString());
        }
        // Reload keeps the count at four, so the old overlays are replaced rather than added to.
        Tap.click(phone, R.id.iv_right);
        phone.follow(1000);
        assertEquals(4, map.getMap().getOverlays().size());

        MApplication app = (MApplication) RuntimeEnvironment.getApplication();   // Tom is unbound elsewhere
        AtomicBoolean unbound = new AtomicBoolean();
        // Unbinds the second child with a callback that only records success. The device id and
        // token come from MApplication for the logged-in account.
        new SettingsModel().DeleteChildBind(app.isDeviceId(), "20002", app.getToken(), new ViewContract.View.ViewSettings() {
            public void onResult(String msg) {
                unbound.set(true);
            }

            public void onFailure(String msg) {
            }

            public void show() {
            }

            public void cancel() {
            }
        }, app);
        // Waits for the unbind reply before reloading, so the map then sees one child.
        assertTrue(phone.until(unbound::get, 5000));
        Tap.click(phone, R.id.iv_right);
        // Two overlays remain after the reload, one circle and one marker for the remaining child.
        phone.until(() -> map.getMap().getOverlays().size() == 2, 5000);
        Tap.click(phone, R.id.btn_location);
        assertEquals(label + "Lily", ((TextView) phone.top().findViewById(R.id.tv_name)).getText().toString());
    }
}
