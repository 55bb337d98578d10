package com.peldatia.android.dodolpop.video.player;

import com.peldatia.android.dodolpop.model.Media;

/**
 * Listener of VideoFileDuplicater which is called when duplication is finished
 */
public interface OnVideoFileDuplicationFinishListener {
	/**
	 * Duplication completion callback
	 * 
	 * @param video
	 *            Video which is replaced to the duplicated one
	 */
	public void onVideoFileDuplicationFinish(Media video);
}
