/*
 * Covers the two galleries that list the phone's videos from the media store. phoneHolds writes a
 * clip under DCIM and inserts its row, and the gallery builds its grid from those rows. A tap
 * starts a preview for result, and the gallery passes the preview's answer on before finishing.
 * The call gallery filters the list by length and size; the alarm gallery carries the alarm number
 * from its intent into its result. Each gallery's record button opens the matching recording
 * screen, and a recording-complete broadcast closes a gallery still open underneath.
 */
package com.peldatia.android.dodolpop.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.video.gallery.AlarmVideoGalleryActivity;
import com.peldatia.android.dodolpop.video.gallery.CallVideoGalleryActivity;
import com.peldatia.android.dodolpop.video.player.AlarmPreviewActivity;
import com.peldatia.android.dodolpop.video.player.CallPreviewActivity;
import com.peldatia.android.dodolpop.video.recording.AlarmRecordingActivity;
import com.peldatia.android.dodolpop.video.recording.VideoRecordingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** The phone's short videos in a grid; a tap previews one, record opens the camera. */
@RunWith(RobolectricTestRunner.class)
public class VideoGalleryTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        VideoPhone.setUp();
    }

    /** A video the phone's camera or a download left, as the media store lists it. */
    private String phoneHolds(String title, long durationMs, String resolution) throws Exception {
        // The file is written as well as the row, so the path the row names exists on disk.
        File file = VideoPhone.writeVideo(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), title + ".mp4"));
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        // Durations are in milliseconds, the unit the play-time labels and the length limit are
        // worked from.
        values.put(MediaStore.Video.VideoColumns.DURATION, durationMs);
        values.put(MediaStore.Video.VideoColumns.RESOLUTION, resolution);
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    private static String playTimeOf(GridView grid, int position) {
        // Builds the cell for a position through the adapter and reads its play-time label,
        // without needing the grid laid out.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.text_area_play_time)).getText().toString();
    }

    @Test
    public void callGalleryListsVideosUpToAMinuteAnd720pNewestFirstAndSetsTheTappedOne() throws Exception {
        String beach = phoneHolds("Beach", 30000, "640x480");
        phoneHolds("Concert", 61000, "640x480");
        phoneHolds("Movie", 20000, "1920x1080");
        phoneHolds("Tall", 20000, "720x1280");
        // Edge is the newest row and sits just under a minute at 1280x720, at the edge of both
        // limits.
        phoneHolds("Edge", 60900, "1280x720");

        CallVideoGalleryActivity gallery = Robolectric.buildActivity(CallVideoGalleryActivity.class).setup().get();
        GridView grid = (GridView) gallery.findViewById(R.id.grid_local_video);
        ListAdapter adapter = grid.getAdapter();
        // Only Edge and Beach pass: Concert at 61000 ms is over the minute, and Movie at 1920x1080
        // and Tall at 720x1280 are both left out by size.
        assertEquals(2, adapter.getCount());
        // Newest first puts Edge at position 0; its 60900 ms shows as 1:00, so leftover
        // milliseconds are dropped, while Beach's 30000 ms shows as 0:30.
        assertEquals("1:00", playTimeOf(grid, 0));
        assertEquals("0:30", playTimeOf(grid, 1));

        // Position 1 is Beach, the older of the two listed videos.
        grid.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult preview = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(CallPreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        assertEquals(beach, ((Media) preview.intent.getParcelableExtra("media")).getMediaUri());

        // A RESULT_OK from the preview makes the gallery finish with RESULT_OK too.
        shadowOf(gallery).receiveResult(preview.intent, Activity.RESULT_OK, preview.intent);
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
    }

    @Test
    public void alarmGalleryHandsBackThePreviewedCopyAndCloseWhenARecordingIsSaved() throws Exception {
        phoneHolds("Sunrise", 15000, "640x480");
        AlarmVideoGalleryActivity gallery = Robolectric.buildActivity(AlarmVideoGalleryActivity.class,
                new Intent(context, AlarmVideoGalleryActivity.class).putExtra("alarm", 7)).setup().get();
        GridView grid = (GridView) gallery.findViewById(R.id.grid_local_video);
        // 15000 ms is 15 seconds, shown as 0:15.
        assertEquals("0:15", playTimeOf(grid, 0));

        gallery.findViewById(R.id.btn_record).performClick();
        assertEquals(AlarmRecordingActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());

        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult preview = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(AlarmPreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        // The result Media names a copy path; the gallery must pass that Media on rather than the
        // video it listed.
        Media copy = new Media();
        copy.setMediaUri("/usermedia/user_video_alarm_1.mp4");
        shadowOf(gallery).receiveResult(preview.intent, Activity.RESULT_OK, new Intent().putExtra("media", copy));
        assertTrue(gallery.isFinishing());
        Intent result = shadowOf(gallery).getResultIntent();
        assertEquals(7, result.getIntExtra("alarm", 0));
        assertEquals(copy.getMediaUri(), ((Media) result.getParcelableExtra("media")).getMediaUri());

        // A recording saved meanwhile closes the gallery under it.
        CallVideoGalleryActivity callGallery = Robolectric.buildActivity(CallVideoGalleryActivity.class).setup().get();
        callGallery.findViewById(R.id.btn_record).performClick();
        assertEquals(VideoRecordingActivity.class.getName(), shadowOf(callGallery).getNextStartedActivity().getComponent().getClassName());
        // The broadcast is sent on the application context and the looper is idled so the
        // gallery's receiver runs before the check.
        context.sendBroadcast(new Intent("com.peldatia.android.dodolpop.action.VIDEO_RECORDING_COMPLETE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(callGallery.isFinishing());
    }
}
