/*
 * Builds the swipeable media lists, one page per sub-tab, each page a FrameLayout that hosts a
 * MediaListFragment whose list adapter is picked from the sub-tab's content type and the product
 * type. With three or more pages the pager reports a large virtual count, and each position is
 * mapped back to a sub-tab with a modulo so swiping wraps around. Each sub-tab's page is built
 * once, cached and re-attached on later visits. Every adapter it creates is collected, so a focus
 * change reported by any page's fragment updates the selection in all lists and is then passed on
 * to the settled listener.
 */
package com.peldatia.android.dodolpop.medialist;

import android.content.Context;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.main.fragment.MediaListFragment;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;
import com.fedorvlasov.lazylist.ImageLoader;

import java.util.ArrayList;

/**
 * Media 데이터를 swipe interface로 보여주는 Media List<br>
 * 
 */
public class MediaListPagerAdapter extends PagerAdapter implements MediaListFragment.OnMediaFocusChangedListener {

	/* for infinite swipe */
	public static final int CIRCULAR_RANGE_DEFAULT = 500;

	/**
	 * Read only when a page is first built, so setting it later does not reach adapters that
	 * already exist.
	 */
	private ImageLoader imageLoader;

	/**
	 * Replaced by the container's context each time instantiateItem runs.
	 */
	private Context context;

	private FragmentActivity mActivity;
	private FragmentManager mFragmentManager;

	/**
	 * Holds each adapter created for a page; focus changes and refreshes iterate over this list.
	 */
	private ArrayList<AbstractMediaAdapter> mAdapters;

	private SystemSoundManager systemSoundManager;

	/**
	 * Keyed by sub-tab index (position modulo page count), so every virtual position that maps to
	 * the same sub-tab reuses one view.
	 */
	private SparseArray<ViewGroup> mContainerCache = new SparseArray<ViewGroup>();

	/**
	 * Adapter of the CONTENTS_ALL page; stays null until that page is built, and search skips it
	 * until then.
	 */
	private SearchAdapter mSearchAdapter;

	/**
	 * Media marked as selected last time; the next focus change unmarks it.
	 */
	protected Media mPreviousMedia;

	private MediaListFragment.OnMediaSettledListener onMediaSettledListener = null;

	/**
	 * Kept so a search page built after search was called starts with this filter.
	 */
	private String mSearchConstraint = null;

	private int productType;
	/**
	 * Content type per page index; it is read with the same modulo index as fullData.
	 */
	private ArrayList<Integer> subTabTypes;
	private int numberOfPages;
	private ArrayList<ArrayList<ListItem>> fullData;

	public MediaListPagerAdapter(FragmentActivity activity, int productType, ArrayList<Integer> subTabTypes, int numberOfPages, ArrayList<ArrayList<ListItem>> fullData, MediaListFragment.OnMediaSettledListener onMediaSettledListener) {
		super();
		this.context = activity.getApplicationContext();
		this.mActivity = activity;
		this.mFragmentManager = activity.getSupportFragmentManager();
		this.productType = productType;
		this.subTabTypes = subTabTypes;
		this.numberOfPages = numberOfPages;
		this.fullData = fullData;
		this.onMediaSettledListener = onMediaSettledListener;
		systemSoundManager = SystemSoundManager.getInstance(context);
		setAdapters(new ArrayList<AbstractMediaAdapter>());
	}

	public ArrayList<ArrayList<ListItem>> getData() {
		return fullData;
	}

	public int getPageCount() {
		return numberOfPages;
	}

	@Override
	public int getCount() {
		// Fewer than three pages are shown as they are; otherwise there are 500 virtual positions,
		// and with 4 pages position 250 shows page 250 % 4 = 2.
		return (numberOfPages < 3) ? numberOfPages : CIRCULAR_RANGE_DEFAULT;
	}

	@Override
	public boolean isViewFromObject(View pager, Object object) {
		// instantiateItem returns the page view itself, so the key object and the view are the
		// same instance.
		return pager.equals((View) object);
	}

	@Override
	public void notifyDataSetChanged() {
		// Captures the adapter list, then notifies each page's list adapter on the UI thread, so
		// this can be called from any thread.
		final ArrayList<AbstractMediaAdapter> adapters = getAdapters();
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (AbstractMediaAdapter adapter : adapters) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	public void search(CharSequence constraint) {
		// The text is stored even when no search page exists yet; a null constraint clears the
		// stored text and is passed to the filter as null.
		if (constraint != null) {
			mSearchConstraint = constraint.toString();
		} else {
			mSearchConstraint = null;
		}
		if (mSearchAdapter != null) {
			mSearchAdapter.getFilter().filter(constraint);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		ViewPager pager = (ViewPager) container;
		context = container.getContext();

		ViewGroup pageView;

		// The first visit to a sub-tab builds its page; later visits take the else branch and
		// reuse the cached view.
		if (mContainerCache.get(position % numberOfPages) == null) {
			/* create container */
			pageView = new FrameLayout(context);
			// The ID comes from the first virtual position that reached this sub-tab; adding 1
			// keeps it positive. It also serves as the container ID for the fragment transaction
			// below.
			pageView.setId(position + 1);

			pager.addView(pageView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

			/* create media list fragment */
			MediaListFragment fragment = new MediaListFragment();

			ArrayList<ListItem> sharedData = fullData.get(position % numberOfPages);

			AbstractMediaAdapter adapter = null;
			// Chosen from the product type first; the video and search cases override it.
			int phoneLibSelector = MediaListFragment.LIB_SELECTOR_NOTHING;
			if (productType == Constants.PRODUCT_RINGTONE) {
				phoneLibSelector = MediaListFragment.LIB_SELECTOR_RINGTONE;
			} else if (productType == Constants.PRODUCT_NOTIFICATION) {
				phoneLibSelector = MediaListFragment.LIB_SELECTOR_NOTIFICATION;
			}
			// Every audio adapter built here plays on the music stream and asks for transient
			// audio focus.
			int streamType = AudioManager.STREAM_MUSIC;
			switch (subTabTypes.get(position % numberOfPages)) {
			case Constants.CONTENTS_VIDEO:
				adapter = new VideoAdapter(context, sharedData, imageLoader);
				phoneLibSelector = MediaListFragment.LIB_SELECTOR_VIDEO;
				break;

			case Constants.CONTENTS_MUSIC:
			case Constants.CONTENTS_SOUND_CLIP:
				// With an unknown product type, the user-list layout with playlist support is
				// used.
				if (productType == Constants.PRODUCT_UNKNOWN) {
					boolean isPlaylistSupportiveList = true;
					adapter = new AudioAdapter(context, R.layout.li_audio_user, sharedData, isPlaylistSupportiveList, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				} else {
					adapter = new AudioAdapter(context, sharedData, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				}
				break;
			case Constants.CONTENTS_ALL:
				// Filtering starts at once, using the stored search text when one exists.
				mSearchAdapter = new SearchAdapter(context, sharedData, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, imageLoader);
				if (mSearchConstraint == null) {
					mSearchAdapter.getFilter().filter("");
				} else {
					mSearchAdapter.getFilter().filter(mSearchConstraint);
				}
				adapter = mSearchAdapter;
				phoneLibSelector = MediaListFragment.LIB_SELECTOR_NOTHING;
				break;
			}

			Media currentMedia = new Media();
			// Only known content types get a preselected media and a focus listener.
			if (!subTabTypes.get(position % numberOfPages).equals(Constants.CONTENTS_UNKNOWN)) {
				/* map product type to the media type used by the system sound manager */
				int purpose;
				switch (productType) {
				case Constants.PRODUCT_RINGTONE:
					purpose = SystemSoundManager.PURPOSE_RINGTONE;
					break;
				case Constants.PRODUCT_NOTIFICATION:
					purpose = SystemSoundManager.PURPOSE_NOTIFICATION;
					break;
				default:
					purpose = 8000;
					break;
				}
				/* 현재 도돌팝 media가 없는 경우 아무것도 표시하지 않기 위해 default 값 설정 */
				if (SystemSoundManager.getInstance(context).isDodolSetting(purpose)) {
					currentMedia = systemSoundManager.getCurrentMedia(purpose);
					adapter.setSelectedMedia(currentMedia);
				} else {
					adapter.setSelectedMedia(new Media());
				}
				fragment.setOnMediaFocusChangedListener(this);
			}

			/* fragment init. (argument takes media type and list adapter. */
			fragment.init(phoneLibSelector, adapter);

			FragmentManager fm = mFragmentManager;

			FragmentTransaction transaction = fm.beginTransaction();
			// Removes any fragment already in this container so it holds only the new list
			// fragment.
			Fragment currentFragment = fm.findFragmentById(pageView.getId());
			if (currentFragment != null) {
				transaction.remove(currentFragment);
			}

			transaction.add(pageView.getId(), fragment);
			// commit only schedules the transaction; the fragment attaches later on the UI thread.
			transaction.commit();

			if (adapter != null) {
				// Registered so that focus changes and refreshes reach this page.
				getAdapters().add(adapter);
			}

			// Finds the music item equal to the preselected media and records it as previous, so
			// the first focus change unmarks it.
			if (adapter != mSearchAdapter) { // 검색리스트에서는 replace하지 않는다.
				/* self-check for setting a proper selection for current music */
				Media tmpMedia = null;
				for (int i = 0; i < sharedData.size(); i++) {
					ListItem listItem = sharedData.get(i);
					if (listItem.getListItemType() == Constants.LISTITEM_TYPE_MUSIC_MEDIA) {
						tmpMedia = listItem.getMedia();
						if (tmpMedia.equals(currentMedia)) {
							mPreviousMedia = tmpMedia;

							// break immediately
							break;
						}
					}
				}
			}
		} else {
			pageView = mContainerCache.get(position % numberOfPages);

			// Detaching and re-adding at index 0 lets the same view serve the new virtual
			// position.
			pager.removeView(pageView);

			pager.addView(pageView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
		mContainerCache.put(position % numberOfPages, pageView);
		return pageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages stay attached and cached; instantiateItem handles re-attaching them.
		return;
	}

	// OnMediaFocusChangedListener interface
	@Override
	public void onMediaFocusChanged(AbstractMediaAdapter adapter, View newChildView, int position) {
		/* updated media location */
		Media newMedia;
		if (adapter != null) {
			newMedia = adapter.getItemAtPosition(position).getMedia();
		} else {
			// A media with id -1 stands for no selection when no adapter is given.
			newMedia = new Media();
			newMedia.setMediaId(-1);
		}

		/* update other lists' current media if necessary. */
		for (AbstractMediaAdapter targetAdapter : mAdapters) {
			// Unmarking the previous media before marking the new one leaves the item marked when
			// both are the same media.
			targetAdapter.setSelectedMedia(newMedia);

			/* update the display status of the views */
			if (mPreviousMedia != null) {
				targetAdapter.updateListItemSelectionStatus(mPreviousMedia, false);
			}
			targetAdapter.updateListItemSelectionStatus(newMedia, true);
		}

		/* callback */
		onMediaSettledListener.onMediaSettled(mPreviousMedia, newMedia, position);

		/* update media info */
		mPreviousMedia = newMedia;
	}

	public ArrayList<AbstractMediaAdapter> getAdapters() {
		return mAdapters;
	}

	public void setAdapters(ArrayList<AbstractMediaAdapter> mAdapters) {
		// Adapters already built for pages are not copied over, so focus updates no longer reach
		// them.
		this.mAdapters = mAdapters;
	}

	public void refreshDataAllAdapters() {
		// update adapters
		for (AbstractMediaAdapter targetAdapter : mAdapters) {
			targetAdapter.notifyDataSetChanged();
		}
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public void setSearchData(ArrayList<ListItem> searchData) {
		// Needs the search page to exist already, since mSearchAdapter is set only when it is
		// built.
		this.mSearchAdapter.setData(searchData);
	}
}
