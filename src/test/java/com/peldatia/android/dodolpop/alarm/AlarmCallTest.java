/*
 * Drives the alarm path by hand: an alarm is stored, its alert broadcast goes straight to
 * AlarmReceiver, and the service and screen that receiver asks to start are built from the intents
 * it queued. The call helper then changes the phone's call state and passes the change to
 * CallReceiver. The first test checks that a ringing call finishes the screen and stops
 * AlarmKlaxon, and that returning to idle clears the alarm state and starts a reminder naming the
 * ring time. The second checks that cancelling a snooze during an off-hook call unschedules it.
 * Both tests share one application and its shadow, whose queues of started services and activities
 * are read oldest first.
 */
package com.peldatia.android.dodolpop.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.peldatia.android.dodolpop.video.call.AlarmRemindActivity;
import com.peldatia.android.dodolpop.video.call.CallReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.Calendar;

/**
 * A call during a ringing alarm stops it, and after the call AlarmRemindActivity reminds of it.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmCallTest {

    /**
     * Every receiver, store and service in both tests runs against this one application, so alarm
     * state one of them saves is seen by the next.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The shadow records each service and activity start; getNextStartedService and
     * getNextStartedActivity pop those records in start order.
     */
    private final ShadowApplication app = shadowOf(context);

    private void call(int state) {
        // The broadcast below carries no state extra, so the state is set on the shadow
        // TelephonyManager first.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        new CallReceiver().onReceive(context, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // Idling the main looper runs any work CallReceiver posted, such as finishing the screen,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callStopsTheRingingAlarmAndRemindsAfterwards() {
        Calendar inAMinute = AlarmsTest.at(0, 1);
        Alarm alarm = AlarmsTest.newAlarm(inAMinute.get(Calendar.HOUR_OF_DAY),
                inAMinute.get(Calendar.MINUTE), 0, true);
        Alarms.addAlarm(context, alarm);
        // The alarm goes in as raw parcel bytes from rawOf; AlarmReceiver then queues a start of
        // AlarmKlaxon and of AlarmAlertFullScreen, which the next two statements build from those
        // intents.
        new AlarmReceiver().onReceive(context, new Intent(Alarms.ALARM_ALERT_ACTION).putExtra(
                Alarms.ALARM_RAW_DATA, rawOf(alarm)));
        ServiceController<AlarmKlaxon> klaxon = Robolectric.buildService(AlarmKlaxon.class,
                app.getNextStartedService()).create().startCommand(0, 1);
        ActivityController<AlarmAlertFullScreen> screen = Robolectric.buildActivity(
                AlarmAlertFullScreen.class, app.getNextStartedActivity()).setup();
        // Read while the alarm is still ringing, before any call changes the state; the reminder's
        // text must contain this same string.
        String rangAt = AlarmReceiver.getAlarmTime(context);

        call(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(screen.get().isFinishing());
        assertTrue(shadowOf(klaxon.get()).isStoppedBySelf());

        call(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(0, AlarmReceiver.getAlarmState(context));
        // Other activities may be queued ahead of the reminder, so the queue is drained until an
        // AlarmRemindActivity intent or its end.
        Intent remind = app.getNextStartedActivity();
        while (remind != null && !AlarmRemindActivity.class.getName().equals(remind.getComponent().getClassName())) {
            remind = app.getNextStartedActivity();
        }
        AlarmRemindActivity activity = Robolectric.buildActivity(AlarmRemindActivity.class, remind).setup().get();
        assertTrue(((TextView) activity.findViewById(android.R.id.message)).getText().toString().contains(rangAt));
        // button1 is the reminder's first button; clicking it must finish the activity.
        activity.findViewById(android.R.id.button1).performClick();
        assertTrue(activity.isFinishing());
        klaxon.destroy();
    }

    @Test
    public void snoozeCancelledDuringACallIsCleared() {
        ShadowAlarmManager am = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        Alarm alarm = AlarmsTest.newAlarm(7, 0, 0, false);
        Alarms.addAlarm(context, alarm);
        // A snooze five minutes on, 5 * 60 * 1000 = 300000 ms from now, must put an alarm into the
        // shadow AlarmManager.
        Alarms.saveSnoozeAlert(context, alarm.id, System.currentTimeMillis() + 5 * 60 * 1000);
        assertNotNull(am.peekNextScheduledAlarm());

        // The snooze notification is tapped while a call is in progress.
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        // The cancel action is sent as an explicit intent to AlarmReceiver; afterwards nothing may
        // stay scheduled and the alarm state must read 0.
        new AlarmReceiver().onReceive(context, new Intent("dodolpop_cancel_snooze").setClass(context, AlarmReceiver.class));
        assertNull(am.peekNextScheduledAlarm());
        assertEquals(0, AlarmReceiver.getAlarmState(context));
    }

    /**
     * Marshals the alarm into a Parcel's bytes for the ALARM_RAW_DATA extra. It first overwrites
     * alarm.time with the current clock, so the caller's alarm object is changed too.
     */
    static byte[] rawOf(Alarm alarm) {
        alarm.time = System.currentTimeMillis();
        android.os.Parcel out = android.os.Parcel.obtain();
        alarm.writeToParcel(out, 0);
        return out.marshall();
    }
}
