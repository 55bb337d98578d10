/*
 * Refreshes a playing video's elapsed-time label and progress bar once per second. startUpdate
 * starts a Timer whose Task reads the player's position on the timer thread. The Task then posts
 * CurrentTimeAction and ProgressBarAction to the views, so the widgets change on the UI thread.
 * The task keeps running until stopUpdate cancels that timer.
 */
package com.peldatia.android.dodolpop.video.player;

import android.media.MediaPlayer;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Update the time and the seek-bar per 1 second
 */
public class PlayProgressUpdater
{
    private MediaPlayer player          = null;
    private TextView timeUpdateField    = null;
    private ProgressBar progressUpdateBar      = null;

    /**
     * Timer to call TimerTask
     */
    private Timer timer = null;

    public PlayProgressUpdater( MediaPlayer aPlayer, TextView aTimerFiledToBeUpdated, ProgressBar aProgressBarToBeUpdated )
    {
        // Substitute members
        player = aPlayer;
        timeUpdateField = aTimerFiledToBeUpdated;
        progressUpdateBar = aProgressBarToBeUpdated;
    }

    /**
     * Called when a video starts
     */
    public void startUpdate()
    {
        timer = new Timer();
        // The first run comes after one second, then runs repeat with a one-second fixed delay, so
        // a late run pushes the later ones back.
        timer.schedule( new Task(), 1000, 1000 );
    }

    /**
     * Called when a video stops
     */
    public void stopUpdate()
    {
        if ( timer != null )
        {
            timer.cancel();
            // Clearing the field makes a second stopUpdate call do nothing; a cancelled Timer
            // cannot be scheduled again, so startUpdate always builds a new one.
            timer = null;
        }
    }

    /**
     * Task which is called by Timer
     */
    private class Task extends TimerTask
    {
        public void run()
        {
            int currentSecond = 0;
            int minuteRemain = 0;
            int secondRemain = 0;

            try
            {
                if ( player != null )
                {
                    // Read the position only while the video is playing; otherwise zero is shown
                    if ( player.isPlaying() )
                    {
                        // The position is in milliseconds, truncated to seconds and counted from
                        // one: 61500 ms gives 61 + 1 = 62, shown as 1:02 and set as progress 62.
                        // When the video is not playing the values stay zero, so the label reads
                        // 0:00 and the bar resets.
                        currentSecond = player.getCurrentPosition() / 1000 + 1;

                        minuteRemain = currentSecond / 60;
                        secondRemain = currentSecond % 60;
                    }

                    if ( timeUpdateField != null )
                    {
                        // The task runs on the Timer's thread, so view changes are posted to run
                        // on the UI thread rather than made here.
                        timeUpdateField.post( new CurrentTimeAction( minuteRemain, secondRemain ) );
                    }

                    if ( progressUpdateBar != null )
                    {
                        progressUpdateBar.post( new ProgressBarAction( currentSecond ) );
                    }
                }
            }
            catch ( IllegalStateException e )
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Update the time
     */
    private class CurrentTimeAction implements Runnable
    {
        private int mMinute = 0;
        private int mSecond = 0;

        public CurrentTimeAction( int aMinute, int aSecond )
        {
            mMinute = aMinute;
            mSecond = aSecond;
        }

        @Override
        public void run()
        {
            if ( timeUpdateField != null )
            {
                // Minutes are not wrapped into hours, so 75 minutes shows as 75:00; seconds are
                // padded to two digits.
                timeUpdateField.setText( String.format( "%d:%02d", mMinute, mSecond ) );
            }
        }
    }

    /**
     * Update the seek-bar
     */
    private class ProgressBarAction implements Runnable
    {
        private int mCurrent = 0;

        public ProgressBarAction( int aCurrent )
        {
            mCurrent = aCurrent;
        }

        @Override
        public void run()
        {
            if ( progressUpdateBar != null )
            {
                progressUpdateBar.setProgress( mCurrent );
            }
        }
    }
}
