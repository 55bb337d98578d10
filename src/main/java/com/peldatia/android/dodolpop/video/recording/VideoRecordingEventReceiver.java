package com.peldatia.android.dodolpop.video.recording;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the broadcast sent when a recorded video has been saved (action
 * com.peldatia.android.dodolpop.action.VIDEO_RECORDING_COMPLETE, the registering filter's) to the
 * screen that registered it. Registered and sent with PERMISSION, so another app can neither send
 * nor receive it.
 */
public class VideoRecordingEventReceiver extends BroadcastReceiver {
    public static final String PERMISSION = "com.peldatia.android.dodolpop.permission.VIDEO_RECORDING";

    private final OnVideoSaveCompleteListener mListener;

    public VideoRecordingEventReceiver(OnVideoSaveCompleteListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mListener.onVideoSaveComplete(intent);
    }
}
