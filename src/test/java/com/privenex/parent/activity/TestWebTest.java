/*
 * Checks TestWebActivity and its body_web WebView. Home tiles 10014 and 10015 both load the
 * community page carrying the account id. The page's appPay bridge opens a share dialog, and the
 * WebViewClient keeps only https community links inside. pageCallsAppPay calls the bridge
 * registered as "appPay" from a separate thread, as page script does, then returns the latest
 * dialog after a follow. The last two tests build the activity directly with Robolectric instead
 * of logging in.
 */
package com.privenex.parent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privenex.parent.MApplication;
import com.privenex.parent.Phone;
import com.privenex.parent.R;
import com.privenex.parent.Session;
import com.privenex.parent.utils.MJavascriptInterface;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendStandIn;

/** J19 web tiles: TestWebActivity for tiles 10014 and 10015, its appPay bridge and the share dialog. */
@RunWith(RobolectricTestRunner.class)
public class TestWebTest {
    private final Phone phone = new Phone();

    @BeforeClass
    public static void standIn() throws IOException {
        BackendStandIn.launch();
    }

    /** The page calls appPay on the WebView's JavaScript thread, not on the main thread. */
    private Dialog pageCallsAppPay(Activity web, String data) throws InterruptedException {
        // The bridge is taken from the WebView shadow by the name the page uses, so the test calls
        // the very instance the activity registered.
        MJavascriptInterface bridge = (MJavascriptInterface) shadowOf((WebView) web.findViewById(R.id.body_web))
                .getJavascriptInterface("appPay");
        // An exception on another thread would not fail the test by itself, so the handler stores
        // it in a one-slot array that is checked after join.
        Throwable[] thrown = new Throwable[1];
        Thread js = new Thread(() -> bridge.appPay(data));
        js.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        js.start();
        // join makes the bridge call finish before the dialog is looked up; any work it posts to
        // the main thread runs during follow(300).
        js.join();
        assertNull(thrown[0]);
        phone.follow(300);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void bothTilesOpenTheCommunityWhosePayBridgeShares() throws Exception {
        Session.register().bind("20001").login(phone);
        // The expected url ends with the account id MApplication holds after login, so it differs
        // for every registered account.
        String page = "https://news.kidguard.example/index/Bbs?is_app=1&u_id="
                + ((MApplication) RuntimeEnvironment.getApplication()).getAccountId();
        ChatTest.tile(phone, "10014").performClick();
        phone.follow(300);
        assertEquals(page, shadowOf((WebView) phone.top().findViewById(R.id.body_web)).getLastLoadedUrl());
        // Finishing the first web screen returns to Home, where ChatTest.tile finds the second
        // tile.
        phone.top().finish();
        ChatTest.tile(phone, "10015").performClick();
        phone.follow(300);
        Activity web = phone.top();
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.body_web)).getLastLoadedUrl());

        // The JSON gives httpName as the link to share, along with title and content1; the Wechat
        // button must then give the success toast and close the dialog.
        Dialog share = pageCallsAppPay(web, "{\"httpName\":\"http://news.kidguard.example/t/7\",\"title\":\"Safe apps\",\"content1\":\"Read this\"}");
        assertTrue(share.isShowing());
        share.findViewById(R.id.share_wechat).performClick();
        phone.follow(300);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isShowing());
    }

    /** A link of the community stays in the tile; a link to another site, or over plain http, opens in the browser. */
    @Test
    public void linksToOtherSitesOpenInTheBrowser() {
        Activity web = Robolectric.buildActivity(TestWebActivity.class).setup().get();
        WebView view = web.findViewById(R.id.body_web);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // false means the WebView keeps loading the url itself and no intent starts; true means
        // the client took the url, here by starting an ACTION_VIEW intent for it.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://news.kidguard.example/index/Bbs/t/7"));
        assertNull(shadowOf(web).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(view, "https://www.example.org/story"));
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/story", browser.getDataString());
        // The same host over plain http is also taken out of the WebView, so both the scheme and
        // the host decide.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://news.kidguard.example/index/Bbs/t/7"));
    }

    @Test
    public void withoutALinkNothingIsSharedAndCancelCloses() throws Exception {
        Activity web = Robolectric.buildActivity(TestWebActivity.class).setup().get();
        // With no httpName, tapping qq gives no toast and leaves the dialog open; only
        // dialog_cancel closes it.
        Dialog share = pageCallsAppPay(web, "{\"title\":\"No link\"}");
        share.findViewById(R.id.share_qq).performClick();
        phone.follow(300);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(share.isShowing());
        share.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(share.isShowing());
    }
}
