// Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent), which no registry serves.
// Analytics is an outside service: this plain stand-in only logs what the app reports.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void setReportLocation(boolean reportLocation) {
        Log.d(TAG, "setReportLocation " + reportLocation);
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "onStartSession " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "onEndSession " + context.getClass().getSimpleName());
    }

    public static void logEvent(String eventName) {
        Log.d(TAG, "logEvent " + eventName);
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        Log.d(TAG, "logEvent " + eventName + " " + parameters);
    }
}
