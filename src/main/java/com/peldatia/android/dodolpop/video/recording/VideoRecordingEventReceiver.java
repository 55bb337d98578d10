package com.peldatia.android.dodolpop.video.recording;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the broadcast sent when a recorded video has been saved (action
 * com.peldatia.android.dodolpop.action.VIDEO_RECORDING_COMPLETE, the registering filter's) to the
 * screen that registered it.
 */
public class VideoRecordingEventReceiver extends BroadcastReceiver {
    private final OnVideoSaveCompleteListener mListener;

    public VideoRecordingEventReceiver(OnVideoSaveCompleteListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mListener.onVideoSaveComplete(intent);
    }
}
