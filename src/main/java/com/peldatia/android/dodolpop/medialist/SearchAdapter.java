/*
 * Search-result adapter built on AudioAdapter with the mixed-item layout, so one list can hold
 * both audio and video entries. For video and music items it decides which play button shows from
 * the media's content type, not from the item type. Every other item type is drawn exactly as
 * AudioAdapter draws it.
 */
package com.peldatia.android.dodolpop.medialist;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;
import com.fedorvlasov.lazylist.ImageLoader;

import java.util.ArrayList;

public class SearchAdapter extends AudioAdapter {

	private ImageLoader mImageLoader;
	private Context mContext;

	public SearchAdapter(Context context, ArrayList<ListItem> objects, int streamType, int durationHint, ImageLoader imageLoader) {
		super(context, R.layout.li_mixed, objects, streamType, durationHint);
		mContext = context;
		mImageLoader = imageLoader;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		final ListItem listItem = getItemAtPosition(position);

		// Row views are recycled, so both buttons get their visibility set each time: video
		// content shows btn_play_video and hides btn_play, and any other content does the reverse.
		if (listItem.getListItemType() == Constants.LISTITEM_TYPE_VIDEO_MEDIA) {
			v = super.getView(position, convertView, parent);

			ImageView btnPlayVideo = (ImageView) v.findViewById(R.id.btn_play_video);
			ImageView btnPlayAudio = (ImageView) v.findViewById(R.id.btn_play);
			Media media = listItem.getMedia();
			if (media.getContentsType() == Constants.CONTENTS_VIDEO) {
				btnPlayAudio.setVisibility(View.GONE);
				btnPlayVideo.setVisibility(View.VISIBLE);
			} else {
				btnPlayVideo.setVisibility(View.GONE);
				btnPlayAudio.setVisibility(View.VISIBLE);
			}
		} else if (listItem.getListItemType() == Constants.LISTITEM_TYPE_MUSIC_MEDIA) {
			v = super.getView(position, convertView, parent);

			ImageView btnPlayVideo = (ImageView) v.findViewById(R.id.btn_play_video);
			ImageView btnPlayAudio = (ImageView) v.findViewById(R.id.btn_play);
			Media media = listItem.getMedia();
			if (media.getContentsType() == Constants.CONTENTS_VIDEO) {
				btnPlayAudio.setVisibility(View.GONE);
				btnPlayVideo.setVisibility(View.VISIBLE);
			} else {
				btnPlayVideo.setVisibility(View.GONE);
				btnPlayAudio.setVisibility(View.VISIBLE);
			}
		} else if (listItem.getListItemType() == Constants.LISTITEM_TYPE_LIST_BANNER) {
			v = super.getView(position, convertView, parent);
		} else if (listItem.getListItemType() == Constants.LISTITEM_TYPE_USER_MUSIC_MEDIA) {
			v = super.getView(position, convertView, parent);
		} else if (listItem.getListItemType() == Constants.LISTITEM_TYPE_LIST_PACKAGE) {
			v = super.getView(position, convertView, parent);
		} else {
			// Unrecognised types are logged and still drawn by the parent adapter.
			Log.d("dodolpop", "Unknown list type:" + listItem.getListItemType());
			v = super.getView(position, convertView, parent);
		}
		return v;
	}

	public void setData(ArrayList<ListItem> datas) {
		// Swaps the backing list without sending a change notice; the list redraws only after
		// notifyDataSetChanged is called.
		this.mDatas = datas;
	}
}
