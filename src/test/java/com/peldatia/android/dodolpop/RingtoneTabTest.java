/*
 * Drives the ringtone and notification tabs of the list screen under Robolectric and checks the
 * results of the app's actions. Each test opens a tab and moves between pager pages by clicking
 * children of the sub-tab bar. It then taps rows or their play controls. Finally it checks the
 * pager adapter's page data, the dialogs shown, the activities started for a result and the system
 * sound settings. The helpers keep no state of their own: page and tap idle the main looper after
 * clicking, so the work the clicks posted has run before any assertion. shown only ever looks at
 * the latest dialog.
 */
package com.peldatia.android.dodolpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peldatia.android.dodolpop.control.DataController;
import com.peldatia.android.dodolpop.control.MediaPlayController;
import com.peldatia.android.dodolpop.control.RemoteMediaManager;
import com.peldatia.android.dodolpop.medialist.ListItem;
import com.peldatia.android.dodolpop.medialist.MediaListPagerAdapter;
import com.peldatia.android.dodolpop.video.player.CallPreviewActivity;
import com.peldatia.android.dodolpop.widget.CustomAlertDialog;
import com.peldatia.android.dodolpop.widget.CustomProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTabTest extends HostTestCase {

    private static ViewPager pager(Activity list) {
        return (ViewPager) list.findViewById(R.id.list_pager);
    }

    /**
     * Flattens one page into display names so that a whole page compares as a single string.
     */
    private static List<String> names(List<ListItem> page) {
        List<String> names = new ArrayList<String>();
        for (ListItem item : page) {
            // Items whose list type is 9120 are written as "banner " plus their banner id and
            // every other item as its media name, which gives strings like [Morning Glow, banner
            // 202, Sunset Drive].
            names.add(item.getListItemType() == 9120 ? "banner " + item.getBanner().getBannerId() : item.getMedia().getMediaName());
        }
        return names;
    }

    /** Shows the page of that sub tab. */
    private static void page(Activity list, int subTab) {
        ((ViewGroup) list.findViewById(R.id.subtab)).getChildAt(subTab).performClick();
        // The page switch triggered by the sub-tab click is posted, so the looper is idled for 100
        // ms before the caller reads getCurrentItem.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The row of the media of that name on the shown page, tapped. */
    private static View tap(Activity list, String name) {
        // Climbs two parents from the matching text to the row. The next line casts that row's
        // parent to ListView, so the row must be the list's direct child, as getPositionForView
        // needs.
        View row = (View) findText(pager(list), name).getParent().getParent();
        ListView listView = (ListView) row.getParent();
        // The row's adapter position and item id are passed on so that the list's item click
        // listener gets the same arguments a real tap would give it.
        int position = listView.getPositionForView(row);
        listView.performItemClick(row, position, listView.getItemIdAtPosition(position));
        // Lets the work posted by the item click, such as dialogs and downloads, start before the
        // caller checks anything.
        ShadowLooper.idleMainLooper();
        return row;
    }

    /**
     * Returns the latest dialog only if it has the given class and is still showing, and null
     * otherwise. An older dialog of that class that is still open behind a newer one is not found.
     */
    private static Dialog shown(Class<?> kind) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return kind.isInstance(dialog) && dialog.isShowing() ? dialog : null;
    }

    private String current(String setting) {
        // Reads a system setting straight from the resolver, so values the app wrote are seen at
        // once.
        return Settings.System.getString(context.getContentResolver(), setting);
    }

    @Test
    public void pagesOfTheServersRingtonesWithBannersAndSubTabs() throws Exception {
        Activity list = openTab("ringtone");
        MediaListPagerAdapter pages = (MediaListPagerAdapter) pager(list).getAdapter();
        // Three catalogue pages plus the search page make the four pages checked below.
        assertEquals(4, pages.getPageCount());
        // The position is taken modulo the 4 pages, so only the page within one round of pages is
        // compared; here it must be the first page.
        assertEquals(0, pager(list).getCurrentItem() % 4);
        assertEquals("[Morning Glow, banner 202, Sunset Drive]", names(pages.getData().get(0)).toString());
        assertEquals("[100% Fun + Bells, banner 203, Piano Ring]", names(pages.getData().get(1)).toString());
        assertEquals("[Bird Call, banner 204, Door Bell]", names(pages.getData().get(2)).toString());
        // Before the app sets anything, the title row shows the phone's current ringtone title.
        assertEquals("the phone's own", "Phone Ring", ((TextView) list.findViewById(R.id.set_media_title)).getText().toString());

        page(list, 2);
        assertEquals(2, pager(list).getCurrentItem() % 4);
        assertNotNull(findText(list.getWindow().getDecorView(), "Door Bell"));
        // The search bar stays hidden on catalogue pages; the next test shows it on page 3.
        assertFalse(list.findViewById(R.id.search_layout).isShown());
    }

    @Test
    public void searchFiltersTheCatalogueByNameAndArtist() throws Exception {
        Activity list = openTab("ringtone");
        final MediaListPagerAdapter pages = (MediaListPagerAdapter) pager(list).getAdapter();
        page(list, 3);
        assertEquals(3, pager(list).getCurrentItem() % 4);
        // Only the search page, page 3, shows the search bar.
        assertTrue(list.findViewById(R.id.search_layout).isShown());

        ((EditText) list.findViewById(R.id.search_edittext)).setText("BELL");
        list.findViewById(R.id.btn_search).performClick();
        // The results land on page 3 later, so the test waits for rows before it reads them.
        await(() -> pages.getData().get(3).size() > 0);
        // Matching ignores case: BELL finds "100% Fun + Bells" and "Door Bell" by their names.
        assertEquals("[100% Fun + Bells, Door Bell]", names(pages.getData().get(3)).toString());

        ((EditText) list.findViewById(R.id.search_edittext)).setText("studio");
        list.findViewById(R.id.btn_search).performClick();
        // The wait is for Sunset Drive itself and not just any rows, because page 3 still holds
        // the BELL results until the new search replaces them.
        await(() -> names(pages.getData().get(3)).contains("Sunset Drive"));
        // Neither name contains "studio", so both rows are matched by their artist.
        assertEquals("[Morning Glow, Sunset Drive]", names(pages.getData().get(3)).toString());
    }

    @Test
    public void aRowsPlayControlPlaysAndASecondTapStops() throws Exception {
        Activity list = openTab("ringtone");
        page(list, 1);
        // Finds the row without tapping it, so that only the play control inside it gets clicked.
        View row = (View) findText(pager(list), "Piano Ring").getParent().getParent();
        MediaPlayController player = MediaPlayController.getInstance(context);

        row.findViewById(R.id.play_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(player.isPlaying());
        // The play control's tag is the key the player is asked about, which ties the playing
        // sound to this row.
        assertTrue(player.isPlaying((String) row.findViewById(R.id.play_layout).getTag()));
        AudioManager audio = (AudioManager) context.getSystemService(Activity.AUDIO_SERVICE);
        // Playback asked for transient audio focus.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, shadowOf(audio).getLastAudioFocusRequest().durationHint);
        row.findViewById(R.id.play_layout).performClick();
        // The second click stops playback without any looper idling.
        assertFalse(player.isPlaying());

        page(list, 0);
        View video = (View) findText(pager(list), "Morning Glow").getParent().getParent();
        // On page 0 the play control does not play in place; it starts CallPreviewActivity for a
        // result with request code 4 and passes the media as a parcelable extra.
        video.findViewById(R.id.play_layout).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(CallPreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        assertEquals(4, preview.requestCode);
        assertNotNull(preview.intent.getParcelableExtra("media"));
    }

    @Test
    public void tappingARemoteRingtoneBuysDownloadsAndSetsIt() throws Exception {
        Activity list = openTab("ringtone");
        page(list, 1);
        // Media 104 is not owned at the start, so the tap has to take the buy-then-download path.
        assertFalse(DataController.getInstance(context).isOwnedMedia(104));

        View row = tap(list, "Piano Ring");
        assertTrue("the buy is recorded", DataController.getInstance(context).isOwnedMedia(104));
        // The progress dialog may already be gone by the time the tap returns, so every dialog
        // shown so far is searched, not just the latest one.
        boolean progressShown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            progressShown |= dialog instanceof CustomProgressDialog;
        }
        assertTrue("the download showed its progress", progressShown);
        // The download ends in a confirmation alert; pressing OK applies the ringtone.
        await(() -> shown(CustomAlertDialog.class) != null);
        shown(CustomAlertDialog.class).findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();

        // The ringtone setting now holds a media store URI. Querying that row checks that the
        // downloaded file was stored with its title and with IS_RINGTONE set to 1.
        Uri ringtone = Uri.parse(current(Settings.System.RINGTONE));
        android.database.Cursor stored = context.getContentResolver().query(ringtone,
                new String[] {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.IS_RINGTONE}, null, null, null);
        assertTrue(stored.moveToFirst());
        assertEquals("Piano Ring", stored.getString(0));
        assertEquals(1, stored.getInt(1));
        stored.close();
        // After setting the ringtone, the player is playing the app's raw one-touch sound,
        // addressed by an android.resource URI built from the package and resource id.
        assertTrue(MediaPlayController.getInstance(context).isPlaying(
                "android.resource://com.peldatia.android.dodolpop/" + R.raw.dodolpop_one_touch));
        assertEquals("Piano Ring", ((TextView) list.findViewById(R.id.set_media_title)).getText().toString());
        // The tapped row shows its "set" marker.
        assertTrue(row.findViewById(R.id.txt_setted).isShown());

        // owned and downloaded: set again at once, no download
        ShadowDialog.getLatestDialog().dismiss();
        tap(list, "Piano Ring");
        assertNull(shown(CustomProgressDialog.class));
        assertNull(shown(CustomAlertDialog.class));
        // The same media id means the tap reused the stored row rather than inserting a new one.
        // Comparing ids ignores how the URI string itself is written.
        assertEquals(ContentUris.parseId(ringtone), ContentUris.parseId(Uri.parse(current(Settings.System.RINGTONE))));
    }

    @Test
    public void cancellingTheDownloadLeavesTheRingtoneAlone() throws Exception {
        Activity list = openTab("ringtone");
        // Keeps the ringtone that was in force before the tap, to compare against at the end.
        String phoneRing = current(Settings.System.RINGTONE);
        page(list, 2);
        List<Runnable> held = new ArrayList<Runnable>();
        // AsyncTasks are only queued into held and never run, so the download is still pending
        // when it gets cancelled.
        ShadowPausedAsyncTask.overrideExecutor(held::add);

        tap(list, "Bird Call");
        // The tap on the not-yet-owned Bird Call opens the download's progress dialog.
        Dialog progress = shown(CustomProgressDialog.class);
        progress.findViewById(R.id.btn_cancel).performClick();
        ShadowLooper.idleMainLooper();
        // Cancel closes the progress dialog and no confirmation follows.
        assertFalse(progress.isShowing());
        assertNull(shown(CustomAlertDialog.class));
        // Media 105 is not recorded as downloaded and the ringtone setting is unchanged, so
        // cancelling stopped the whole flow.
        assertFalse(RemoteMediaManager.getInstance(context).isDownloadedMedia(
                DataController.getInstance(context).findMediaById(105, "US")));
        assertEquals(phoneRing, current(Settings.System.RINGTONE));
    }

    @Test
    public void theHeaderRowSetsWhatTheSystemPickerReturns() throws Exception {
        Activity list = openTab("ringtone");
        page(list, 1);
        // The "Phone library" header row sits at position 0 with id 0; clicking it starts the
        // system ringtone picker for a result, asking for TYPE_RINGTONE.
        View header = findText(list.getWindow().getDecorView(), "Phone library");
        ListView listView = (ListView) ((View) header.getParent()).getParent();
        listView.performItemClick((View) header.getParent(), 0, 0);
        ShadowActivity.IntentForResult picker = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        assertEquals(RingtoneManager.TYPE_RINGTONE, picker.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));

        // A media store row with IS_RINGTONE set, whose URI the picker's result returns.
        ContentValues tune = new ContentValues();
        tune.put(MediaStore.MediaColumns.DATA, context.getExternalFilesDir(null) + "/tune.ogg");
        tune.put(MediaStore.MediaColumns.TITLE, "Phone tune");
        tune.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
        tune.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
        Uri picked = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, tune);
        // Hands the picker's result back to the activity. The app stores the picked URI as it is
        // and shows that row's title.
        shadowOf(list).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        ShadowLooper.idleMainLooper();
        assertEquals(picked.toString(), current(Settings.System.RINGTONE));
        assertEquals("Phone tune", ((TextView) list.findViewById(R.id.set_media_title)).getText().toString());
    }

    @Test
    public void aPhoneRingtoneNamedDefaultWithoutParenthesesShowsWhole() throws Exception {
        // the phone's own ringtone is titled with the "Default" word but no "(name)" after it
        ContentValues title = new ContentValues();
        title.put(MediaStore.MediaColumns.TITLE, "Default tune");
        // Retitles the current ringtone's media row before the tab opens, so the title read at
        // start-up is this one, and it is shown unchanged.
        context.getContentResolver().update(Uri.parse(current(Settings.System.RINGTONE)), title, null, null);
        Activity list = openTab("ringtone");
        assertEquals("Default tune", ((TextView) list.findViewById(R.id.set_media_title)).getText().toString());
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void smallScreenNotificationTabDownloadsAndSetsTheNotificationSound() throws Exception {
        // The ldpi qualifier selects the small-screen layout. On the notification tab, tapping a
        // row runs the same buy, download and confirm flow as the ringtone tab.
        Activity list = openTab("notification");
        String phoneRing = current(Settings.System.RINGTONE);
        // the small screen's rows wire no share button, so they show none
        assertNull(tap(list, "Soft Chime").findViewById(R.id.btn_share));
        await(() -> shown(CustomAlertDialog.class) != null);
        shown(CustomAlertDialog.class).findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        // The notification sound now points at a media store row on external storage, while the
        // ringtone is left as it was.
        assertTrue(current(Settings.System.NOTIFICATION_SOUND).startsWith("content://media/external/"));
        assertEquals(phoneRing, current(Settings.System.RINGTONE));
        assertEquals("Soft Chime", ((TextView) list.findViewById(R.id.set_media_title)).getText().toString());
    }
}
