/*
 * Stand-in for Google Analytics v3's EasyTracker (com.google.analytics.tracking.android, which
 * cannot be had here). Trac's own code, written from how the app calls it: one shared tracker
 * that writes to the log (android.util.Log, tag "TracAnalytics") the screens started and
 * stopped and the hits it is sent. Nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker implements Tracker {

    static final String TAG = "TracAnalytics";

    private static EasyTracker instance;

    private EasyTracker() {
    }

    /** The one tracker of the app; the context is not kept. */
    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    /** Logs that a screen became visible; call from the activity's onStart. */
    public void activityStart(Activity activity) {
        Log.d(TAG, "activityStart: " + name(activity));
    }

    /** Logs that a screen stopped; call from the activity's onStop. */
    public void activityStop(Activity activity) {
        Log.d(TAG, "activityStop: " + name(activity));
    }

    @Override
    public void send(Map<String, String> params) {
        Log.d(TAG, "send: " + params);
    }

    private static String name(Activity activity) {
        return activity == null ? "null" : activity.getClass().getName();
    }
}
