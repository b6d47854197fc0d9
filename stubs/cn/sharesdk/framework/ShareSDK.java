/*
 * registerAccount and takeAccount exist only in this stub. Registered accounts survive stopSDK,
 * which clears only the platforms.
 */
package cn.sharesdk.framework;

// Stand-in for ShareSDK (share and third-party sign-in): hands out one Platform per name. A test
// or try calls registerAccount so that the next sign-in on that platform succeeds as that user.

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static Context context;
    private static final Map<String, Platform> platforms = new HashMap<>();
    private static final Map<String, String[]> accounts = new HashMap<>();

    public static synchronized void initSDK(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** Forgets the platforms (and their signed-in accounts). */
    public static synchronized void stopSDK(Context ctx) {
        platforms.clear();
        context = null;
    }

    public static synchronized Platform getPlatform(Context ctx, String name) {
        if (context == null) {
            initSDK(ctx);
        }
        Platform p = platforms.get(name);
        if (p == null) {
            p = new Platform(name);
            platforms.put(name, p);
        }
        return p;
    }

    /** Test/try entry: the next sign-in on platformName succeeds as this user. */
    public static synchronized void registerAccount(String platformName, String userId, String userName) {
        accounts.put(platformName, new String[]{userId, userName});
    }

    static synchronized String[] takeAccount(String platformName) {
        return accounts.remove(platformName);
    }
}
