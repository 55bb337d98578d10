/*
 * Drives the ringtone maker tab under Robolectric against a media store holding fixture songs in
 * the public Music folder. Each test opens the tab in a bare FragmentActivity and works its views
 * through clicks, touch events and main-looper idling. Picking a row loads a song into the editor,
 * whose state is read back from its text views and buttons. Saving writes into the user-media
 * folder that FileManager names. Background loads are awaited by polling the editor's dim overlay
 * and the dialog state, and the recorder test puts a fixture file where the shadow recorder
 * writes.
 */
package com.peldatia.android.dodolpop.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peldatia.android.dodolpop.EditSoundActivity;
import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.FileManager;
import com.peldatia.android.dodolpop.main.fragment.MediaListFragment;
import com.peldatia.android.dodolpop.main.fragment.RingtoneMakerFragment;
import com.peldatia.android.dodolpop.medialist.MediaListPagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import mediastore.MediaStoreProvider;

/** The maker tab's jobs: list, pick, play and edit, record, save. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneMakerTest {

    /**
     * Shared by the helpers: music is the fixture folder, and activity and root are set by openTab
     * and read by songList, songCount and editor, so openTab must run before those.
     */
    private File music;
    private FragmentActivity activity;
    private View root;

    @Before
    public void setUp() throws IOException {
        // Storage is reported as mounted before the public Music folder is looked up and filled.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreProvider.install();
        music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        // Five rows go in: two music files, an m4a row flagged as not music, a txt file flagged as
        // music, and an aac row whose file is deleted right after. This gives the list's music
        // flag, extension and file-existence checks one row each to reject.
        addSong("tone.mp3", "Tone", 1);
        addSong("tone.wav", "Wave", 1);
        addSong("tone.m4a", "Not music", 0);
        addSong("notes.txt", "Text", 1);
        File gone = addSong("tone.aac", "Gone", 1);
        gone.delete();
    }

    /**
     * Copies a /maker/ resource into the Music folder and inserts a media store row with the given
     * title and is_music flag. A .txt name gets the wav fixture's bytes, so its content is real
     * sound and only its extension differs.
     */
    private File addSong(String fixture, String title, int isMusic) throws IOException {
        File file = new File(music, fixture);
        InputStream in = getClass().getResourceAsStream("/maker/" + (fixture.endsWith(".txt") ? "tone.wav" : fixture));
        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        in.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.IS_MUSIC, isMusic);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    private RingtoneMakerFragment openTab() {
        // commitNow attaches the fragment at once, and idling then runs whatever it posted to the
        // main looper before its root view is taken.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RingtoneMakerFragment fragment = new RingtoneMakerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        root = fragment.getView();
        return fragment;
    }

    /**
     * Runs the tasks due on the paused main looper; the helpers call it after each action so
     * posted results reach the views.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds the song list among the activity's fragments and fails the test when no
     * MediaListFragment is attached.
     */
    private ListView songList() {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MediaListFragment) {
                return ((MediaListFragment) f).getListView();
            }
        }
        throw new AssertionError("no song list");
    }

    /**
     * Counts the rows of the first adapter held by the pager's MediaListPagerAdapter, which the
     * tests treat as the number of listed songs.
     */
    private int songCount() {
        MediaListPagerAdapter adapter = (MediaListPagerAdapter) ((ViewPager) root.findViewById(R.id.song_list_pager)).getAdapter();
        return adapter.getAdapters().get(0).getCount();
    }

    /**
     * Adapter rows include list headers, so a position becomes a row by adding the header count;
     * with one header, position 0 clicks row 1.
     */
    private void pick(int position) {
        ListView list = songList();
        int row = position + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /**
     * The editor is child 0 of the editing base layout; the recorder, when shown, is child 1.
     */
    private EditorView editor() {
        return (EditorView) ((ViewGroup) root.findViewById(R.id.maker_editing_base_layout)).getChildAt(0);
    }

    /** Lets the background read finish and its result reach the screen. */
    private static void waitForLoad(View editor) throws InterruptedException {
        // Polls on the wall clock for up to 30 s, sleeping 10 ms and idling each round, while the
        // no-file overlay is visible and no dialog other than a progress dialog has shown. It
        // returns once a song loads, once an error alert appears, or on timeout, so the caller
        // must assert which one happened.
        long until = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < until
                && editor.findViewById(R.id.editor_dim_no_select_file).getVisibility() == View.VISIBLE
                && (ShadowAlertDialog.getLatestAlertDialog() == null
                || ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)) {
            Thread.sleep(10);
            idle();
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void click(View parent, int id) {
        assertTrue(parent.findViewById(id).performClick());
        idle();
    }

    /** Lays the editor out 400 px wide and drags its end marker to x. */
    private static void dragEndMarkerTo(View editor, float x) {
        // An exact 400 by 300 px measure and layout gives the markers real positions. The move
        // event's x is local to the marker, so subtracting its getX lands the drag at x in editor
        // coordinates.
        editor.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        editor.layout(0, 0, 400, 300);
        View end = editor.findViewById(R.id.editor_endmarker);
        end.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x - end.getX(), 10, 0));
    }

    @Test
    public void listShowsThePhonesMusicFilesInTheOfferedFormats() {
        openTab();
        // the m4a row isn't music, the aac file is gone, the txt isn't offered
        assertEquals(2, songCount());
    }

    @Test
    public void pickedSongOpensInTheEditorAndPlaysMovesAndZooms() throws Exception {
        openTab();
        // The first row opens the song titled Tone, as the name field checked below shows.
        pick(0);
        EditorView editor = editor();
        waitForLoad(editor);
        assertEquals(View.GONE, editor.findViewById(R.id.editor_dim_no_select_file).getVisibility());
        assertEquals("Tone", text(editor, R.id.editing_savefilename));
        // The total is shown after a slash in minutes, seconds and tenths; the mp3 fixture runs
        // 2.1 s.
        assertEquals(" / 0:02.1", text(editor, R.id.editing_total_time));

        dragEndMarkerTo(editor, 200);
        String selected = text(editor, R.id.editing_selected_time);
        // The end marker at 200 of 400 px selects about half of 2.1 s. Both 0:01.0 and 0:01.1 are
        // accepted, so the check does not hinge on how pixels round to time.
        assertTrue(selected, selected.startsWith("0:01.0") || selected.startsWith("0:01.1"));

        View zoomOut = editor.findViewById(R.id.editing_zoom_out);
        assertFalse(zoomOut.isEnabled());
        click(editor, R.id.editing_zoom_in);
        assertTrue(zoomOut.isEnabled());

        String path = new File(music, "tone.mp3").getAbsolutePath();
        // The shadow player needs media info registered for this exact path before it is given it.
        // Here that is 2064 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2064, 0));
        View play = editor.findViewById(R.id.editing_toggle_play);
        click(editor, R.id.editing_toggle_play);
        assertTrue(play.isSelected());
        // playback stops by itself at the end marker
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        assertFalse(play.isSelected());
    }

    @Test
    public void recordingOpensInTheEditorAndIsSavedAndListed() throws Exception {
        // The fragment is kept so its private recorder can be read later.
        RingtoneMakerFragment fragment = openTab();
        // Record swaps in the recorder view, hides the editor and shows a cover over the song
        // list, as the next asserts check.
        click(editor(), R.id.editing_record);
        View recorder = ((ViewGroup) root.findViewById(R.id.maker_editing_base_layout)).getChildAt(1);
        assertEquals(View.VISIBLE, recorder.getVisibility());
        assertEquals(View.INVISIBLE, editor().getVisibility());
        View cover = root.findViewById(R.id.song_list_dimmed_screen);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // dispatchTouchEvent returns true when the cover handles the touch, so the touch does not
        // reach the list under it.
        assertTrue(cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));

        // the microphone writes nothing here: a short recording is put where the recorder writes
        Field field = RingtoneMakerFragment.class.getDeclaredField("audioRecorder");
        // The field is private, hence getDeclaredField and setAccessible; the shadow recorder
        // reports the output path the fixture must be copied to.
        field.setAccessible(true);
        ShadowMediaRecorder shadowRecorder = shadowOf((android.media.MediaRecorder) field.get(fragment));
        InputStream in = getClass().getResourceAsStream("/maker/rec.3gp");
        // Without REPLACE_EXISTING this copy throws if a file already exists at the output path.
        Files.copy(in, new File(shadowRecorder.getOutputPath()).toPath());
        in.close();

        // The record button inside the recorder view stops recording; the editor returns, the
        // cover hides, and the recording loads at 2.0 s.
        recorder.findViewById(R.id.editing_record).performClick();
        idle();
        assertEquals(View.VISIBLE, editor().getVisibility());
        assertEquals(View.INVISIBLE, cover.getVisibility());
        waitForLoad(editor());
        assertEquals(" / 0:02.0", text(editor(), R.id.editing_total_time));

        ((EditText) editor().findViewById(R.id.editing_savefilename)).setText("My ring");
        click(editor(), R.id.editing_save_btn);
        // A saved recording is named after the edited title with an .amr extension in the
        // user-media folder.
        File saved = new File(new FileManager(activity).getRootPath(FileManager.PathType.PathTypeLocalUserMedia), "My ring.amr");
        assertTrue(saved.isFile());
        assertEquals(activity.getString(R.string.edit_complete_save), ShadowToast.getTextOfLatestToast());
        // The list grows from two to three rows, and a media store row with is_music = 1 and the
        // entered title exists for the saved path.
        assertEquals(3, songCount());
        Cursor row = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title"}, "_data = ? AND is_music = 1", new String[]{saved.getAbsolutePath()}, null);
        assertTrue(row.moveToFirst());
        assertEquals("My ring", row.getString(0));
        row.close();
    }

    @Test
    public void saveRefusesBadNamesAndTooShortSelections() throws Exception {
        openTab();
        // Row 1 opens the wav song titled Wave.
        pick(1);
        EditorView editor = editor();
        waitForLoad(editor);
        EditText name = (EditText) editor.findViewById(R.id.editing_savefilename);
        File folder = new File(new FileManager(activity).getRootPath(FileManager.PathType.PathTypeLocalUserMedia));
        // Each case pairs a file name with its expected alert: empty, one with a slash, con, and a
        // valid name whose selection is cut to about half a second.
        String[][] cases = {{"", activity.getString(R.string.toast_please_enter_filename)},
                {"a/b", activity.getString(R.string.toast_wrong_filename)},
                {"con", activity.getString(R.string.toast_wrong_filename)},
                {"short", activity.getString(R.string.edit_too_small_error)}};
        for (String[] c : cases) {
            name.setText(c[0]);
            if (c[0].equals("short")) {
                dragEndMarkerTo(editor, 100); // half a second of the two
            }
            click(editor, R.id.editing_save_btn);
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(c[1], shadowOf(alert).getMessage().toString());
            alert.dismiss();
        }
        // No case may write a file. list() returns null when the folder does not exist and an
        // empty array when it does, and both pass; the song count stays at two.
        String[] files = folder.list();
        assertTrue(files == null || files.length == 0);
        assertEquals(2, songCount());
    }

    @Test
    public void nameFillingTheWholeLengthBudgetIsSavedShortenedWithATilde() throws Exception {
        openTab();
        pick(1);
        EditorView editor = editor();
        waitForLoad(editor);
        String folder = new FileManager(activity).getRootPath(FileManager.PathType.PathTypeLocalUserMedia);
        // the whole path may take 250 chars: folder + "/" + name + ".wav"
        int budget = 250 - ".wav".length() - folder.length() - "/".length();
        // With a 40-char folder, for example, the budget is 250 - 4 - 40 - 1 = 205, so the name of
        // a's makes the path exactly 250 chars.
        String name = new String(new char[budget]).replace('\0', 'a');

        ((EditText) editor.findViewById(R.id.editing_savefilename)).setText(name);
        click(editor, R.id.editing_save_btn);

        // The last a is replaced by a tilde, so the saved name keeps the budget's length and the
        // path stays within 250 chars.
        assertTrue(new File(folder, name.substring(0, budget - 1) + "~.wav").isFile());
        assertEquals(activity.getString(R.string.edit_complete_save), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadableSongShowsAReadErrorAndLeavesTheEditorEmpty() throws Exception {
        // The file has an mp3 name and a music row but text content, so only decoding can reject
        // it; pick(0) below counts on this row being listed first.
        File broken = new File(music, "broken.mp3");
        Files.write(broken.toPath(), "not a sound".getBytes("UTF-8"));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, broken.getAbsolutePath());
        values.put(MediaStore.Audio.Media.TITLE, "A broken one");
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        openTab();
        pick(0);
        waitForLoad(editor());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.read_error), shadowOf(alert).getMessage().toString());
        // After the read error the overlay still shows and save stays disabled, as before any
        // pick.
        assertEquals(View.VISIBLE, editor().findViewById(R.id.editor_dim_no_select_file).getVisibility());
        assertFalse(editor().findViewById(R.id.editing_save_btn).isEnabled());
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void smallScreenEditsInEditSoundActivity() throws Exception {
        openTab();
        pick(1);
        // Under ldpi a pick starts EditSoundActivity instead of editing in place; that started
        // intent is then used to build the activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditSoundActivity.class.getName(), intent.getComponent().getClassName());
        EditSoundActivity edit = Robolectric.buildActivity(EditSoundActivity.class, intent).setup().get();
        View editor = ((ViewGroup) edit.findViewById(R.id.maker_editing_base_layout)).getChildAt(0);
        waitForLoad(editor);
        assertEquals("Wave", text(editor, R.id.editing_savefilename));
        // Saving there finishes the activity and writes Wave.wav, named from the title plus the
        // source's wav extension.
        click(edit.getWindow().getDecorView(), R.id.editsound_save);
        assertTrue(edit.isFinishing());
        assertTrue(new File(new FileManager(edit).getRootPath(FileManager.PathType.PathTypeLocalUserMedia), "Wave.wav").isFile());
    }
}
