/*
 * Writes each event as one info-level system log line under the tag AnalyticsLogger. The line
 * holds the event name, followed by a space and the bundle text when params is not null.
 */
package com.obdeto.app.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * イベントの記録 (システムログに書く)
 */
public class AnalyticsLogger {

    private static final String logTag = AnalyticsLogger.class.getSimpleName();

    public static void logEvent(Context context, String eventName, Bundle params) {
        Log.i(logTag, eventName + (params == null ? "" : " " + params));
    }
}
