/*
 * Date helpers that format with the default locale and time zone. Calendar-based methods work on
 * local days: startOfToday clears the time of day, and the "start" methods turn that midnight into
 * Unix seconds as strings. The format methods take Unix seconds as text and return the input
 * unchanged when it can't be parsed.
 */
package com.privenex.parent.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    private static String format(String pattern, Date date) {
        // SimpleDateFormat is not thread-safe, so a new one per call means nothing is shared
        // between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Today as "yyyy-MM-dd". */
    public static String getTodayYmd() {
        return format("yyyy-MM-dd", new Date());
    }

    /** The day offset days from today as "yyyy-MM-dd" (-1 is yesterday). */
    public static String getDays(int offset) {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls across months and years: offset -1 on 1 March gives the last day of
        // February.
        c.add(Calendar.DAY_OF_MONTH, offset);
        return format("yyyy-MM-dd", c.getTime());
    }

    /** Unix seconds as "yyyy-MM-dd HH:mm"; text that is not a number is given back unchanged. */
    public static String formatDateTime(String seconds) {
        try {
            // Seconds become milliseconds here. A null argument throws inside the try and is
            // returned as null, and "abc" comes back as "abc".
            return format("yyyy-MM-dd HH:mm", new Date(Long.parseLong(seconds.trim()) * 1000L));
        } catch (RuntimeException e) {
            return seconds;
        }
    }

    /** Unix seconds as "yyyy-MM-dd"; text that is not a number is given back unchanged. */
    public static String formatDate(String seconds) {
        try {
            return format("yyyy-MM-dd", new Date(Long.parseLong(seconds.trim()) * 1000L));
        } catch (RuntimeException e) {
            return seconds;
        }
    }

    /** Day of the week of today, 0 = Monday … 6 = Sunday. */
    public static int dayOfWeek() {
        int d = Calendar.getInstance().get(Calendar.DAY_OF_WEEK); // 1 = Sunday … 7 = Saturday
        // Shifts Sunday-first numbering to Monday-first: Sunday 1 gives (1 + 5) % 7 = 6, and
        // Monday 2 gives 0.
        return (d + 5) % 7;
    }

    /** Yesterday 00:00 in Unix seconds. */
    public static String getYesterdayStart() {
        Calendar c = startOfToday();
        // Stepping back a day from today's midnight keeps it on a midnight even across a
        // daylight-saving change.
        c.add(Calendar.DAY_OF_MONTH, -1);
        return String.valueOf(c.getTimeInMillis() / 1000);
    }

    /** Today 00:00 in Unix seconds. */
    public static String getTodayStart() {
        // Integer division drops the always-zero milliseconds.
        return String.valueOf(startOfToday().getTimeInMillis() / 1000);
    }

    private static Calendar startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
