/*
 * Runs MainActivity under Robolectric on the phone state HostTestCase prepares before each test.
 * Each test calls launch(), which returns only after the start-up sync has finished, and then
 * reads the results back through shadows of the activity, the dialogs and the main looper. The
 * first test checks what a first run leaves behind: the default alarm file and its media-store
 * row, two alarms, the synced media and the intro. The other two click menu buttons, the last
 * under the ldpi qualifier, and check which screens are started.
 */
package com.peldatia.android.dodolpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.ViewGroup;

import com.peldatia.android.dodolpop.alarm.Alarm;
import com.peldatia.android.dodolpop.alarm.AlarmListActivity;
import com.peldatia.android.dodolpop.alarm.AlarmSettingActivity;
import com.peldatia.android.dodolpop.alarm.Alarms;
import com.peldatia.android.dodolpop.control.ApplicationConfigHelper;
import com.peldatia.android.dodolpop.control.DataController;
import com.peldatia.android.dodolpop.control.MediaPlayController;
import com.peldatia.android.dodolpop.mybox.MyBoxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends HostTestCase {

    @Test
    public void firstRunInstallsTheDefaultAlarmSyncsAndPlaysTheIntro() throws Exception {
        // From here on no sync spinner is showing and no other thread is running MainActivity
        // code, so the checks below read settled state.
        Activity main = launch();

        assertTrue(new File(context.getExternalFilesDir("media"), "dodolpop default_alarm_v2.mp4").isFile());
        // The preference holds the content URI of the media-store row made for the copied file; if
        // the key was never written, Uri.parse(null) throws on the next line.
        String alarmSound = context.getSharedPreferences("dodolpop_pref", 0)
                .getString(ApplicationConfigHelper.KEY_DEFAULT_ALARM_URL, null);
        Cursor row = context.getContentResolver().query(Uri.parse(alarmSound), new String[] {"is_alarm"}, null, null, null);
        // moveToFirst returns false when the row is missing, and column 0 is is_alarm because it
        // is the only projected column.
        assertTrue(row.moveToFirst());
        assertEquals(1, row.getInt(0));
        row.close();
        Cursor alarms = Alarms.getAlarmsCursor(context.getContentResolver());
        // The menu test below relies on the first of these two alarms showing 07:30 in the alarm
        // strip.
        assertEquals(2, alarms.getCount());
        alarms.close();

        boolean spinnerShown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The |= keeps the flag true once any shown ProgressDialog is found closed, so later
            // dialogs in the list cannot clear it.
            spinnerShown |= dialog instanceof ProgressDialog && !dialog.isShowing();
        }
        assertTrue("the sync spinner showed and closed", spinnerShown);
        // Exactly six items must be stored for product type 8002 in "US", so this count depends on
        // the catalogue the test server sends.
        assertEquals(6, DataController.getInstance(context).findMediaListByProductType(8002, "US").size());

        // The intro is identified by the android.resource URI built from the package name and the
        // raw resource id, and this URI must match the one the player was given.
        assertTrue(MediaPlayController.getInstance(context).isPlaying(
                "android.resource://com.peldatia.android.dodolpop/" + R.raw.dodolpop_start));
        // Moving the main looper's clock on by one second runs the intro's timed steps; a non-null
        // background on the last button shows the sequence reached its end.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull("the intro reached the last menu button", main.findViewById(R.id.btn_making).getBackground());
        assertTrue(main.findViewById(R.id.menu_ringtone).isShown());
    }

    @Test
    public void menuOpensTheTabsAndTheAlarmStripTheAlarmSettings() throws Exception {
        Activity main = launch();
        ShadowActivity shadow = shadowOf(main);
        // The two arrays are read in pairs, so each button at index i must start MainListActivity
        // with tabs[i] as its tab_open extra.
        int[] menus = {R.id.menu_ringtone, R.id.btn_noti, R.id.label_package, R.id.menu_edit};
        String[] tabs = {"ringtone", "notification", "package", "making"};
        for (int i = 0; i < menus.length; i++) {
            main.findViewById(menus[i]).performClick();
            Intent opened = shadow.getNextStartedActivity();
            assertEquals(MainListActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(tabs[i], opened.getStringExtra("tab_open"));
        }

        ViewGroup strip = (ViewGroup) main.findViewById(R.id.alarm_container);
        // Index 2 is the add cell, which the clicks below depend on.
        assertEquals("two alarms, the add cell and two blank cells", 5, strip.getChildCount());
        assertNotNull(findText(strip.getChildAt(0), "07:30"));
        Alarm first = ((com.peldatia.android.dodolpop.alarm.AlarmCellWidget) strip.getChildAt(0)).getAlarm();
        // A tap on an alarm cell starts AlarmSettingActivity for result with that alarm's id and
        // request code 0, while the add cell uses request code 1 and no alarm id.
        strip.getChildAt(0).findViewById(R.id.btn_cell).performClick();
        ShadowActivity.IntentForResult modify = shadow.getNextStartedActivityForResult();
        assertEquals(AlarmSettingActivity.class.getName(), modify.intent.getComponent().getClassName());
        assertEquals(first.id, modify.intent.getIntExtra("alarm_id", -1));
        assertEquals(0, modify.requestCode);
        strip.getChildAt(2).findViewById(R.id.btn_cell).performClick();
        assertEquals(1, shadow.getNextStartedActivityForResult().requestCode);

        first.hour = 6;
        first.minutes = 45;
        // The changed alarm is stored before the result is delivered, so the strip's refresh reads
        // 06:45 from the store rather than from this object.
        Alarms.setAlarm(context, first);
        // Sending RESULT_OK for the saved request intent makes the activity redraw the strip.
        shadow.receiveResult(modify.intent, Activity.RESULT_OK, null);
        assertNotNull(findText(strip.getChildAt(0), "06:45"));
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void smallScreenMenuOpensAlarmsAndMyBox() throws Exception {
        Activity main = launch();
        ShadowActivity shadow = shadowOf(main);
        main.findViewById(R.id.menu_ringtone).performClick();
        assertEquals("ringtone", shadow.getNextStartedActivity().getStringExtra("tab_open"));
        main.findViewById(R.id.menu_alarm).performClick();
        assertEquals(AlarmListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.label_mybox).performClick();
        assertEquals(MyBoxActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // The no-argument isPlaying checks that nothing is playing at all after these three
        // clicks.
        assertFalse(MediaPlayController.getInstance(context).isPlaying());
    }
}
