/*
 * List item for user media. One constructor takes the id and locale from a Media and keeps that
 * Media as the item's data object; the other takes only an id and a locale. Both pass no
 * additional feature.
 */
package com.peldatia.android.dodolpop.medialist;

import android.app.Activity;

import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;
import com.fedorvlasov.lazylist.ImageLoader;

public class UserMediaListItem extends ListItem {

	public UserMediaListItem(int position, int viewType, Media media, Activity activity, ImageLoader imageLoaderSrc) {
		super(position, viewType, media.getMediaId(), media.getMediaLocale(), activity, imageLoaderSrc, Constants.LISTITEM_ADDITIONAL_FEATURE_NONE);
		mDataObject = media;
	}

	public UserMediaListItem(int position, int viewType, Integer mediaId, String mediaLocale, Activity activity, ImageLoader imageLoaderSrc) {
		super(position, viewType, mediaId, mediaLocale, activity, imageLoaderSrc, Constants.LISTITEM_ADDITIONAL_FEATURE_NONE);
	}
}
