/*
 * Shows ringtone media in a ViewPager with four pages per cycle (video, music, sound clip and a
 * search page over all ringtones), each built from DataController queries merged with banners.
 * onCreateView wires the views, registers the fragment as an observer of SystemSoundManager and
 * DataController, and places the pager at a page near the middle of the adapter. onDestroyView
 * unregisters both observers. Sub-tab clicks, typing and the keyboard search action all go to the
 * pager adapter's search. While search data is being prepared, a progress dialog and a one-minute
 * timeout message on mHandler stay active until dataPreparationFinished runs, either from its
 * caller or from the timeout.
 */
package com.peldatia.android.dodolpop.main.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.peldatia.android.dodolpop.MainListActivity;
import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.DataController;
import com.peldatia.android.dodolpop.control.DataPreparationCallBack;
import com.peldatia.android.dodolpop.control.LocaleHelper;
import com.peldatia.android.dodolpop.control.MediaController;
import com.peldatia.android.dodolpop.control.MediaPlayController;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.control.Util;
import com.peldatia.android.dodolpop.medialist.AbstractMediaAdapter;
import com.peldatia.android.dodolpop.medialist.ListItem;
import com.peldatia.android.dodolpop.medialist.ListItemBuilder;
import com.peldatia.android.dodolpop.medialist.MediaListPageChangeListener;
import com.peldatia.android.dodolpop.medialist.MediaListPagerAdapter;
import com.peldatia.android.dodolpop.model.Banner;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.topmenu.SettingBarView;
import com.peldatia.android.dodolpop.topmenu.SubTabView;
import com.fedorvlasov.lazylist.ImageLoader;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class RingtoneFragment extends Fragment implements MediaListFragment.OnMediaSettledListener, View.OnClickListener,
Observer, TextView.OnEditorActionListener, MainListActivity.VolumeControlWatcher, TextWatcher, DataPreparationCallBack,
Handler.Callback {
	protected Context mContext;
	protected EditText mSearchView;
	protected DataController mDataController;
	protected ViewPager mListPager;
	protected MediaListPagerAdapter mPagerAdapter;
	protected MediaListPageChangeListener mPageChangeListener;
	protected LocaleHelper mLocaleHelper;
	private SettingBarView mSettingBar;
	protected SubTabView mSubTab;
	protected AudioManager mAudioManager;
	protected ImageLoader mImageLoader;

	/**
	 * Read only in onCreateView, so exposeSearch must be called before the view is created; when
	 * non-null, the fragment opens on the search page with this text filled in.
	 */
	protected String mSearchConstraint = null;

	/**
	 * Created in dataPreparationStarted and set back to null once dismissed, so null means no
	 * dialog is showing.
	 */
	protected ProgressDialog mSearchPrepareDialog = null;
	/**
	 * 1 × 60 × 1000 = 60000 ms, the delay before MSG_REQUEST_TIMEOUT reaches handleMessage.
	 */
	protected static final int REQUEST_TIMEOUT = 1 * 60 * 1000; // 1 min
	/**
	 * True from dataPreparationStarted until dataPreparationFinished; handleMessage acts on a
	 * timeout only while this is set.
	 */
	protected boolean isUpdating = false;
	protected static final int MSG_REQUEST_TIMEOUT = 1000;
	/**
	 * Stream adjusted by the volume keys in onVolumeControl.
	 */
	protected int mStreamType = AudioManager.STREAM_MUSIC;
	/**
	 * Passed to the setting bar each time it is refreshed.
	 */
	protected int mRingtoneManagerType = RingtoneManager.TYPE_RINGTONE;
	/**
	 * Key used to ask SystemSoundManager which media is currently set.
	 */
	protected int mPurpose = SystemSoundManager.PURPOSE_RINGTONE;
	/**
	 * Pages per cycle; it must equal the number of lists added in createAdapter and the number of
	 * sub-tab buttons, because tab index i is reached as the aligned page plus i.
	 */
	protected int mPageCount = 4;
	/**
	 * Built with this fragment as its Callback, so the delayed timeout message is delivered to
	 * handleMessage.
	 */
	protected Handler mHandler = new Handler(this);

	public RingtoneFragment() {
	}

	public void exposeSearch(String searchKeyword) {
		mSearchConstraint = searchKeyword;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_media_pager, container, false);

		mContext = getActivity();

		mLocaleHelper = new LocaleHelper(mContext);
		// Runs before createAdapter, which reads the current DB locale for every query.
		mLocaleHelper.tryInitializeDBLocale();

		mImageLoader = new ImageLoader(mContext);

		mSettingBar = (SettingBarView)v.findViewById(R.id.setting_bar);
		mSettingBar.injectActivity(getActivity());

		// Paired with deleteObserver in onDestroyView; without that, update would keep firing on a
		// fragment whose view is gone.
		SystemSoundManager.getInstance(mContext).addObserver(this);

		mSearchView = (EditText)v.findViewById(R.id.search_edittext);
		mSearchView.setOnEditorActionListener(this);
		mSearchView.addTextChangedListener(this);
		v.findViewById(R.id.btn_search).setOnClickListener(this);

		// data controller
		mDataController = DataController.getInstance(mContext);
		mDataController.addObserver(this);

		// View pager
		mListPager = (ViewPager)v.findViewById(R.id.list_pager);
		// Depends on mLocaleHelper, mDataController and mImageLoader already being set above.
		mPagerAdapter = createAdapter();
		mPagerAdapter.setImageLoader(mImageLoader);
		mListPager.setAdapter(mPagerAdapter);

		// Sub tab
		mSubTab = createSubTabView(v);

		// Page change event
		View searchLayout = v.findViewById(R.id.search_layout);
		mPageChangeListener = new MediaListPageChangeListener(mListPager, mSubTab, searchLayout, this);
		mListPager.setOnPageChangeListener(mPageChangeListener);

		// Aligns the start page down to a multiple of mPageCount, so the aligned page plus a tab
		// index reaches that tab. For example, a count of 1002 gives 501, and 501 − (501 % 4) =
		// 500; index 3 then opens page 503, the search page.
		int nPage = mPagerAdapter.getCount() / 2;
		nPage = nPage - (nPage % mPageCount);
		if (mSearchConstraint == null) {
			mListPager.setCurrentItem(nPage, false);
		} else {
			// 맨 마지막 검색 페이지로 바로 이동
			mListPager.setCurrentItem(nPage + mPageCount - 1, false);
			// 검색어를 검색창에 채운다
			((EditText)v.findViewById(R.id.search_edittext)).setText(mSearchConstraint);

			// 검색용으로 상세 미디어 정보 없으면 강제로 모두 업데이트 시도하자.
			mPageChangeListener.getFullMediaDataForSearch(mLocaleHelper.getCurrentDbLocale());
		}

		return v;
	}

	public void onDestroyView() {
		super.onDestroyView();

		// Drops a pending timeout so that handleMessage cannot run dataPreparationFinished after
		// the view has been torn down.
		mHandler.removeMessages(MSG_REQUEST_TIMEOUT);
		if (mSearchPrepareDialog != null) {
			mSearchPrepareDialog.dismiss();
			mSearchPrepareDialog = null;
		}

		// A failure while unregistering is only logged, so view teardown still completes.
		try {
			if (mContext != null) {
				SystemSoundManager.getInstance(mContext).deleteObserver(this);
			}
			if (mDataController != null) {
				mDataController.deleteObserver(this);
			}
		} catch (Exception e) {
			Log.e("dodolpop", "cannot delete observer");
			e.printStackTrace();
		}

	}

	protected MediaListPagerAdapter createAdapter() {
		// listItems and pageMapping are parallel: list i holds the items for content type
		// pageMapping[i]. The order video, music, sound clip, all must match the sub-tab buttons
		// and the indices 0 to 3 used in onClick.
		ArrayList<ArrayList<ListItem>> listItems = new ArrayList<ArrayList<ListItem>>();
		ArrayList<Integer> pageMapping = new ArrayList<Integer>();

		String currentLocale = mLocaleHelper.getCurrentDbLocale();
		// 영상링톤
		ArrayList<Media> mediaList = mDataController.findMediaListByTypes(Constants.PRODUCT_RINGTONE, Constants.CONTENTS_VIDEO,
				currentLocale);
		ArrayList<Banner> banners = mDataController.findAllBanner(currentLocale, Constants.PRODUCT_RINGTONE, Constants.CONTENTS_VIDEO,
				false);
		listItems.add(ListItemBuilder.mergeList(mediaList, banners, getActivity(), mImageLoader, Constants.LISTITEM_ADDITIONAL_FEATURE_NONE));
		pageMapping.add(Constants.CONTENTS_VIDEO);

		// 음악링톤
		mediaList = mDataController.findMediaListByTypes(Constants.PRODUCT_RINGTONE, Constants.CONTENTS_MUSIC, currentLocale);
		banners = mDataController.findAllBanner(currentLocale, Constants.PRODUCT_RINGTONE, Constants.CONTENTS_MUSIC, false);
		listItems.add(ListItemBuilder.mergeList(mediaList, banners, getActivity(), mImageLoader, Constants.LISTITEM_ADDITIONAL_FEATURE_NONE));
		pageMapping.add(Constants.CONTENTS_MUSIC);

		// 사운드클립 링톤
		mediaList = mDataController
				.findMediaListByTypes(Constants.PRODUCT_RINGTONE, Constants.CONTENTS_SOUND_CLIP, currentLocale);
		banners = mDataController.findAllBanner(currentLocale, Constants.PRODUCT_RINGTONE, Constants.CONTENTS_SOUND_CLIP, false);
		listItems.add(ListItemBuilder.mergeList(mediaList, banners, getActivity(), mImageLoader, Constants.LISTITEM_ADDITIONAL_FEATURE_NONE));
		pageMapping.add(Constants.CONTENTS_SOUND_CLIP);

		// 검색은 Product_Type 링톤 전체 리스트에서
		mediaList = mDataController.findMediaListByProductType(Constants.PRODUCT_RINGTONE, currentLocale);
		// The search page gets no banners and is built with the search feature flag over every
		// ringtone in the locale.
		listItems.add(ListItemBuilder.mergeList(mediaList, null, getActivity(), mImageLoader, Constants.LISTITEM_ADDITIONAL_FEATURE_SEARCH));
		pageMapping.add(Constants.CONTENTS_ALL);

		return new MediaListPagerAdapter(getActivity(), Constants.PRODUCT_RINGTONE, pageMapping, mPageCount, listItems, this);
	}

	protected SubTabView createSubTabView(View v) {
		SubTabView view = (SubTabView)v.findViewById(R.id.subtab);
		// The order of the buttons added here is the index later passed to setHighlightMenu.
		view.addButtonInfo(view.makeButtonByPreset(SubTabView.ButtonPresetType.BUTTON_VIDEO, this));
		view.addButtonInfo(view.makeButtonByPreset(SubTabView.ButtonPresetType.BUTTON_MUSIC, this));
		view.addButtonInfo(view.makeButtonByPreset(SubTabView.ButtonPresetType.BUTTON_SOUNDCLIP, this));
		view.addButtonInfo(view.makeButtonByPreset(SubTabView.ButtonPresetType.BUTTON_SEARCH, this));
		view.makeView(mContext);

		return view;
	}

	/**
	 * tabbutton is a page offset from 0 to mPageCount − 1; for example, 2 highlights the third
	 * button and jumps to the aligned page plus 2, the sound clip list.
	 */
	public void changeTab(int tabbutton) {
		mSubTab.setHighlightMenu(tabbutton);

		int nPage = mPagerAdapter.getCount() / 2;
		nPage = nPage - (nPage % mPageCount);

		mListPager.setCurrentItem(nPage + tabbutton, false);
	}

	public void scrollToMedia(Media media) {
	}

	@Override
	public void update(Observable observable, Object data) {
		final Activity activity = getActivity();
		// Once the fragment is detached, getActivity returns null and the notification is ignored.
		if (activity != null) {
			try {
				if (observable == mDataController) {
					if (data != null) {
						if (data.equals(DataController.NOTIFY_MEMBER_INFO_UPDATED)) {

							// The adapter and setting bar are view objects, so the refresh is run
							// through runOnUiThread.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (mPagerAdapter != null) {
										mPagerAdapter.notifyDataSetChanged();
									}

									if (mSettingBar != null) {
										mSettingBar.updateSetting(mRingtoneManagerType);
									}
								}
							});
						} else if (data.equals(DataController.NOTIFY_MEDIA_LIST_UPDATED)) {

						} else if (data.equals(DataController.NOTIFY_BANNER_LIST_UPDATED)) {

						}
					}
				} else if (observable == SystemSoundManager.getInstance(mContext)) {
					// Any change in system sound settings refreshes the lists and setting bar,
					// whatever the data argument.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mPagerAdapter != null) {
								mPagerAdapter.notifyDataSetChanged();
							} else {
								Log.e("dodolpop", "pageadapter missing");
							}
							if (mSettingBar != null) {
								mSettingBar.updateSetting(mRingtoneManagerType);
							} else {
								Log.e("dodolpop", "settingbar missing");
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		final Activity activity = getActivity();
		if (activity != null) {
			try {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mSettingBar != null) {
							mSettingBar.updateSetting(mRingtoneManagerType);
						}
						if (mSubTab != null) {
							// Restores the highlighted tab from the page listener's current menu
							// index after returning to the fragment.
							mSubTab.setHighlightMenu(mPageChangeListener.getCurrentMenuIndex());
						}

						if (mPagerAdapter != null) {
							mPagerAdapter.notifyDataSetChanged();

							// Every page adapter gets the same selection: the media currently set
							// for mPurpose when SystemSoundManager reports it as a dodol setting,
							// otherwise a new empty Media.
							for (AbstractMediaAdapter adapter : mPagerAdapter.getAdapters()) {
								if (SystemSoundManager.getInstance(mContext).isDodolSetting(mPurpose)) {
									Media dodolMedia = SystemSoundManager.getInstance(mContext).getCurrentMedia(mPurpose);
									adapter.setSelectedMedia(dodolMedia);
								} else {
									adapter.setSelectedMedia(new Media());
								}

								adapter.notifyDataSetChanged();
							}
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onPause() {
		super.onPause();

		MediaPlayController mediaPlayController = MediaPlayController.getInstance(mContext);
		// Playback started from the lists is released whenever the fragment pauses.
		mediaPlayController.releaseMedia();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// The image cache is cleared both here and in onDestroy.
		mImageLoader.clearMemoryCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mImageLoader.clearMemoryCache();
	}

	@Override
	public void onMediaSettled(Media oldMedia, Media newMedia, int position) {

		SystemSoundManager systemSoundManager = SystemSoundManager.getInstance(mContext);
		// The setting bar animates only when a current media exists for mPurpose and either no old
		// media was given or the current one is not equal to it. A null current media never
		// animates.
		Media myNewMedia = systemSoundManager.getCurrentMedia(mPurpose);

		if (myNewMedia != null) {
			if (oldMedia == null) {
				mSettingBar.startAnimation();
			} else if (!myNewMedia.equals(oldMedia)) {
				mSettingBar.startAnimation();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_search) {
			// 검색하고 keyboard 를 닫자.
			CharSequence value = mSearchView.getText();
			mPagerAdapter.search(value);
			Util.hideKeyboard(mSearchView, mContext);
		} else if (v.getTag() != null && v.getTag().getClass() == SubTabView.ButtonInfo.class) {
			// 해당 버튼 포지션으로 변경
			SubTabView.ButtonInfo buttonInfo = (SubTabView.ButtonInfo)v.getTag();
			// Tags are matched case-insensitively; a tag that matches none of the four names
			// leaves the index at 0, the video page.
			int buttonIndex = 0;

			if (buttonInfo.buttonTag.equalsIgnoreCase("Video")) {
				buttonIndex = 0;
			}

			if (buttonInfo.buttonTag.equalsIgnoreCase("Music")) {
				buttonIndex = 1;
			}

			if (buttonInfo.buttonTag.equalsIgnoreCase("Sound Clip")) {
				buttonIndex = 2;
			}

			if (buttonInfo.buttonTag.equalsIgnoreCase("Search")) {
				buttonIndex = 3;
			}

			mSubTab.setHighlightMenu(buttonIndex);
			// Only the search tab (index 3 when mPageCount is 4) focuses the text box and opens
			// the keyboard; every other tab closes it.
			if (buttonIndex == mPageCount - 1) {
				mSearchView.setFocusable(true);
				mSearchView.requestFocus();
				Util.showKeyboard(mSearchView, getActivity());
			} else {
				Util.hideKeyboard(mSearchView, getActivity());
			}

			int nPage = mPagerAdapter.getCount() / 2;
			nPage = nPage - (nPage % mPageCount);

			mListPager.setCurrentItem(nPage + buttonIndex, false);
			// Calls the listener's idle-state handling directly for the page set just above.
			mPageChangeListener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
		}
	}

	@Override
	@Deprecated
	public boolean onVolumeControl(int keyCode, KeyEvent event) {
		// AudioManager is fetched once, on the first volume key.
		if (mAudioManager == null) {
			mAudioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
		}
		// True consumes only volume up and down; any other key code returns false for the caller
		// to handle.
		boolean result = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				mAudioManager.adjustStreamVolume(mStreamType, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				mAudioManager.adjustStreamVolume(mStreamType, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				break;
			default:
				result = false;
				break;
		}
		return result;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;

		// Only the keyboard's search action is handled here; other editor actions return false.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			CharSequence value = mSearchView.getText();
			mPagerAdapter.search(value);

			Util.hideKeyboard(mSearchView, mContext);

			result = true;
		}

		return result;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each edit re-runs the search, so the search page filters while the user types.
		mPagerAdapter.search(s);
	}

	@Override
	public void dataPreparationStarted() {

		// Falls back to the built-in English text when resources are unavailable or the string is
		// null or empty.
		String msg = null;
		Resources res = getResources();
		if (res != null) {
			msg = res.getString(R.string.intro_progress_dialog_dbloading);
			if (msg == null) {
				msg = "Updating the database...";
			} else if (msg.length() == 0) {
				msg = "Updating the database...";
			}
		} else {
			msg = "Updating the database...";
		}

		mSearchPrepareDialog = new ProgressDialog(mContext);
		mSearchPrepareDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The dialog cannot be dismissed by the user, so it stays until dataPreparationFinished
		// runs, either from the callback or from the timeout.
		mSearchPrepareDialog.setCancelable(false);
		mSearchPrepareDialog.setMessage(msg);
		mSearchPrepareDialog.show();

		// 다운로드 시간 한정을 둔다.
		Message requestMsg = new Message();
		requestMsg.what = MSG_REQUEST_TIMEOUT;
		mHandler.sendMessageDelayed(requestMsg, REQUEST_TIMEOUT);
		isUpdating = true;
	}

	@Override
	public void dataPreparationFinished() {
		// Clears the flag and the pending timeout first, so a later timeout cannot call this
		// method a second time.
		isUpdating = false;
		mHandler.removeMessages(MSG_REQUEST_TIMEOUT);

		// prepare data for UI
		ArrayList<Media> mediaList = mDataController.findMediaListByProductType(Constants.PRODUCT_RINGTONE, mLocaleHelper.getCurrentDbLocale());
		ArrayList<ListItem> listItems = ListItemBuilder.mergeList(mediaList, null, getActivity(), mImageLoader,
				Constants.LISTITEM_ADDITIONAL_FEATURE_SEARCH);
		mPagerAdapter.setSearchData(listItems);

		if (mSearchPrepareDialog != null) {
			mSearchPrepareDialog.dismiss();
			mSearchPrepareDialog = null;
		}

		// clean up
		final Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mPagerAdapter != null) {
						mPagerAdapter.notifyDataSetChanged();

						// 이전에 검색을 시도했었으므로 필요하면 다시 검색을 재요청해주자.
						mPagerAdapter.search(mSearchView.getText());
					} else {
						Log.e("dodolpop", "mPagerAdapter missing");
					}

					// 검색까지 했었는데도 상세정보가 없으면 안내해주자
					if (mDataController.hasPartialMediaInfo(mLocaleHelper.getCurrentDbLocale())) {
						// Casts getText to String, which keeps only the plain text of the
						// resource.
						String toastString = (String)mContext.getText(R.string.toast_fail_update_database);
						if (toastString == null) {
							toastString = "Failed to update the database. please retry later.";
						}
						Toast.makeText(mContext, toastString, Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			Log.e("dodolpop", "activity missing");
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Always returns false, which reports the message as not handled even after a timeout is
		// processed.
		switch (msg.what) {
			case MSG_REQUEST_TIMEOUT:
				if (isUpdating) {

					// 시간이 지나도 상세정보가 없으면 요청을 멈추고 마무리하자
					if (DataController.getInstance(mContext).hasPartialMediaInfo(mLocaleHelper.getCurrentDbLocale())) {
						// 남은 백그라운드 요청은 모두 취소한다.
						MediaController.getInstance(mContext).cancelAllRequest();
						// Resets isUpdating, rebuilds the search page and dismisses the dialog,
						// the same as a normal finish.
						dataPreparationFinished();
					}
				}
				break;
		}
		return false;
	}
}
