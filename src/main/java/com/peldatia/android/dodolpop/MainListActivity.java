/*
 * Hosts the app's main tabbed screen and swaps one content fragment in and out of the tab area.
 * onCreate closes the screen unless the app sits on external storage and the database locale
 * initializes. It then picks a starting tab from the launch intent, looking up a media item's
 * product type when a shared item is requested, and calls changeFragment. Tab taps go through
 * onClick and handleTabEvent, and the menu key takes the same path. That path either toggles the
 * more-menu overlay or replaces the fragment. currentTabIndex stops the current tab from being
 * rebuilt, mPromotionExposure makes a promotional search apply only once, and
 * mVideoPreviewActivated keeps the video preview from being launched twice.
 */
package com.peldatia.android.dodolpop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.peldatia.android.dodolpop.alarm.AlarmListActivity;
import com.peldatia.android.dodolpop.control.DataController;
import com.peldatia.android.dodolpop.control.FileManager;
import com.peldatia.android.dodolpop.control.LocaleHelper;
import com.peldatia.android.dodolpop.control.MediaPlayController;
import com.peldatia.android.dodolpop.logger.FlurryLogger;
import com.peldatia.android.dodolpop.main.fragment.NotificationFragment;
import com.peldatia.android.dodolpop.main.fragment.PackageListFragment;
import com.peldatia.android.dodolpop.main.fragment.RingtoneFragment;
import com.peldatia.android.dodolpop.main.fragment.RingtoneMakerFragment;
import com.peldatia.android.dodolpop.medialist.ListItem;
import com.peldatia.android.dodolpop.model.Banner;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.model.SmPackage;
import com.peldatia.android.dodolpop.mybox.MyBoxActivity;
import com.peldatia.android.dodolpop.topmenu.MainTabView;
import com.peldatia.android.dodolpop.topmenu.MoreMenuView;
import com.peldatia.android.dodolpop.video.player.CallPreviewActivity;

import java.util.ArrayList;

public class MainListActivity extends FragmentActivity
		implements View.OnClickListener, MoreMenuView.OnMoreButtonEventListener,
		AdapterView.OnItemClickListener {
	/**
	 * Tab index used when the launching intent names no recognized tab.
	 */
	private static final int FIRST_VIEW_INDEX = 0;

	/**
	 * Accepted values of the REQUEST_TAB_OPEN extra; TAB_FOR_SHARE names no tab itself but makes
	 * onCreate choose one from the product type of the media given by KEY_OPEN_MEDIA_ID.
	 */
	public static final String TAB_RINGTONE = "ringtone";
	public static final String TAB_NOTIFICATION = "notification";
	public static final String TAB_PACKAGE = "package";
	public static final String TAB_MAKING = "making";
	public static final String TAB_FOR_SHARE = "forShare";

	/**
	 * KEY_OPEN_MEDIA_ID is read only for the forShare request, while REQUEST_PROMOTION and
	 * KEY_SEARCH_CONSTRAINT are read later in makeFragment, not in onCreate.
	 */
	public static final String KEY_OPEN_MEDIA_ID = "KEY_OPEN_MEDIA_ID";
	public static final String REQUEST_TAB_OPEN = "tab_open";
	public static final String REQUEST_PROMOTION = "REQUEST_PROMOTION";
	public static final String KEY_SEARCH_CONSTRAINT = "KEY_SEARCH_CONSTRAINT";

	private LocaleHelper mLocaleHelper;

	// main menu UI
	private MainTabView mainTabView;
	private MoreMenuView moreMenuView;

	/**
	 * Set once a promotional search has been handed to a fragment, so later tab switches build
	 * plain fragments even though the intent still carries the promotion extras.
	 */
	private boolean mPromotionExposure = false;
	/**
	 * Starts at -1 so the first changeFragment call does not match a tab index and attaches a
	 * fragment.
	 */
	private int currentTabIndex = -1;
	/**
	 * True from the start of a video preview until its result arrives or the activity starts
	 * again; while true, further preview requests are only logged.
	 */
	private boolean mVideoPreviewActivated = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity closes straight away when the app is not on external storage; onResume
		// repeats this check each time the screen returns.
		if (!FileManager.isInstalledExternalStorage(this)) {
			finish();
		} else {
			setContentView(R.layout.activity_main_list);
			// locale setting
			mLocaleHelper = new LocaleHelper(this);
			// DB(Locale) setting
			int localeInitResult = mLocaleHelper.tryInitializeDBLocale();
			// Only a locale result other than NOT_SETTED and REQUARED_SERVER_SYNC goes on to wire
			// up the UI; both failure results close the screen.
			if (localeInitResult == LocaleHelper.NOT_SETTED) {
				Log.e("dodolpop", "Error. No Locale Setted.");
				finish(); // 현재는 local 이 setting이 안됬으면... 무조건 실행불가.
			} else if (localeInitResult == LocaleHelper.REQUARED_SERVER_SYNC) {
				Log.e("dodolpop", "Not exist DB. Required server sync");
				// 만일 DB자체가 없는 상태면.. 무조건 finish
				finish();
			} else {
				Log.d("dodolpop",
						"Locale Type:" + localeInitResult + " /Locale:"
								+ mLocaleHelper.getCurrentDbLocale());
				mainTabView = (MainTabView) findViewById(R.id.mainTabView);
				moreMenuView = (MoreMenuView) findViewById(R.id.moreMenuView);

				if (moreMenuView != null) {
					moreMenuView.setMoreEventListener(this);
				}

				if (mainTabView != null) {
					// Every tab button, including the more button, reports to onClick, which tells
					// them apart through getMenuTag.
					mainTabView.setButtonActions(MainTabView.TAB_PACKAGE_INDEX, this);
					mainTabView.setButtonActions(MainTabView.TAB_RINGTONE_INDEX, this);
					mainTabView.setButtonActions(MainTabView.TAB_NOTIFICATION_INDEX, this);
					mainTabView.setButtonActions(MainTabView.TAB_MAKING_INDEX, this);
					mainTabView.setButtonActions(MainTabView.TAB_MORE_INDEX, this);
				}

		/* Detection which view will be opened or requested */
				int viewIndex = FIRST_VIEW_INDEX;
				Intent intent = getIntent();

				if (intent != null) {
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						// A missing tab extra becomes an empty string, which matches no tab name
						// and leaves viewIndex at FIRST_VIEW_INDEX.
						String tabType = bundle.getString(REQUEST_TAB_OPEN);
						if (tabType == null)
							tabType = "";

						if (tabType.equals(TAB_RINGTONE)) {
							viewIndex = MainTabView.TAB_RINGTONE_INDEX;

							if (mainTabView != null)
								mainTabView.setHighlightTabButton(MainTabView.TAB_RINGTONE_INDEX);
						} else if (tabType.equals(TAB_NOTIFICATION)) {
							viewIndex = MainTabView.TAB_NOTIFICATION_INDEX;

							if (mainTabView != null)
								mainTabView.setHighlightTabButton(MainTabView.TAB_NOTIFICATION_INDEX);
						} else if (tabType.equals(TAB_PACKAGE)) {
							viewIndex = MainTabView.TAB_PACKAGE_INDEX;

							if (mainTabView != null)
								mainTabView.setHighlightTabButton(MainTabView.TAB_PACKAGE_INDEX);
						} else if (tabType.equals(TAB_MAKING)) {
							viewIndex = MainTabView.TAB_MAKING_INDEX;

							if (mainTabView != null)
								mainTabView.setHighlightTabButton(MainTabView.TAB_MAKING_INDEX);
						} else if (tabType.equals(TAB_FOR_SHARE)) {
							// media 는 item type 으로 구분되지 않으므로, 어떤 tab 을 선택해야 하는지 구분하기 위해
							// 1단계를 더 거치도록 한다.
							int targetMediaId = bundle.getInt(KEY_OPEN_MEDIA_ID, -1);

							// The default of -1 (id absent) or any negative id keeps the default
							// tab.
							if (targetMediaId >= 0) {
								Media mediaInfo = DataController.getInstance(this)
										.findMediaById(targetMediaId, mLocaleHelper.getCurrentDbLocale());

								// Notification products open the notification tab; ringtone
								// products and any other type open the ringtone tab.
								switch (mediaInfo.getProductType()) {
									case Constants.PRODUCT_RINGTONE:
										viewIndex = MainTabView.TAB_RINGTONE_INDEX;

										if (mainTabView != null)
											mainTabView.setHighlightTabButton(MainTabView.TAB_RINGTONE_INDEX);
										break;
									case Constants.PRODUCT_NOTIFICATION:
										viewIndex = MainTabView.TAB_NOTIFICATION_INDEX;

										if (mainTabView != null)
											mainTabView.setHighlightTabButton(MainTabView.TAB_NOTIFICATION_INDEX);
										break;
									default:
										viewIndex = MainTabView.TAB_RINGTONE_INDEX;

										if (mainTabView != null)
											mainTabView.setHighlightTabButton(MainTabView.TAB_RINGTONE_INDEX);
										break;
								}
							}
						}
					}
				}

				changeFragment(viewIndex);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryLogger.startSession(this);
		FlurryLogger.sendLog("OnStart" + getClass().getSimpleName());
		// Returning from the preview activity calls onStart, so the guard is also cleared here,
		// not only in onActivityResult.
		mVideoPreviewActivated = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!FileManager.isInstalledExternalStorage(this)) {
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryLogger.endSession(this);
		// Playback is stopped whenever the screen stops being visible, so preview audio does not
		// outlive it.
		MediaPlayController.getInstance(this).releaseMedia();
	}

	/**
	 * Does nothing when the tab is already shown. Otherwise it stops playback, then in one
	 * transaction removes whatever fragment sits in tabPlaceLayout and adds a new one from
	 * makeFragment. Finally it logs an event named after the tab.
	 */
	private void changeFragment(int tabIndex) {
		if (currentTabIndex != tabIndex) {
			currentTabIndex = tabIndex;

			// Stops any preview started by the outgoing tab before its fragment is removed.
			MediaPlayController.getInstance(this).releaseMedia();

			FragmentManager fgManager = getSupportFragmentManager();
			if (fgManager != null) {
				FragmentTransaction transaction = fgManager.beginTransaction();

				Fragment currentFragment = fgManager.findFragmentById(R.id.tabPlaceLayout);
				Fragment newFragment = makeFragment(currentTabIndex);

				// On the first call the container is empty, so there is nothing to remove.
				if (currentFragment != null)
					transaction.remove(currentFragment);

				transaction.add(R.id.tabPlaceLayout, newFragment);
				transaction.commit();
			}
			if (tabIndex == MainTabView.TAB_RINGTONE_INDEX) {
				FlurryLogger.sendLog("OpenRingtoneFragement");
			} else if (tabIndex == MainTabView.TAB_NOTIFICATION_INDEX) {
				FlurryLogger.sendLog("OpenNotificationFragement");
			} else if (tabIndex == MainTabView.TAB_PACKAGE_INDEX) {
				FlurryLogger.sendLog("OpenPackageFragement");
			} else if (tabIndex == MainTabView.TAB_MAKING_INDEX) {
				FlurryLogger.sendLog("OpenRingtoneMakerFragement");
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (mainTabView != null) {
			// A negative tag means the view is not a tab button, and it is ignored.
			int buttonTag = mainTabView.getMenuTag(v);
			if (buttonTag >= 0) {
				handleTabEvent(buttonTag);
			}
		}
	}

	/**
	 * Does nothing at all when moreMenuView is missing. The more button toggles the overlay;
	 * hiding it calls rollbackButtonSelection so the highlight goes back from the more button. Any
	 * other tab hides the overlay, switches the fragment and moves the highlight.
	 */
	private void handleTabEvent(int buttonTag) {
		if (moreMenuView != null) {
			// more button event
			if (buttonTag == MainTabView.TAB_MORE_INDEX) {
				if (moreMenuView.getVisibility() == View.VISIBLE) {
					moreMenuView.setVisibility(View.INVISIBLE);

					if (mainTabView != null)
						mainTabView.rollbackButtonSelection();
				} else {
					moreMenuView.setVisibility(View.VISIBLE);

					if (mainTabView != null)
						mainTabView.setHighlightTabButton(buttonTag);
				}
			} else {
				moreMenuView.setVisibility(View.INVISIBLE);
				changeFragment(buttonTag);

				if (mainTabView != null)
					mainTabView.setHighlightTabButton(buttonTag);
			}
		}
	}

	/**
	 * Builds the fragment for a tab index, and returns null for an index it does not list. The
	 * ringtone and notification fragments receive the promotional search keyword when the intent
	 * asks for it. The package list gets this activity as its item listener, so taps arrive in
	 * onItemClick.
	 */
	private Fragment makeFragment(int tabIndex) {
		Fragment newFragment = null;
		switch (tabIndex) {
			case MainTabView.TAB_RINGTONE_INDEX:
				newFragment = new RingtoneFragment();

				// Whichever of the ringtone or notification tabs is built first takes the
				// promotion; mPromotionExposure then blocks the other and any rebuild.
				if (getIntent().getBooleanExtra(REQUEST_PROMOTION, false)) {
					if (!mPromotionExposure) {
						String strSearchFor = getIntent().getStringExtra(KEY_SEARCH_CONSTRAINT);

						((RingtoneFragment) newFragment).exposeSearch(strSearchFor);
						mPromotionExposure = true;
					}
				}
				break;
			case MainTabView.TAB_PACKAGE_INDEX:
				PackageListFragment fragment = new PackageListFragment();
				// Package list taps are routed to this activity's onItemClick.
				fragment.setPackageItemClickListener(this);

				newFragment = fragment;
				break;
			case MainTabView.TAB_MAKING_INDEX:
				newFragment = new RingtoneMakerFragment();
				break;
			case MainTabView.TAB_NOTIFICATION_INDEX:
				newFragment = new NotificationFragment();

				if (getIntent().getBooleanExtra(REQUEST_PROMOTION, false)) {
					if (!mPromotionExposure) {
						String strSearchFor = getIntent().getStringExtra(KEY_SEARCH_CONSTRAINT);

						((NotificationFragment) newFragment).exposeSearch(strSearchFor);
						mPromotionExposure = true;
					}
				}
				break;
		}

		return newFragment;
	}

	@Override
	public void onMoreButtonEvent(MoreMenuView.MoreButtonType type) {
		Log.d("dodolpop", "More menu clicked! :" + type);

		switch (type) {
			case MORE_CANCEL:
				mainTabView.rollbackButtonSelection();
				break;
			case MORE_MYBOX:
				Intent intent = new Intent(this, MyBoxActivity.class);
				startActivity(intent);
				break;
			case MORE_ALARAM:
				Intent alarmIntent = new Intent(this, AlarmListActivity.class);
				startActivity(alarmIntent);
				break;
			case MORE_GUIDE:
				Intent guideIntent = new Intent(this, SNSGuideActivity.class);
				startActivity(guideIntent);
				break;
			case MORE_HELP:
				Intent helpIntent = new Intent(this, HelpActivity.class);
				startActivity(helpIntent);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isHandled = false;

		// Menu key
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			handleTabEvent(MainTabView.TAB_MORE_INDEX);
			isHandled = true;
		} else {
			isHandled = super.onKeyUp(keyCode, event);
		}

		return isHandled;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Fragment currentFragment = getSupportFragmentManager()
				.findFragmentById(R.id.tabPlaceLayout);

		if (currentFragment != null && currentFragment instanceof PackageListFragment) {
			PackageListFragment fragment = (PackageListFragment) currentFragment;
			ArrayList<ListItem> listItems = fragment.getPackInfos();
			ListItem listItem = listItems.get(position);

			if (listItem.getListItemType() == Constants.LISTITEM_TYPE_THUMBNAIL_PACKAGE) {
				SmPackage packageInfo = listItem.getSmPackage();
				showPackageDetail(packageInfo.getPackId());
			} else if (listItem.getListItemType() == Constants.LISTITEM_TYPE_THUMBNAIL_BANNER) {
				Banner banner = listItem.getBanner();
				String bannerUrlString;

				if (banner == null) {
					Log.d("dodolpop", "Banner is null");
				} else {
					bannerUrlString = banner.getBannerUri();

					// A null URI, an empty one or the literal "NO_URI" means the banner has no
					// link, and the tap does nothing.
					if (bannerUrlString != null && bannerUrlString.length() != 0 && !bannerUrlString.equals("NO_URI")) {
						Intent runBannerIntent = new Intent(Intent.ACTION_VIEW);
						Uri bannerUrl = Uri.parse(bannerUrlString);
						runBannerIntent.setData(bannerUrl);
						startActivity(runBannerIntent);
					}
				}
			}
		}
	}

	/**
	 * Show package detail view to explain package.
	 */
	private void showPackageDetail(int packId) {
		// The detail screen receives the package id under the "packageId" extra.
		Intent packageDetail = new Intent(this, PackageDetailActivity.class);

		packageDetail.putExtra("packageId", packId);
		startActivity(packageDetail);
	}

	/**
	 * Public so hosted fragments can start a preview. The flag is set before launching, so a
	 * second tap before the result or the next onStart is only logged. The request code 4 is the
	 * one onActivityResult matches.
	 */
	public void startVideoCallPreviewActivity(Media media) {
		if (media != null) {
			if (!mVideoPreviewActivated) {
				mVideoPreviewActivated = true;

				Intent playVideo = new Intent(this, CallPreviewActivity.class);
				playVideo.putExtra("media", media);

				startActivityForResult(playVideo, 4);
			} else {
				Log.e("dodolpop", "preview already started");
			}
		} else {
			Log.e("dodolpop", "media null");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the preview's result clears the guard; other results leave it as it is.
		if (requestCode == 4) {
			mVideoPreviewActivated = false;
		}
	}

	public interface VolumeControlWatcher {
		public boolean onVolumeControl(int keyCode, KeyEvent event);
	}
}
