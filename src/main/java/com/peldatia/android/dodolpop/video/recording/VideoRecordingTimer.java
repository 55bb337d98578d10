package com.peldatia.android.dodolpop.video.recording;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Timer to use the progress bar
 */
public class VideoRecordingTimer extends Handler
{
    /**
     * Timer updating period in ms
     */
    public static final int UPDATE_PERIOD = 100;

    /**
     * Maximal update of the timer (maximal delay / update period)
     */
    private int mUpdateLimit = 0;

    /**
     * Progress of the video recording
     */
    private int mProgress = 0;

    /**
     * Flag signifying whether recording progress should be stopped
     */
    private boolean mIsStopRequested = false;

    /**
     * Color of the progress bar in normal state
     */
    private int mEnabledColor = 0;

    /**
     * Coordinates of the position of progress bar
     */
    private float mLeft = 0.0f;
    private float mTop = 0.0f;
    private float mRight = 0.0f;
    private float mBottom = 0.0f;

    /**
     * Thickness of the progress bar
     */
    private float mThickness = 0.0f;

    /**
     * Views to be updated according to the time
     */
    private CircleProgressView mTimerProgress = null;
    private TextView mTimerTextTime = null;

    /**
     * Listener to be called when the recording is completed
     */
    private OnRecordTimeoutListener mOnRecordTimeoutListener = null;

    /**
     * Constructor
     *
     * @param aMaxDelay Maximal recording time in seconds
     */
    public VideoRecordingTimer( int aMaxDelay )
    {
        // Example: 15 seconds gives 15 * 1000 / 100 = 150 ticks. With 0 the limit is 0, and the
        // first tick's angle is 0/0, which is not a number.
        mUpdateLimit = aMaxDelay * 1000 / UPDATE_PERIOD;
    }

    /**
     * Set the colors
     *
     * @param aEnabledColor Color of the progress bar in normal state
     */
    public void setEnabledColor( int aEnabledColor )
    {
        mEnabledColor = aEnabledColor;
    }

    /**
     * Set the progress bar position
     *
     * @param aLeft Coordinate of progress bar
     * @param aTop Coordinate of progress bar
     * @param aRight Coordinate of progress bar
     * @param aBottom Coordinate of progress bar
     * @param aMargin Margin from border of button
     * @param aThickness Thickness of the progress bar
     */
    public void setProgressPosition( float aLeft, float aTop, float aRight, float aBottom, float aMargin, float aThickness )
    {
        // Each side is inset by the margin. For example, 0,0,100,100 with margin 5 gives
        // 5,5,95,95.
        mLeft = aLeft + aMargin;
        mTop = aTop + aMargin;
        mRight = aRight - aMargin;
        mBottom = aBottom - aMargin;
        mThickness = aThickness;
    }

    /**
     * Set the views to be updated
     *
     * @param aTimerProgress Timer bar
     * @param aTimerSpot Button for recording video
     * @param aTimerTextTime Text of the time
     */
    public void setUpdatedViews( CircleProgressView aTimerProgress, ImageView aTimerSpot, TextView aTimerTextTime )
    {
        mTimerProgress = aTimerProgress;
        mTimerTextTime = aTimerTextTime;
    }

    /**
     * Set the listener of recording completion
     *
     * @param aListener Listener
     */
    public void setOnRecordTimeoutListener( OnRecordTimeoutListener aListener )
    {
        mOnRecordTimeoutListener = aListener;
    }

    /**
     * Request the stop of video recording progress
     */
    public void requestStop()
    {
        // The flag is never cleared. The next message does nothing and schedules no further
        // message, so the loop ends and this instance cannot be restarted.
        mIsStopRequested = true;
    }

    /**
     * Return the progress
     *
     * @return Number of timer updates so far
     */
    public int getProgress()
    {
        // This is the number of ticks drawn so far. Multiply by UPDATE_PERIOD to get ms.
        return mProgress;
    }

    /**
     * Every message, whatever its what value, advances one tick and schedules the next one 100 ms
     * later. The owner sends the first message. Two messages in flight would run the loop at
     * double speed.
     */
    @Override
    public void handleMessage( Message aMessage )
    {
        int tempProgress = mProgress;

        // The loop stops if the stopping is requested
        if ( mIsStopRequested == false )
        {
            // Use a timer if the time has not exceeded the limit

            if ( tempProgress <= mUpdateLimit )
            {
                // Draw a progress bar
                float angle = (float)( tempProgress * 360 ) / (float)mUpdateLimit;

                mTimerProgress.setStyle( mEnabledColor, mThickness );
                mTimerProgress.setPosition( mLeft, mTop, mRight, mBottom );
                mTimerProgress.setProgress( angle );
                // Switching to GONE and back to VISIBLE forces the view to redraw with the new
                // angle.
                mTimerProgress.setVisibility( View.GONE );
                mTimerProgress.setVisibility( View.VISIBLE );

                // Display the time
                String remainingTime = "" + ( ( mUpdateLimit - tempProgress ) * UPDATE_PERIOD / 1000 );

                // Integer division floors the value. For example, (150 - 75) * 100 / 1000 = 7, and
                // 0 is shown throughout the last second.
                mTimerTextTime.setText( remainingTime );

                // Repeat the timer proces
                tempProgress++;
                mProgress = tempProgress;
                sendEmptyMessageDelayed( 0, UPDATE_PERIOD );
            }
            // Stop the recording if the timer exceeds the limit time
            else
            {
                // No further message is scheduled here, so the listener is called once unless
                // another message arrives.
                if ( mOnRecordTimeoutListener != null )
                {
                    mOnRecordTimeoutListener.onRecordTimeOut();
                }
            }
        }

        super.handleMessage( aMessage );
    }

    /**
     * Listener of video recording
     */
    public interface OnRecordTimeoutListener
    {
        /**
         * Callback called when recording time exceeds the limit
         */
        public void onRecordTimeOut();
    }
}
