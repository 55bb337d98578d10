package com.peldatia.android.dodolpop.video.recording;

import android.content.Intent;

/**
 * Listener of VideoRecordingActivity which is called when saving recording video completes
 */
public interface OnVideoSaveCompleteListener
{
    /**
     * Callback called when saving ends
     *
     * @param aIntent Intent
     */
    void onVideoSaveComplete( Intent aIntent );
}
