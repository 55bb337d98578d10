/*
 * Drives catalogue videos through the preview activities on ServerTestCase, checking streaming,
 * purchase, download and setting in turn. The @Before step syncs the US media list and requests
 * full details for media 101 and 102. It waits until both have a video width above 1, so each test
 * starts from complete rows in DataController. Tests then build a preview from an intent carrying
 * the Media and press its download button. They read the outcome from dialogs, DataController, the
 * saved file and SystemSoundManager.
 */
package com.peldatia.android.dodolpop.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.SurfaceView;
import android.view.View;

import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.DataController;
import com.peldatia.android.dodolpop.control.MediaController;
import com.peldatia.android.dodolpop.control.ServerTestCase;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.control.UpdateController;
import com.peldatia.android.dodolpop.control.UrlBuilder;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.video.player.AlarmPreviewActivity;
import com.peldatia.android.dodolpop.video.player.CallPreviewActivity;
import com.peldatia.android.dodolpop.widget.CustomAlertDialog;
import com.peldatia.android.dodolpop.widget.CustomProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** A catalogue video is streamed in its preview, bought, downloaded and set. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueVideoTest extends ServerTestCase {

    private DataController data;

    @Before
    public void syncCatalogue() throws Exception {
        VideoPhone.setUp();
        data = DataController.getInstance(context);
        UpdateController.getInstance(context).refreshMediaList("US");
        // The refresh finishes in the background, so await polls until media 102 is stored
        // locally.
        await(() -> data.findMediaById(102, "US") != null);
        // The list asks for the full details of the rows it shows.
        for (int id : new int[] { 101, 102 }) {
            // The callbacks do nothing; the fetched details are read back from DataController,
            // where a width above 1 marks them as loaded.
            MediaController.getInstance(context).findMediaById(id, "US", (media, error) -> { });
        }
        await(() -> data.findMediaById(101, "US").getVideoWidth() > 1 && data.findMediaById(102, "US").getVideoWidth() > 1);
    }

    /** Taps DOWNLOAD, sees the progress, and waits for the offer to set the video. */
    private void download(Activity preview) throws Exception {
        // A progress dialog must show at once; the helper then waits for a showing
        // CustomAlertDialog, the offer both tests confirm.
        preview.findViewById(R.id.btn_player_download).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog);
        await(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ringtoneVideoStreamsThenIsBoughtDownloadedAndSet() throws Exception {
        Media video = data.findMediaById(101, "US");
        CallPreviewActivity preview = Robolectric.buildActivity(CallPreviewActivity.class,
                new Intent(context, CallPreviewActivity.class).putExtra("media", video)).setup().get();
        // Before download the download button shows and set is hidden; both are checked again
        // afterwards.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.btn_player_download).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.btn_player_set).getVisibility());
        VideoPhone.showSurface((SurfaceView) preview.findViewById(R.id.video_surface));
        // Once the surface is shown, the player's source is the server's resource URL for the
        // media path and it is started, so the preview streams before any download.
        assertEquals(DataSource.toDataSource(UrlBuilder.getResourcePrefixUrl() + "media/morning_glow.mp4"),
                shadowOf(VideoPreviewTest.playerOf(preview)).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(VideoPreviewTest.playerOf(preview)).getState());

        download(preview);
        // After download, media 101 is owned and the local file has the same length as the server
        // resource, so the whole file was written.
        assertTrue(data.isOwnedMedia(101));
        File file = new File(data.findAbsolutePath("media/morning_glow.mp4"));
        assertEquals(new File("stubs/server/resource/media/morning_glow.mp4").length(), file.length());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.btn_player_set).getVisibility());

        // OK on the offer finishes the preview with RESULT_OK and makes 101 the current media at
        // index 0, with isDodolSetting true.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        SystemSoundManager sounds = SystemSoundManager.getInstance(context);
        assertEquals(Integer.valueOf(101), sounds.getCurrentMedia(0).getMediaId());
        assertTrue(sounds.isDodolSetting(0));

        // A fresh preview of the same media shows the current-set marker, so the setting outlasts
        // the first activity.
        CallPreviewActivity again = Robolectric.buildActivity(CallPreviewActivity.class,
                new Intent(context, CallPreviewActivity.class).putExtra("media", video)).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.player_current_set).getVisibility());
    }

    @Test
    public void alarmVideoIsDownloadedAndReturnedToThePicker() throws Exception {
        AlarmPreviewActivity preview = Robolectric.buildActivity(AlarmPreviewActivity.class,
                new Intent(context, AlarmPreviewActivity.class).putExtra("media", data.findMediaById(102, "US"))).setup().get();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.btn_player_download).getVisibility());
        download(preview);
        // The alarm preview returns the Media to its caller instead of setting it. OK may finish
        // the activity later, hence waitUntilFinishing before the result is read.
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.btn_ok).performClick();
        VideoPreviewTest.waitUntilFinishing(preview);
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // The result carries the Media under the same "media" extra the preview was started with.
        Media media = shadowOf(preview).getResultIntent().getParcelableExtra("media");
        assertEquals(Integer.valueOf(102), media.getMediaId());
    }
}
