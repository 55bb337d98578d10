/*
 * Shows a recording screen: it builds a base layout, puts the top and bottom toolbars into its
 * frame slots, and leaves only the record button enabled. updateUI switches between recording and
 * idle. On start it runs looping wave and microphone animations and a one-second timer that shows
 * the elapsed time as minutes and seconds. The counters change on the Timer's thread, and the text
 * updates are posted back to the UI thread. loadGui runs in both constructors, so every field
 * updateUI uses is set before any caller can reach it.
 */
package com.peldatia.android.dodolpop.maker;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldatia.android.dodolpop.R;

import java.util.Timer;
import java.util.TimerTask;

public class RecorderView extends LinearLayout {

    /**
     * Set as the record button's tag, so a click listener shared with other views can tell this
     * button apart by getTag().
     */
    public static final String TAG_RECORD_BTN = "TAG_RECORD_BTN";
    private ImageButton mSaveButton;

    private ImageButton mPlayButton;
    private ImageButton mRewindButton;
    private ImageButton mFfwdButton;
    private ImageButton mZoomInButton;
    private ImageButton mZoomOutButton;
    private ImageButton mRecButton;

    private TextView mRecordingTime;

    /**
     * Holds the timer for the current recording, and null when none is running; startRecordTimer
     * replaces it and stopRecordTimer clears it.
     */
    private Timer recordTimer;

    private AnimationDrawable waveAnimation;
    private AnimationDrawable recAnimation;

    private Context context;

    /**
     * Elapsed minutes and seconds, changed by the TimerTask and read by the runnables it posts.
     */
    private int min, sec;

    public RecorderView(Context context) {
        super(context);

        this.context = context;
        loadGui();
    }

    public RecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        loadGui();
    }

    private void loadGui() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // inflate & add base layout.
        View baselayout = layoutInflater.inflate(R.layout.view_recorder, null);
        // The base layout must be added first, because the two toolbar slots and the wave image
        // are looked up inside it.
        addView(baselayout);

        // inflate & add editor top toolbar
        View topToolbar = layoutInflater.inflate(R.layout.view_recording_top_toolbar, null);
        FrameLayout topToolbarLayout = (FrameLayout) baselayout.findViewById(R.id.editor_top_toolbar_baselayout);
        topToolbarLayout.addView(topToolbar);

        // initialize save button
        mSaveButton = (ImageButton) topToolbar.findViewById(R.id.editing_save_btn);

        // initialize recording time textview
        mRecordingTime = (TextView) topToolbar.findViewById(R.id.recording_total_time);

        // inflate & add editor bottom toolbar
        View bottomToolbar = layoutInflater.inflate(R.layout.view_recording_bottom_toolbar, null);
        FrameLayout bottomToolbarLayout = (FrameLayout) baselayout.findViewById(R.id.editor_bottom_toolbar_baselayout);
        bottomToolbarLayout.addView(bottomToolbar);

        // initialize button.
        mPlayButton = (ImageButton) bottomToolbar.findViewById(R.id.editing_toggle_play);
        mRewindButton = (ImageButton) bottomToolbar.findViewById(R.id.editing_move_start);
        mFfwdButton = (ImageButton) bottomToolbar.findViewById(R.id.editing_move_end);
        mZoomInButton = (ImageButton) bottomToolbar.findViewById(R.id.editing_zoom_in);
        mZoomOutButton = (ImageButton) bottomToolbar.findViewById(R.id.editing_zoom_out);
        mRecButton = (ImageButton) bottomToolbar.findViewById(R.id.editing_record);

        // disable
        mSaveButton.setEnabled(false);
        mPlayButton.setEnabled(false);
        mRewindButton.setEnabled(false);
        mFfwdButton.setEnabled(false);
        mZoomInButton.setEnabled(false);
        mZoomOutButton.setEnabled(false);

        mRecButton.setTag(TAG_RECORD_BTN);

        // add wave animation
        final ImageView waveImageView = (ImageView) findViewById(R.id.editor_wave_image);
        Drawable wave1 = context.getResources().getDrawable(R.drawable.bg_rec_wave);
        Drawable wave2 = context.getResources().getDrawable(R.drawable.bg_rec_wave2);
        Drawable wave3 = context.getResources().getDrawable(R.drawable.bg_rec_wave3);

        // The four 100 ms frames play wave1, wave2, wave3, wave2, so the wave rises and falls in a
        // 400 ms cycle that loops because one-shot is off.
        AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.addFrame(wave1, 100);
        animationDrawable.addFrame(wave2, 100);
        animationDrawable.addFrame(wave3, 100);
        animationDrawable.addFrame(wave2, 100);
        animationDrawable.setOneShot(false);
        waveAnimation = animationDrawable;

        waveImageView.setBackgroundDrawable(waveAnimation);

        // add rec animation
        Drawable rec1 = context.getResources().getDrawable(R.drawable.ic_mic_normal);
        Drawable rec2 = context.getResources().getDrawable(R.drawable.ic_mic_select);

        // Two 500 ms frames make the mic icon switch between normal and selected once a second
        // while recording.
        AnimationDrawable recAnimDrawable = new AnimationDrawable();
        recAnimDrawable.addFrame(rec1, 500);
        recAnimDrawable.addFrame(rec2, 500);
        recAnimDrawable.setOneShot(false);
        recAnimation = recAnimDrawable;
        mRecButton.setImageDrawable(recAnimDrawable);
    }

    /**
     * Only the record button gets the listener; the other buttons stay disabled.
     */
    public void setButtonClickListener(OnClickListener clickListener) {
        mRecButton.setOnClickListener(clickListener);
    }

    private void startRecordTimer() {
        // Cancelling any running timer first keeps one tick source, so the counters are not
        // advanced twice per second.
        if (recordTimer != null) {
            stopRecordTimer();
        }

        min = 0;
        sec = 0;
        // The format pads minutes to width two, so 0 minutes 0 seconds shows as " 0:00" and 12
        // minutes 7 seconds as "12:07".
        mRecordingTime.setText(String.format("%2d:%02d", min, sec));

        recordTimer = new Timer();
        // The first tick comes after 1000 ms and the rest every 1000 ms, so the display reaches "
        // 0:01" one second after starting.
        recordTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sec++;
                // Seconds roll into minutes: after 0:59 the next tick makes sec 60, which becomes
                // min 1 and sec 0 and shows " 1:00".
                if (sec == 60) {
                    min++;
                    sec = 0;
                }

                Runnable updateTextAction = new Runnable() {
                    @Override
                    public void run() {
                        mRecordingTime.setText(String.format("%2d:%02d", min, sec));
                    }
                };

                // The TimerTask runs on the Timer's own thread, so the TextView is updated through
                // post, which runs the action on the UI thread.
                mRecordingTime.post(updateTextAction);
            }

        }, 1000, 1000);
    }

    private void stopRecordTimer() {
        recordTimer.cancel();
        recordTimer = null;
    }

    /**
     * true starts both animations and restarts the elapsed-time count from zero; false stops the
     * animations and cancels the timer.
     */
    public void updateUI(boolean isRecording) {
    	if (isRecording) {
    		waveAnimation.start();
    		recAnimation.start();
            startRecordTimer();
    	} else {
    		waveAnimation.stop();
    		recAnimation.stop();
            stopRecordTimer();
    	}
    }
}
