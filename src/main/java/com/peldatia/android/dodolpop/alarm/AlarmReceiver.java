package com.peldatia.android.dodolpop.alarm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.telephony.TelephonyManager;

import com.peldatia.android.dodolpop.model.Constants;

import java.util.Calendar;

/**
 * Glue class: connects AlarmAlert IntentReceiver to AlarmAlert activity. Passes through the Alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * If the alarm is older than STALE_WINDOW, ignore.
     */
    private final static int STALE_WINDOW = 30 * 60 * 1000;

    /**
     * A ringing or active call only vibrates and reschedules. Otherwise the alert service and the
     * full-screen activity are started.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // While a call is ringing or in progress, only vibrate instead of playing the alarm.
        if ("com.peldatia.android.dodolpop.alarm.ALARM_ALERT".equals(intent.getAction())
                && (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING
                || tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK)) {
            // State 2 marks an alarm that arrived during a call; state 1 marks any other delivery.
            recordAlarmState(context, Constants.ALARM_STATE_INTERRUPT_CALL);
            NotifyVibrator mNotifyVibrator = new NotifyVibrator(context);
            mNotifyVibrator.sendEmptyMessage(0);
            /* Alarm gets turned off by this call, update it */
            Alarm alarm = null;
            // The alarm travels as raw marshalled Parcel bytes and is rebuilt with Alarm.CREATOR.
            // A missing extra leaves alarm null.
            byte[] data = intent.getByteArrayExtra("dodolpop.intent.extra.alarm_raw");
            if (data != null) {
                Parcel in = Parcel.obtain();
                in.unmarshall(data, 0, data.length);
                in.setDataPosition(0);
                alarm = Alarm.CREATOR.createFromParcel(in);
                in.recycle();
            }

            // Even without a readable alarm, the next alert is scheduled so later alarms still
            // fire.
            if (alarm == null) {
                Alarms.setNextAlert(context);
                return;
            }

            // disable snooze if it is
            Alarms.disableSnoozeAlert(context, alarm.id);

            // disable this alarm if it isn't repeat
            if (!alarm.daysOfWeek.isRepeatSet()) {
                Alarms.enableAlarm(context, alarm.id, false);
            } else {
                Alarms.setNextAlert(context);
            }

            return;
        }

        if ("dodolpop_alarm_killed".equals(intent.getAction())) {
            // The alarm has been killed, nothing to do.
            return;
        } else if ("dodolpop_cancel_snooze".equals(intent.getAction())) {
            // An id of -1 and a time of -1L clear the saved snooze.
            Alarms.saveSnoozeAlert(context, -1, -1L);
            return;
        } else if (!"com.peldatia.android.dodolpop.alarm.ALARM_ALERT".equals(intent.getAction())) {
            // Unknown intent, bail.
            return;
        }

        recordAlarmState(context, Constants.ALARM_STATE_ON);

        /* If the alarm was deleted at some point, disregard this intent */
        Alarm alarm = null;
        byte[] data = intent.getByteArrayExtra("dodolpop.intent.extra.alarm_raw");
        if (data != null) {
            Parcel in = Parcel.obtain();
            in.unmarshall(data, 0, data.length);
            in.setDataPosition(0);
            alarm = Alarm.CREATOR.createFromParcel(in);
            in.recycle();
        }

        if (alarm == null) {
            Log.wtf("Failed to parse the alarm from the intent");
            // Make sure we set the next alert if needed.
            Alarms.setNextAlert(context);
            return;
        }

        // disable snooze notification
        Alarms.disableSnoozeAlert(context, alarm.id);

        // disable this alarm if it isn't repeat
        if (!alarm.daysOfWeek.isRepeatSet()) {
            // One-shot alarms are disabled and repeating ones rescheduled before the staleness
            // check, so even a dropped stale alarm advances the schedule.
            Alarms.enableAlarm(context, alarm.id, false);
        } else {
            /*
             * Calculate the next trigger time for the alarm we triggered before the alert starts.
             */
            Alarms.setNextAlert(context);
        }

        long now = System.currentTimeMillis();
        Log.v("Recevied alarm set for " + Log.formatTime(alarm.time));

        // Always verify the alarm time here to prevent any problems with
        // delivery delays.
        if (now > alarm.time + STALE_WINDOW) {
            Log.v("Ignoring stale alarm");
            return;
        }

        // The CPU wake lock is taken before the service and activity start, so the device cannot
        // sleep while they come up.
        AlarmAlertWakeLock.acquireCpuWakeLock(context);

        // Open system dialogs such as the notification shade are closed so the alert is not hidden
        // behind them.
        Intent closeDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(closeDialogs);

        Class<?> alertClass = AlarmAlertFullScreen.class;

        Intent playAlarm = new Intent("com.peldatia.android.dodolpop.alarm.ALARM_ALERT");
        playAlarm.setClass(context, AlarmKlaxon.class);
        playAlarm.putExtra("dodolpop.intent.extra.alarm", alarm);
        context.startService(playAlarm);

        Intent alarmAlert = new Intent(context, alertClass);
        alarmAlert.putExtra("dodolpop.intent.extra.alarm", alarm);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's context.
        alarmAlert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        context.startActivity(alarmAlert);
    }

    private NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void updateNotification(Context context, Alarm alarm, int timeout) {
    }

    // Stores the alarm state and, for states 1 and 2, the current time as "hh:mm AM/PM".
    public static void recordAlarmState(Context context, int alarmState) {
        android.util.Log.d("AlarmState", String.valueOf(alarmState));
        final SharedPreferences dodolpopPrefs = context.getSharedPreferences("dodolpop_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = dodolpopPrefs.edit();
        if (alarmState == Constants.ALARM_STATE_ON || alarmState == Constants.ALARM_STATE_INTERRUPT_CALL) {
            Calendar c = Calendar.getInstance();
            int nHour = c.get(Calendar.HOUR_OF_DAY);
            int nMin = c.get(Calendar.MINUTE);
            // Hours above 12 are reduced by 12, so 15:07 becomes "03:07 PM" and 12:10 stays "12:10
            // PM". Hour 0 is not adjusted, giving "00:30 AM".
            if (nHour > 12)
                nHour = nHour - 12;
            String alarmTime = String.format("%02d", nHour) + ":" + String.format("%02d", nMin) + " "
                    + (c.get(Calendar.AM_PM) == 0 ? "AM" : "PM");
            editor.putString("alarmTime", alarmTime);
        }
        // For states other than 1 and 2, the previously stored alarmTime is kept.
        editor.putInt("alarmState", alarmState);
        editor.commit();
    }

    public static int getAlarmState(Context context) {
        context.getSharedPreferences("dodolpop_pref", Context.MODE_PRIVATE);
        SharedPreferences dodolpopPrefs = context.getSharedPreferences("dodolpop_pref", Context.MODE_PRIVATE);
        // Returns 0 when no state was ever recorded. getAlarmTime returns null in that case.
        return dodolpopPrefs.getInt("alarmState", Constants.ALARM_STATE_OFF);
    }

    public static String getAlarmTime(Context context) {
        context.getSharedPreferences("dodolpop_pref", Context.MODE_PRIVATE);
        SharedPreferences dodolpopPrefs = context.getSharedPreferences("dodolpop_pref", Context.MODE_PRIVATE);
        return dodolpopPrefs.getString("alarmTime", null);
    }
}
