/*
 * Checks two rules below the UI. One is how SystemSoundManager.setSystemSound chooses the system
 * setting to write, from a purpose number or from the media's product type. The other is how
 * SearchAdapter's filter matches names and artists. phoneSound inserts an audio row into the media
 * store and wraps its URI in a Media with id -1, so each set call works on a real content URI that
 * a setting can point at. The search test builds list items with ListItemBuilder.mergeList and
 * runs each query through the adapter's filter, waiting for the filter's completion callback
 * before reading the adapter.
 */
package com.peldatia.android.dodolpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.fedorvlasov.lazylist.ImageLoader;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.medialist.ListItemBuilder;
import com.peldatia.android.dodolpop.medialist.SearchAdapter;
import com.peldatia.android.dodolpop.model.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingAndSearchRulesTest extends HostTestCase {

    /**
     * The file path is built from the title under the app's external files directory, so sounds
     * with different titles get separate media rows and URIs.
     */
    private Media phoneSound(String title, int productType) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, context.getExternalFilesDir(null) + "/" + title + ".ogg");
        row.put(MediaStore.MediaColumns.TITLE, title);
        row.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
        Media media = new Media();
        media.setMediaId(-1);
        media.setMediaUri(context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row).toString());
        media.setProductType(productType);
        media.setContentsType(6702);
        return media;
    }

    private String setting(String name) {
        return Settings.System.getString(context.getContentResolver(), name);
    }

    @Test
    public void purposesZeroOneAndByProductTypeSetAndStoreTheSound() {
        SystemSoundManager sounds = SystemSoundManager.getInstance(context);
        String phoneAlarm = setting(Settings.System.ALARM_ALERT);
        Media ring = phoneSound("Ring", 8002);
        // Purpose 0 writes RINGTONE, keeps the URI as current media 0 and stores it in
        // dodolpop_pref under key_current_dodol_pop0. Only purpose 0 then reports as set by the
        // app.
        assertTrue(sounds.setSystemSound(ring, 0));
        assertEquals(ring.getMediaUri(), setting(Settings.System.RINGTONE));
        assertEquals(ring.getMediaUri(), sounds.getCurrentMedia(0).getMediaUri());
        assertEquals(ring.getMediaUri(), context.getSharedPreferences("dodolpop_pref", 0).getString("key_current_dodol_pop0", null));
        assertTrue(sounds.isDodolSetting(0));
        assertFalse(sounds.isDodolSetting(1));

        Media note = phoneSound("Note", 8003);
        // Purpose 1 writes the notification sound.
        assertTrue(sounds.setSystemSound(note, 1));
        assertEquals(note.getMediaUri(), setting(Settings.System.NOTIFICATION_SOUND));

        Media byType = phoneSound("ByType", 8003);
        // Purpose 5 is neither 0 nor 1, so the product type decides: 8003 goes to the notification
        // sound as purpose 1 did, and the ringtone is left alone.
        assertTrue(sounds.setSystemSound(byType, 5));
        assertEquals(byType.getMediaUri(), setting(Settings.System.NOTIFICATION_SOUND));
        assertEquals(ring.getMediaUri(), setting(Settings.System.RINGTONE));
        assertTrue(sounds.isDodolSetting(1));

        Media userMade = phoneSound("Mine", 8000);
        // Product type 8000 with purpose 5 maps to no setting. The call returns false and the
        // alarm sound stays as it was.
        assertFalse("no purpose for a user media by product type", sounds.setSystemSound(userMade, 5));
        assertEquals(phoneAlarm, setting(Settings.System.ALARM_ALERT));
    }

    @Test
    public void searchMatchesNameOrArtistIgnoringCaseAndHangulInitials() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Media> medias = new ArrayList<Media>();
        String[][] rows = {{"도레미 송", "Keys Trio"}, {"Piano Ring", "Bell & Co"}, {"Sunset", "도돌"}};
        for (int i = 0; i < rows.length; i++) {
            Media media = new Media();
            media.setMediaId(300 + i);
            media.setMediaLocale("US");
            media.setMediaName(rows[i][0]);
            media.setMediaArtist(rows[i][1]);
            media.setProductType(8002);
            media.setContentsType(6702);
            medias.add(media);
        }
        ImageLoader images = new ImageLoader(activity);
        SearchAdapter search = new SearchAdapter(activity,
                ListItemBuilder.mergeList(medias, null, activity, images, 6501),
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, images);
        // Each query paired with its expected names. ㄷㄹ matches 도레미 송 by the initial consonants of
        // its first two syllables. PIANO and bell both match Piano Ring, by name and by its artist
        // Bell & Co, ignoring case. ㄷ matches 도레미 송 by name and Sunset by its artist 도돌. An empty
        // query and xyz match nothing.
        String[] queries = {"ㄷㄹ", "PIANO", "bell", "ㄷ", "", "xyz"};
        String[] found = {"[도레미 송]", "[Piano Ring]", "[Piano Ring]", "[도레미 송, Sunset]", "[]", "[]"};
        for (int i = 0; i < queries.length; i++) {
            // A one-element array lets the lambda count completions. It is created fresh for each
            // query, so the wait never sees an earlier query's completion.
            final int[] done = {0};
            search.getFilter().filter(queries[i], count -> done[0]++);
            await(() -> done[0] > 0);
            ArrayList<String> names = new ArrayList<String>();
            for (int j = 0; j < search.getCount(); j++) {
                names.add(search.getItem(j).getMedia().getMediaName());
            }
            // The query is the assertion message, so a failure names it.
            assertEquals(queries[i], found[i], names.toString());
        }
    }
}
