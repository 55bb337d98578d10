/*
 * Checks the alarm rules under Robolectric: how calculateAlarm picks the next time an alarm rings,
 * the Parcel round trip an alarm makes as raw bytes, the column positions of the alarms cursor,
 * and which alarm or snooze ends up in AlarmManager. The static helpers newAlarm, at, next and bit
 * build the inputs and expected times. The helper scheduled reads the alarm back out of the intent
 * pending in the shadow AlarmManager, so the scheduling test sees what a broadcast would deliver.
 */
package com.peldatia.android.dodolpop.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/**
 * The rules the alarm jobs rest on: next occurrence, scheduling and snooze, the parcel the alarm
 * travels in, and the provider's column order.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    /**
     * The Robolectric application; every provider, content resolver and AlarmManager call in these
     * tests goes through it.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Every field gets a distinct non-default value, so a parcel or cursor round trip that drops
     * or swaps a field fails the comparisons that follow; days is the DaysOfWeek bit mask.
     */
    static Alarm newAlarm(int hour, int minutes, int days, boolean enabled) {
        Alarm alarm = new Alarm();
        alarm.hour = hour;
        alarm.minutes = minutes;
        alarm.daysOfWeek = new Alarm.DaysOfWeek(days);
        alarm.enabled = enabled;
        alarm.label = "Wake up";
        alarm.mediaUri = Uri.parse("content://media/external/video/media/7");
        alarm.localMediaPath = "/sdcard/alarm.mp4";
        alarm.contentsType = 6701;
        alarm.event = 11;
        alarm.volume = 5;
        alarm.videoWidth = 16;
        alarm.videoHeight = 9;
        return alarm;
    }

    /** The time of now + minutes (and days), seconds cut. */
    static Calendar at(int days, int minutes) {
        // The minutes are added before seconds and milliseconds are cleared, so at 10:15:42 a call
        // of at(0, 2) gives 10:17:00 today.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Days are added last, as DAY_OF_YEAR, which carries into the next month or year when
        // needed.
        c.add(Calendar.DAY_OF_YEAR, days);
        return c;
    }

    /**
     * Only the hour and minute of time reach calculateAlarm, so its date part is ignored and
     * calculateAlarm chooses the date itself.
     */
    static long next(Calendar time, int days) {
        return Alarms.calculateAlarm(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE),
                new Alarm.DaysOfWeek(days)).getTimeInMillis();
    }

    static int bit(Calendar c) {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so Sunday maps to 1 and Saturday
        // to 64; under this mapping the mask 62 sets Monday through Friday.
        return 1 << (c.get(Calendar.DAY_OF_WEEK) - 1);
    }

    @Test
    public void calculateAlarmFindsTheNextOccurrence() {
        // Two minutes either side of now, so the case each assert takes does not depend on the
        // seconds within the current minute.
        Calendar ahead = at(0, 2);
        Calendar passed = at(0, -2);
        // One-shot: later today, or tomorrow once the time has passed.
        assertEquals(ahead.getTimeInMillis(), next(ahead, 0));
        // at(1, -2) is the same clock time as passed, one day later.
        assertEquals(at(1, -2).getTimeInMillis(), next(passed, 0));
        // Repeating: the next set day; today's own day counts only while the time is ahead.
        Calendar inThreeDays = at(3, 2);
        // Only the day three days ahead is set, so calculateAlarm skips today and the next two
        // days and lands on ahead's clock time three days later.
        assertEquals(inThreeDays.getTimeInMillis(), next(ahead, bit(inThreeDays)));
        // With today's bit also set and the time still ahead, today wins over the later day.
        assertEquals(ahead.getTimeInMillis(), next(ahead, bit(ahead) | bit(inThreeDays)));
        // With only today's bit set and the time passed, the next match is the same weekday seven
        // days later.
        assertEquals(at(7, -2).getTimeInMillis(), next(passed, bit(passed)));
    }

    @Test
    public void alarmSurvivesTheRawParcelAlarmReceiverReads() {
        Alarm alarm = newAlarm(7, 30, 62, true);
        alarm.id = 3;
        alarm.time = 123456789L;
        Parcel out = Parcel.obtain();
        // The alarm is flattened to bytes here, the same form scheduled later reads from the
        // ALARM_RAW_DATA extra.
        alarm.writeToParcel(out, 0);
        byte[] raw = out.marshall();

        Parcel in = Parcel.obtain();
        in.unmarshall(raw, 0, raw.length);
        // unmarshall leaves the read position at the end of the data; without the rewind,
        // createFromParcel would read past it.
        in.setDataPosition(0);
        Alarm back = Alarm.CREATOR.createFromParcel(in);
        // Beyond the toString comparison, the asserts that follow check single fields one by one.
        assertEquals(alarm.toString(), back.toString());
        assertEquals(123456789L, back.time);
        assertEquals(alarm.mediaUri, back.mediaUri);
        assertEquals("Wake up", back.label);
        assertEquals(5, back.volume);
        assertEquals(9, back.videoHeight);
        assertTrue(back.isLineAlarm());
        // For mask 62, index 1 (bit value 2) is set and index 0 (bit value 1) is clear.
        assertTrue(back.daysOfWeek.getBooleanArray()[1]);
        assertFalse(back.daysOfWeek.getBooleanArray()[0]);
    }

    @Test
    public void providerKeepsTheColumnOrderReadByPosition() {
        Alarm alarm = newAlarm(7, 30, 62, false);
        // addAlarm writes the new row's id back into the alarm object, which the next assert
        // relies on.
        Alarms.addAlarm(context, alarm);
        assertTrue(alarm.id > 0);

        Cursor c = Alarms.getAlarmsCursor(context.getContentResolver());
        assertTrue(c.moveToFirst());
        // The positions ApplicationConfigHelper.moveMediaPaths reads.
        assertEquals(alarm.id, c.getInt(0));
        assertEquals(7, c.getInt(1));
        assertEquals(30, c.getInt(2));
        assertEquals(62, c.getInt(3));
        assertEquals(5, c.getInt(4));
        // This is column 6, holding 0 because this alarm was created with enabled set to false.
        assertEquals(0, c.getInt(6));
        assertEquals("Wake up", c.getString(8));
        assertEquals(-1, c.getInt(11));
        assertEquals(11, c.getInt(12));
        assertEquals(6701, c.getInt(13));
        assertEquals("/sdcard/alarm.mp4", c.getString(16));
        // Building an Alarm from the same row must give back the same toString, so the cursor
        // constructor reads the same positions.
        assertEquals(alarm.toString(), new Alarm(c).toString());
        c.close();

        // Deleted and added again, an alarm keeps its id.
        int id = alarm.id;
        Alarms.deleteAlarm(context, id);
        assertNull(Alarms.getAlarm(context.getContentResolver(), id));
        Alarms.addAlarm(context, alarm);
        assertEquals(id, alarm.id);
        assertEquals("Wake up", Alarms.getAlarm(context.getContentResolver(), id).label);
    }

    @Test
    public void setNextAlertSchedulesTheEarliestAlarmOrTheSnooze() {
        ShadowAlarmManager am = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        Calendar soon = at(0, 30);
        Calendar later = at(0, 90);
        // Two one-shot alarms 30 and 90 minutes ahead; the later one is added first, so the choice
        // must come from the time and not from the order of insertion.
        Alarm first = newAlarm(soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE), 0, true);
        Alarm second = newAlarm(later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE), 0, true);
        // No explicit setNextAlert call follows, so the asserts below rely on addAlarm
        // rescheduling by itself.
        Alarms.addAlarm(context, second);
        Alarms.addAlarm(context, first);
        assertEquals(first.id, scheduled(am).id);
        // The scheduled alarm's time field equals what calculateAlarm gives for first's hour and
        // minute.
        assertEquals(next(soon, 0), scheduled(am).time);

        // A snooze before the next alarm rings first, and clearing it goes back to the alarm.
        long snoozeTime = System.currentTimeMillis() + 5 * 60 * 1000;
        Alarms.saveSnoozeAlert(context, second.id, snoozeTime);
        assertEquals(second.id, scheduled(am).id);
        // The trigger time is the snooze time itself, not a time computed from second's hour and
        // minute.
        assertEquals(snoozeTime, am.peekNextScheduledAlarm().triggerAtTime);
        Alarms.disableSnoozeAlert(context, second.id);
        // Rescheduling is called explicitly here; the test does not rely on disableSnoozeAlert
        // doing it.
        Alarms.setNextAlert(context);
        assertEquals(first.id, scheduled(am).id);

        // Switched off, first no longer rings; with none enabled nothing is scheduled.
        Alarms.enableAlarm(context, first.id, false);
        assertEquals(second.id, scheduled(am).id);
        Alarms.enableAlarm(context, second.id, false);
        assertNull(am.peekNextScheduledAlarm());
    }

    /** The alarm inside the broadcast AlarmManager will send. */
    static Alarm scheduled(ShadowAlarmManager am) {
        // The PendingIntent's saved intent carries the alarm as a byte array, which is
        // unmarshalled and rewound the same way as in the parcel test.
        Intent intent = shadowOf(am.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(Alarms.ALARM_ALERT_ACTION, intent.getAction());
        byte[] raw = intent.getByteArrayExtra(Alarms.ALARM_RAW_DATA);
        Parcel in = Parcel.obtain();
        in.unmarshall(raw, 0, raw.length);
        in.setDataPosition(0);
        return Alarm.CREATOR.createFromParcel(in);
    }
}
