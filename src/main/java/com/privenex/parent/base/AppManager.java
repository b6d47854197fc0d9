/*
 * Tracks open activities in one process-wide list, so any code can finish the top screen, every
 * screen of a class, or everything. An activity is listed only after add is called for it.
 * finish(Activity) is the one path that removes an entry and closes it, and every other finish
 * method goes through it.
 */
package com.privenex.parent.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities in start order (the last one is the top) so that screens can be
 * closed from anywhere.
 */
public class AppManager {

    private static AppManager instance;

    /**
     * The list is ordered by add calls, and the last entry is the one topActivity returns.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void add(Activity activity) {
        // Null and repeated activities are ignored, so calling add twice for one activity keeps a
        // single entry.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /** The most recently added activity, or null when none is open. */
    public Activity topActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Finishes the top activity that is not already finishing. */
    public void finish() {
        // The loop walks from the top down: with [A, B, C] where C is already finishing, B is the
        // one finished.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                finish(activity);
                return;
            }
        }
    }

    /** Removes the activity and finishes it; safe to call more than once. */
    public void finish(Activity activity) {
        if (activity == null) {
            return;
        }
        // Removal comes first and does not depend on the finishing state, so an activity that
        // already finished itself is still dropped from the list.
        activities.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /** Finishes every open instance of the class. */
    public void finish(Class<?> cls) {
        // The loop iterates a copy because finish(Activity) removes from the list, which would
        // break an iterator over the list itself.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            // This is an exact class match, so subclasses of cls are not finished.
            if (activity.getClass().equals(cls)) {
                finish(activity);
            }
        }
    }

    /** Finishes every activity except the instances of the class. */
    public void finishOthers(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            // The same exact-class test is inverted here, so subclasses of cls are finished too.
            if (!activity.getClass().equals(cls)) {
                finish(activity);
            }
        }
    }

    public void finishAll() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            finish(activity);
        }
    }
}
