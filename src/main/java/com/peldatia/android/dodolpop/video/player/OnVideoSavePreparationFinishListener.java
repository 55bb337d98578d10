package com.peldatia.android.dodolpop.video.player;

/**
 * Listener called when the preparation for saving a video is finished
 */
public interface OnVideoSavePreparationFinishListener
{
    /**
     * Completion callback
     */
    public void onVideoSavePreparationFinish( RecordedFileSaveInfo aSaveInfo ) throws Exception;
}
