package com.peldatia.android.dodolpop.alarm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import java.util.Calendar;

/**
 * The alarms stored in AlarmProvider, and their scheduling with AlarmManager. Every change
 * schedules the earliest enabled alarm (or the pending snooze) again.
 */
public class Alarms {

    public static final String ALARM_ALERT_ACTION = "com.peldatia.android.dodolpop.alarm.ALARM_ALERT";
    public static final String ALARM_RAW_DATA = "dodolpop.intent.extra.alarm_raw";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AlarmProvider.AUTHORITY + "/alarm");

    // Column order is fixed: callers read the cursor by these positions.
    static final String[] ALARM_QUERY_COLUMNS = {
            "_id", "hour", "minutes", "daysofweek", "volume", "alarmtime", "enabled", "vibrate",
            "message", "alert", "videowidth", "mediaid", "event", "contentstype", "videoheight",
            "silent", "localmediapath" };

    static final int ID_INDEX = 0;
    static final int HOUR_INDEX = 1;
    static final int MINUTES_INDEX = 2;
    static final int DAYS_OF_WEEK_INDEX = 3;
    static final int VOLUME_INDEX = 4;
    static final int ALARM_TIME_INDEX = 5;
    static final int ENABLED_INDEX = 6;
    static final int VIBRATE_INDEX = 7;
    static final int MESSAGE_INDEX = 8;
    static final int ALERT_INDEX = 9;
    static final int VIDEO_WIDTH_INDEX = 10;
    static final int MEDIA_ID_INDEX = 11;
    static final int EVENT_INDEX = 12;
    static final int CONTENTS_TYPE_INDEX = 13;
    static final int VIDEO_HEIGHT_INDEX = 14;
    static final int SILENT_INDEX = 15;
    static final int LOCAL_MEDIA_PATH_INDEX = 16;

    private static final String PREF_SNOOZE_ID = "snooze_id";
    private static final String PREF_SNOOZE_TIME = "snooze_time";

    public static Cursor getAlarmsCursor(ContentResolver contentResolver) {
        return contentResolver.query(CONTENT_URI, ALARM_QUERY_COLUMNS, null, null, "hour, minutes ASC");
    }

    public static Alarm getAlarm(ContentResolver contentResolver, int alarmId) {
        Cursor cursor = contentResolver.query(ContentUris.withAppendedId(CONTENT_URI, alarmId),
                ALARM_QUERY_COLUMNS, null, null, null);
        Alarm alarm = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                alarm = new Alarm(cursor);
            }
            cursor.close();
        }
        return alarm;
    }

    /**
     * Inserts the alarm and writes the new row id into alarm.id. An id of 0 or more is kept, so a
     * deleted alarm can be added again under its old id.
     */
    public static void addAlarm(Context context, Alarm alarm) {
        ContentValues values = createContentValues(alarm);
        if (alarm.id >= 0) {
            values.put("_id", alarm.id);
        }
        Uri uri = context.getContentResolver().insert(CONTENT_URI, values);
        alarm.id = (int) ContentUris.parseId(uri);
        setNextAlert(context);
    }

    public static void setAlarm(Context context, Alarm alarm) {
        context.getContentResolver().update(ContentUris.withAppendedId(CONTENT_URI, alarm.id),
                createContentValues(alarm), null, null);
        setNextAlert(context);
    }

    public static void deleteAlarm(Context context, int alarmId) {
        disableSnoozeAlert(context, alarmId);
        context.getContentResolver().delete(ContentUris.withAppendedId(CONTENT_URI, alarmId), null, null);
        setNextAlert(context);
    }

    public static void enableAlarm(Context context, int id, boolean enabled) {
        Alarm alarm = getAlarm(context.getContentResolver(), id);
        if (alarm == null) {
            return;
        }
        if (!enabled) {
            disableSnoozeAlert(context, id);
        }
        alarm.enabled = enabled;
        setAlarm(context, alarm);
    }

    private static ContentValues createContentValues(Alarm alarm) {
        ContentValues values = new ContentValues();
        values.put("hour", alarm.hour);
        values.put("minutes", alarm.minutes);
        values.put("daysofweek", alarm.daysOfWeek.getCoded());
        values.put("volume", alarm.volume);
        values.put("alarmtime", alarm.enabled
                ? calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek).getTimeInMillis() : 0);
        values.put("enabled", alarm.enabled ? 1 : 0);
        values.put("vibrate", alarm.vibrate ? 1 : 0);
        values.put("message", alarm.label);
        values.put("alert", alarm.mediaUri == null ? null : alarm.mediaUri.toString());
        values.put("videowidth", alarm.videoWidth);
        values.put("mediaid", alarm.mediaId);
        values.put("event", alarm.event);
        values.put("contentstype", alarm.contentsType);
        values.put("videoheight", alarm.videoHeight);
        // The setting screen marks a silent alarm with no media URI.
        values.put("silent", alarm.mediaUri == null ? 1 : 0);
        values.put("localmediapath", alarm.localMediaPath);
        return values;
    }

    /**
     * Schedules the earliest of the enabled alarms and the pending snooze with AlarmManager, or
     * cancels the schedule when there is none.
     */
    public static void setNextAlert(Context context) {
        Alarm next = null;
        Cursor cursor = getAlarmsCursor(context.getContentResolver());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Alarm alarm = new Alarm(cursor);
                if (alarm.enabled) {
                    alarm.time = calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek)
                            .getTimeInMillis();
                    if (next == null || alarm.time < next.time) {
                        next = alarm;
                    }
                }
            }
            cursor.close();
        }

        SharedPreferences prefs = getSnoozePrefs(context);
        int snoozeId = prefs.getInt(PREF_SNOOZE_ID, -1);
        long snoozeTime = prefs.getLong(PREF_SNOOZE_TIME, -1);
        if (snoozeId != -1 && (next == null || snoozeTime < next.time)) {
            Alarm snoozed = getAlarm(context.getContentResolver(), snoozeId);
            if (snoozed != null) {
                snoozed.time = snoozeTime;
                next = snoozed;
            }
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ALARM_ALERT_ACTION);
        intent.setClass(context, AlarmReceiver.class);
        if (next == null) {
            am.cancel(PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return;
        }
        // The alarm travels as raw Parcel bytes, which AlarmReceiver unmarshalls.
        Parcel out = Parcel.obtain();
        next.writeToParcel(out, 0);
        out.setDataPosition(0);
        intent.putExtra(ALARM_RAW_DATA, out.marshall());
        out.recycle();
        am.set(AlarmManager.RTC_WAKEUP, next.time, PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        Log.v("Next alert " + next.id + " at " + Log.formatTime(next.time));
    }

    /**
     * Stores the snooze of alarm id until time and reschedules. An id of -1 clears the snooze.
     */
    public static void saveSnoozeAlert(Context context, int id, long time) {
        if (id == -1) {
            clearSnooze(context, getSnoozePrefs(context).getInt(PREF_SNOOZE_ID, -1));
        } else {
            getSnoozePrefs(context).edit().putInt(PREF_SNOOZE_ID, id).putLong(PREF_SNOOZE_TIME, time)
                    .commit();
        }
        setNextAlert(context);
    }

    /**
     * Clears the pending snooze and its notification when they belong to alarm id.
     */
    public static void disableSnoozeAlert(Context context, int id) {
        if (getSnoozePrefs(context).getInt(PREF_SNOOZE_ID, -1) == id) {
            clearSnooze(context, id);
        }
    }

    private static void clearSnooze(Context context, int id) {
        getSnoozePrefs(context).edit().remove(PREF_SNOOZE_ID).remove(PREF_SNOOZE_TIME).commit();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    private static SharedPreferences getSnoozePrefs(Context context) {
        return context.getSharedPreferences(AlarmSettingActivity.PREFERENCES, 0);
    }

    /**
     * The next time hour:minute comes after now, on one of the set days when days repeat.
     */
    public static Calendar calculateAlarm(int hour, int minute, Alarm.DaysOfWeek daysOfWeek) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());

        int nowHour = c.get(Calendar.HOUR_OF_DAY);
        int nowMinute = c.get(Calendar.MINUTE);

        // A time not after now rings tomorrow.
        if (hour < nowHour || hour == nowHour && minute <= nowMinute) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        int addDays = daysOfWeek.getNextAlarm(c);
        if (addDays > 0) {
            c.add(Calendar.DAY_OF_WEEK, addDays);
        }
        return c;
    }
}
