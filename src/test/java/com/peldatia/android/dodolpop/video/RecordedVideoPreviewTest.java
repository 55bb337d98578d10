/*
 * Drives the preview screens shown right after a recording, for the bell and for an alarm, through
 * Robolectric. Each test builds a recording with recorded, which writes the clip into
 * DCIM/dodolpop and passes it to the screen as a Media extra. saveAs and answerYes then step
 * through the name dialog and the confirm dialogs in the order the screen opens them. Results are
 * read back from the files on disk, the media store row, the system sound setting and the
 * recording-complete broadcasts the application context captured.
 */
package com.peldatia.android.dodolpop.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.LocalMediaManager;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.video.player.AlarmPreviewWithRecordedVideoActivity;
import com.peldatia.android.dodolpop.video.player.CallPreviewWithRecordedVideoActivity;
import com.peldatia.android.dodolpop.widget.CustomInputDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** A fresh recording is played, saved under a name, and set as the bell or an alarm's video. */
@RunWith(RobolectricTestRunner.class)
public class RecordedVideoPreviewTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Recordings start in this folder and saved names land in it too, so the checks for an old or
     * a new name look here.
     */
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "dodolpop");

    @Before
    public void setUp() throws Exception {
        VideoPhone.setUp();
    }

    /**
     * Builds a fresh recording: the clip file plus a Media of 5 seconds at 640x480, handed to the
     * screen under the "media" extra. The 5 later shows up as 5000 in the media store row.
     */
    private Intent recorded(Class<?> screen, String name) throws Exception {
        File file = VideoPhone.writeVideo(new File(folder, name + ".mp4"));
        Media video = LocalMediaManager.getInstance(context).generateVideoObject(name, file.getPath(), 5, "640x480");
        return new Intent(context, screen).putExtra("media", video);
    }

    /** Types a name in the save dialog the SAVE button opens and confirms it. */
    private static void saveAs(Activity preview, String name) throws InterruptedException {
        // The buttons take one tap in half a second.
        Thread.sleep(510);
        preview.findViewById(R.id.btn_player_save).performClick();
        // The SAVE tap is expected to have opened a CustomInputDialog; the cast fails the test if
        // the latest dialog is of another kind.
        CustomInputDialog dialog = (CustomInputDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_box_custom_input_dialog)).setText(name);
        dialog.findViewById(R.id.btn_positive_custom_input_dialog).performClick();
    }

    private static void answerYes() {
        // Takes whichever dialog opened last, so calls must follow the screen's order of
        // questions; the showing check fails fast if the expected question never appeared.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    /**
     * Only broadcasts with the recording-complete action count; anything else sent on the same
     * context is ignored.
     */
    private List<Intent> recordingCompleteBroadcasts() {
        return shadowOf(context).getBroadcastIntents().stream()
                .filter(i -> "com.peldatia.android.dodolpop.action.VIDEO_RECORDING_COMPLETE".equals(i.getAction()))
                .collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void savedUnderACheckedNameOverwritingAndSetAsTheBell() throws Exception {
        // Party.mp4 exists beforehand so that saving under "Party" hits a taken name.
        File party = VideoPhone.writeVideo(new File(folder, "Party.mp4"));
        CallPreviewWithRecordedVideoActivity preview = Robolectric.buildActivity(CallPreviewWithRecordedVideoActivity.class,
                recorded(CallPreviewWithRecordedVideoActivity.class, "dodolpop_video_0")).setup().get();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.btn_player_save).getVisibility());
        VideoPhone.showSurface((SurfaceView) preview.findViewById(R.id.video_surface));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(VideoPreviewTest.playerOf(preview)).getState());

        // An empty name, "con" and a name with a slash are each rejected with a toast, and the
        // recording keeps its first name throughout.
        saveAs(preview, "");
        assertEquals(context.getString(R.string.toast_please_enter_filename), ShadowToast.getTextOfLatestToast());
        saveAs(preview, "con");
        assertEquals(context.getString(R.string.toast_wrong_filename), ShadowToast.getTextOfLatestToast());
        saveAs(preview, "a/b");
        assertEquals(context.getString(R.string.toast_wrong_filename), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(folder, "dodolpop_video_0.mp4").isFile());

        // The name is taken: overwrite it.
        saveAs(preview, "Party");
        // Confirming the overwrite moves the recording onto Party.mp4, so its old name is gone
        // afterwards.
        answerYes();
        assertFalse(new File(folder, "dodolpop_video_0.mp4").exists());
        assertTrue(party.isFile());
        Cursor row = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { "title", "duration", "resolution" }, "_data = ?", new String[] { party.getPath() }, null);
        assertTrue(row.moveToFirst());
        assertEquals("Party", row.getString(0));
        // The 5 seconds given in recorded are stored in milliseconds: 5 × 1000 = 5000.
        assertEquals(5000, row.getLong(1));
        assertEquals("640x480", row.getString(2));
        row.close();

        // Set as the bell.
        answerYes();
        // Setting copies on a background thread; once the screen finishes, the copy, the slot 0
        // setting and exactly one broadcast can be checked.
        VideoPreviewTest.waitUntilFinishing(preview);
        File bell = new File(context.getExternalFilesDir("usermedia"), "user_video_ringtone.mp4");
        assertTrue(bell.isFile());
        assertEquals(bell.getPath(), SystemSoundManager.getInstance(context).getCurrentMedia(0).getMediaUri());
        assertEquals(1, recordingCompleteBroadcasts().size());
        // Saved, so closing keeps it.
        assertTrue(party.isFile());
    }

    @Test
    public void alarmRecordingSavedAndSetIsHandedToThePickerAndAnUnsavedOneIsDeletedOnClose() throws Exception {
        AlarmPreviewWithRecordedVideoActivity preview = Robolectric.buildActivity(AlarmPreviewWithRecordedVideoActivity.class,
                recorded(AlarmPreviewWithRecordedVideoActivity.class, "dodolpop_video_1")).setup().get();
        // A name containing a space is accepted and used as is for the file name.
        saveAs(preview, "Wake up");
        assertTrue(new File(folder, "Wake up.mp4").isFile());
        answerYes();
        VideoPreviewTest.waitUntilFinishing(preview);
        List<Intent> sent = recordingCompleteBroadcasts();
        assertEquals(1, sent.size());
        // The broadcast carries the alarm's copy in usermedia, not the saved file; its name is
        // user_video_alarm_ followed by digits.
        Media media = sent.get(0).getParcelableExtra("media");
        File copy = new File(media.getMediaUri());
        assertTrue(copy.getName(), copy.getName().matches("user_video_alarm_\\d+\\.mp4"));
        assertTrue(copy.isFile());

        Intent unsaved = recorded(AlarmPreviewWithRecordedVideoActivity.class, "dodolpop_video_2");
        Activity closing = Robolectric.buildActivity(AlarmPreviewWithRecordedVideoActivity.class, unsaved).setup().get();
        // Closing a recording that was never saved deletes its file and finishes the screen.
        closing.findViewById(R.id.btn_player_close).performClick();
        assertTrue(closing.isFinishing());
        assertFalse(new File(folder, "dodolpop_video_2.mp4").exists());
    }
}
