/*
 * Stand-in for Google Analytics v3's Tracker (com.google.analytics.tracking.android, which
 * cannot be had here). Trac's own code, written from how the app calls it: the type screens
 * hold EasyTracker.getInstance(...) as, and send hits through. Nothing leaves the device.
 */
package com.google.analytics.tracking.android;

import java.util.Map;

public interface Tracker {

    /** Sends one hit, as built by MapBuilder. */
    void send(Map<String, String> params);
}
