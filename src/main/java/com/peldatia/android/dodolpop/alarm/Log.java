/*
 * Static wrappers send each message to android.util.Log under the one LOGTAG tag, so callers pass
 * only the text.
 */
package com.peldatia.android.dodolpop.alarm;

import android.text.format.DateFormat;

/**
 * Logging of the alarm package under one tag.
 */
public class Log {

    public static final String LOGTAG = "DodolAlarm";

    public static void v(String logMe) {
        android.util.Log.v(LOGTAG, logMe);
    }

    public static void i(String logMe) {
        android.util.Log.i(LOGTAG, logMe);
    }

    public static void e(String logMe) {
        android.util.Log.e(LOGTAG, logMe);
    }

    public static void e(String logMe, Exception ex) {
        android.util.Log.e(LOGTAG, logMe, ex);
    }

    public static void wtf(String logMe) {
        android.util.Log.wtf(LOGTAG, logMe);
    }

    /**
     * HH gives the 24-hour clock, so 3 pm prints as 15, in the device's default time zone.
     */
    public static String formatTime(long millis) {
        return DateFormat.format("yyyy-MM-dd HH:mm:ss", millis).toString();
    }
}
