/*
 * Follows which page of a ViewPager is showing, highlights it in a SubTabView and treats the last
 * page as the search page: the search field is shown when that page is selected, and once
 * scrolling settles there the keyboard opens and a full-info load of partial media starts. Any
 * scroll or selection releases the shared MediaPlayController's media. The load requests full info
 * for every partial media in the current DB locale and counts the responses in
 * onResponseFullMediaInfo, calling the search callback's started and finished hooks around the
 * batch, with counters and a pending flag shared by those two methods.
 */
package com.peldatia.android.dodolpop.medialist;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.DataController;
import com.peldatia.android.dodolpop.control.DataPreparationCallBack;
import com.peldatia.android.dodolpop.control.LocaleHelper;
import com.peldatia.android.dodolpop.control.MediaController;
import com.peldatia.android.dodolpop.control.MediaPlayController;
import com.peldatia.android.dodolpop.control.OnResponseFullMediaInfoListener;
import com.peldatia.android.dodolpop.control.Util;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.topmenu.SubTabView;

import java.util.ArrayList;

public class MediaListPageChangeListener implements ViewPager.OnPageChangeListener, OnResponseFullMediaInfoListener {

	private ViewPager pager;
	private SubTabView subTabView;
	private View searchField;
	private int currentMenuIndex;
	private LocaleHelper mLocaleHelper;
	protected MediaPlayController mMediaPlayController;
	
	// Data preparation related members.
	private DataPreparationCallBack mSearchCallBack = null;
	/**
	 * The batch size and the responses received so far; both go back to 0 when a batch starts and
	 * when its last response arrives.
	 */
	private int mNumberOfPartialMedia = 0;
	private int mNumberOfUpdatedMedia = 0;
	/**
	 * True from the batch request until its last response, so a batch still running is not
	 * requested again.
	 */
	private boolean mBatchPending = false;
	
	/**
	 * This constructor leaves searchField and mSearchCallBack null, so search-page handling skips
	 * the field and keyboard, and getFullMediaDataForSearch returns false whenever partial media
	 * exist.
	 */
	public MediaListPageChangeListener(ViewPager pager, SubTabView subTabView) {
		super();
		this.pager = pager;
		this.subTabView = subTabView;
		
		Context context = subTabView.getContext();
		mLocaleHelper = new LocaleHelper(context);
		mLocaleHelper.tryInitializeDBLocale();
		currentMenuIndex = 0;
		mMediaPlayController = MediaPlayController.getInstance(context);
	}

	public MediaListPageChangeListener(ViewPager pager, SubTabView subTabView, View searchField, DataPreparationCallBack searchCallBack) {
		this(pager, subTabView);
		this.searchField = searchField;
		this.mSearchCallBack = searchCallBack;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) 
	{
		// The search page is found here through the tab view's child count, while onPageSelected
		// uses the adapter's page count, so the two counts have to agree.
		if (state == ViewPager.SCROLL_STATE_IDLE) 
		{
			// the last page is the search page
			if(currentMenuIndex==subTabView.getChildCount()-1) {
				getFullMediaDataForSearch(mLocaleHelper.getCurrentDbLocale());
				
				if (searchField != null) {
					EditText txt = (EditText)searchField.findViewById(R.id.search_edittext);
					txt.setFocusable(true);
					Util.showKeyboard(txt, pager.getContext());
				}
			}
			else if (searchField != null) {
				EditText txt = (EditText)searchField.findViewById(R.id.search_edittext);
				Util.hideKeyboard(txt, pager.getContext());
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
		// This callback fires repeatedly during a swipe, so media is released as soon as any
		// scroll begins.
		mMediaPlayController.releaseMedia();
			
	}

	@Override
	public void onPageSelected(int position) {
		
		MediaListPagerAdapter adapter = (MediaListPagerAdapter) pager.getAdapter();
		int count = adapter.getPageCount();
		
		// The modulo maps pager positions beyond the page count onto menu indexes, e.g. position 7
		// with 5 pages gives index 2.
		currentMenuIndex = position % count;
		subTabView.setHighlightMenu(position % count);
		
		if(currentMenuIndex == count-1) showSearchField(true);
		else showSearchField(false);
		
		mMediaPlayController.releaseMedia();
	}
	
	public int getCurrentMenuIndex() {
		return currentMenuIndex;
	}
	
	private void showSearchField(boolean isShow) {
		
		if(searchField != null) {
			if (isShow) {
				searchField.setVisibility(View.VISIBLE);
			} else {
				searchField.setVisibility(View.INVISIBLE);
			}
			
		}
	}

	/**
	 * Full data loading for searching...
	 */
	public boolean getFullMediaDataForSearch(String dbLocale) {

		// A batch still being answered is left to finish before another is requested; one the
		// screen gave up on (no request left running) is requested again.
		if (mBatchPending && MediaController.getInstance(pager.getContext()).isRequestRunning())
			return true;

		// Returns true when a batch is running or has just been requested, and false when nothing
		// needs updating or there is no callback to report to.
		final DataController dataCtl = DataController.getInstance(pager.getContext());

		// Get partial medias from DB.
		ArrayList<Media> mediaList = dataCtl.findAllPartialMedia(dbLocale);
		// The counters restart here, so responses to the new request are counted from zero.
		mNumberOfPartialMedia = mediaList.size();
		mNumberOfUpdatedMedia = 0;

		if (mNumberOfPartialMedia == 0)
			return false;

		Log.i("dodolpop", "Need to update " + mNumberOfPartialMedia + " items.");

		if (mSearchCallBack == null) {
			Log.e("dodolpop", "There are items to update but no SearchCallBack."); // Check wiring procedure.
			return false;
		}

		// Set dataPreparationStarted
		mSearchCallBack.dataPreparationStarted();

		final MediaController mediaCtl = MediaController.getInstance(pager.getContext());

		// Fire multiple requests.
		mBatchPending = true;
		// This listener is passed, so each media's response comes back through
		// onResponseFullMediaInfo.
		mediaCtl.requestFullMediaInfoListUpdate(mediaList, this);

		// Return to caller quickly.
		return true;
	}
	@Override
	public void onResponseFullMediaInfo(Media media, Exception e) {

		if (e != null) {
			Log.e("dodolpop", "Error: Full data loading...");
		}

		// Failed responses count like successful ones, so the batch still finishes when some items
		// fail; with 4 partial media, the 4th response ends it.
		++mNumberOfUpdatedMedia;

		if (mNumberOfUpdatedMedia >= mNumberOfPartialMedia) {
			mNumberOfPartialMedia = 0;
			mNumberOfUpdatedMedia = 0;
			mBatchPending = false;
			// mSearchCallBack is non-null here because a batch is only requested after it is
			// checked.
			mSearchCallBack.dataPreparationFinished();
		}
	}
}
