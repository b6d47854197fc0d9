/*
 * Drives the settings screen of a newly registered, bound and logged-in account under Robolectric
 * against BackendStandIn. The settings helper walks from Home's settings icon to the Me hub, then
 * to its settings entry, and returns the screen that opens. One test writes a 4096-byte file into
 * the cache and clears it, checking the size label and the toast. It then opens About, goes back,
 * and picks the third language row, expecting Home rebuilt in Simplified Chinese. The other test
 * picks the row already selected and expects no new activity and an unchanged language setting.
 */
package com.privenex.parent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.privenex.parent.MApplication;
import com.privenex.parent.Phone;
import com.privenex.parent.R;
import com.privenex.parent.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendStandIn;

/** J22: settings, from Home's settings icon through the Me hub: cache, About, language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @BeforeClass
    public static void standIn() throws IOException {
        // Runs once before the class's tests, which all register and log in against it.
        BackendStandIn.launch();
    }

    private static Activity settings(Phone phone) throws IOException {
        // Each call registers a fresh account with child "20001" bound, so the tests share no
        // account between them.
        Activity home = Session.register().bind("20001").login(phone);
        home.findViewById(R.id.iv_settings).performClick();
        // The tests use the value follow(300) returns as the screen just opened: first the Me hub,
        // whose settings entry leads on to the settings screen.
        phone.follow(300).findViewById(R.id.tv_me_settings).performClick();
        return phone.follow(300);
    }

    @Test
    public void cacheIsClearedAboutShownAndChineseRestartsTheApp() throws Exception {
        Phone phone = new Phone();
        Activity settings = settings(phone);
        // A file of known size in the cache dir gives the clear-cache action something to delete,
        // so the test can see both the file gone and the size label reset to "0 B".
        File cached = new File(settings.getCacheDir(), "tile.png");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        settings.findViewById(R.id.ll_ClearCache).performClick();
        assertFalse(cached.exists());
        assertEquals("0 B", ((TextView) settings.findViewById(R.id.tv_clearCache)).getText().toString());
        phone.follow(1200);
        assertEquals("Clear cache", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.ll_AboutPrivenex).performClick();
        Activity about = phone.follow(300);
        assertTrue(about instanceof AgreementActivity);
        assertEquals("http://www.parent-app.example/about.html",
                shadowOf((WebView) about.findViewById(R.id.wv_preview)).getLastLoadedUrl());
        about.findViewById(R.id.ll_back).performClick();
        phone.follow(300);

        settings.findViewById(R.id.ll_Language).performClick();
        ListView languages = phone.follow(300).findViewById(R.id.lv_list);
        // Choosing this row restarts the app onto Home, so the test waits up to 5000 for Home's
        // text in the new language rather than reading the top screen at once.
        shadowOf(languages).performItemClick(2);   // 中文简体
        phone.follow(2000);
        assertTrue(phone.until(() -> phone.texts().contains("应用控制"), 5000));   // Home's tiles, in the new language
        assertTrue(phone.top() instanceof HomeActivity);
        assertTrue(phone.texts().contains("截屏"));   // a fixed tile, from the app's own strings
        // isLanguage returns the stored language code, not a boolean: "zh-cn" after this choice,
        // "sys" while the system language is followed.
        assertEquals("zh-cn", ((MApplication) RuntimeEnvironment.getApplication()).isLanguage());
        assertEquals(Locale.SIMPLIFIED_CHINESE, phone.top().getResources().getConfiguration().locale);
    }

    @Test
    public void pickingTheLanguageInUseChangesNothing() throws Exception {
        Phone phone = new Phone();
        settings(phone).findViewById(R.id.ll_Language).performClick();
        Activity language = phone.follow(300);
        ListView languages = language.findViewById(R.id.lv_list);
        // Row 0 carries the visible selection mark on a fresh account, so tapping it picks the
        // language already in use.
        assertTrue(languages.getChildAt(0).findViewById(R.id.iv_select).isShown());   // follow the system
        shadowOf(languages).performItemClick(0);
        phone.follow(300);
        assertSame(language, phone.top());
        // The same top screen, no started activity and "sys" kept together show that re-picking
        // the current language neither restarts the app nor leaves the list.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals("sys", ((MApplication) RuntimeEnvironment.getApplication()).isLanguage());
    }
}
