/*
 * Lets the user pick the media for an alarm from four paged tabs (video, music, sound clip,
 * search) and hands the choice back to the caller as an activity result. onCreate checks storage
 * and the database locale, then picks the starting tab from the current alarm media's contents
 * type. A ViewHandler chosen by screen density builds radio-button tabs over a circular ViewPager,
 * whose page positions are reduced modulo the tab count. Settling on the search tab first
 * completes any media with only partial info: a blocking progress dialog, a MediaController
 * request and a one-minute timeout message race, and isUpdating and mPartialMediaCount decide
 * which side cleans up. A choice arrives through the video-recording broadcast, the preview
 * activity (request code 4) or another picker's result, and each of these paths sets RESULT_OK
 * with the media's details and finishes.
 */
package com.peldatia.android.dodolpop.alarm.mediaselector;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.DataController;
import com.peldatia.android.dodolpop.control.FileManager;
import com.peldatia.android.dodolpop.control.LocaleHelper;
import com.peldatia.android.dodolpop.control.MediaController;
import com.peldatia.android.dodolpop.control.MediaPlayController;
import com.peldatia.android.dodolpop.control.OnResponseFullMediaInfoListener;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.control.Util;
import com.peldatia.android.dodolpop.logger.FlurryLogger;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.video.player.AlarmPreviewActivity;
import com.peldatia.android.dodolpop.video.recording.OnVideoSaveCompleteListener;
import com.peldatia.android.dodolpop.video.recording.VideoRecordingEventReceiver;
import com.peldatia.android.dodolpop.widget.CircularFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Comparator;

public class AlarmMediaSelectActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, OnVideoSaveCompleteListener, OnResponseFullMediaInfoListener, Handler.Callback {

	/**
	 * Intent extra key for the id of the alarm's current media; onCreate reads it with -1 as the
	 * "none" default and uses it only to choose the starting tab.
	 */
	public static final String CURRENT_ALARM_MEDIA_ID = "currentAlarmId";
	/**
	 * Puts ringtone products before all others and, among ringtones, video contents first; all
	 * other pairs compare equal. For example, sorting [non-ringtone A, ringtone music B, ringtone
	 * video C] with a stable sort such as Collections.sort gives [C, B, A].
	 */
	public static Comparator<Media> mediaComparator = new Comparator<Media>() {
		
		@Override
		public int compare(Media lhs, Media rhs) {
			if(lhs.getProductType() == Constants.PRODUCT_RINGTONE){
				if(rhs.getProductType() == Constants.PRODUCT_RINGTONE){
					if(lhs.getContentsType() == Constants.CONTENTS_VIDEO){
						
						if(rhs.getContentsType() == Constants.CONTENTS_VIDEO){
							return 0;
						}else{
							return -1;
						}
						
					}else{
						if(rhs.getContentsType() == Constants.CONTENTS_VIDEO){
							return 1;
						}else{
							return 0;
						}
						
					}
					
				}else{
					return -1;
				}
			}else{
				if(rhs.getProductType() == Constants.PRODUCT_RINGTONE){
					return 1;
				}else{
					return 0;
				}
			}
		}
	};

	/**
	 * Gate for tab clicks: rejects a view with no tag, an index outside mTabs, and the tab already
	 * showing, so clicking the current tab does nothing and only a real change moves the pager.
	 */
	private boolean isValidTabIndex(int tabIndex, View v) {
		if (v.getTag() == null) {
			// check unused views.
			return false;
		} else if (tabIndex < 0) {
			return false;
		} else if (tabIndex >= mTabs.size()) {
			return false;
		} else if (mCurrentTabIndex == tabIndex) {
			return false;
		}
		return true;
	}

	/**
	 * The search tab is added last in initializeView, so with four tabs it is index 3; the initial
	 * mCurrentTabIndex of -1 never matches.
	 */
	private boolean isSearchTabIndex(int idx) {
		return idx == mTabs.size() - 1;
	}

	/**
	 * Kept parallel to mTabs by addTab: each RadioButton's tag is its position in both lists.
	 */
	private ArrayList<RadioButton> mTabWidgets = new ArrayList<RadioButton>();
	private ArrayList<Fragment> mTabs = new ArrayList<Fragment>();
	private ViewPager mPager;
	private CircularFragmentPagerAdapter mAdapter;
	/**
	 * Stays -1 until onPageSelected first runs, which lets the initial click in initializeView
	 * pass isValidTabIndex even for tab 0.
	 */
	private int mCurrentTabIndex = -1;
	private MediaPlayController mMediaPlayController;
	private DataController mDataController;
	private VideoRecordingEventReceiver mReceiver = null;
	private ProgressDialog mSearchPrepareDialog = null;
	/**
	 * Number of full-info responses still expected; set from the partial list size and counted
	 * down in onResponseFullMediaInfo.
	 */
	private int mPartialMediaCount = 0;
	/**
	 * True while a full-info update is outstanding; handleMessage returns early when it is false,
	 * and onDestroy uses it to cancel pending requests.
	 */
	protected boolean isUpdating = false;
	private LocaleHelper mLocaleHelper;

    /**
     * Drops further preview launches until onStart or onActivityResult resets it.
     */
    private boolean mVideoPreviewActivated = false;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without installed external storage the activity closes at once and none of the fields
		// below are set; onResume repeats the check.
		if(!FileManager.isInstalledExternalStorage(this)){
            finish();
        }else{
            mMediaPlayController = MediaPlayController.getInstance(this);
            mDataController = DataController.getInstance(this);

            mLocaleHelper = new LocaleHelper(this);
            // A missing locale or a missing database both end the activity before any view is
            // built, because the media lookups below need the database locale.
            int localeInitResult = mLocaleHelper.tryInitializeDBLocale();
            if (localeInitResult == LocaleHelper.NOT_SETTED) {
                Log.e("dodolpop", "Error. No Locale Setted.");
                finish();

                return;
            } else if (localeInitResult == LocaleHelper.REQUARED_SERVER_SYNC) {
                Log.e("dodolpop", "Not exist DB. Required server sync");
                finish();
                return;
            }
            Log.d("dodolpop", "Locale Type:" + localeInitResult + " /Locale:" + mLocaleHelper.getCurrentDbLocale());

            Intent intent = getIntent();
            int intentId = intent.getIntExtra(CURRENT_ALARM_MEDIA_ID, -1);
            int startTabNumber = 0;

            // Maps the current media's contents type to its tab index (video 0, music 1, sound
            // clip 2), matching the order in which initializeView adds tabs; an absent id, an
            // unknown media or any other type leaves tab 0.
            if (intentId != -1){
                Media media = mDataController.findMediaById(intentId, mLocaleHelper.getCurrentDbLocale());

                if (media != null) {
                    switch (media.getContentsType()) {
                        case Constants.CONTENTS_VIDEO:
                            startTabNumber = 0;
                            break;
                        case Constants.CONTENTS_MUSIC:
                            startTabNumber = 1;
                            break;
                        case Constants.CONTENTS_SOUND_CLIP:
                            startTabNumber = 2;
                            break;
                    }
                } else {
                    startTabNumber = 0;
                }
            }

            // LDPI screens get LDPIViewHandler and all others HDPIViewHandler; the activity
            // reaches the chosen one through mViewHandler for tab sync, keyboard display and
            // clicks.
            if(Util.getScreenDPI(this) == Constants.DENSITY_LDPI){
                mViewHandler = new LDPIViewHandler();
            }else{
                mViewHandler = new HDPIViewHandler();
            }


            // mHandler is created only after this; the initial click targets tabs 0 to 2, whose
            // idle handling only hides the keyboard and never touches mHandler.
            mViewHandler.initializeView(startTabNumber);

            mReceiver = new VideoRecordingEventReceiver(this);
            IntentFilter intentFilter =  new IntentFilter("com.peldatia.android.dodolpop.action.VIDEO_RECORDING_COMPLETE");
            // The permission argument means only broadcasts from senders holding
            // VideoRecordingEventReceiver.PERMISSION are delivered to the receiver.
            registerReceiver(mReceiver, intentFilter, VideoRecordingEventReceiver.PERMISSION, null);

            mHandler = new Handler(this);
        }


	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("dodolpop", "onRestart");
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryLogger.startSession(this);
		FlurryLogger.sendLog("OnStart" + this.getClass().getSimpleName());
		Log.d("dodolpop", "onStart");

        // Reset here so a new preview can start after coming back to this activity even when no
        // result was delivered.
        mVideoPreviewActivated = false;

	}

	@Override
	protected void onResume() {
		super.onResume();
        if(!FileManager.isInstalledExternalStorage(this)){
            finish();
        }else{
            runOnUiThread(new Runnable() {
                public void run() {
                    // mAdapter is null if onCreate ended early; notifying makes the pager re-query
                    // its pages after returning from another screen.
                    if (mAdapter != null) {

                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("dodolpop", "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryLogger.endSession(this);
		Log.d("dodolpop", "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("dodolpop", "onDestroy");
		// Drops the pending timeout so handleMessage cannot run after destruction, cancels
		// in-flight requests, dismisses the dialog so its window isn't left attached, then
		// unregisters the receiver; unregisterReceiver throws IllegalArgumentException for a
		// receiver that isn't registered, hence the catch.
		if (mHandler != null) {
			mHandler.removeMessages(MSG_REQUEST_TIMEOUT);
		}
		if (isUpdating) {
			isUpdating = false;
			MediaController.getInstance(this).cancelAllRequest();
		}
		if (mSearchPrepareDialog != null && mSearchPrepareDialog.isShowing()) {
			mSearchPrepareDialog.dismiss();
		}
		if (mReceiver != null) {
			try {
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}

			mReceiver = null;
		}

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(final int index) {
		// On the circular adapter page positions run past the tab count; the modulo maps them
		// back, e.g. position 502 with 4 tabs is tab 2.
		final int realTabIndex = index % mTabs.size();
		// Repeat selections of the same tab are ignored, so playback is released and the fragment
		// notified only on a real change.
		if (realTabIndex != mCurrentTabIndex) {
			if (mTabs.get(realTabIndex) instanceof AlarmMediaListFragment) {
				AlarmMediaListFragment tab = (AlarmMediaListFragment) mTabs
						.get(realTabIndex);
				tab.onPageSelected();
			}
			// The radio button is synced before mCurrentTabIndex changes; releaseMedia stops
			// anything playing from the previous tab.
			mViewHandler.updateTabWidgetSelection(realTabIndex);

			mMediaPlayController.releaseMedia();
			mCurrentTabIndex = realTabIndex;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Work runs only once the pager settles; onClick also calls this directly after its
		// non-animated jump.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			if (isSearchTabIndex(mCurrentTabIndex)) {

				// Media with only partial info are completed before the search tab is used; when
				// there are none the keyboard opens straight away.
				ArrayList<Media> partialList = mDataController.findAllPartialMedia(mLocaleHelper.getCurrentDbLocale());
				mPartialMediaCount = partialList.size();

				if (mPartialMediaCount > 0) {
					mSearchPrepareDialog = new ProgressDialog(this);
					mSearchPrepareDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					// Not cancelable, so the user waits until onResponseFullMediaInfo sees the
					// last response or handleMessage hits the timeout, and either one dismisses
					// it.
					mSearchPrepareDialog.setCancelable(false);
					mSearchPrepareDialog.setMessage(getResources().getString(R.string.intro_progress_dialog_dbloading));
					mSearchPrepareDialog.show();

					MediaController.getInstance(AlarmMediaSelectActivity.this).requestFullMediaInfoListUpdate(partialList, this);

                    Message msg = new Message();
                    msg.what = MSG_REQUEST_TIMEOUT;
                    
                    // REQUEST_TIMEOUT is 60,000 ms; the last response removes this message if it
                    // arrives first.
                    mHandler.sendMessageDelayed(msg, REQUEST_TIMEOUT);

                    isUpdating = true;
				} else {

                    runOnUiThread(mShowKeyboardRunnable);
				}
			} else {

                // Any non-search tab hides the keyboard.
                runOnUiThread(mHideKeyboardRunnable);
			}
		}
	}
	private ViewHandler mViewHandler;
    /**
     * Uses the pager's window token to name the window to the input method; before the views exist
     * it only logs.
     */
    private Runnable mHideKeyboardRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);


                if (mPager != null) {
                    imm.hideSoftInputFromWindow(mPager.getWindowToken(),0);
                } else {
                    Log.e("dodolpop", "mPager null");
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };
	/**
	 * Delegates to the ViewHandler, which focuses the search field of the tab at mCurrentTabIndex;
	 * it is posted only from search-tab paths, so that tab is the search tab.
	 */
	private Runnable mShowKeyboardRunnable = new Runnable() {
		
		@Override
		public void run() {
            try{
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    if(mTabs!= null) {
                        mViewHandler.showKeyboard(imm);
                    }else{
                        Log.e("dodolpop", "mTabs null");
                    }
                }else{
                    Log.e("dodolpop", "cannot get InputMethodManager");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
		}


	};
	protected Handler mHandler;
    /**
     * A message id, not a duration; REQUEST_TIMEOUT below is one minute in milliseconds.
     */
    protected static final int MSG_REQUEST_TIMEOUT = 1000;
    protected static final int REQUEST_TIMEOUT = 1000 * 60;

    /**
     * Runs on the main thread through mHandler; when isUpdating is already false the last response
     * has finished the update and the timeout is ignored.
     */
    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case MSG_REQUEST_TIMEOUT:

                if (!isUpdating)
                    return false;

                // Cleared first so onDestroy does not cancel the requests a second time.
                isUpdating = false;

                if (mHandler != null) {
                    mHandler.removeMessages(MSG_REQUEST_TIMEOUT);
                } else {
                    Log.e("dodolpop", "mHandler is null");
                }
                // If any media still have partial info the update counts as failed: requests are
                // cancelled, the dialog dismissed, listeners told via broadcastChanged, the
                // keyboard opened and a failure toast shown. Otherwise only cancel, dismiss and
                // keyboard run.
                if (mDataController != null
                        && mDataController.hasPartialMediaInfo(mLocaleHelper.getCurrentDbLocale())) {
                    try {
                        MediaController.getInstance(AlarmMediaSelectActivity.this).cancelAllRequest();
                        if (mSearchPrepareDialog != null) {
                            mSearchPrepareDialog.dismiss();
                        } else {
                            Log.e("dodolpop", "mSearchPrepareDialog missing");
                        }
                        mDataController.broadcastChanged();

                        if (mShowKeyboardRunnable != null)
                            runOnUiThread(mShowKeyboardRunnable);
                        else
                            Log.e("dodolpop", "mShowKeyboardRunnable missing");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AlarmMediaSelectActivity.this,
                                        R.string.toast_fail_update_database,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });

                    } catch (IllegalArgumentException e) {
                        Log.e("dodolpop", "dialog lost view");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        MediaController.getInstance(AlarmMediaSelectActivity.this).cancelAllRequest();
                        if (mSearchPrepareDialog != null)
                            mSearchPrepareDialog.dismiss();
                        if (mShowKeyboardRunnable != null)
                            runOnUiThread(mShowKeyboardRunnable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:

                break;
        }

        // Returning false lets Handler fall through to its own handleMessage, which does nothing
        // for a plain Handler.
        return false;
    }

    /**
     * Called per requested media; cleanup runs when the count hits zero, e.g. three partial media
     * count 2, 1, 0 and finish on the third response. The exception argument is not read; failure
     * is judged afterward by whether any media still have partial info.
     */
    @Override
	public void onResponseFullMediaInfo(Media fullInfo, Exception exception) {

		mPartialMediaCount--;
		if (mPartialMediaCount == 0) {
            try{
                isUpdating = false;
                if (mHandler != null) {
                    mHandler.removeMessages(MSG_REQUEST_TIMEOUT);
                } else {
                    Log.e("dodolpop", "mHandler is null");
                }
                if (mSearchPrepareDialog != null) {

                    mSearchPrepareDialog.dismiss();
                } else {
                    Log.e("dodolpop", "mSearchPrepareDialog missing");
                }

                if (mDataController != null) {
                    // The toast appears only when partial media remain, but broadcastChanged runs
                    // either way so listeners see the media that were completed.
                    if(mDataController.hasPartialMediaInfo(mLocaleHelper.getCurrentDbLocale())){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AlarmMediaSelectActivity.this,
                                        R.string.toast_fail_update_database,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    mDataController.broadcastChanged();
                } else {
                    Log.e("dodolpop", "mDataController missing");
                }

                if (mShowKeyboardRunnable != null) {

                    runOnUiThread(mShowKeyboardRunnable);
                } else {
                    Log.e("dodolpop", "mShowKeyboardRunnable missing");
                }
            } catch (IllegalArgumentException e) {
                Log.e("dodolpop", "dialog lost view");
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
	}

	/**
	 * Registers the new recording with the system as an alarm sound and returns it; the result
	 * reuses the launching intent, so its original extras such as CURRENT_ALARM_MEDIA_ID go back
	 * along with the result keys.
	 */
	@Override
	public void onVideoSaveComplete(Intent data) {
		Media newMedia = data.getParcelableExtra("media");

		Uri registerdUri = SystemSoundManager.getInstance(this)
				.registerMediaOnSystem(newMedia, SystemSoundManager.PURPOSE_ALARM);

		Intent resultIntent = getIntent();
		resultIntent.putExtra("resultId", newMedia.getMediaId());
		resultIntent.putExtra("resultUri", registerdUri);
		resultIntent.putExtra("resultContentsType", newMedia.getContentsType());
		resultIntent.putExtra("resultVideoWidth", newMedia.getVideoWidth());
		resultIntent.putExtra("resultVideoHeight", newMedia.getVideoHeight());
		resultIntent.putExtra("resultLocalMediaPath", newMedia.getMediaUri());
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // A non-OK result only clears this flag and keeps the activity open.
        mVideoPreviewActivated = false;
		if (resultCode == RESULT_OK) {
			// Request code 4 is the preview started by startVideoAlarmPreviewActivity; its media
			// is registered as an alarm sound and returned with the same extras as
			// onVideoSaveComplete.
			if (requestCode == 4) {
				Media selectedMedia = imageReturnedIntent
						.getParcelableExtra("media");
				SystemSoundManager systemSoundManager = SystemSoundManager
						.getInstance(this);
				Intent resultIntent = getIntent();
				resultIntent.putExtra("resultId",
						selectedMedia.getMediaId());
				Uri registerdUri = systemSoundManager
						.registerMediaOnSystem(selectedMedia, SystemSoundManager.PURPOSE_ALARM);
				resultIntent.putExtra("resultUri", registerdUri);
				resultIntent.putExtra("resultContentsType",
						selectedMedia.getContentsType());
				resultIntent.putExtra("resultVideoWidth",
						selectedMedia.getVideoWidth());
				resultIntent.putExtra("resultVideoHeight",
						selectedMedia.getVideoHeight());
				resultIntent.putExtra("resultLocalMediaPath",
						selectedMedia.getMediaUri());
				setResult(RESULT_OK, resultIntent);
				finish();
			} else {

				Uri uri;
				// Code 0 carries the picked item as the intent data; any other code is read as a
				// RingtoneManager picker result.
				if (requestCode == 0) {
					uri = imageReturnedIntent.getData();
				} else {
					uri = imageReturnedIntent
							.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				}

				if (uri != null) {
					Intent resultIntent = getIntent();
					// resultId -1 tells the caller there is no media id, only a URI; a null URI
					// leaves the activity open.
					resultIntent.putExtra("resultId", -1);
					resultIntent.putExtra("resultUri", uri);
					setResult(RESULT_OK, resultIntent);
					finish();
				} else {
                    Log.e("dodolpop", "uri is null");
				}
			}

		}
	}

    /**
     * Builds the tab UI and handles its clicks; onCreate picks one implementation by screen
     * density.
     */
    private interface ViewHandler extends View.OnClickListener{
		void showKeyboard(InputMethodManager imm);

		void updateTabWidgetSelection(int realTabIndex);
		void initializeView(int startTabNumber);
	}
	 /**
	  * Builds four AlarmMediaListFragment tabs in fixed order (video, music, sound clip, search),
	  * each set up by its contents type and library-selector arguments.
	  */
	 private class LDPIViewHandler implements ViewHandler{

			@Override
			public void initializeView(int initTabIndex) {
				setContentView(R.layout.activity_alarm_mediaselect);

				findViewById(R.id.btn_previous).setOnClickListener(this);

				AlarmMediaListFragment videoTabFragment = new AlarmMediaListFragment();
				Bundle bundleVideo = new Bundle();
				bundleVideo.putInt("argument_contentstype", Constants.CONTENTS_VIDEO);
				bundleVideo.putInt("argument_libselector", AlarmMediaListFragment.LIB_SELECTOR_VIDEO);
				videoTabFragment.setArguments(bundleVideo);

				AlarmMediaListFragment musicTabFragment = new AlarmMediaListFragment();
				Bundle bundleMusic = new Bundle();
				bundleMusic.putInt("argument_contentstype", Constants.CONTENTS_MUSIC);
				bundleMusic.putInt("argument_libselector", AlarmMediaListFragment.LIB_SELECTOR_ALARM);
				musicTabFragment.setArguments(bundleMusic);

				AlarmMediaListFragment videoAlarmTabFragment = new AlarmMediaListFragment();
				Bundle bundleSoundClip = new Bundle();
				bundleSoundClip.putInt("argument_contentstype", Constants.CONTENTS_SOUND_CLIP);
				bundleSoundClip.putInt("argument_libselector", AlarmMediaListFragment.LIB_SELECTOR_ALARM);
				videoAlarmTabFragment.setArguments(bundleSoundClip);

				AlarmMediaListFragment searchTabFragment = new AlarmMediaListFragment();
				Bundle bundleSearch = new Bundle();
				bundleSearch.putInt("argument_contentstype", Constants.CONTENTS_UNKNOWN);
				bundleSearch.putInt("argument_libselector", AlarmMediaListFragment.LIB_SELECTOR_SEARCH);
				searchTabFragment.setArguments(bundleSearch);

				addTab(R.id.btn_tab1,
						getResources().getText(R.string.contents_video).toString(),
						videoTabFragment);

				addTab(R.id.btn_tab2,
						getResources().getText(R.string.contents_music).toString(),
						musicTabFragment);

				addTab(R.id.btn_tab3,
						getResources().getText(R.string.contents_sound_clip).toString(),
						videoAlarmTabFragment);

				// The search tab shows an icon instead of text and must stay last, since
				// isSearchTabIndex reads the last index.
				addTab(R.id.btn_tab4, R.drawable.btn_list_search_selector,
						searchTabFragment);

				TextView txtTitlteBar = (TextView) findViewById(R.id.txt_titlebar);
				txtTitlteBar.setText(R.string.alarm_media_list_title_select);

				mPager = (ViewPager) findViewById(R.id.pager);

				mAdapter = new CircularFragmentPagerAdapter(
						getSupportFragmentManager(), mTabs);

				mPager.setAdapter(mAdapter);
				mPager.setOnPageChangeListener(AlarmMediaSelectActivity.this);

				// The initial click goes through onClick, which moves the pager to the start tab.
				mTabWidgets.get(initTabIndex).performClick();
			}

			private void addTab(int resourceId, String name, Fragment fragment) {
				RadioButton tabWidget = (RadioButton) findViewById(resourceId);
				tabWidget.setVisibility(View.VISIBLE);
				tabWidget.setText(name);
				// The tag is the list size before adding, so it equals the new tab's position in
				// both lists, e.g. the fourth call tags 3.
				tabWidget.setTag(mTabWidgets.size());
				tabWidget.setOnClickListener(this);
				mTabWidgets.add(tabWidget);
				mTabs.add(fragment);
			}

			private void addTab(int resourceId, int resId, Fragment fragment) {
				RadioButton tabWidget = (RadioButton) findViewById(resourceId);
				tabWidget.setVisibility(View.VISIBLE);
				tabWidget.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
				tabWidget.setTag(mTabWidgets.size());
				tabWidget.setOnClickListener(this);
				mTabWidgets.add(tabWidget);
				mTabs.add(fragment);
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_previous:
					finish();
					break;

				default:
					int tabIndex = (Integer) v.getTag();
					if (isValidTabIndex(tabIndex, v)) {
						// jump to the tab's page near the middle of the circular adapter
						int midPosition = mAdapter.getCount() / 2;
						// Starts at a multiple of the tab count so page % size equals the tab
						// index, near the middle so there is room to swipe both ways. If
						// getCount() were 1000: mid 500, start 500 - 500 % 4 = 500, tab 2 gives
						// page 502, which onPageSelected maps back to 2.
						int start = midPosition - midPosition % mTabWidgets.size();
						mPager.setCurrentItem(start + tabIndex, false);
						// The jump has no scroll animation, so the idle handling is invoked by
						// hand to run search preparation or keyboard hiding for the new tab.
						onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
					}
					break;
				}

			}

			@Override
			public void showKeyboard(InputMethodManager imm) {
				// A fragment whose view is not yet created has no search field, and then nothing
				// is shown.
				Fragment curTab = mTabs.get(mCurrentTabIndex);
				if(curTab != null){
					View tabView = curTab.getView();
					if(tabView != null){
						EditText searchEditText = (EditText) tabView.findViewById(R.id.search_edittext);
						searchEditText.requestFocus();
						imm.showSoftInput(searchEditText , InputMethodManager.SHOW_IMPLICIT);
					}
				}else{
					Log.e("dodolpop", "tab null");
				}
			}

			@Override
			public void updateTabWidgetSelection(int tabIndex) {
				RadioButton btn = mTabWidgets.get(tabIndex);
				// The listener is detached so performClick only checks the radio button; with it
				// attached, onClick would move the pager again while onPageSelected is still
				// handling this change, since mCurrentTabIndex is not yet updated.
				btn.setOnClickListener(null);
				btn.performClick();
				btn.setOnClickListener(this);
			}
	 }
	/**
	 * Builds the same four tabs, layout and click handling as LDPIViewHandler.
	 */
	private class HDPIViewHandler implements ViewHandler {

		@Override
		public void initializeView(int initTabIndex) {
			setContentView(R.layout.activity_alarm_mediaselect);

			findViewById(R.id.btn_previous).setOnClickListener(this);

			AlarmMediaListFragment videoTabFragment = new AlarmMediaListFragment();
			Bundle bundleVideo = new Bundle();
			bundleVideo.putInt("argument_contentstype", Constants.CONTENTS_VIDEO);
			bundleVideo.putInt("argument_libselector", AlarmMediaListFragment.LIB_SELECTOR_VIDEO);
			videoTabFragment.setArguments(bundleVideo);

			AlarmMediaListFragment musicTabFragment = new AlarmMediaListFragment();
			Bundle bundleMusic = new Bundle();
			bundleMusic.putInt("argument_contentstype", Constants.CONTENTS_MUSIC);
			bundleMusic.putInt("argument_libselector", AlarmMediaListFragment.LIB_SELECTOR_ALARM);
			musicTabFragment.setArguments(bundleMusic);

			
			AlarmMediaListFragment videoAlarmTabFragment = new AlarmMediaListFragment();
			Bundle bundleSoundClip = new Bundle();
			bundleSoundClip.putInt("argument_contentstype", Constants.CONTENTS_SOUND_CLIP);
			bundleSoundClip.putInt("argument_libselector", AlarmMediaListFragment.LIB_SELECTOR_ALARM);
			videoAlarmTabFragment.setArguments(bundleSoundClip);

			AlarmMediaListFragment searchTabFragment = new AlarmMediaListFragment();
			Bundle bundleSearch = new Bundle();
			bundleSearch.putInt("argument_contentstype", Constants.CONTENTS_UNKNOWN);
			bundleSearch.putInt("argument_libselector", AlarmMediaListFragment.LIB_SELECTOR_SEARCH);
			searchTabFragment.setArguments(bundleSearch);

			addTab(R.id.btn_tab1,
					getResources().getText(R.string.contents_video).toString(),
					videoTabFragment);

			addTab(R.id.btn_tab2,
					getResources().getText(R.string.contents_music).toString(),
					musicTabFragment);

			addTab(R.id.btn_tab3,
					getResources().getText(R.string.contents_sound_clip).toString(),
					videoAlarmTabFragment);

			addTab(R.id.btn_tab4, R.drawable.btn_list_search_selector,
					searchTabFragment);

			TextView txtTitlteBar = (TextView) findViewById(R.id.txt_titlebar);
			txtTitlteBar.setText(R.string.alarm_media_list_title_select);

			mPager = (ViewPager) findViewById(R.id.pager);

			mAdapter = new CircularFragmentPagerAdapter(
					getSupportFragmentManager(), mTabs);

			mPager.setAdapter(mAdapter);
			mPager.setOnPageChangeListener(AlarmMediaSelectActivity.this);

			// The start tab is 0 to 2 here, never the search tab.
			mTabWidgets.get(initTabIndex).performClick();
		}

		private void addTab(int resourceId, String name, Fragment fragment) {
			RadioButton tabWidget = (RadioButton) findViewById(resourceId);
			tabWidget.setVisibility(View.VISIBLE);
			tabWidget.setText(name);
			tabWidget.setTag(mTabWidgets.size());
			tabWidget.setOnClickListener(this);
			mTabWidgets.add(tabWidget);
			mTabs.add(fragment);
		}

		private void addTab(int resourceId, int resId, Fragment fragment) {
			RadioButton tabWidget = (RadioButton) findViewById(resourceId);
			tabWidget.setVisibility(View.VISIBLE);
			tabWidget.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
			tabWidget.setTag(mTabWidgets.size());
			tabWidget.setOnClickListener(this);
			mTabWidgets.add(tabWidget);
			mTabs.add(fragment);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_previous:
				finish();
				break;

			default:
				int tabIndex = (Integer) v.getTag();
				if (isValidTabIndex(tabIndex, v)) {
					// jump to the tab's page near the middle of the circular adapter
					int midPosition = mAdapter.getCount() / 2;
					// Same arithmetic as the other handler: page start + tabIndex always reduces
					// to tabIndex modulo the tab count.
					int start = midPosition - midPosition % mTabWidgets.size();
					mPager.setCurrentItem(start + tabIndex, false);
					onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
				}
				break;
			}

		}

		@Override
		public void showKeyboard(InputMethodManager imm) {
			Fragment curTab = mTabs.get(mCurrentTabIndex);
			if(curTab != null){
				View tabView = curTab.getView();
				if(tabView != null){
					EditText searchEditText = (EditText) tabView.findViewById(R.id.search_edittext);
					searchEditText.requestFocus();
					imm.showSoftInput(searchEditText , InputMethodManager.SHOW_IMPLICIT);
				}
			}else{
				Log.e("dodolpop", "tab null");
			}
		}
		@Override
		public void updateTabWidgetSelection(int tabIndex) {
			RadioButton btn = mTabWidgets.get(tabIndex);
			btn.setOnClickListener(null);
			// Detaching the listener around performClick keeps this from re-entering onClick.
			btn.performClick();
			btn.setOnClickListener(this);
 
		}
		
	}

    /**
     * Starts AlarmPreviewActivity with request code 4, which onActivityResult handles; a null
     * media only logs, and repeated calls are dropped until the preview returns or onStart runs
     * again.
     */
    public void startVideoAlarmPreviewActivity(Media media) {
        if (media != null) {
            if(!mVideoPreviewActivated) {
                mVideoPreviewActivated = true;

                Intent intent = new Intent(this, AlarmPreviewActivity.class);
                intent.putExtra("media", media);
                startActivityForResult(intent, 4);
            }else{
                Log.e("dodolpop","preview already started");
            }
        } else {
            Log.e("dodolpop", "media null");
        }
    }

}
