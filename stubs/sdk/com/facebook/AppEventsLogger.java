// Stand-in for the Facebook SDK's com.facebook.AppEventsLogger (an AAR that plain Maven can't use).
// App-install reporting is an outside service: this plain stand-in only logs the activation.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context, String applicationId) {
        Log.d("AppEventsLogger", "activateApp " + applicationId);
    }
}
