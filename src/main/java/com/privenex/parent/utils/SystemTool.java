/*
 * Stateless helpers for device settings and input. Two methods share the stored language setting:
 * setLanguage turns it into a Locale on the context's resources, and getLanguage turns it into one
 * of the three codes the app uses. The rest covers screen-width-based dialog sizes, dp-to-pixel
 * conversion, the keyboard, connectivity and email format.
 */
package com.privenex.parent.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;
import java.util.regex.Pattern;

public class SystemTool {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * Applies the app language to the context's resources. id is the stored setting: "sys"
     * (follow the phone), "en", "zh-cn" or "zh-tw".
     */
    public static void setLanguage(Context context, String id) {
        Locale locale;
        if ("en".equals(id)) {
            locale = Locale.ENGLISH;
        } else if ("zh-cn".equals(id)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if ("zh-tw".equals(id)) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else {
            // Null, "sys" and any unknown value all fall back to the phone's locale.
            locale = systemLocale();
        }
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        // Updates this context's resources in place, so only strings loaded afterwards use the new
        // locale.
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * The language code the app works in: "en", "zh-cn" or "zh-tw". For "sys" it follows the
     * phone: Chinese of Taiwan, Hong Kong, Macau or in traditional script gives "zh-tw", other
     * Chinese "zh-cn", anything else "en".
     */
    public static String getLanguage(Context context, String id) {
        if ("en".equals(id) || "zh-cn".equals(id) || "zh-tw".equals(id)) {
            return id;
        }
        Locale locale = systemLocale();
        // Any non-Chinese phone language, e.g. French, maps to "en".
        if (!"zh".equals(locale.getLanguage())) {
            return "en";
        }
        String country = locale.getCountry();
        // A script shows up in Locale.toString, e.g. "zh_CN_#Hant" contains "Hant" and gives
        // "zh-tw" despite the CN country.
        if (locale.toString().contains("Hant") || "TW".equals(country) || "HK".equals(country)
                || "MO".equals(country)) {
            return "zh-tw";
        }
        return "zh-cn";
    }

    private static Locale systemLocale() {
        return Resources.getSystem().getConfiguration().locale;
    }

    public static void hideKeyBoard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With a null view there is no window token, so the call does nothing.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int getScreenW(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /** Width of a regular dialog: 4/5 of the screen. */
    public static int getDialogW(Context context) {
        // Multiplying before dividing keeps integer precision: 1080 px wide gives 1080 * 4 / 5 =
        // 864.
        return getScreenW(context) * 4 / 5;
    }

    /** Width of a wide dialog: 9/10 of the screen. */
    public static int getWideDialogW(Context context) {
        return getScreenW(context) * 9 / 10;
    }

    public static int dip2px(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5, so
        // 28 px.
        return (int) (dp * scale + 0.5f);
    }

    /** True when a network connection is up. */
    public static boolean checkNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
