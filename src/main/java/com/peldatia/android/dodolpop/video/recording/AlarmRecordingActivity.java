/*
 * Alarm variant of the recording screen. It only overrides the hook that picks the preview
 * activity, returning the alarm preview screen for the recorded video.
 */
package com.peldatia.android.dodolpop.video.recording;

import com.peldatia.android.dodolpop.video.player.AlarmPreviewWithRecordedVideoActivity;

/**
 * Activity for recording alarm
 */
public class AlarmRecordingActivity extends VideoRecordingActivity
{
	/* (non-Javadoc)
	 * @see com.peldatia.android.dodolpop.video.recording.VideoRecordingActivity#getPreviewActivityClass()
	 */
	protected Class<?> getPreviewActivityClass()
	{
		return AlarmPreviewWithRecordedVideoActivity.class;
	}
}
