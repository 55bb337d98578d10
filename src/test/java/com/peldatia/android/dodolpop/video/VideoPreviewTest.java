/*
 * Checks the preview screen for a video the phone already holds. It shows the title and length,
 * plays on the surface once that is shown, and pauses on tap. On SET it copies the file into the
 * app's usermedia folder on another thread, then finishes with RESULT_OK. For calls, the copy
 * becomes the single video ringtone, kept by SystemSoundManager and as the phone's default
 * ringtone row; for alarms, the copy is returned in the result intent. waitUntilFinishing and
 * playerOf are shared with the recorded-video tests.
 */
package com.peldatia.android.dodolpop.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.video.player.AlarmPreviewActivity;
import com.peldatia.android.dodolpop.video.player.CallPreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** A phone video previewed and set as the ringtone, and as an alarm's video. */
@RunWith(RobolectricTestRunner.class)
public class VideoPreviewTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        VideoPhone.setUp();
    }

    /** Waits for the copy thread the SET button starts, until the screen closes. */
    static void waitUntilFinishing(Activity activity) throws InterruptedException {
        // Polls every 25 ms for at most 30 seconds; a screen that never finishes falls through to
        // the assertion below and fails.
        for (long end = System.currentTimeMillis() + 30000; !activity.isFinishing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(25);
        }
        // Runs what the copy thread posted to the main looper, so that work is done before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    static MediaPlayer playerOf(Activity activity) {
        // Reads the screen's private player field by reflection; the bell screen's field is
        // mPlayer instead.
        return ReflectionHelpers.getField(activity, "player");
    }

    @Test
    public void phoneVideoPlaysAndSetMakesItTheRingtone() throws Exception {
        File userMedia = context.getExternalFilesDir("usermedia");
        // An earlier video ringtone of another format is replaced: there is only one.
        File older = VideoPhone.writeVideo(new File(userMedia, "user_video_ringtone.3gp"));
        // The 75 seconds given here become the 1:15 total time below: 75 = 1 × 60 + 15.
        Media video = VideoPhone.phoneVideo(context, "Beach", 75);

        ActivityController<CallPreviewActivity> controller = Robolectric.buildActivity(CallPreviewActivity.class,
                new Intent(context, CallPreviewActivity.class).putExtra("media", video)).setup();
        CallPreviewActivity preview = controller.get();
        assertEquals("Beach", ((TextView) preview.findViewById(R.id.controller_title)).getText().toString());
        assertEquals("1:15", ((TextView) preview.findViewById(R.id.total_time)).getText().toString());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.btn_player_set).getVisibility());
        // A phone video offers SET but no download.
        assertEquals(View.GONE, preview.findViewById(R.id.btn_player_download).getVisibility());

        SurfaceView surface = (SurfaceView) preview.findViewById(R.id.video_surface);
        VideoPhone.showSurface(surface);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(playerOf(preview)).getState());
        assertEquals(DataSource.toDataSource(video.getMediaUri()), shadowOf(playerOf(preview)).getDataSource());
        surface.performClick();
        // Tapping the surface toggles playback, from STARTED to PAUSED.
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(playerOf(preview)).getState());

        // The buttons take one tap in half a second.
        Thread.sleep(510);
        preview.findViewById(R.id.btn_player_set).performClick();
        waitUntilFinishing(preview);
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());

        File copy = new File(userMedia, "user_video_ringtone.mp4");
        assertTrue(copy.isFile());
        assertFalse(older.exists());
        // Only a copy is made; the phone's own file stays where it was.
        assertTrue(new File(video.getMediaUri()).isFile());
        SystemSoundManager sounds = SystemSoundManager.getInstance(context);
        Media current = sounds.getCurrentMedia(0);
        assertEquals(copy.getPath(), current.getMediaUri());
        // The setting keeps this contents type; VideoBellTest shows that a setting with another
        // type brings no bell.
        assertEquals(6701, current.getContentsType());
        assertTrue(sounds.isDodolSetting(0));
        // The phone's ringtone is the copy's row in the media store.
        Cursor row = context.getContentResolver().query(RingtoneManager.getActualDefaultRingtoneUri(context,
                RingtoneManager.TYPE_RINGTONE), new String[] { "_data", "mime_type" }, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(copy.getPath(), row.getString(0));
        assertEquals("video/*", row.getString(1));
        row.close();

        // Shown again, the ringtone that is set is marked and offers no SET.
        CallPreviewActivity again = Robolectric.buildActivity(CallPreviewActivity.class,
                new Intent(context, CallPreviewActivity.class).putExtra("media", current)).setup().get();
        // Built from the current Media, the screen marks it as the set ringtone and hides SET.
        assertEquals(View.VISIBLE, again.findViewById(R.id.player_current_set).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.btn_player_set).getVisibility());
    }

    @Test
    public void aSecondVideoOfTheSameFormatReplacesTheRingtone() throws Exception {
        for (String name : new String[] { "Beach", "Forest" }) {
            CallPreviewActivity preview = Robolectric.buildActivity(CallPreviewActivity.class, new Intent(context,
                    CallPreviewActivity.class).putExtra("media", VideoPhone.phoneVideo(context, name, 30))).setup().get();
            preview.findViewById(R.id.btn_player_set).performClick();
            waitUntilFinishing(preview);
        }
        // Both copies take the one path; the phone's ringtone is the second video's row, on a file that is there.
        Cursor row = context.getContentResolver().query(RingtoneManager.getActualDefaultRingtoneUri(context,
                RingtoneManager.TYPE_RINGTONE), new String[] { "title", "_data" }, null, null, null);
        assertTrue(row.moveToFirst());
        // The default ringtone row belongs to the second video, and its data path names a file
        // that still exists because the second copy took the same path.
        assertEquals("Forest", row.getString(0));
        assertTrue(new File(row.getString(1)).isFile());
        row.close();
    }

    @Test
    public void alarmPreviewShowsTheClockAndSetReturnsACopyForTheAlarm() throws Exception {
        Media video = VideoPhone.phoneVideo(context, "Sunrise", 20);
        AlarmPreviewActivity preview = Robolectric.buildActivity(AlarmPreviewActivity.class,
                new Intent(context, AlarmPreviewActivity.class).putExtra("media", video)).setup().get();
        String time = ((TextView) preview.findViewById(R.id.time_area)).getText().toString();
        // One or two hour digits, a colon, then two minute digits.
        assertTrue(time, time.matches("\\d{1,2}:\\d{2}"));
        assertFalse(((TextView) preview.findViewById(R.id.date_area)).getText().toString().isEmpty());
        assertFalse(((TextView) preview.findViewById(R.id.meridiem_area)).getText().toString().isEmpty());

        VideoPhone.showSurface((SurfaceView) preview.findViewById(R.id.video_surface));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(playerOf(preview)).getState());

        // Read before SET so the timestamp in the copy's name can be bounded from below.
        long before = System.currentTimeMillis();
        preview.findViewById(R.id.btn_player_set).performClick();
        waitUntilFinishing(preview);
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        Media copy = shadowOf(preview).getResultIntent().getParcelableExtra("media");
        File file = new File(copy.getMediaUri());
        assertTrue(file.isFile());
        assertEquals(context.getExternalFilesDir("usermedia"), file.getParentFile());
        String name = file.getName();
        assertTrue(name, name.matches("user_video_alarm_\\d+\\.mp4"));
        // Strips the user_video_alarm_ prefix and the four characters of ".mp4"; for
        // user_video_alarm_12345.mp4 this leaves 12345.
        long stamp = Long.parseLong(name.substring("user_video_alarm_".length(), name.length() - 4));
        // The number must fall between the time read before the tap and the time after finishing,
        // so it is wall-clock milliseconds taken while setting.
        assertTrue(stamp >= before && stamp <= System.currentTimeMillis());
    }
}
