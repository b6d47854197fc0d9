/*
 * Calls each model's network methods while BackendStandIn fails every request with status 500, and
 * checks that the callback reached is onFailure. @Before turns the failure on and @After turns it
 * off, so later classes get normal answers. back builds a dynamic proxy for any ViewContract
 * callback interface that stores the name of the result method called. await waits up to 10000 for
 * that name and clears it, so each call is checked against its own callback. No account is
 * registered; TOKEN and CHILD are fixed strings, since no request is answered anyway.
 */
package com.privenex.parent.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.privenex.parent.Phone;
import com.privenex.parent.contract.ViewContract;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendStandIn;

/**
 * The models, called as the screens call them, while the backend answers every request with an HTTP
 * error status and no body: each call ends in its callback's onFailure.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpErrorTest {
    private static final String TOKEN = "token", CHILD = "20001";
    private final Context context = RuntimeEnvironment.getApplication();
    private final Phone phone = new Phone();
    private final AtomicReference<String> answer = new AtomicReference<>();

    @BeforeClass
    public static void standIn() throws IOException {
        BackendStandIn.launch();
    }

    @Before
    public void failing() throws IOException {
        // An empty first argument applies the failure to every request, and 500 is the status sent
        // back.
        BackendStandIn.failRequests("", 500);
    }

    @After
    public void answering() throws IOException {
        // Status 0 switches the failure off again, so tests that run later reach a normally
        // answering backend.
        BackendStandIn.failRequests("", 0);
    }

    /** A callback of the given type that notes which of its results came (show and cancel aside). */
    @SuppressWarnings("unchecked")
    private <T> T back(Class<T> type) {
        // One proxy handler serves every callback interface, so no hand-written class per callback
        // type is needed.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // Object methods get identity equality, an identity hash and the interface name as
            // toString, so the callback still behaves if a model compares, hashes or prints it.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
            }
            // show and cancel surround a request rather than end it, so they are not recorded; any
            // other method, such as onFailure, onResult or onToast, is.
            if (!method.getName().equals("show") && !method.getName().equals("cancel")) {
                answer.set(method.getName());
            }
            // Every callback method reached is treated as void, and null is returned for each.
            return null;
        });
    }

    private String await() {
        // The wait's result is ignored; if nothing arrives within 10000, null is returned and the
        // caller's assertEquals fails.
        phone.until(() -> answer.get() != null, 10000);
        // getAndSet(null) clears the stored name, so the next await waits for the next call's
        // callback instead of seeing this one again.
        return answer.getAndSet(null);
    }

    @Test
    public void activityModel() throws Exception {
        new ActivityModel().SelectAppTime(CHILD, TOKEN, back(ViewContract.View.ViewWebRecords.class), context);
        assertEquals("onFailure", await());
        new ActivityModel().DeleteAppTime(CHILD, TOKEN, back(ViewContract.View.ViewDeleteWebRecords.class), context);
        assertEquals("onFailure", await());
    }

    @Test
    public void addressAndMapsModels() throws Exception {
        new AddressModel().getAddress("39.9,116.4", false, "en", back(ViewContract.View.ViewGoogleAddress.class), context);
        assertEquals("onFailure", await());
        new GoogleMapsModel().GoogleMapsChilds("1", TOKEN, back(ViewContract.View.ViewGoogleMaps.class), context);
        assertEquals("onFailure", await());
    }

    @Test
    public void appsRestrictsModel() throws Exception {
        new AppsRestrictsModel().SelectRestrictsApps(CHILD, TOKEN, back(ViewContract.View.ViewRestrictsApps.class), context);
        assertEquals("onFailure", await());
        new AppsRestrictsModel().SelectRestrictsAppsAll(CHILD, TOKEN, back(ViewContract.View.ViewRestrictsApps.class), context);
        assertEquals("onFailure", await());
        new AppsRestrictsModel().DeleteRestrictsApps("1", CHILD, "1", null, "1", "", TOKEN,
                back(ViewContract.View.ViewRestrictsAppDelete.class), context);
        assertEquals("onFailure", await());
    }

    @Test
    public void gameSocialModel() throws Exception {
        // UpdateGameSocial is given one entry for each of the seven days, each with a time range
        // and an availabletime value as strings.
        List<Map<String, Object>> plan = new ArrayList<>();
        for (int day = 0; day < 7; day++) {
            Map<String, Object> map = new HashMap<>();
            map.put("time", "08:00-20:00");
            map.put("availabletime", "60");
            plan.add(map);
        }
        new GameSocialModel().UpdateGameSocial(CHILD, "1", "Games", plan, TOKEN, "1",
                back(ViewContract.View.ViewGameSocialTime.class), context);
        assertEquals("onFailure", await());
    }

    @Test
    public void goodsModel() throws Exception {
        new GoodsModel().HistoryOrder("1", TOKEN, back(ViewContract.View.ViewPayOrder.class), context);
        assertEquals("onFailure", await());
        new GoodsModel().Allgoods(TOKEN, back(ViewContract.View.ViewGoods.class), context);
        assertEquals("onFailure", await());
    }

    @Test
    public void interceptionModel() throws Exception {
        new InterceptionModel().SelectCallInterception(CHILD, TOKEN, back(ViewContract.View.ViewInterception.class), context);
        assertEquals("onFailure", await());
        new InterceptionModel().SelectSmsInterception(CHILD, TOKEN, back(ViewContract.View.ViewInterception.class), context);
        assertEquals("onFailure", await());
        new InterceptionModel().DeleteSms(CHILD, TOKEN, back(ViewContract.View.ViewInterceptionDelete.class), context);
        assertEquals("onFailure", await());
        new InterceptionModel().UpdateInterception(CHILD, "1", TOKEN, back(ViewContract.View.ViewInterceptionUpdate.class), context);
        assertEquals("onFailure", await());
    }

    @Test
    public void markerModel() throws Exception {
        new MarkerModel().getBookmarkInfo(CHILD, TOKEN, 0, back(ViewContract.View.ViewMarker.class), context);
        assertEquals("onFailure", await());
        new MarkerModel().UpdateMarker("1", "News", "http://news.example/", null, TOKEN, "1",
                back(ViewContract.View.ViewUpdateMarker.class), context);
        assertEquals("onFailure", await());
        new MarkerModel().DeleteMarker("1", TOKEN, back(ViewContract.View.ViewUpdateMarker.class), context);
        assertEquals("onFailure", await());
    }

    @Test
    public void settingsModel() throws Exception {
        // back accepts whatever callback interface each method's signature takes, here
        // ViewGoogleMaps and ViewGoogleMm for the settings calls.
        new SettingsModel().Helpquestion("en", back(ViewContract.View.ViewGoogleMaps.class), context);
        assertEquals("onFailure", await());
        new SettingsModel().getFeedbackInfo("en", back(ViewContract.View.ViewGoogleMm.class), context);
        assertEquals("onFailure", await());
        // uploadOne needs a real file path; an empty temp file is enough, since the request fails
        // on status either way.
        File picture = File.createTempFile("feedback", ".jpg");
        new SettingsModel().uploadOne(picture.getPath(), TOKEN, back(ViewContract.View.ViewCheckMobile.class), context);
        assertEquals("onFailure", await());
        new SettingsModel().UpdatePassword("1", "secret123", "secret456", "secret456", TOKEN,
                back(ViewContract.View.ViewSettings.class), context);
        assertEquals("onFailure", await());
        new SettingsModel().UpdateChildNameNew(CHILD, null, "Tom", null, null, null, null, null, TOKEN,
                back(ViewContract.View.ViewSettings.class), context);
        assertEquals("onFailure", await());
    }
}
