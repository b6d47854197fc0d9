/*
 * Covers the bookmarks screens from Home tile 3: allowing a child's request, and adding, renaming
 * and deleting whitelist entries. It also checks the page snapshot loaded through Glide and the
 * preview's choice of URL for each scheme. Native graphics mode is set so the snapshot drawable
 * can report a nonzero width. BackendStandIn is reset before each test so the seeded entries start
 * fresh.
 */
package com.privenex.parent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.privenex.parent.Phone;
import com.privenex.parent.R;

import java.io.IOException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.BackendStandIn;

/** J13: the child's bookmarks (Home tile 3): whitelist, the child's requests, and the editor with its page preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookmarksTest {
    @BeforeClass
    public static void standIn() throws IOException {
        BackendStandIn.launch();
    }

    @Before
    public void seedOnly() throws IOException {
        BackendStandIn.reset();
    }

    @Test
    public void requestIsAllowedAndBookmarksAreAddedWithSnapshotEditedAndDeleted() throws Exception {
        Phone phone = Tap.home(false, "20001");
        Tap.tile(phone, "3", "School");
        // Opens the requests list, where the seeded request shows its name, its address with a
        // scheme, and a Preview button.
        Tap.click(phone, R.id.ll_shenqing);
        Tap.sees(phone, "Comics", "http://comics.example", "Preview");
        Tap.click(phone, Tap.row(phone, "Comics").findViewById(R.id.btn_preview));
        // Allowing the request after the preview moves it from the request list into the
        // whitelist.
        Tap.click(phone, R.id.btn_yunxu);
        Tap.click(phone, R.id.ll_back);
        Tap.misses(phone, "Comics");
        Tap.click(phone, R.id.ll_baimingdan);
        Tap.sees(phone, "School", "Comics");

        Tap.click(phone, R.id.btn_addMarkers);
        Tap.type(phone, R.id.et_name, "Zoo");
        Tap.type(phone, R.id.et_website, "zoo.example");
        // ll_right is tapped twice and then the dialog is confirmed before the new row appears;
        // edits below follow the same order.
        Tap.click(phone, R.id.ll_right);
        Tap.click(phone, R.id.ll_right);
        Tap.confirm(phone);
        Tap.sees(phone, "Zoo", "http://zoo.example");
        ImageView snapshot = Tap.row(phone, "Zoo").findViewById(R.id.iv_img);
        // The snapshot loads asynchronously, so up to 10 s is allowed before the drawable check.
        phone.until(() -> snapshot.getDrawable() instanceof GlideDrawable, 10000);
        Drawable shown = snapshot.getDrawable();
        assertTrue(String.valueOf(shown), shown instanceof GlideDrawable && shown.getIntrinsicWidth() > 0);

        Tap.tapRow(phone, "School");
        // Tapping a row opens the editor filled with that entry, with a Delete button.
        Tap.sees(phone, "School", "http://school.example", "Delete");
        Tap.type(phone, R.id.et_name, "Schools");
        Tap.click(phone, R.id.ll_right);
        Tap.click(phone, R.id.ll_right);
        Tap.confirm(phone);
        Tap.sees(phone, "Schools", "Comics", "Zoo");

        Tap.tapRow(phone, "Comics");
        Tap.click(phone, R.id.btn_deleteContact);
        Tap.confirm(phone);
        Tap.misses(phone, "Comics");
        Tap.sees(phone, "Schools", "Zoo");
    }

    @Test
    public void previewTriesEachSchemeForABareAddressAndLoadsOneWithASchemeAsGiven() {
        // Each case holds the typed address, then the URLs expected in the http, https and ftp web
        // views. A bare address gets each scheme put in front, while an address that has a scheme
        // is loaded unchanged in all three.
        String[][] cases = {
                {"zoo.example", "http://zoo.example", "https://zoo.example", "ftp://zoo.example"},
                {"ftp://files.example", "ftp://files.example", "ftp://files.example", "ftp://files.example"},
                {"https://zoo.example", "https://zoo.example", "https://zoo.example", "https://zoo.example"},
        };
        for (String[] c : cases) {
            MarkerPreviewActivity preview = Robolectric.buildActivity(MarkerPreviewActivity.class,
                    new Intent().putExtra("url", c[0]).putExtra("contact_name", "Zoo")).setup().get();
            int[] views = {R.id.wv_http, R.id.wv_https, R.id.wv_ftp};
            for (int i = 0; i < 3; i++) {
                // getLastLoadedUrl reads what each WebView was asked to load, and the message
                // names the input case.
                assertEquals(c[0], c[i + 1], shadowOf((WebView) preview.findViewById(views[i])).getLastLoadedUrl());
            }
        }
    }
}
