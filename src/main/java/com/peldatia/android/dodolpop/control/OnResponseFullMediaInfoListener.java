/*
 * Callback contract for delivering a fully loaded media item or an error.
 */
package com.peldatia.android.dodolpop.control;

import com.peldatia.android.dodolpop.model.Media;

public interface OnResponseFullMediaInfoListener {
	public void onResponseFullMediaInfo(Media result, Exception error);
}
