/*
 * Follows a fresh account's invite-friends flow from Home's settings icon through the Me hub and
 * the Membership banner to ShareActivity, waiting for its invite text and three reward groups. The
 * test then shares to the Wechat platform of ShareSDK and captures the shared url through a
 * listener. It decrypts the url's query with AESHelper to check the activity and channel ids. A
 * claim is refused while no friend is invited and succeeds once BackendStandIn records three
 * invitations. The rules page and the product instructions page are checked by the urls their
 * WebViews load.
 */
package com.privenex.parent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.privenex.parent.Phone;
import com.privenex.parent.R;
import com.privenex.parent.Session;
import com.privenex.parent.utils.AESHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import server.BackendStandIn;

/** J27 invite friends: the invite text and groups, the shared link, a claim, the rules; the instructions page. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @BeforeClass
    public static void standIn() throws IOException {
        BackendStandIn.launch();
    }

    @Test
    public void inviteFriendsSharesTheLinkAndShowsTheRules() throws Exception {
        Phone phone = new Phone();
        Session session = Session.register();
        // The Session is kept because its mobile number is needed later to record invitations
        // against this account.
        session.login(phone).findViewById(R.id.iv_settings).performClick();
        Activity me = phone.follow(300);
        me.findViewById(R.id.tv_me_purchase).performClick();
        phone.follow(300).findViewById(R.id.purchase_invite).performClick();   // the Membership banner
        Activity share = phone.follow(300);
        assertTrue(share instanceof ShareActivity);
        RecyclerView groups = share.findViewById(R.id.rv_detail);
        // A new account's invite text counts 0 friends. The wait also requires all three group
        // rows to be laid out, since the claim taps below use row 0.
        assertTrue(phone.until(() -> phone.texts().stream().anyMatch(t -> t.startsWith("邀请0名好友注册"))
                && groups.getChildCount() == 3, 10000));
        assertFalse(phone.texts().contains("Loading…"));   // nothing covers the groups

        share.findViewById(R.id.share_wechat).performClick();
        Map<String, Object> shared = new HashMap<>();
        // The listener is set after the click but before follow(100); the url read afterwards is
        // whatever result map the listener copied in.
        ShareSDK.getPlatform(share, Wechat.NAME).setPlatformActionListener(new PlatformActionListener() {
            public void onComplete(Platform p, int action, HashMap<String, Object> result) {
                shared.putAll(result);
            }

            public void onError(Platform p, int action, Throwable t) {
            }

            public void onCancel(Platform p, int action) {
            }
        });
        phone.follow(100);
        String url = (String) shared.get("url");
        assertTrue(url.startsWith("http://share.example/app_share/share_reg.html?"));
        // The text after '?' is the AES-encrypted JSON of the link; decrypting it with
        // AESHelper.getKey() exposes act_id and channel, both expected to be 1.
        JSONObject link = new JSONObject(AESHelper.decrypt(url.substring(url.indexOf('?') + 1), AESHelper.getKey()));
        assertEquals(1, link.getInt("act_id"));
        assertEquals(1, link.getInt("channel"));

        // Resetting the toasts first lets the null check below prove that the refused claim posted
        // no toast at all.
        ShadowToast.reset();
        groups.getChildAt(0).findViewById(R.id.share_receive).performClick();   // no friend yet: refused
        phone.follow(1000);
        assertNull(ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 3; i++) {
            // Three distinct invitee numbers, ending in 0 to 2, are recorded for this account's
            // country code and mobile before the second claim.
            BackendStandIn.invite(Session.C_CODE, session.mobile, "1370000000" + i);
        }
        groups.getChildAt(0).findViewById(R.id.share_receive).performClick();   // three friends: claimed
        assertTrue(phone.until(() -> "恭喜你，领取成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));

        share.findViewById(R.id.share_see_rule).performClick();
        Activity rules = phone.follow(300);
        assertTrue(rules instanceof ShareDetailsActivity);
        assertEquals("http://share.example/app_share/rule.html",
                shadowOf((WebView) rules.findViewById(R.id.wv_detail)).getLastLoadedUrl());

        // me is still the Me hub activity opened earlier, and its product entry is tapped directly
        // without navigating back; only the url the product page loads is checked.
        me.findViewById(R.id.tv_me_product).performClick();
        Activity product = phone.follow(300);
        assertTrue(product instanceof ProductDetailsActivity);
        assertEquals("http://m.vendor.example/instruction.html?lang=en",
                shadowOf((WebView) product.findViewById(R.id.wv_preview)).getLastLoadedUrl());
    }
}
