/*
 * Follows a sound choice from the alarm setting screen into AlarmMediaSelectActivity and back.
 * Setup clears two cached managers, syncs an account and a media list for locale US, waits for
 * them to land, opens the selector from a new alarm and switches it to its second tab. Each test
 * then picks something, either a catalogue row confirmed through a dialog or the header row that
 * opens the system alarm ringtone picker, and saved() returns the selector's result to the setting
 * screen, saves, and reads the stored alarm back. The fields setting, pick and select are set by
 * setup and used by every test and helper.
 */
package com.peldatia.android.dodolpop.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.alarm.mediaselector.AlarmMediaSelectActivity;
import com.peldatia.android.dodolpop.alarm.mediaselector.AlarmMixedMediaAdapter;
import com.peldatia.android.dodolpop.control.AccountController;
import com.peldatia.android.dodolpop.control.DataController;
import com.peldatia.android.dodolpop.control.LocalMediaManager;
import com.peldatia.android.dodolpop.control.ServerTestCase;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.control.UpdateController;
import com.peldatia.android.dodolpop.logger.CountingLogHelper;
import com.peldatia.android.dodolpop.widget.CustomAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

import mediastore.MediaStoreProvider;

/**
 * The setting screen's media row opens the selector; a catalogue sound (bought, downloaded) or the
 * phone's own alarm sound picked there comes back and is saved with the alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmMediaPickTest extends ServerTestCase {

    private AlarmSettingActivity setting;
    /**
     * The setting screen's request for a result; its intent starts the selector and is the key
     * saved() uses to route the answer back.
     */
    private ShadowActivity.IntentForResult pick;
    private AlarmMediaSelectActivity select;

    /** A synced phone with its member registered opens the selector from a new alarm. */
    @Before
    public void openSelector() throws Exception {
        // Both managers keep a static instance; clearing it by reflection makes each test build
        // them again against its own context.
        for (Class<?> c : new Class<?>[] { SystemSoundManager.class, LocalMediaManager.class }) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        MediaStoreProvider.install();
        final DataController data = DataController.getInstance(context);
        CountingLogHelper.getInstance(context).loadUUID();
        AccountController.getInstance(context).syncAccount("US");
        UpdateController.getInstance(context).refreshMediaList("US");
        // The sync calls return before their data is stored, so setup waits until media 103 for US
        // and a member are both found.
        await(() -> data.findMediaById(103, "US") != null && data.findMember() != null);

        setting = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        setting.findViewById(R.id.alarm_media).performClick();
        // Clicking the media row must start the selector for a result, checked by class name on
        // the next line.
        pick = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(AlarmMediaSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        select = Robolectric.buildActivity(AlarmMediaSelectActivity.class, pick.intent).setup().get();
        // The second tab is the one musicList() searches; idling lets the work posted by the
        // switch run.
        select.findViewById(R.id.btn_tab2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds the attached fragment whose argument_contentstype is 6702, makes its ListView lay out
     * its rows and returns it; it returns null when no fragment matches.
     */
    private ListView musicList() {
        for (Fragment f : select.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("argument_contentstype") == 6702) {
                ListView list = (ListView) f.getView().findViewById(android.R.id.list);
                shadowOf(list).populateItems();
                return list;
            }
        }
        return null;
    }

    /** The selector's answer goes back to the setting screen, which saves the alarm. */
    private Alarm saved() {
        // The selector must already have finished; its result code and intent are then fed into
        // the setting screen under the original request before saving.
        assertTrue(select.isFinishing());
        shadowOf(setting).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        setting.findViewById(R.id.alarm_save).performClick();
        // The first row of the alarms cursor is read back as an Alarm and the cursor is closed.
        Cursor c = Alarms.getAlarmsCursor(context.getContentResolver());
        assertTrue(c.moveToFirst());
        Alarm alarm = new Alarm(c);
        c.close();
        return alarm;
    }

    /** Paging on from the Music tab checks the Sound Clip tab alone. */
    @Test
    public void pageChangeLeavesOneTabChecked() {
        ViewPager pager = (ViewPager) select.findViewById(R.id.pager);
        // One page on from the second tab must leave only the third button checked, index i == 2,
        // which is btn_tab3.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        int[] tabs = { R.id.btn_tab1, R.id.btn_tab2, R.id.btn_tab3, R.id.btn_tab4 };
        for (int i = 0; i < tabs.length; i++) {
            assertEquals("tab " + (i + 1), i == 2, ((RadioButton) select.findViewById(tabs[i])).isChecked());
        }
    }

    @Test
    public void catalogueSoundIsBoughtDownloadedAndSaved() throws Exception {
        ListView music = musicList();
        // The list has a header, so its adapter wraps the media adapter. A list position is the
        // header count plus the index in the wrapped adapter: with one header and media 104 at
        // index 3, the click goes to position 4. If 104 is absent, row stays -1.
        AlarmMixedMediaAdapter rows = (AlarmMixedMediaAdapter) ((HeaderViewListAdapter) music.getAdapter()).getWrappedAdapter();
        int row = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItemAtPosition(i).getMedia().getMediaId() == 104) {
                row = music.getHeaderViewsCount() + i;
            }
        }
        shadowOf(music).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm dialog can appear after background work, so the test waits until the latest
        // dialog is a CustomAlertDialog, then presses its OK button.
        await(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Alarm alarm = saved();
        assertEquals(104, alarm.mediaId);
        assertEquals(6702, alarm.contentsType);
        assertTrue(DataController.getInstance(context).isOwnedMedia(104));
        // The stored path must be a file URI ending in the downloaded file's name; the path is the
        // assertion message if this fails.
        assertTrue(alarm.localMediaPath, alarm.localMediaPath.startsWith("file://") && alarm.localMediaPath.endsWith("piano_ring.wav"));
    }

    @Test
    public void phoneAlarmSoundIsPickedAndSaved() {
        // The header row opens the phone's alarm sound picker.
        shadowOf(musicList()).performItemClick(0);
        ShadowActivity.IntentForResult picker = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        assertEquals(RingtoneManager.TYPE_ALARM, picker.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 0));
        Uri chosen = Uri.parse("content://media/internal/audio/media/12");
        // The phone has that sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, chosen), new ShadowMediaPlayer.MediaInfo(3000, 0));
        shadowOf(select).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chosen));

        Alarm alarm = saved();
        // Both the URI and the stored path are the picked content URI itself, not a file path.
        assertEquals(chosen, alarm.mediaUri);
        assertEquals(chosen.toString(), alarm.localMediaPath);
    }
}
