/*
 * Adapts the inherited ringtone screen for notification sounds. The constructor sets the stream
 * type, the ringtone type, the purpose and a page count of three. createAdapter builds one list
 * per page (music, sound clip, and a search page over all notification media), and
 * createSubTabView adds three buttons in that same order. onClick maps a sub-tab button to page
 * index 0, 1 or 2 and jumps the pager there. A promo banner shows only while three counters stored
 * in "dodolpop_pref" are all positive, and onDestroy writes back the close and click counters.
 * dataPreparationFinished rebuilds the search data and reruns the current search on the UI thread.
 */
package com.peldatia.android.dodolpop.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.SNSGuideActivity;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.control.Util;
import com.peldatia.android.dodolpop.medialist.ListItem;
import com.peldatia.android.dodolpop.medialist.ListItemBuilder;
import com.peldatia.android.dodolpop.medialist.MediaListPagerAdapter;
import com.peldatia.android.dodolpop.model.Banner;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.topmenu.SubTabView;

import java.util.ArrayList;

/*
 * 	-	notification 처리 부분만 다르므로 RingtoneFragment extends 처리.
 * */
public class NotificationFragment extends RingtoneFragment {
	
	/**
	 * These counters are filled by needBanner. Only the close and click counters are decremented
	 * in this class and written back by recordBannerCount; the launch-app counter is only read
	 * here.
	 */
	private int bannerCounterLaunchApp;
	private int bannerCounterClose;
	private int bannerCounterClick;
	/**
	 * Assigned only inside createBanner's needBanner branch, which is also the only place the
	 * banner click listeners are registered, so the banner branches of onClick run only after it
	 * is set.
	 */
	private RelativeLayout snsGuideBanner;
	
	
	/*
	 * 	-	생성자에서 stream / ringtone 타입, 용도, 페이지 수를 설정함
	 * */
	public NotificationFragment() {
		mStreamType = AudioManager.STREAM_MUSIC;
		mRingtoneManagerType = RingtoneManager.TYPE_NOTIFICATION;
		mPurpose = SystemSoundManager.PURPOSE_NOTIFICATION;
		// Three pages must match the three lists built in createAdapter and the three buttons in
		// createSubTabView. The search page is the last one (index mPageCount - 1), and onClick
		// relies on that to decide when to show the keyboard.
		mPageCount = 3;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Runs after the parent has inflated the view, because createBanner looks up the banner
		// widgets inside that view.
		createBanner(view);
		return view;
	}

	@Override
	protected MediaListPagerAdapter createAdapter() {
		// fullData and tabType are filled in parallel, so index i of each describes page i. The
		// order music, sound clip, search must match the indices 0, 1, 2 that onClick assigns to
		// the sub-tab buttons.
		ArrayList<ArrayList<ListItem>> fullData = new ArrayList<ArrayList<ListItem>>();
		ArrayList<Integer> tabType = new ArrayList<Integer>();
		
		String currentLocale = mLocaleHelper.getCurrentDbLocale(); 
		
		ArrayList<Media> musicMediaList = mDataController.findMediaListByTypes(Constants.PRODUCT_NOTIFICATION, Constants.CONTENTS_MUSIC, currentLocale);
		ArrayList<Banner> musicMediaListBanners = mDataController.findAllBanner(currentLocale, Constants.PRODUCT_NOTIFICATION, Constants.CONTENTS_MUSIC, false);
		fullData.add(ListItemBuilder.mergeList(musicMediaList, musicMediaListBanners, getActivity(), mImageLoader, Constants.LISTITEM_ADDITIONAL_FEATURE_NONE));
		
		tabType.add(Constants.CONTENTS_MUSIC);
		
		ArrayList<Media> soundClipMediaList = mDataController.findMediaListByTypes(Constants.PRODUCT_NOTIFICATION, Constants.CONTENTS_SOUND_CLIP, currentLocale);
		ArrayList<Banner> soundClipMediaListBanners = mDataController.findAllBanner(currentLocale, Constants.PRODUCT_NOTIFICATION, Constants.CONTENTS_SOUND_CLIP, false);
		fullData.add(ListItemBuilder.mergeList(soundClipMediaList,soundClipMediaListBanners,getActivity(), mImageLoader,Constants.LISTITEM_ADDITIONAL_FEATURE_NONE));
		
		tabType.add(Constants.CONTENTS_SOUND_CLIP);
		
		// The search page lists every notification media regardless of content type. It gets no
		// banners (null) and carries the search feature flag instead of none.
		ArrayList<Media> searchMediaList = mDataController.findMediaListByProductType(Constants.PRODUCT_NOTIFICATION,currentLocale);
		fullData.add(ListItemBuilder.mergeList(searchMediaList, null, getActivity(), mImageLoader, Constants.LISTITEM_ADDITIONAL_FEATURE_SEARCH));
		
		tabType.add(Constants.CONTENTS_ALL);
		
		return new MediaListPagerAdapter(getActivity(), Constants.PRODUCT_NOTIFICATION, tabType, mPageCount, fullData, this);
	}

	@Override
	protected SubTabView createSubTabView(View view) {
		SubTabView v = (SubTabView) view.findViewById(R.id.subtab);
		v.addButtonInfo(v.makeButtonByPreset(SubTabView.ButtonPresetType.BUTTON_MUSIC,
				this));
		v.addButtonInfo(v.makeButtonByPreset(SubTabView.ButtonPresetType.BUTTON_SOUNDCLIP,
				this));
		v.addButtonInfo(v.makeButtonByPreset(SubTabView.ButtonPresetType.BUTTON_SEARCH,
				this));
		v.makeView(mContext);
		return v;
	}
	
	@Override
	public void onDestroy(){
		// Persists this session's close and click decrements before the parent tears the fragment
		// down.
		recordBannerCount();
		super.onDestroy();
	}
	
	/*
	 * 	-	search 버튼, subtab 메뉴, banner 관련 처리
	 * */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_search) {
			mPagerAdapter.search(mSearchView.getText());
			Util.hideKeyboard(mSearchView, mContext);
		} else {
			if (v.getTag() != null
					&& v.getTag().getClass() == SubTabView.ButtonInfo.class) { // SUBTAB 메뉴 관련

				// Maps the button's tag text to a page index, ignoring case. A tag that matches
				// none of the three stays 0, the music page.
				int i = 0;
				SubTabView.ButtonInfo buttonInfo = (SubTabView.ButtonInfo) v.getTag();
				if (buttonInfo.buttonTag.equalsIgnoreCase("Music")) {
					i = 0;
				}
				if (buttonInfo.buttonTag.equalsIgnoreCase("Sound Clip")) {
					i = 1;
				}
				if (buttonInfo.buttonTag.equalsIgnoreCase("Search")) {
					i = 2;
				}

				mSubTab.setHighlightMenu(i);
				if (i == mPageCount - 1) {
					mSearchView.setFocusable(true);
					mSearchView.requestFocus();
					Util.showKeyboard(mSearchView, getActivity());
				} else {
					Util.hideKeyboard(mSearchView, getActivity());
				}

				// Jumps to a position near the middle of the adapter range, rounded down to a
				// multiple of mPageCount so that first + i lands on page i. Example: count 1000
				// gives mid 500, 500 % 3 = 2, first 498, so Search (i = 2) goes to item 500.
				int mid = mPagerAdapter.getCount() / 2;
				int first = mid - mid % mPageCount;
				mListPager.setCurrentItem(first + i, false);
				// After the non-animated jump, the page change listener is told directly that
				// scrolling is idle.
				mPageChangeListener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
			}

			// sns banner
			if (v.getId() == R.id.banner_close_button) {
				// Decrements stop at zero. Once a saved counter reaches zero, needBanner returns
				// false on later views and the banner is no longer shown.
				if (bannerCounterClose > 0)
					bannerCounterClose--;

				snsGuideBanner.setVisibility(View.GONE);
			}

			if (v.getId() == R.id.banner_image) {
				if (bannerCounterClick > 0)
					bannerCounterClick--;
				
				snsGuideBanner.setVisibility(View.GONE);
				
				// A click on the banner image also counts down the click counter, hides the banner
				// and opens the SNS guide screen.
				Intent snsGuide = new Intent(mContext, SNSGuideActivity.class);
				startActivity(snsGuide);
			}
		}
	}
	
	/*
	 * 	-	banner 관련 (sns용 광고)
	 * */
	private void createBanner(View view) {
		if (needBanner()) {
			snsGuideBanner = (RelativeLayout) view.findViewById(R.id.sns_guide_banner);
			snsGuideBanner.setVisibility(View.VISIBLE);
			ImageView bannerImage = (ImageView) view.findViewById(R.id.banner_image);
			bannerImage.setOnClickListener(this);
			
			
			Button bannerCloseButton = (Button) view.findViewById(R.id.banner_close_button);
			bannerCloseButton.setOnClickListener(this);
		}
	}
	
	/*
	 * 	-	banner 관련 (sns용 광고): 저장된 카운터가 모두 남아 있을 때만 표시
	 * */
	private boolean needBanner() {
		// Side effect: loads all three counters into the fields, using the Constants defaults when
		// a key is absent. Returns true only when every counter is above zero.
		SharedPreferences preferences = mContext.getSharedPreferences("dodolpop_pref", Context.MODE_PRIVATE);
		
		bannerCounterLaunchApp = preferences.getInt("bannerCounterLaunchApp", Constants.BANNER_COUNT_LAUNCH_APP_DEFAULT);
		bannerCounterClose = preferences.getInt("bannerCounterClose", Constants.BANNER_COUNT_CLOSE_DEFAULT);
		bannerCounterClick = preferences.getInt("bannerCounterClick", Constants.BANNER_COUNT_CLICK_DEFAULT);
		
		if((bannerCounterLaunchApp>0)&&(bannerCounterClose>0)&&(bannerCounterClick>0)) {
			return true;
		}
		
		return false;
	}
	
	/*
	 * 	-	banner 관련 (sns용 광고): close / click 카운터 저장
	 * */
	private void recordBannerCount() {
		SharedPreferences preferences = mContext.getSharedPreferences("dodolpop_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = preferences.edit();
		e.putInt("bannerCounterClose", bannerCounterClose);
		e.putInt("bannerCounterClick", bannerCounterClick);
		// commit writes synchronously. The launch-app key is not written here, so this fragment
		// never changes it.
		e.commit();
	}

	@Override
	public void dataPreparationFinished() {
		// Cancels the pending request timeout because preparation has completed.
		mHandler.removeMessages(MSG_REQUEST_TIMEOUT);

		// 전체 mediaList를 가져다가 searchData를 갱신한다.
		ArrayList<Media> updatedMediaList = mDataController
				.findMediaListByProductType(Constants.PRODUCT_NOTIFICATION, mLocaleHelper.getCurrentDbLocale());
		ArrayList<ListItem> updatedData = ListItemBuilder.mergeList(updatedMediaList, null, getActivity(), mImageLoader, Constants.LISTITEM_ADDITIONAL_FEATURE_SEARCH);
		// Only the search page's data is replaced. The music and sound clip lists built in
		// createAdapter are left as they were.
		mPagerAdapter.setSearchData(updatedData);

		if (mSearchPrepareDialog != null) {
			mSearchPrepareDialog.dismiss();
			mSearchPrepareDialog = null;
		}

		// getActivity is null when the fragment is detached, so the adapter refresh and the toast
		// are skipped and only a log line is written.
		final Activity parentActivity = getActivity();
		if (parentActivity != null) {
			parentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mPagerAdapter != null) {
						mPagerAdapter.notifyDataSetChanged();
						mPagerAdapter.search(mSearchView.getText());
					} else {
						Log.e("dodolpop", "mPagerAdapter missing");
					}

					// Partial media info for the current locale means the update did not complete,
					// so the user is told to retry.
					if (mDataController.hasPartialMediaInfo(mLocaleHelper.getCurrentDbLocale())) {
						String toastMsg = (String) mContext.getText(R.string.toast_fail_update_database);
						// Falls back to built-in English text if the string resource resolves to
						// null.
						if (toastMsg == null) {
							toastMsg = "Failed to update the database. please retry later.";
						}
						Toast.makeText(mContext, toastMsg, Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			Log.e("dodolpop", "activity missing");
		}
	}
}
