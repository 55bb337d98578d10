/*
 * Runs the ring cycle without waiting for real time. Tests store alarms through Alarms and read
 * what the shadow AlarmManager scheduled, and ring() hands the saved broadcast intent to
 * AlarmReceiver. ring() then checks that AlarmKlaxon and AlarmAlertFullScreen were started for the
 * right alarm with state 1, and returns the built screen. From there the tests press snooze and
 * dismiss, check that a one-shot alarm is switched off, step the main looper a minute at a time to
 * push auto-snooze to its limit, and check that a video alarm plays on the screen and leaves the
 * stream volumes unchanged. The three fields share one application, its shadow and the shadow
 * AlarmManager.
 */
package com.peldatia.android.dodolpop.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.os.Looper;

import com.peldatia.android.dodolpop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * An enabled alarm rings at its time: AlarmManager's broadcast reaches AlarmReceiver, which starts
 * AlarmKlaxon and the ringing screen; snooze rings again later, dismiss leaves the next repeat.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmRingTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final ShadowApplication app = shadowOf(context);
    private final ShadowAlarmManager am =
            shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    /** Delivers the scheduled broadcast as AlarmManager would, and opens the screen it starts. */
    private ActivityController<AlarmAlertFullScreen> ring(int alarmId) {
        // getNextScheduledAlarm removes the alarm from the shadow's schedule, unlike the
        // peekNextScheduledAlarm calls elsewhere, so afterwards the schedule holds only what the
        // receiver sets anew; getSavedIntent unwraps the PendingIntent's intent.
        Intent fired = shadowOf(am.getNextScheduledAlarm().operation).getSavedIntent();
        new AlarmReceiver().onReceive(context, fired);
        Intent klaxon = app.getNextStartedService();
        assertEquals(AlarmKlaxon.class.getName(), klaxon.getComponent().getClassName());
        Intent screen = app.getNextStartedActivity();
        assertEquals(AlarmAlertFullScreen.class.getName(), screen.getComponent().getClassName());
        // The screen's intent carries the alarm as a Parcelable under this key, and its id must be
        // the one rung.
        Alarm alarm = screen.getParcelableExtra("dodolpop.intent.extra.alarm");
        assertEquals(alarmId, alarm.id);
        // State 1 marks a ringing alarm; after a snooze the test below expects it back at 0.
        assertEquals(1, AlarmReceiver.getAlarmState(context));
        return Robolectric.buildActivity(AlarmAlertFullScreen.class, screen).setup();
    }

    @Test
    public void alarmRingsSnoozesAndIsDismissed() {
        // Set for this minute on today's weekday, the alarm next rings a week from now; the test
        // delivers that broadcast now, as the clock cannot be moved.
        Calendar now = AlarmsTest.at(0, 0);
        Calendar nextWeek = AlarmsTest.at(7, 0);
        Alarm alarm = AlarmsTest.newAlarm(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                AlarmsTest.bit(now), true);
        alarm.contentsType = 6702;
        Alarms.addAlarm(context, alarm);
        assertEquals(nextWeek.getTimeInMillis(), am.peekNextScheduledAlarm().triggerAtTime);

        ActivityController<AlarmAlertFullScreen> screen = ring(alarm.id);
        assertEquals("Wake up", ((android.widget.TextView) screen.get().findViewById(R.id.alarm_title)).getText().toString());
        // Back is ignored while ringing, so the screen must stay open.
        screen.get().onBackPressed();
        assertFalse(screen.get().isFinishing());
        screen.get().findViewById(R.id.snooze_side).performClick();
        assertTrue(screen.get().isFinishing());
        // Snooze stops the klaxon service and shows the snooze toast formatted with 5, the minutes
        // the schedule check below expects.
        assertEquals(AlarmKlaxon.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertEquals(context.getString(R.string.alarm_alert_snooze_set, 5), ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(alarm.id));
        assertEquals(0, AlarmReceiver.getAlarmState(context));
        // The new trigger is measured from a clock read just after snoozing, so it must lie in (4,
        // 5] minutes: 240000 < snoozed <= 300000 ms.
        long snoozed = am.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertTrue(snoozed > 4 * 60 * 1000 && snoozed <= 5 * 60 * 1000);

        screen = ring(alarm.id);
        // Ringing again from the snooze schedule must remove the snooze notification.
        assertNull(shadowOf(nm).getNotification(alarm.id));
        screen.get().findViewById(R.id.dismiss_side).performClick();
        assertTrue(screen.get().isFinishing());
        assertNotNull(app.getNextStoppedService());
        // Dismiss keeps the repeating alarm enabled and puts its weekly trigger back in the
        // schedule.
        assertEquals(nextWeek.getTimeInMillis(), am.peekNextScheduledAlarm().triggerAtTime);
        assertTrue(Alarms.getAlarm(context.getContentResolver(), alarm.id).enabled);
    }

    /**
     * An alarm for the current hour and minute with repeat mask 0.
     */
    private Alarm oneShot() {
        Calendar now = AlarmsTest.at(0, 0);
        return AlarmsTest.newAlarm(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 0, true);
    }

    @Test
    public void oneShotAlarmIsSwitchedOffWhenItRings() {
        Alarm alarm = oneShot();
        Alarms.addAlarm(context, alarm);
        ring(alarm.id);
        // Once rung, an alarm with no repeat days is disabled in the store and nothing stays
        // scheduled.
        assertFalse(Alarms.getAlarm(context.getContentResolver(), alarm.id).enabled);
        assertNull(am.peekNextScheduledAlarm());
    }

    @Test
    public void unansweredAlarmAutoSnoozesUpToTheLimitThenIsKilled() {
        Alarm alarm = oneShot();
        Alarms.addAlarm(context, alarm);
        ActivityController<AlarmAlertFullScreen> screen = ring(alarm.id);
        // Start intent carrying the alarm as a Parcelable extra, reused for every klaxon built
        // below.
        Intent start = new Intent(Alarms.ALARM_ALERT_ACTION).putExtra("dodolpop.intent.extra.alarm", alarm);

        // Each unanswered minute snoozes through the ringing screen, until the third.
        for (int count = 2; count <= 3; count++) {
            // Each round builds a new klaxon and lets 60 seconds of main-looper time pass so its
            // timeout fires. It then expects the timeout count to reach count (2, then 3), the
            // screen to be finished, and AlarmsTest.scheduled(am) to give back this alarm.
            ServiceController<AlarmKlaxon> klaxon = Robolectric.buildService(AlarmKlaxon.class, start).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
            assertEquals(count, AlarmKlaxon.getAlarmTimeoutCount(context));
            assertTrue(screen.get().isFinishing());
            assertEquals(alarm.id, AlarmsTest.scheduled(am).id);
            klaxon.destroy();
            // A new screen is built from the last one's intent, so the next timeout has an open
            // screen to finish.
            screen = Robolectric.buildActivity(AlarmAlertFullScreen.class, screen.getIntent()).setup();
        }
        // With the count at 3, the next timeout ends the ringing and turns auto-snooze off instead
        // of snoozing again.
        Robolectric.buildService(AlarmKlaxon.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        assertTrue(screen.get().isFinishing());
        assertFalse(AlarmKlaxon.isAutoSnooze(context));
        // The next alarm auto-snoozes again.
        assertEquals(AlarmKlaxon.ALARM_TIMEOUT_COUNT_MIN, AlarmKlaxon.getAlarmTimeoutCount(context));
    }

    @Test
    public void videoAlarmLeavesTheSoundToTheScreenAndTheVolumesAlone() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Two different volumes, 5 and 4, so the last check can tell whether either stream was
        // changed or the two were swapped.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 4, 0);
        Alarm alarm = oneShot();
        Intent start = new Intent(Alarms.ALARM_ALERT_ACTION).putExtra("dodolpop.intent.extra.alarm", alarm);
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // The create listener collects every MediaPlayer the shadow makes, so an empty list after
        // startCommand shows the klaxon built none.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ServiceController<AlarmKlaxon> klaxon = Robolectric.buildService(AlarmKlaxon.class, start).create().startCommand(0, 1);
        assertTrue(players.isEmpty());

        // The screen plays the video, with its sound, once its surface is there.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(alarm.localMediaPath), new ShadowMediaPlayer.MediaInfo(3000, 0));
        AlarmAlertFullScreen screen = Robolectric.buildActivity(AlarmAlertFullScreen.class, start).setup().get();
        SurfaceView surface = (SurfaceView) screen.findViewById(R.id.video_surface);
        // The surface callback is called directly with the view's holder; only then does the
        // screen open its one player, which must be playing and looping.
        screen.surfaceCreated(surface.getHolder());
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertTrue(players.get(0).isLooping());

        // Destroying the klaxon must leave both stream volumes where the test set them.
        klaxon.destroy();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }
}
