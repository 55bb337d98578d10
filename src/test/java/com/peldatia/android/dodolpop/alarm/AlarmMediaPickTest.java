package com.peldatia.android.dodolpop.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.alarm.mediaselector.AlarmMediaSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The setting screen's media row opens the selector; what is picked there comes back and is
 * saved with the alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmMediaPickTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AlarmScreensTest.syncedPhone(context);
    }

    @Test
    public void systemSoundPickedInTheSelectorIsSavedWithTheAlarm() {
        AlarmSettingActivity setting = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        setting.findViewById(R.id.alarm_media).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(AlarmMediaSelectActivity.class.getName(), pick.intent.getComponent().getClassName());

        AlarmMediaSelectActivity select = Robolectric.buildActivity(AlarmMediaSelectActivity.class, pick.intent).setup().get();
        select.findViewById(R.id.btn_tab2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView music = null;
        for (Fragment f : select.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("argument_contentstype") == 6702) {
                music = (ListView) f.getView().findViewById(android.R.id.list);
            }
        }
        // The header row opens the phone's alarm sound picker.
        shadowOf(music).performItemClick(0);
        ShadowActivity.IntentForResult picker = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        assertEquals(RingtoneManager.TYPE_ALARM, picker.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 0));
        Uri chosen = Uri.parse("content://media/internal/audio/media/12");
        // The phone has that sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, chosen), new ShadowMediaPlayer.MediaInfo(3000, 0));
        shadowOf(select).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chosen));
        assertTrue(select.isFinishing());

        shadowOf(setting).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        setting.findViewById(R.id.alarm_save).performClick();
        Cursor c = Alarms.getAlarmsCursor(context.getContentResolver());
        assertTrue(c.moveToFirst());
        assertEquals(chosen, new Alarm(c).mediaUri);
        assertEquals(chosen.toString(), new Alarm(c).localMediaPath);
        c.close();
    }
}
