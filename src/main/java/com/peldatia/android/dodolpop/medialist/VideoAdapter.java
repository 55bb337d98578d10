/*
 * Media adapter for video lists that uses the li_video layout unless another layout ID is given.
 * It keeps an image loader, supplied at construction, that can be read or replaced through the
 * accessors.
 */
package com.peldatia.android.dodolpop.medialist;

import android.content.Context;

import com.peldatia.android.dodolpop.R;
import com.fedorvlasov.lazylist.ImageLoader;

import java.util.ArrayList;

public class VideoAdapter extends AbstractMediaAdapter {

	private ImageLoader imageLoader;
	private Context mContext;

	public VideoAdapter(Context context, ArrayList<ListItem> objects, ImageLoader imageLoader) {
		// Delegates so the layout ID and the image loader are set in one place.
		this(context, R.layout.li_video, objects, imageLoader);
	}

	public VideoAdapter(Context context, int layoutId, ArrayList<ListItem> objects, ImageLoader imageLoader) {
		super(context, layoutId, objects);
		this.mContext = context;
		this.imageLoader = imageLoader;
	}

	/**
	 * @return the imageLoader
	 */
	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * @param imageLoader the imageLoader to set
	 */
	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

}
