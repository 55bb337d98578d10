/*
 * Relays the video bell dismiss broadcast to the listener given at construction. A sender needs
 * only the action string to reach any component that registered this receiver.
 */
package com.peldatia.android.dodolpop.video.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class VideoBellDismissRequestReceiver extends BroadcastReceiver {

	public static final String ACTION_VIDEO_BELL_DISMISS = "com.peldatia.android.dodolpop.action.VIDEO_BELL_DISMISS";

	private OnVideoBellDismissRequestedListener mListener = null;
	
	public VideoBellDismissRequestReceiver(OnVideoBellDismissRequestedListener listener) {
		
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Other actions are ignored, and a null listener turns the broadcast into a no-op.
		if (intent.getAction().equals(ACTION_VIDEO_BELL_DISMISS)) {
			
			if (mListener != null) {
				mListener.onVideoBellDismissRequested();
			}
		}
	}

	public interface OnVideoBellDismissRequestedListener {

		public void onVideoBellDismissRequested();
	}
}
