/*
 * Drives AlarmListActivity and AlarmSettingActivity through their views and dialogs, and checks
 * the alarms Alarms stores. Before each test, syncedPhone marks storage mounted, clears three
 * cached managers and writes a one-item media table for the screens to read when built. The list
 * test shows, toggles, opens and deletes rows. The setting tests save new and edited alarms, keep
 * edits across a recreate, confirm a one-shot time that has already passed, accept a shared alarm
 * link, and build the text sent to the chat app. Two tests run under the ldpi qualifier, where the
 * layouts differ.
 */
package com.peldatia.android.dodolpop.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.DataController;
import com.peldatia.android.dodolpop.control.LocalMediaManager;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.model.Media;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The alarm list and the alarm setting screen, opened as MainActivity opens them, on a phone whose
 * media catalogue has been synced once.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmScreensTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        syncedPhone(context);
    }

    /** Storage mounted and a media catalogue synced once, as the screens need. */
    static void syncedPhone(Application context) throws Exception {
        // Mounted external storage is set before the managers are rebuilt.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The managers keep the first test's context; each test starts them anew.
        for (Class<?> c : new Class<?>[] { DataController.class, SystemSoundManager.class, LocalMediaManager.class }) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // One catalogue item: id 1, locale US, product type 8002, content type 6702, written
        // through DataController's media table.
        Media media = new Media();
        media.setMediaId(1);
        media.setMediaLocale("US");
        media.setMediaName("Morning bell");
        media.setProductType(8002);
        media.setContentsType(6702);
        media.setMediaLastUpdate(1);
        ArrayList<Media> list = new ArrayList<Media>();
        list.add(media);
        DataController.getInstance(context).updateMediaTable(list);
    }

    /**
     * populateItems makes the shadow ListView lay out its rows so getChildAt returns views; it is
     * called again after each change to see the new rows.
     */
    private ListView listOf(Activity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void listShowsTogglesDeletesAndOpensAlarms() {
        Alarm first = AlarmsTest.newAlarm(6, 15, 0, false);
        Alarms.addAlarm(context, first);
        Alarms.addAlarm(context, AlarmsTest.newAlarm(21, 5, 0, true));
        Activity list = Robolectric.buildActivity(AlarmListActivity.class).setup().get();
        ListView rows = listOf(list);
        assertEquals(2, rows.getChildCount());
        assertEquals("06:15", ((TextView) rows.getChildAt(0).findViewById(R.id.txt_time)).getText().toString());
        // 21:05 shows as 09:05 with the pm string beside it: a 12-hour clock with a leading zero.
        assertEquals("09:05", ((TextView) rows.getChildAt(1).findViewById(R.id.txt_time)).getText().toString());
        assertEquals(context.getString(R.string.pm), ((TextView) rows.getChildAt(1).findViewById(R.id.txt_meridium)).getText().toString());

        // On: stored, and the toast tells when it rings.
        rows.getChildAt(0).findViewById(R.id.chk_enabled).performClick();
        // The click toggles: here an alarm made with false ends enabled, while the ldpi test sees
        // one made with true end disabled.
        assertTrue(Alarms.getAlarm(context.getContentResolver(), first.id).enabled);
        assertTrue(ShadowToast.getTextOfLatestToast() != null);

        // A row opens its alarm, add opens a new one.
        shadowOf(rows).performItemClick(0);
        // A row starts the setting screen with its id under alarm_id; add starts it without that
        // extra, as a new alarm.
        assertEquals(first.id, shadowOf(list).getNextStartedActivity().getIntExtra("alarm_id", 0));
        list.findViewById(R.id.btn_add).performClick();
        assertFalse(shadowOf(list).getNextStartedActivity().hasExtra("alarm_id"));

        // Delete asks first.
        listOf(list).getChildAt(0).findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled so the work queued by the dialog's click has run before the store
        // and the refilled list are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Alarms.getAlarm(context.getContentResolver(), first.id));
        assertEquals(1, listOf(list).getChildCount());
    }

    @Test
    public void editsSurviveRotationBeforeSaving() {
        Alarm alarm = AlarmsTest.newAlarm(6, 15, 0, true);
        Alarms.addAlarm(context, alarm);
        Intent edit = new Intent(context, AlarmSettingActivity.class).putExtra("alarm_id", alarm.id);
        ActivityController<AlarmSettingActivity> screen = Robolectric.buildActivity(AlarmSettingActivity.class, edit).setup();
        // onTimeSet is called directly with a null picker to set 14:05 without a dialog.
        screen.get().onTimeSet(null, 14, 5);
        screen.get().findViewById(R.id.btn_alarm_mon).performClick();
        // recreate destroys and rebuilds the activity through its saved state; the save afterwards
        // must still hold 14:05 and only Monday, bit 1, so a coded value of 2.
        screen.recreate();
        screen.get().findViewById(R.id.alarm_save).performClick();

        Alarm saved = Alarms.getAlarm(context.getContentResolver(), alarm.id);
        assertEquals(14, saved.hour);
        assertEquals(5, saved.minutes);
        assertEquals(1 << 1, saved.daysOfWeek.getCoded());
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void ldpiListTogglesWithItsToggleButton() {
        Alarm alarm = AlarmsTest.newAlarm(6, 15, 0, true);
        Alarms.addAlarm(context, alarm);
        Activity list = Robolectric.buildActivity(AlarmListActivity.class).setup().get();
        listOf(list).getChildAt(0).findViewById(R.id.chk_enabled).performClick();
        assertFalse(Alarms.getAlarm(context.getContentResolver(), alarm.id).enabled);
    }

    @Test
    public void settingSavesANewAlarmAndEditsIt() {
        AlarmSettingActivity setting = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        Calendar soon = AlarmsTest.at(0, 2);
        setting.onTimeSet(null, soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE));
        setting.findViewById(R.id.btn_alarm_mon).performClick();
        setting.findViewById(R.id.btn_alarm_wed).performClick();
        ((EditText) setting.findViewById(R.id.edit_alarm_title)).setText("Gym");
        setting.findViewById(R.id.alarm_save).performClick();
        // Saving a new alarm sets RESULT_OK and finishes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        assertTrue(setting.isFinishing());

        Cursor c = Alarms.getAlarmsCursor(context.getContentResolver());
        assertTrue(c.moveToFirst());
        Alarm saved = new Alarm(c);
        c.close();
        assertEquals("Gym", saved.label);
        // Monday and Wednesday set bits 1 and 3: 2 | 8 = 10.
        assertEquals((1 << 1) | (1 << 3), saved.daysOfWeek.getCoded());
        assertEquals(soon.get(Calendar.MINUTE), saved.minutes);
        assertTrue(saved.enabled);

        // Opened again from its row, it saves under the same id.
        Intent edit = new Intent(context, AlarmSettingActivity.class).putExtra("alarm_id", saved.id);
        setting = Robolectric.buildActivity(AlarmSettingActivity.class, edit).setup().get();
        assertEquals("Gym", ((EditText) setting.findViewById(R.id.edit_alarm_title)).getText().toString());
        // Off, then save, must store the alarm under its existing id as disabled.
        setting.findViewById(R.id.btn_alarm_off).performClick();
        setting.findViewById(R.id.alarm_save).performClick();
        assertFalse(Alarms.getAlarm(context.getContentResolver(), saved.id).enabled);
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void ldpiSettingHasNoLabelOrShareAndSavesTheDefaultLabel() {
        AlarmSettingActivity setting = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        // Neither view is in the ldpi layout, so findViewById returns null; with no title field,
        // the saved label is the setting_alarm_alarm string.
        assertNull(setting.findViewById(R.id.edit_alarm_title));
        assertNull(setting.findViewById(R.id.alarm_share_btn));
        Calendar soon = AlarmsTest.at(0, 2);
        setting.onTimeSet(null, soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE));
        setting.findViewById(R.id.alarm_save).performClick();

        Cursor c = Alarms.getAlarmsCursor(context.getContentResolver());
        assertTrue(c.moveToFirst());
        assertEquals(context.getString(R.string.setting_alarm_alarm), new Alarm(c).label);
        c.close();
    }

    @Test
    public void aOneShotTimeAlreadyPassedIsConfirmedBeforeSaving() {
        AlarmSettingActivity setting = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        // Robolectric's showDialog(id) asks only onCreateDialog(int), so the screen's dialogs are
        // made here as a phone's showDialog makes them.
        TimePickerDialog picker = (TimePickerDialog) setting.onCreateDialog(0, null);
        // show() must come before getButton, which returns the dialog's buttons only once it is
        // shown.
        picker.show();
        Calendar passed = AlarmsTest.at(0, -2);
        picker.updateTime(passed.get(Calendar.HOUR_OF_DAY), passed.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        setting.findViewById(R.id.alarm_save).performClick();
        // With no repeat days and a passed time, save does not finish the screen; dialog 1 is the
        // confirmation it waits for.
        assertFalse(setting.isFinishing());

        AlertDialog confirm = (AlertDialog) setting.onCreateDialog(1, null);
        confirm.show();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setting.isFinishing());
        Cursor c = Alarms.getAlarmsCursor(context.getContentResolver());
        assertTrue(c.moveToFirst());
        // The stored fire time must equal AlarmsTest.at(1, -2) to the millisecond, which differs
        // from the picked at(0, -2) only in its first argument.
        assertEquals(AlarmsTest.at(1, -2).getTimeInMillis(), new Alarm(c).time);
        c.close();
    }

    @Test
    public void sharedAlarmLinkIsSavedAsLineAlarm() {
        Calendar at = AlarmsTest.at(1, 0);
        // alarm_id -2 with name, time and repeat extras is the link form the screen accepts;
        // repeat 62 is bits 1 to 5, 2+4+8+16+32.
        Intent link = new Intent(context, AlarmSettingActivity.class).putExtra("alarm_id", -2)
                .putExtra("name", "Team call").putExtra("time", at.getTimeInMillis()).putExtra("repeat", 62);
        AlarmSettingActivity setting = Robolectric.buildActivity(AlarmSettingActivity.class, link).setup().get();
        // With LINE absent, sharing opens its store page.
        setting.findViewById(R.id.alarm_share_btn).performClick();
        assertTrue(shadowOf(setting).getNextStartedActivity().getData().toString().startsWith("market://"));
        setting.findViewById(R.id.alarm_save).performClick();

        Cursor c = Alarms.getAlarmsCursor(context.getContentResolver());
        assertTrue(c.moveToFirst());
        Alarm saved = new Alarm(c);
        c.close();
        assertEquals("Team call", saved.label);
        assertEquals(62, saved.daysOfWeek.getCoded());
        assertEquals(at.get(Calendar.HOUR_OF_DAY), saved.hour);
        // The link's label, repeat mask and hour are kept, and the alarm is flagged as a line
        // alarm.
        assertTrue(saved.isLineAlarm());
    }

    @Test
    public void sharingToLineSendsTheTimeOnATwelveHourClock() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Registers an activity of the chat app's package for ACTION_SEND text/plain, so the share
        // button resolves it and targets that package directly.
        ResolveInfo line = new ResolveInfo();
        line.activityInfo = new ActivityInfo();
        line.activityInfo.name = "jp.naver.line.android.activity.selectchat.SelectChatActivity";
        line.activityInfo.packageName = "jp.naver.line.android";
        line.activityInfo.applicationInfo = new ApplicationInfo();
        line.activityInfo.applicationInfo.packageName = "jp.naver.line.android";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(send, line);

        AlarmSettingActivity setting = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        // 14:05 must be sent as 2:05 with the pm string, with no leading zero, unlike the list's
        // 09:05.
        setting.onTimeSet(null, 14, 5);
        setting.findViewById(R.id.alarm_share_btn).performClick();
        Intent shared = shadowOf(setting).getNextStartedActivity();
        assertEquals("jp.naver.line.android", shared.getComponent().getPackageName());
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("2:05 " + context.getString(R.string.pm)));
    }
}
