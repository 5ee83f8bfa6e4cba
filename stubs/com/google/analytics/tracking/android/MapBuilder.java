/*
 * Stand-in for Google Analytics v3's MapBuilder (com.google.analytics.tracking.android, which
 * cannot be had here). Trac's own code, written from how the app calls it:
 * MapBuilder.createEvent(category, action, label, value).build() gives the map of one event hit,
 * which EasyTracker.send logs. The map keys are this stand-in's own.
 */
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    private MapBuilder() {
    }

    /** An event hit; label and value may be null, and are then left out. */
    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        builder.put("hitType", "event");
        builder.put("category", category);
        builder.put("action", action);
        builder.put("label", label);
        builder.put("value", value == null ? null : value.toString());
        return builder;
    }

    /** A copy of the fields set so far. */
    public Map<String, String> build() {
        return new LinkedHashMap<String, String>(fields);
    }

    private void put(String key, String value) {
        if (value != null) {
            fields.put(key, value);
        }
    }
}
