package com.peldatia.android.dodolpop.video.recording;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the broadcast sent when a recorded video has been saved to the screen that registered it.
 */
public class VideoRecordingEventReceiver extends BroadcastReceiver {
    public static final String ACTION_VIDEO_RECORDING_COMPLETE = "com.peldatia.android.dodolpop.action.VIDEO_RECORDING_COMPLETE";

    private final OnVideoSaveCompleteListener mListener;

    public VideoRecordingEventReceiver(OnVideoSaveCompleteListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_VIDEO_RECORDING_COMPLETE.equals(intent.getAction()) && mListener != null) {
            mListener.onVideoSaveComplete(intent);
        }
    }
}
