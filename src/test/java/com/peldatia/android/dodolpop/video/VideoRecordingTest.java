/*
 * Drives the recording screens under Robolectric. VideoPhone.setUp prepares the phone before each
 * test. The boolean given to VideoPhone.cameras decides, as both tests check, whether the
 * switch-camera button is shown. Each test builds an activity, taps its capture button and
 * advances the main looper in virtual time until the activity stops. startRecording is shared by
 * both tests: it checks the recorder through its shadow and puts a video file at the recorder's
 * output path before the activity reads it. Each test then inspects the Intent the finished
 * activity starts and the Media parcel in its "media" extra.
 */
package com.peldatia.android.dodolpop.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.video.player.AlarmPreviewWithRecordedVideoActivity;
import com.peldatia.android.dodolpop.video.player.CallPreviewWithRecordedVideoActivity;
import com.peldatia.android.dodolpop.video.recording.AlarmRecordingActivity;
import com.peldatia.android.dodolpop.video.recording.VideoRecordingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** The camera records up to a minute, then the recording is shown for saving. */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordingTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Recordings are expected here as dodolpop_video_<n>.mp4, so numbering depends on which files
     * already sit in this folder.
     */
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "dodolpop");

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so it comes ahead of any VideoPhone.cameras or writeVideo call a
        // test makes.
        VideoPhone.setUp();
    }

    /** Starts recording; the phone's camera writes the video where the recorder was told. */
    private static String startRecording(VideoRecordingActivity camera) throws Exception {
        camera.findViewById(R.id.button_capture).performClick();
        // The recorder is read from the activity's mMediaRecorder field by reflection, so renaming
        // that field breaks this helper.
        MediaRecorder recorder = ReflectionHelpers.getField(camera, "mMediaRecorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        // 60000 ms is the one-minute cap that the first test later runs into.
        assertEquals(60000, shadow.getMaxDuration());
        assertEquals(640, shadow.getVideoWidth());
        // Robolectric's shadow recorder writes no file, so one is put at the output path before
        // the activity stops and reads the recording.
        VideoPhone.writeVideo(new File(shadow.getOutputPath()));
        return shadow.getOutputPath();
    }

    @Test
    public void recordingStopsAtTheMinuteAndOpensTheRecordedPreview() throws Exception {
        // With true the switch-camera button is visible, as the next assertion requires.
        VideoPhone.cameras(context, true);
        VideoRecordingActivity camera = Robolectric.buildActivity(VideoRecordingActivity.class).setup().get();
        View switchCamera = camera.findViewById(R.id.btn_change_camera);
        assertEquals(View.VISIBLE, switchCamera.getVisibility());
        // Each click toggles the opened camera: from 0 to 1 here, then back to 0.
        switchCamera.performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        switchCamera.performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        String path = startRecording(camera);
        // No earlier recording exists in the folder, so the first number taken is 0.
        assertEquals(new File(folder, "dodolpop_video_0.mp4").getPath(), path);
        // Switching cameras is hidden while recording.
        assertEquals(View.INVISIBLE, switchCamera.getVisibility());
        // The ring counts down the seconds left (each screen frame adds to a tick here).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The bounds are loose because the countdown advances with frames rather than exact
        // seconds, so only "some time left, less than the full minute" is asserted.
        int left = Integer.parseInt(((TextView) camera.findViewById(R.id.time_text_timer)).getText().toString());
        assertTrue(String.valueOf(left), left > 0 && left < 60);
        assertFalse(camera.isFinishing());

        // 30 + 40 = 70 virtual seconds, past the 60000 ms cap, so recording has stopped and the
        // activity is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertTrue(camera.isFinishing());
        Intent preview = shadowOf(camera).getNextStartedActivity();
        assertEquals(CallPreviewWithRecordedVideoActivity.class.getName(), preview.getComponent().getClassName());
        Media video = preview.getParcelableExtra("media");
        assertEquals(path, video.getMediaUri());
        assertEquals("dodolpop_video_0", video.getMediaName());
        // The play time is in whole seconds, so the capped recording gives 60.
        assertEquals(60, video.getPlayTime());
        assertEquals(640, video.getVideoWidth());
        // Only the width was checked on the recorder; the height of 480 is asserted only here, on
        // the parcel.
        assertEquals(480, video.getVideoHeight());
    }

    @Test
    public void alarmRecordingStopsByTapOnlyAfterThreeSecondsAndTakesTheNextNumber() throws Exception {
        VideoPhone.cameras(context, false);
        // With dodolpop_video_3.mp4 already present, the next recording must take number 4, not 0.
        VideoPhone.writeVideo(new File(folder, "dodolpop_video_3.mp4"));
        AlarmRecordingActivity camera = Robolectric.buildActivity(AlarmRecordingActivity.class).setup().get();
        assertFalse(camera.findViewById(R.id.btn_change_camera).getVisibility() == View.VISIBLE);

        String path = startRecording(camera);
        assertEquals(new File(folder, "dodolpop_video_4.mp4").getPath(), path);
        // After 2 seconds the tap below comes too early and is ignored, so the activity keeps
        // running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        camera.findViewById(R.id.button_capture).performClick();
        assertFalse(camera.isFinishing());

        // 2 + 3 = 5 seconds have now passed, beyond the 3-second minimum, so this tap stops
        // recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        camera.findViewById(R.id.button_capture).performClick();
        assertTrue(camera.isFinishing());
        Intent preview = shadowOf(camera).getNextStartedActivity();
        assertEquals(AlarmPreviewWithRecordedVideoActivity.class.getName(), preview.getComponent().getClassName());
        int seconds = ((Media) preview.getParcelableExtra("media")).getPlayTime();
        // The range 3 to 5 allows for how the elapsed 5 virtual seconds are rounded or measured.
        assertTrue(String.valueOf(seconds), seconds >= 3 && seconds <= 5);
    }
}
