/*
 * Backs a list of downloaded media and sound packages and lets the user narrow it with a keyword
 * search and delete entries. Three lists stay in step: mListItems holds every entry,
 * mListItemFiltered holds what the current search shows, and the ArrayAdapter's own list is
 * refilled from mListItemFiltered whenever a search is published. getView passes each row to a
 * density-specific ViewHandler, which caches a holder in the row and routes delete-button clicks
 * to dispatchDeleteAction. A confirmed delete removes the item from all three lists so later
 * searches and row counts agree.
 */
package com.peldatia.android.dodolpop.mybox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.DataController;
import com.peldatia.android.dodolpop.control.RemoteMediaManager;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.control.Util;
import com.peldatia.android.dodolpop.medialist.ListItem;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.model.SmPackage;
import com.peldatia.android.dodolpop.util.StringMatcher;
import com.fedorvlasov.lazylist.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

public class MyBoxMixedMediaAdapter extends ArrayAdapter<ListItem> {

	/**
	 * Copied into each row holder when the row is bound, so a change through setEditingMode only
	 * reaches rows that are bound again.
	 */
	private boolean mIsEditing = false;
	private boolean mIsSearch;
	/**
	 * Master list that every search reads from; it is locked when replaced, trimmed or copied,
	 * because the search reads it on the Filter's worker thread.
	 */
	private ArrayList<ListItem> mListItems;
	/**
	 * Entries the current search matched; getCount and getItemAtPosition read from here, so the
	 * visible rows follow the last search.
	 */
	private ArrayList<ListItem> mListItemFiltered;
	private DataController mDataController;
	private ListItemNameFilter mFilter;
	private ViewHandler mViewHandler;

	public MyBoxMixedMediaAdapter(Context context, int textViewResourceId, ArrayList<ListItem> products, boolean search, ImageLoader imageLoader) {
		// The superclass keeps products itself while the two fields below get their own copies, so
		// later changes to one list never reach the others by sharing.
		super(context, textViewResourceId, products);

		// 1 = low density screen
		if(Util.getScreenDPI(context) == Constants.DENSITY_LDPI) {
			mViewHandler = new LDPIViewHandler();
		} else {
			mViewHandler = new HDPIViewHandler();
		}

		mIsSearch = search;
		// mListItems와 mListItemFiltered가 가리키는 Instance가 다름을 주의
		if (null != products) {
			mListItems = new ArrayList<ListItem>(products);
			mListItemFiltered = new ArrayList<ListItem>(products);
		} else {
			Log.e("dodolpop", "arg products null");
			mListItems = new ArrayList<ListItem>();
			mListItemFiltered = new ArrayList<ListItem>();
		}

		// Used after a confirmed delete to drop the stored path and broadcast the change.
		mDataController = DataController.getInstance(getContext());
	}

	// 검색 결과 목록 기준으로 항목을 반환
	public ListItem getItemAtPosition(int position) {
		// Positions are in the searched list, not the master list.
		return mListItemFiltered.get(position);
	}

	// 검색을 위해 override
	@Override
	public Filter getFilter() {
		// Created once on first request and reused, so every search goes through the same filter.
		if (null == mFilter) {
			mFilter = new ListItemNameFilter();
		}	
		return mFilter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		// Rows are bound only while a context is available. The bound row is handed to the
		// ListItem, which is then asked to load its contents into it.
		if (position < mListItems.size() && null != context) {
			ListItem listitem = getItemAtPosition(position);
			convertView = mViewHandler.getView(context, listitem, convertView);
			listitem.setTargetView(convertView);
			listitem.requestContents();
		}
		return convertView;

	}

	/**
	 * Binds one row of R.layout.li_mixed_mybox and handles its delete button.
	 */
	public class HDPIViewHandler implements ViewHandler {

		public static final int LAYOUT_LIST_ITEM = R.layout.li_mixed_mybox;
		public static final int BTN_PLAY_LAYOUT = R.id.play_layout;

		public static final int BTN_PLAY_VIDEO = R.id.btn_play_video;
		public static final int BTN_PLAY_AUDIO = R.id.btn_play_audio;
		public static final int BTN_DELETE = R.id.btn_delete;
		public static final int DRAWABLE_AUDIO_READY = R.drawable.btn_list_play;
		public static final int DRAWABLE_AUDIO_PLAYING = R.drawable.btn_list_stop;

		/**
		 * Caches the row's child views so a recycled row is bound without another findViewById
		 * pass.
		 */
		public class MyBoxViewHolder {
			public View root;
			public View playLayout;
			public ImageView btnVideoPlay;
			public ImageView btnAudioPlay;
			public TextView txtName;
			public TextView txtArtist;
			public ImageView imgSet;
			public ImageView txtSetted;
			public TextView txtType;
			public ImageView txtDownload;
			public ImageButton btnDelete;
			public ListItem listitem;
			public boolean isEditing;
			public boolean isSearch;
		}

		@Override
		public View getView(Context context, ListItem listItem, View convertView) {

			MyBoxViewHolder holder;
			// A new row is inflated and its children are looked up once. A recycled row carries
			// its holder in its tag from an earlier bind.
			if (null == convertView) {
				//재사용할 뷰가 없을 경우, inflate를 이용해 그림
				convertView = View.inflate(context, LAYOUT_LIST_ITEM, null);
				holder = new MyBoxViewHolder();
				holder.root = convertView;
				holder.playLayout = convertView.findViewById(BTN_PLAY_LAYOUT);
				holder.btnVideoPlay = (ImageView) convertView.findViewById(BTN_PLAY_VIDEO);
				holder.btnAudioPlay = (ImageView) convertView.findViewById(BTN_PLAY_AUDIO);

				holder.txtName = (TextView) convertView.findViewById(R.id.media_name);
				holder.txtArtist = (TextView) convertView.findViewById(R.id.media_artist);
				holder.imgSet = (ImageView) convertView.findViewById(R.id.img_set);
				holder.txtSetted = (ImageView) convertView.findViewById(R.id.txt_setted);
				holder.txtType = (TextView) convertView.findViewById(R.id.txt_type);
				holder.txtDownload = (ImageView) convertView.findViewById(R.id.txt_download);
				holder.btnDelete = (ImageButton) convertView.findViewById(BTN_DELETE);

			} else {
				//그릴 필요가 없는 경우는 전 정보만 변경
				holder = (MyBoxViewHolder) convertView.getTag();
			}
			//holder 설정
			convertView.setTag(holder);
			// The button carries the holder, and the holder's listitem is overwritten on every
			// bind. A click on a recycled row therefore deletes the item the row shows now, not
			// the one it first showed.
			holder.btnDelete.setTag(holder);
			holder.btnDelete.setOnClickListener(this);
			holder.listitem = listItem;
			holder.isEditing = mIsEditing;
			holder.isSearch = mIsSearch;

			return convertView;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case BTN_DELETE:
					// Only the delete button is registered with this listener, so this cast finds
					// the holder set at bind time.
					MyBoxViewHolder holder = (MyBoxViewHolder) v.getTag();
					dispatchDeleteAction(holder.listitem);
					break;
			}
		}
	}

	/**
	 * Same binding and click handling as HDPIViewHandler, picked by the constructor for
	 * low-density screens.
	 */
	public class LDPIViewHandler implements ViewHandler {

		public static final int LAYOUT_LIST_ITEM = R.layout.li_mixed_mybox;
		public static final int BTN_PLAY_LAYOUT = R.id.play_layout;

		public static final int BTN_PLAY_VIDEO = R.id.btn_play_video;
		public static final int BTN_PLAY_AUDIO = R.id.btn_play_audio;
		public static final int BTN_DELETE = R.id.btn_delete;
		public static final int DRAWABLE_AUDIO_READY = R.drawable.btn_list_play;
		public static final int DRAWABLE_AUDIO_PLAYING = R.drawable.btn_list_stop;

		public class MyBoxViewHolder {
			public View root;
			public View playLayout;
			public ImageView btnVideoPlay;
			public ImageView btnAudioPlay;
			public TextView txtName;
			public TextView txtArtist;
			public ImageView imgSet;
			public ImageView txtSetted;
			public TextView txtType;
			public ImageView txtDownload;
			public ImageButton btnDelete;
			public ListItem listitem;
			public boolean isEditing;
			public boolean isSearch;
		}

		@Override
		public View getView(Context context, ListItem listItem, View convertView) {

			MyBoxViewHolder holder;
			if (null == convertView) {
				//재사용할 뷰가 없을 경우, inflate를 이용해 그림
				convertView = View.inflate(context, LAYOUT_LIST_ITEM, null);
				holder = new MyBoxViewHolder();
				holder.root = convertView;
				holder.playLayout = convertView.findViewById(BTN_PLAY_LAYOUT);
				holder.btnVideoPlay = (ImageView) convertView.findViewById(BTN_PLAY_VIDEO);
				holder.btnAudioPlay = (ImageView) convertView.findViewById(BTN_PLAY_AUDIO);

				holder.txtName = (TextView) convertView.findViewById(R.id.media_name);
				holder.txtArtist = (TextView) convertView.findViewById(R.id.media_artist);
				holder.imgSet = (ImageView) convertView.findViewById(R.id.img_set);
				holder.txtSetted = (ImageView) convertView.findViewById(R.id.txt_setted);
				holder.txtType = (TextView) convertView.findViewById(R.id.txt_type);
				holder.txtDownload = (ImageView) convertView.findViewById(R.id.txt_download);
				holder.btnDelete = (ImageButton) convertView.findViewById(BTN_DELETE);

			} else {
				//그릴 필요가 없는 경우는 전 정보만 변경
				holder = (MyBoxViewHolder) convertView.getTag();
			}
			//holder 설정
			convertView.setTag(holder);
			holder.btnDelete.setTag(holder);
			holder.btnDelete.setOnClickListener(this);
			holder.listitem = listItem;
			holder.isEditing = mIsEditing;
			holder.isSearch = mIsSearch;

			return convertView;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case BTN_DELETE:
					MyBoxViewHolder holder = (MyBoxViewHolder) v.getTag();
					dispatchDeleteAction(holder.listitem);
					break;
			}
		}
	}
	/**
	 * Package entries are uninstalled at once with no dialog. Media entries are first checked, in
	 * order, for being package content, being the current setting, or not being downloaded. Each
	 * of these checks shows a toast and stops. Otherwise a yes/no dialog is shown and deletion
	 * happens only when the user confirms.
	 */
	private void dispatchDeleteAction(final ListItem listitem){
		final RemoteMediaManager remoteMediaManager = RemoteMediaManager.getInstance(getContext());
		final SystemSoundManager systemSoundManager = SystemSoundManager.getInstance(getContext());
		// 9105 = package item
		if (listitem.getListItemType() == Constants.LISTITEM_TYPE_LIST_PACKAGE) {
			final SmPackage smPackage = listitem.getSmPackage();
			remoteMediaManager.uninstallSmPackage(getContext(), smPackage);
		} else {
			final Media media = listitem.getMedia();
			// Both the resolved local path and the raw URI are checked, because media that belongs
			// to a package may show up in either form.
			String localPath = remoteMediaManager.getAbsoluteMediaPath(media.getMediaUri());
			if (Util.isSmPackageRawUri(localPath) || Util.isSmPackageRawUri(media.getMediaUri())) {
				Toast.makeText(getContext(), getContext().getResources().getString(R.string.mybox_toast_remove_package_first), Toast.LENGTH_SHORT).show();
				return;
			}

			// 현재 셋팅된 미디어는 지우지 못하게 방어
			if (localPath.contains("currentSet")) {
				Toast.makeText(getContext(), getContext().getResources().getString(R.string.mybox_toast_remove_package_first), Toast.LENGTH_SHORT).show();
				return;
			}

			// A path that still resolves to a remote location has no local file to remove.
			if (Util.isRemotePath(localPath)) {
				Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_not_downloaded_media), Toast.LENGTH_SHORT).show();
				return;
			}

			// A non-empty result means the file is in use as a system sound, so the dialog names
			// those uses and a confirm also resets the affected defaults.
			final ArrayList<Integer> foundPurposes = systemSoundManager.getPurposeByPath(localPath);
			if (0 != foundPurposes.size()) {
				// Builds a label such as "(Ringtone, Alarm)". With a ringtone and an alarm purpose
				// the loop gives "(Ringtone, Alarm, )", and the replace below turns ", )" into
				// ")". When no purpose has a label the text is "()", which is replaced by an empty
				// string.
				String strPurpose = "(";
				final Resources resources = getContext().getResources();
				for (Integer purpose : foundPurposes) {
					// 5 is resolved to the concrete purpose by product type
					if (purpose == SystemSoundManager.PURPOSE_BY_PRODUCT_TYPE)
						purpose = systemSoundManager.getPurposeByProductType(media, SystemSoundManager.PURPOSE_BY_PRODUCT_TYPE);
					// After the product-type lookup, purposes other than ringtone, notification
					// and alarm add no label.
					switch (purpose) {
						case SystemSoundManager.PURPOSE_RINGTONE:
							strPurpose +=resources.getString(R.string.product_ringtone) + ", ";
							break;
						case SystemSoundManager.PURPOSE_NOTIFICATION:
							strPurpose += resources.getString(R.string.mybox_selector_notification) + ", ";
							break;
						case SystemSoundManager.PURPOSE_ALARM:
							strPurpose += resources.getString(R.string.alarm) + ", ";
							break;
						default:
							break;
					}
				}
				strPurpose += ")";
				strPurpose = strPurpose.replace(", )", ")").replace("()", "");
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
				alertDialog.setTitle(resources.getString(android.R.string.ok))
						.setMessage(resources.getString(R.string.mybox_popup_title_really_remove) + strPurpose)
						.setPositiveButton(resources.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The stored path is deleted and the change is broadcast only when
								// the file was actually removed. A failed removal leaves every
								// list unchanged.
								if (remoteMediaManager.removeLocalMedia(media)) {
									mDataController.deleteAbsolutePath(media.getMediaUri());
									mDataController.broadcastChanged();
									// This loop reads the purposes as first found, without the
									// product-type lookup used for the label. Only ringtone and
									// notification entries trigger a default reset, and alarm
									// entries reset nothing.
									for (Integer purpose : foundPurposes) {
										switch (purpose) {
											case SystemSoundManager.PURPOSE_RINGTONE:
												systemSoundManager.setDefaultRingtone(RingtoneManager.TYPE_RINGTONE);
												break;
											case SystemSoundManager.PURPOSE_NOTIFICATION:
												systemSoundManager.setDefaultRingtone(RingtoneManager.TYPE_NOTIFICATION);
												break;
										}
									}

									Toast.makeText(getContext(), getContext().getResources().getString(R.string.mybox_toast_removed_successfully), Toast.LENGTH_SHORT).show();

									// Refreshes what the sound manager records as currently set,
									// now that the file is gone.
									systemSoundManager.updateCurrentMediaStatus();
									// The item is removed from the ArrayAdapter's list, the master
									// list and the searched list. If any of the three kept it, the
									// item would come back after the next search or stay counted
									// by getCount.
									remove(listitem);
									synchronized (mListItems) {
										mListItems.remove(listitem);
									}
									mListItemFiltered.remove(listitem);
									notifyDataSetChanged();
								} else {
									Toast.makeText(getContext(), getContext().getResources().getString(R.string.mybox_toast_remove_failed), Toast.LENGTH_SHORT).show();
								}
							}
						})
						.setNegativeButton(resources.getString(android.R.string.no), null).show();
				return;
			}

			// Reached only for downloaded media that is not in use as a system sound, so a plain
			// delete confirmation is enough and no default needs resetting.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
			alertDialog.setTitle(getContext().getResources().getString(R.string.popup_title_delete))
					.setMessage(getContext().getResources().getString(R.string.popup_msg_delete_confirm))
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (remoteMediaManager.removeLocalMedia(media)) {
								mDataController.deleteAbsolutePath(media.getMediaUri());
								mDataController.broadcastChanged();
								Toast.makeText(getContext(), getContext().getResources().getString(R.string.mybox_toast_removed_successfully), Toast.LENGTH_SHORT).show();
								remove(listitem);
								synchronized (mListItems) {
									mListItems.remove(listitem);
								}
								mListItemFiltered.remove(listitem);
								notifyDataSetChanged();
							} else {
								Toast.makeText(getContext(), getContext().getResources().getString(R.string.mybox_toast_remove_failed), Toast.LENGTH_SHORT).show();
							}
						}
					})
					.setNegativeButton(android.R.string.no, null).show();
		}
	}

	/**
	 * Lets the constructor pick a row layout strategy once, while getView and click handling stay
	 * the same for both densities.
	 */
	private interface ViewHandler extends View.OnClickListener{
		public View getView(Context context, ListItem listItem, View convertView);
	}

	/**
	 * Sets the flag that the next bind copies into each holder. No refresh is triggered here.
	 */
	public void setEditingMode(boolean isEditingMode) {
		mIsEditing = isEditingMode;
	}

	/**
	 * Counts the searched list rather than the ArrayAdapter's list, so the ListView sizes itself
	 * from the last published search.
	 */
	public int getCount() {
		return mListItemFiltered.size();
	}

	/**
	 * Matches on whole keywords, and an item is kept if any keyword matches its name or, failing
	 * that, its artist or package comment.
	 */
	private class ListItemNameFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = new FilterResults();
			final ArrayList<ListItem> resultList = new ArrayList<ListItem>();
			result.values = resultList;
			result.count = 0;

			// A null or empty query falls through with an empty result, so publishing it clears
			// the list and no rows are shown.
			if (constraint != null && constraint.length() > 0) {
				// The query is split on single spaces, so "love  song" gives "love", "" and
				// "song". The empty piece is skipped below, and only the first 39 pieces are used.
				String[] keywords = constraint.toString().split(" ");
				if (null != keywords) {
					// 1-1. 사용자 입력 검색어를 하나씩 처리하면서 (최대 39개)
					for (int i = 0; i < keywords.length && i < 39; ++i) {
						String keyword = keywords[i];
						if (null != keyword && keyword.length() > 0) {
							keyword = keyword.trim();
							if (keyword.length() > 0) {
								keyword = keyword.toLowerCase(Locale.getDefault());

								// 1-2. 이름마다, 엔티티마다 매칭 시도
								ArrayList<ListItem> items;
								// The copy is made under the lock, so the loop below never
								// iterates a list that a delete or updateProductList is changing.
								synchronized (mListItems) {
									items = new ArrayList<ListItem>(mListItems);
								}
								int itemCount = items.size();
								for (int j = 0; j < itemCount; ++j) {
									ListItem item = items.get(j);

									String itemName;
									String itemArtist;
									// 9105 = package item
									if (item.getListItemType() == Constants.LISTITEM_TYPE_LIST_PACKAGE) {
										itemName = item.getSmPackage().getPackName();
										itemArtist = item.getSmPackage().getComment();
									} else {
										itemName = item.getMedia().getMediaName();
										itemArtist = item.getMedia().getMediaArtist();
									}

									// 1-3. 1차적으로 이름을 매칭해 보고
									if (StringMatcher.match(itemName.toLowerCase(Locale.getDefault()), keyword)) {
										// 엔티티 추가
										if (!resultList.contains(item)) {
											resultList.add(item);
										}
									} else {
										// 1-4. 안되면 아티스트에 대해서도 매칭 시도
										if (null != itemArtist && StringMatcher.match(itemArtist.toLowerCase(Locale.getDefault()), keyword)) {
											// 엔티티 추가
											if (!resultList.contains(item)) {
												resultList.add(item);
											}
										}
									}
								}
							}
						}
					}

					// Set here as well as at the start, so the count reflects the items that were
					// gathered.
					result.count = resultList.size();
					result.values = resultList;
				}
			}
			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// clear() and addAll(arraylist) change mListItemFiltered
			mListItemFiltered.clear();
			mListItemFiltered.addAll((ArrayList<ListItem>)results.values);
			// notifyDataSetChanged() calls all getView inside this adapter
			notifyDataSetChanged();

			// The ArrayAdapter's own list is rebuilt from the search result. remove() in the
			// delete handler works on that list, so it must hold the same items.
			final int count = mListItemFiltered.size();
			clear();
			for (int i = 0; i < count; i++) {
				add(mListItemFiltered.get(i));
			}
			notifyDataSetInvalidated();
		}
	}

	/**
	 * Replaces the master and searched lists with the given products, dropping any active search
	 * result. It does not refresh the ArrayAdapter's own list or call notifyDataSetChanged.
	 */
	public void updateProductList(ArrayList<ListItem> products) {
		synchronized (mListItems) {
			mListItems.clear();
			mListItems.addAll(products);
		}
		mListItemFiltered.clear();
		mListItemFiltered.addAll(products);
	}
}
