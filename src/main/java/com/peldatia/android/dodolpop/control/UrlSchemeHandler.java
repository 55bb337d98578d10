/*
 * Routes links that use the app's custom "dodolpop" scheme to screens. isHandlingUrlIntent is the
 * check to run first: it reports whether an intent carries such a URI. handleUrlScheme assumes the
 * URI and its host are present, picks one handler by host, and that handler reads query parameters
 * and starts an activity. Media and package links are first looked up in the local database
 * through DataController; if the record is missing, nothing is started and the handler's error
 * code is returned.
 */
package com.peldatia.android.dodolpop.control;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.peldatia.android.dodolpop.MainActivity;
import com.peldatia.android.dodolpop.MainListActivity;
import com.peldatia.android.dodolpop.PackageDetailActivity;
import com.peldatia.android.dodolpop.alarm.AlarmSettingActivity;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.model.SmPackage;

public class UrlSchemeHandler {

    /**
     * HANDLE_ERROR_NONE means a screen was started; the media and package handlers return their
     * own codes when the local record is absent.
     */
    public final static int HANDLE_ERROR_NONE          = 0;
    public final static int HANDLE_ERROR_SHARE_ALARM   = 1;
    public final static int HANDLE_ERROR_SHARE_MEDIA   = 2;
    public final static int HANDLE_ERROR_SHARE_PACKAGE = 3;
    public final static int HANDLE_ERROR_SHARE_DEFAULT = 4;

    public static boolean isHandlingUrlIntent(Intent intent) {

        boolean ret = false;
        // A null intent or an intent without data yields false instead of throwing.
        if( intent != null && intent.getData() != null &&
                intent.getData() instanceof Uri ) {
            Uri uri = intent.getData();
            String scheme = null;
            if(uri != null) {
                scheme =uri.getScheme();
            }

            // The scheme must equal "dodolpop" exactly, with case-sensitive matching.
            if( scheme != null && scheme.equals("dodolpop") ) {
                ret = true;
            }
        }
        return ret;
    }

    public static int handleUrlScheme(Context context, Intent intent, String localeCode ) {
        int returnCode = HANDLE_ERROR_NONE;
        Uri uri = intent.getData();
        String host = uri.getHost();

        if( host.equals(UrlBuilder.API_SHARE_ALARM)) {
            returnCode = handleShareAlarm(context, intent);
        } else if( host.equals(UrlBuilder.API_SHARE_MEDIA)) {
            returnCode = handleShareMedia(context, intent, localeCode);
        } else if( host.equals(UrlBuilder.API_SHARE_PACKAGE)) {
            returnCode = handleSharePackage(context, intent, localeCode);
        }else { // default
            returnCode = handleDefault(context, intent);
        }

        return returnCode;
    }

    /**
     * Requires the alarmname, time and repeat parameters to be present; a missing or non-numeric
     * time or repeat makes the parse throw NumberFormatException before any activity starts.
     */
    private static int handleShareAlarm(Context context, Intent intent) {

        int returnCode = HANDLE_ERROR_NONE;
        Uri uri = intent.getData();
        String name = uri.getQueryParameter("alarmname");
        long time = Long.parseLong(uri.getQueryParameter("time"));
        int repeat = Integer.parseInt(uri.getQueryParameter("repeat"));

        Intent newIntent = new Intent(context, AlarmSettingActivity.class);
        // The fixed IDX_SHARE_ALARM index is passed as alarm_id together with the shared values.
        newIntent.putExtra("alarm_id", AlarmSettingActivity.IDX_SHARE_ALARM);
        newIntent.putExtra("name", name);
        newIntent.putExtra("time", time);
        newIntent.putExtra("repeat", repeat);
        context.startActivity(newIntent);

        return returnCode;
    }

    private static int handleShareMedia(Context context, Intent intent, String localeCode) {
        int returnCode = HANDLE_ERROR_NONE;
        Uri uri = intent.getData();
        String mediaIdParam = uri.getQueryParameter("mediaid");// mediaid

        // Integer.decode also accepts "0x" hex and leading-zero octal, so "42" and "0x2A" both
        // give 42.
        Integer mediaId = Integer.decode(mediaIdParam);

        DataController dataController = DataController.getInstance(context);
        // A null result means the media is not in the local database, so no screen is opened.
        Media media = dataController.findMediaById(mediaId, localeCode);

        if( media == null ) {
            Log.e("dodolpop", "No exist media info at Local DB. please DB update first.");
            returnCode = HANDLE_ERROR_SHARE_MEDIA;
        } else {
            Intent newIntent = new Intent(context, MainListActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("tab_open", "forShare" );
            // Parsed again with parseInt, which reads decimal digits only; for plain decimal ids
            // such as 42 it matches mediaId.
            bundle.putInt("KEY_OPEN_MEDIA_ID", Integer.parseInt(mediaIdParam));

            newIntent.putExtras(bundle);
            context.startActivity(newIntent);
        }
        return returnCode;
    }

    private static int handleSharePackage(Context context, Intent intent, String localeCode) {
        int returnCode = HANDLE_ERROR_NONE;
        Uri uri = intent.getData();
        String packIdParam = uri.getQueryParameter("packageid");

        Integer packId = Integer.decode(packIdParam);

        DataController dataController = DataController.getInstance(context);
        // Lookup uses the caller's localeCode, in the same way as the media path.
        SmPackage pack = dataController.findPackById(packId, localeCode);

        if( pack == null ) {
            Log.e("dodolpop", "No exist package info at Local DB. please DB update first.");
            returnCode = HANDLE_ERROR_SHARE_PACKAGE;
        } else {
            Intent newIntent = new Intent(context, PackageDetailActivity.class);
            newIntent.putExtra("packageId", packId);
            context.startActivity(newIntent);
        }
        return returnCode;
    }

    /**
     * Ignores all query parameters and just opens MainActivity.
     */
    private static int handleDefault(Context context, Intent intent) {
        int returnCode = HANDLE_ERROR_NONE;

        Intent newIntent = new Intent(context, MainActivity.class);
        context.startActivity(newIntent);

        return returnCode;
    }
}
