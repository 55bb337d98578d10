/*
 * Edits a chosen audio file down to a ringtone. setTargetMedia checks the extension and reads a
 * SoundFile on a background thread, then posts the result back through the main-thread handler to
 * showFile, which resets the selection to the whole file. Marker drags, waveform scrolls, zoom and
 * playback all change the shared startSec, endSec, offsetSec, zoom and playSec fields and then
 * call update, which clamps the view and redraws it. Playback uses a MediaPlayer that playTick
 * polls every 50 ms. onSave cuts the selected frames, writes them and registers them, while fail
 * shows errors and closes the editor when a load fails.
 */
package com.peldatia.android.dodolpop.maker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.FileManager;
import com.peldatia.android.dodolpop.control.LocalMediaManager;
import com.peldatia.android.dodolpop.control.MediaPlayController;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.control.Util;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Ringtone editor: shows the chosen file's waveform between a start and an end marker, plays the
 * selection, zooms and scrolls, and saves the selected part as a new file that is registered in
 * the media store as music. Its record button hands over to the recorder (modeChange(true)).
 */
public class EditorView extends FrameLayout implements View.OnClickListener {

    /** Shortest selection that is saved, in seconds. */
    static final double MIN_SAVE_SECONDS = 1.0;
    /**
     * Zoom runs from 0 to 6, and each step doubles the pixels per second, so level 6 shows 1/64 of
     * what level 0 shows.
     */
    private static final int MAX_ZOOM = 6;

    /**
     * This class only ever calls it with true, from the record button.
     */
    public interface EditorModeChangeListener {
        void modeChange(boolean isRecording);
    }

    /**
     * onStop comes from every stop path: the button, the end of the selection, the player
     * finishing, a new file, a pause, a save or a record press.
     */
    public interface OnPlayEventListener {
        void onPlay(Media media);

        void onStop(Media media);
    }

    /**
     * onClose is called by fail when a file was chosen but no sound was loaded; onSave is called
     * after the file is written and registered.
     */
    public interface EditorEventListener {
        void onClose();

        void onSave();
    }

    private EditorModeChangeListener modeListener;
    private OnPlayEventListener playListener;
    private EditorEventListener eventListener;

    /**
     * Load results and playback ticks both run here, so the editor's fields are only changed on
     * the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WaveformView waveform;
    private final View startMarker;
    private final View endMarker;
    private final View dimView;
    private final EditText fileNameText;
    private final TextView selectedTimeText;
    private final TextView totalTimeText;
    private final ImageButton saveButton;
    private final ImageButton playButton;
    private final ImageButton moveStartButton;
    private final ImageButton moveEndButton;
    private final ImageButton zoomInButton;
    private final ImageButton zoomOutButton;

    private Media media;
    private SoundFile sound;
    /**
     * The current load; nulling or replacing it makes a finished thread's posted result be
     * ignored, since the thread itself is never stopped.
     */
    private Thread loadThread;
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    /**
     * Non-null exactly while playing, which is how the play button decides whether to stop or
     * start.
     */
    private MediaPlayer player;

    /** Selection and view, in seconds; zoom doubles the pixels a second takes per step. */
    private double startSec, endSec, offsetSec, playSec = -1;
    /**
     * The zoom level, 0 to MAX_ZOOM, used by WaveformView.pixelsPerSecond as a power of two.
     */
    private int zoom;

    public EditorView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_editor, this, true);

        // Inflated with no parent and then added to its base layout inside the inflated editor.
        View topToolbar = inflater.inflate(R.layout.view_editing_top_toolbar, null);
        ((FrameLayout) findViewById(R.id.editor_top_toolbar_baselayout)).addView(topToolbar);
        View bottomToolbar = inflater.inflate(R.layout.view_editing_bottom_toolbar, null);
        ((FrameLayout) findViewById(R.id.editor_bottom_toolbar_baselayout)).addView(bottomToolbar);

        fileNameText = (EditText) findViewById(R.id.editing_savefilename);
        selectedTimeText = (TextView) findViewById(R.id.editing_selected_time);
        totalTimeText = (TextView) findViewById(R.id.editing_total_time);
        saveButton = (ImageButton) findViewById(R.id.editing_save_btn);
        playButton = (ImageButton) findViewById(R.id.editing_toggle_play);
        moveStartButton = (ImageButton) findViewById(R.id.editing_move_start);
        moveEndButton = (ImageButton) findViewById(R.id.editing_move_end);
        zoomInButton = (ImageButton) findViewById(R.id.editing_zoom_in);
        zoomOutButton = (ImageButton) findViewById(R.id.editing_zoom_out);
        // The record button is wired here but not kept in a field, because it is never enabled or
        // disabled.
        for (View button : Arrays.asList(saveButton, playButton, moveStartButton, moveEndButton,
                zoomInButton, zoomOutButton, findViewById(R.id.editing_record))) {
            button.setOnClickListener(this);
        }

        waveform = new WaveformView(context);
        ((FrameLayout) findViewById(R.id.editor_waveform_baselayout)).addView(waveform);
        startMarker = findViewById(R.id.editor_startmarker);
        endMarker = findViewById(R.id.editor_endmarker);
        // Each marker has its own listener; the flag tells which bound of the selection it moves.
        startMarker.setOnTouchListener(new MarkerDragListener(true));
        endMarker.setOnTouchListener(new MarkerDragListener(false));
        dimView = findViewById(R.id.editor_dim_no_select_file);
        // Starts with the cover shown and the file controls disabled until setTargetMedia loads
        // something.
        showFile(null);
    }

    public void setModeChangeListener(EditorModeChangeListener listener) {
        modeListener = listener;
    }

    public void setPlayEventListener(OnPlayEventListener listener) {
        playListener = listener;
    }

    public void setEditorEventListener(EditorEventListener listener) {
        eventListener = listener;
    }

    /**
     * Opens the media's file (its uri is a file path) and reads it in the background under a
     * progress dialog; null leaves the editor with no file.
     */
    public void setTargetMedia(Media target) {
        // Playback and any earlier load end first, so the old file's player and posted result
        // can't reach the new target.
        stopPlaying();
        cancelLoading();
        media = target;
        // Clears the old waveform while the new file loads.
        showFile(null);
        if (target == null) {
            return;
        }
        final String path = target.getMediaUri();
        // The extension keeps its leading dot, to match entries such as ".mp3" in
        // SoundFile.EXTENSIONS; a null uri counts as having no extension.
        String extension = path == null ? "" : Util.getExtensionFromFilename(Util.getFilenameFromUri(path));
        if (extension.length() == 0) {
            fail(R.string.no_extension_error);
            return;
        }
        // Lowercased so that ".MP3" is accepted.
        if (!Arrays.asList(SoundFile.EXTENSIONS).contains(extension.toLowerCase(Locale.US))) {
            fail(R.string.bad_extension_error);
            return;
        }
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getContext().getString(R.string.edit_progress_dialog_loading));
        // A back-press cancel drops the load, and fail then closes the editor, because media is
        // set while sound is still null.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelLoading();
                fail(R.string.cancelled);
            }
        });
        progressDialog.show();
        // Any exception from SoundFile.create leaves result null, which the posted step reports as
        // a read error.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                SoundFile read = null;
                try {
                    read = SoundFile.create(path);
                } catch (Exception e) {
                    // shown as a read error below
                }
                final SoundFile result = read;
                final Thread self = Thread.currentThread();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Compares against the thread that posted, so a load that was cancelled or
                        // replaced drops its result.
                        if (loadThread != self) {
                            return; // another file was chosen meanwhile
                        }
                        loadThread = null;
                        dismissProgress();
                        if (result == null) {
                            fail(R.string.read_error);
                        } else {
                            showFile(result);
                        }
                    }
                });
            }
        });
        // Stored before start; the posted check runs on this main thread only after this method
        // returns.
        loadThread = thread;
        thread.start();
    }

    /** Stops playback and closes any dialog, as the screen leaves the front. */
    public void handlePause() {
        stopPlaying();
        // A pending load is dropped and the editor emptied without calling fail, so onClose is not
        // sent on pause.
        if (loadThread != null) {
            cancelLoading();
            showFile(null);
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Writes the selection under the typed name into the user media folder, registers it as
     * music (ringtone and notification too, as the app registers user media), then tells the
     * host. A bad name, a too short selection or a failed write shows a message and saves nothing.
     */
    public void onSave() {
        // Without a loaded file there is no selection to save.
        if (sound == null) {
            return;
        }
        stopPlaying();
        String name = fileNameText.getText().toString();
        if (name.length() == 0) {
            fail(R.string.toast_please_enter_filename);
            return;
        }
        if (!Util.isValidFilename(name)) {
            fail(R.string.toast_wrong_filename);
            return;
        }
        // A 0.8 s selection, for example, is refused with a message.
        if (endSec - startSec < MIN_SAVE_SECONDS) {
            fail(R.string.edit_too_small_error);
            return;
        }
        FileManager fileManager = new FileManager(getContext());
        // The extension comes from the source file because cut writes bytes of that same format; a
        // source "song.mp3" saved as "ring" becomes "ring.mp3".
        String extension = Util.getExtensionFromFilename(media.getMediaUri());
        String path = fileManager.makeFilePathUnique(FileManager.PathType.PathTypeLocalUserMedia, name + extension);
        if (path == null) {
            fail(R.string.edit_no_unique_filename);
            return;
        }
        byte[] data;
        try {
            // getFrame gives the frame whose start is at or before the second, and cut takes the
            // frames from start up to but not including end, so the frame containing endSec is
            // left out.
            data = sound.cut(sound.getFrame(startSec), sound.getFrame(endSec));
        } catch (IOException e) {
            fail(R.string.read_error);
            return;
        }
        File folder = new File(fileManager.getRootPath(FileManager.PathType.PathTypeLocalUserMedia));
        // The free space is checked against the cut's byte count before anything is written.
        if (folder.getUsableSpace() < data.length) {
            fail(R.string.no_space_error);
            return;
        }
        // The unique path's file name can differ from the typed one, so the written name is taken
        // from the path.
        String fileName = Util.getFilenameFromUri(path);
        if (!fileManager.requestWriteFileSync(data, FileManager.PathType.PathTypeLocalUserMedia, fileName)) {
            fail(R.string.write_error);
            return;
        }
        // The new media is named after the written file name without its extension.
        Media saved = LocalMediaManager.getInstance(getContext()).generateMediaObject(
                Util.getFileNameWithoutExtension(fileName), path, Constants.PRODUCT_USER, Constants.CONTENTS_MUSIC);
        SystemSoundManager.getInstance(getContext()).registerLocalMediaOnSystem(saved, new int[]{
                SystemSoundManager.PURPOSE_RINGTONE, SystemSoundManager.PURPOSE_NOTIFICATION,
                SystemSoundManager.PURPOSE_MUSIC});
        if (eventListener != null) {
            eventListener.onSave();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editing_save_btn:
                onSave();
                break;
            case R.id.editing_toggle_play:
                // A live player means playing, so the button toggles playback.
                if (player != null) {
                    stopPlaying();
                } else {
                    startPlaying();
                }
                break;
            case R.id.editing_move_start:
                moveTo(startSec);
                break;
            case R.id.editing_move_end:
                moveTo(endSec);
                break;
            case R.id.editing_zoom_in:
                // setZoom clamps the level, so a press past either limit only redraws; the buttons
                // at the limits are also disabled by update.
                setZoom(zoom + 1);
                break;
            case R.id.editing_zoom_out:
                setZoom(zoom - 1);
                break;
            case R.id.editing_record:
                // Playback stops before control passes to the recorder.
                stopPlaying();
                if (modeListener != null) {
                    modeListener.modeChange(true);
                }
                break;
        }
    }

    /** Shows a read file, or the "choose a file" cover when there is none. */
    private void showFile(SoundFile file) {
        // Every file, even the same one again, resets the selection to the whole length, the view
        // to the start and the zoom to 0.
        sound = file;
        boolean hasFile = file != null;
        dimView.setVisibility(hasFile ? View.GONE : View.VISIBLE);
        for (View view : Arrays.asList(saveButton, playButton, moveStartButton, moveEndButton, fileNameText)) {
            view.setEnabled(hasFile);
        }
        startSec = 0;
        // getSeconds(getNumFrames()) is the end time of the last frame, that is, the file's
        // length.
        endSec = hasFile ? file.getSeconds(file.getNumFrames()) : 0;
        offsetSec = 0;
        zoom = 0;
        // The name box starts with the media's name, or empty.
        fileNameText.setText(hasFile && media.getMediaName() != null ? media.getMediaName() : "");
        totalTimeText.setText(getContext().getString(R.string.edit_top_toolbar_time_separator) + formatTime(endSec));
        update();
    }

    private void fail(int messageId) {
        // Only a chosen file that never loaded closes the editor. media is nulled so this happens
        // once; with a file loaded, only the alert shows.
        if (sound == null && media != null) {
            media = null;
            if (eventListener != null) {
                eventListener.onClose();
            }
        }
        // Kept so handlePause can dismiss it.
        alertDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.edit_alert_title_failure)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private void cancelLoading() {
        loadThread = null;
        dismissProgress();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            // Clearing the listener first means a later cancel of this dialog no longer calls
            // cancelLoading or fail.
            progressDialog.setOnCancelListener(null);
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void startPlaying() {
        if (sound == null) {
            return;
        }
        // a list preview must not play over the selection
        MediaPlayController controller = MediaPlayController.getInstance(getContext());
        if (controller.isPlaying()) {
            controller.releaseMedia();
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(media.getMediaUri());
            player.prepare();
            // Seconds become milliseconds for MediaPlayer; for example, a startSec of 12.34 seeks
            // to 12340.
            player.seekTo((int) (startSec * 1000));
            player.start();
        } catch (Exception e) {
            if (player != null) {
                player.release();
                player = null;
            }
            fail(R.string.edit_play_error);
            return;
        }
        playSec = startSec;
        playButton.setSelected(true);
        if (playListener != null) {
            playListener.onPlay(media);
        }
        // Starts the polling loop that moves the playhead and ends playback at endSec.
        handler.post(playTick);
    }

    private final Runnable playTick = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            // getCurrentPosition is in milliseconds.
            playSec = player.getCurrentPosition() / 1000.0;
            // Playback ends at the end marker, or when the player has finished the file on its
            // own.
            if (playSec >= endSec || !player.isPlaying()) {
                stopPlaying();
                return;
            }
            // When the playhead leaves the visible span, the view jumps to put it at the left
            // edge; update then clamps the offset at the file's end.
            if (playSec < offsetSec || playSec > offsetSec + waveform.visibleSeconds()) {
                offsetSec = playSec;
            }
            update();
            // 50 ms gives about 20 updates per second.
            handler.postDelayed(this, 50);
        }
    };

    private void stopPlaying() {
        // Removed first so that no tick still queued can run after the player is released.
        handler.removeCallbacks(playTick);
        if (player == null) {
            return;
        }
        // stop can throw in some player states; release still runs either way.
        try {
            player.stop();
        } catch (IllegalStateException e) {
            // already stopped
        }
        player.release();
        player = null;
        // -1 hides the playhead, since onDraw draws it only at 0 or more.
        playSec = -1;
        playButton.setSelected(false);
        update();
        if (playListener != null) {
            playListener.onStop(media);
        }
    }

    /** Brings a marker into view; while playing, playback jumps there. */
    private void moveTo(double seconds) {
        // Centers the marker in view; with 10 s visible, a marker at 30 s gives an offset of 25,
        // and one at 3 s gives 0.
        offsetSec = Math.max(0, seconds - waveform.visibleSeconds() / 2);
        if (player != null) {
            player.seekTo((int) (seconds * 1000));
            playSec = seconds;
        }
        update();
    }

    private void setZoom(int level) {
        // Keeps the center second fixed; a 60 s file at zoom 0 has its center at 30, and at zoom 1
        // it shows 30 s, so the offset becomes 15.
        double center = offsetSec + waveform.visibleSeconds() / 2;
        zoom = Math.max(0, Math.min(MAX_ZOOM, level));
        offsetSec = center - waveform.visibleSeconds() / 2;
        update();
    }

    /** Clamps the view, places the markers and refreshes the times and buttons. */
    private void update() {
        double total = sound == null ? 0 : sound.getSeconds(sound.getNumFrames());
        // Holds the view within the file: min stops scrolling past the end, and max then sets it
        // to 0 when the visible span exceeds the file, as it can at zoom 0.
        offsetSec = Math.max(0, Math.min(offsetSec, total - waveform.visibleSeconds()));
        boolean hasFile = sound != null;
        zoomInButton.setEnabled(hasFile && zoom < MAX_ZOOM);
        zoomOutButton.setEnabled(hasFile && zoom > 0);
        startMarker.setVisibility(hasFile ? View.VISIBLE : View.INVISIBLE);
        endMarker.setVisibility(hasFile ? View.VISIBLE : View.INVISIBLE);
        // Translation centers each marker view on its time's x; times outside the view put the
        // marker off screen.
        startMarker.setTranslationX(waveform.toX(startSec) - startMarker.getWidth() / 2f);
        endMarker.setTranslationX(waveform.toX(endSec) - endMarker.getWidth() / 2f);
        selectedTimeText.setText(formatTime(endSec - startSec));
        waveform.invalidate();
    }

    static String formatTime(double seconds) {
        // Rounds to tenths; 75.36 s gives 754 tenths and "1:15.4". Minutes don't wrap, so 3600 s
        // gives "60:00.0".
        int tenths = (int) Math.round(seconds * 10);
        return String.format(Locale.US, "%d:%02d.%d", tenths / 600, tenths / 10 % 60, tenths % 10);
    }

    /** Drags a marker along the waveform; the start stays before the end. */
    private class MarkerDragListener implements OnTouchListener {
        private final boolean start;

        MarkerDragListener(boolean start) {
            this.start = start;
        }

        @Override
        public boolean onTouch(View marker, MotionEvent event) {
            if (sound == null) {
                return false;
            }
            // The marker's x plus the touch x inside it gives the x in the marker's parent, which
            // is read as a waveform x.
            double seconds = waveform.toSeconds(marker.getX() + event.getX());
            double total = sound.getSeconds(sound.getNumFrames());
            if (start) {
                // start stays in [0, endSec] and end stays in [startSec, file length]; the markers
                // can meet, giving a zero-length selection that onSave refuses.
                startSec = Math.max(0, Math.min(seconds, endSec));
            } else {
                endSec = Math.max(startSec, Math.min(seconds, total));
            }
            update();
            return true;
        }
    }

    /** Draws the levels, the selection, the time marks and the playback position; drag scrolls. */
    private class WaveformView extends View {
        private final Paint paint = new Paint();
        private final float textSize;
        private float lastX;

        WaveformView(Context context) {
            super(context);
            textSize = getResources().getDimension(R.dimen.ringtone_editor_txt_size);
            paint.setTextSize(textSize);
        }

        /** The whole file fits the width at zoom 0. */
        double pixelsPerSecond() {
            double total = sound == null ? 0 : sound.getSeconds(sound.getNumFrames());
            // Before layout the width is 0 and counts as 1, so the scale never becomes 0.
            int width = getWidth() > 0 ? getWidth() : 1;
            // With a width of 600 px, a 60 s file and zoom 2, this is 600 / 60 * 4 = 40 px per
            // second; with no file it is 1 times 2^zoom.
            return (total > 0 ? width / total : 1) * (1 << zoom);
        }

        double visibleSeconds() {
            // At zoom 0 this equals the file's length.
            return Math.max(1, getWidth()) / pixelsPerSecond();
        }

        float toX(double seconds) {
            return (float) ((seconds - offsetSec) * pixelsPerSecond());
        }

        double toSeconds(float x) {
            // The inverse of toX for the same offset and zoom.
            return offsetSec + x / pixelsPerSecond();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The scale depends on the width, so the markers are placed again after a resize.
            update();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (sound == null) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Dragging right shows earlier audio; at 40 px/s, an 80 px drag moves the offset
                // back 2 s, then update clamps it.
                offsetSec -= (event.getX() - lastX) / pixelsPerSecond();
                update();
            }
            // Updated on every event, including the first touch, so the first move is measured
            // from where the finger came down.
            lastX = event.getX();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            canvas.drawColor(getResources().getColor(R.color.waveform_unselect_bg));
            if (sound == null) {
                return;
            }
            float startX = toX(startSec), endX = toX(endSec);
            paint.setColor(getResources().getColor(R.color.waveform_select_bg));
            canvas.drawRect(startX, 0, endX, height, paint);
            // The file's loudest frame scales every column; it starts at 1 so silence can't divide
            // by zero.
            int maxGain = 1;
            for (int i = 0; i < sound.getNumFrames(); i++) {
                maxGain = Math.max(maxGain, sound.getGain(i));
            }
            int selectLine = getResources().getColor(R.color.waveform_select_line);
            int unselectLine = getResources().getColor(R.color.waveform_unselect_line);
            // The waveform's center line sits above a strip of textSize at the bottom that holds
            // the time labels.
            float middle = (height - textSize) / 2f;
            for (int x = 0; x < getWidth(); x++) {
                // A column covers the frames from its left edge to its right edge, and at least
                // one, so a deep zoom still shows a frame in each column.
                int first = sound.getFrame(toSeconds(x));
                int last = Math.max(first + 1, sound.getFrame(toSeconds(x + 1)));
                // Columns past the last frame stay blank.
                if (first >= sound.getNumFrames()) {
                    break;
                }
                int gain = 0;
                for (int i = first; i < last && i < sound.getNumFrames(); i++) {
                    gain = Math.max(gain, sound.getGain(i));
                }
                // Half the line length scales with the column's peak; with middle at 100 and a
                // gain of half the maximum, the line reaches 50 px above and below.
                float half = middle * gain / maxGain;
                paint.setColor(x >= startX && x < endX ? selectLine : unselectLine);
                canvas.drawLine(x, middle - half, x, middle + half, paint);
            }
            paint.setColor(getResources().getColor(R.color.waveform_timecode));
            // Labels are whole seconds at least 60 px apart; at 40 px/s, ceil(1.5) gives a label
            // every 2 s.
            double step = Math.max(1, Math.ceil(60 / pixelsPerSecond()));
            // The first label is the first multiple of the step at or after the view's start.
            for (double t = Math.ceil(offsetSec / step) * step; toX(t) < getWidth(); t += step) {
                canvas.drawText(formatTime(t), toX(t), height - 2, paint);
            }
            // playSec is 0 or more only while playing.
            if (playSec >= 0) {
                paint.setColor(getResources().getColor(R.color.waveform_playback_indicator));
                canvas.drawLine(toX(playSec), 0, toX(playSec), height, paint);
            }
        }
    }
}
