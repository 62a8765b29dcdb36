/*
 * Writes every event as one info line under the AnalyticsLogger tag: "group: item", "event: name",
 * or "pause:" / "resume:" followed by the context's simple class name. Nothing is sent anywhere
 * else, and log and logEvent ignore the context.
 */
package com.garbenex.night;

import android.content.Context;
import android.util.Log;

/**
 * Records app events in the Android log.
 */
public final class AnalyticsLogger {
    /**
     * Tag for logging.
     */
    private static final String TAG = "AnalyticsLogger";

    public static void log(Context context, String group, String item) {
        Log.i(TAG, group + ": " + item);
    }

    public static void logEvent(Context context, String event) {
        Log.i(TAG, "event: " + event);
    }

    public static void logPause(Context context) {
        Log.i(TAG, "pause: " + context.getClass().getSimpleName());
    }

    public static void logResume(Context context) {
        Log.i(TAG, "resume: " + context.getClass().getSimpleName());
    }
}
