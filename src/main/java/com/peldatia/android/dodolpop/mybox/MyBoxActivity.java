/*
 * Shows the user's owned ringtones, notifications and packages, plus a search tab, as four pages
 * of a circular ViewPager kept in step with a row of radio buttons. A view handler chosen by
 * screen density builds the layout and tabs and handles the back, edit and tab clicks.
 * onPageSelected maps pager positions back to tab indexes. Settling on the search tab starts a
 * batch request for full info on every partial media record, with a blocking spinner and a
 * 60-second timeout. The last response, or the timeout while the batch is still running, closes
 * the batch and opens the keyboard.
 */
package com.peldatia.android.dodolpop.mybox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.peldatia.android.dodolpop.PackageDetailActivity;
import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.DataController;
import com.peldatia.android.dodolpop.control.FileManager;
import com.peldatia.android.dodolpop.control.LocaleHelper;
import com.peldatia.android.dodolpop.control.MediaController;
import com.peldatia.android.dodolpop.control.MediaPlayController;
import com.peldatia.android.dodolpop.control.OnResponseFullMediaInfoListener;
import com.peldatia.android.dodolpop.control.RemoteMediaManager;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.control.Util;
import com.peldatia.android.dodolpop.logger.FlurryLogger;
import com.peldatia.android.dodolpop.main.fragment.PackageListFragment;
import com.peldatia.android.dodolpop.medialist.ListItem;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.model.SmPackage;
import com.peldatia.android.dodolpop.video.player.CallPreviewActivity;
import com.peldatia.android.dodolpop.widget.CircularFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Acts as its own pager listener, package-list click listener, full-media-info callback and
 * Handler callback, so all of these work on the fields below.
 */
public class MyBoxActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, OnResponseFullMediaInfoListener, Handler.Callback {
	/**
	 * Tab buttons in tab order; index i matches mTabs index i and the Integer tag that addTab
	 * gives the button.
	 */
	private ArrayList<RadioButton> mTabWidgets = new ArrayList<RadioButton>();
	/**
	 * Fragments in tab order; the search fragment is added last, which isSearchTabIndex relies on.
	 */
	private ArrayList<Fragment> mTabs = new ArrayList<Fragment>();
	/**
	 * -1 means no tab has been selected yet, so the first click on tab 0 passes isValidTabIndex.
	 */
	private int mCurrentTabIndex = -1;
	/**
	 * Shared edit toggle; onClick pushes it to every tab and onItemClick reads it to choose
	 * uninstall over opening details.
	 */
	private boolean mIsEditing = false;
	private MediaPlayController mMediaPlayController;
	/**
	 * Created each time a search batch starts; dismissed by the last response, the timeout or
	 * onDestroy.
	 */
	private ProgressDialog mSearchPrepareDialog = null;
	/**
	 * Number of full-info responses still expected in the current batch; each response decrements
	 * it.
	 */
	private int mPartialMediaCount = 0;
	
	private DataController mDataController;
	private RemoteMediaManager mRemoteMediaManager;
	private LocaleHelper mLocaleHelper;
	protected Handler mHandler;
	/**
	 * Milliseconds before an unfinished full-info batch is abandoned, that is 60 seconds.
	 */
	protected static final int REQUEST_TIMEOUT = 60000;
    /**
     * Message code for that timeout; it is removed whenever the batch ends, so a stale message
     * does not fire.
     */
    protected static final int MSG_REQUEST_TIMEOUT = 1000;
    
    /**
     * True while a full-info batch is in flight; it gates the timeout handler and the cancel in
     * onDestroy.
     */
    protected boolean isUpdating = false;
	
    /**
     * Set when a call preview is launched and cleared in onStart and onActivityResult, so repeated
     * taps start only one preview.
     */
    private boolean mVideoPreviewActivated = false;
    
	private CircularFragmentPagerAdapter mAdapter;
	private ViewPager mPager;
    
    /**
     * Density strategy: builds the layout and tabs, receives every button click, and opens the
     * keyboard on the search tab.
     */
    private interface ViewHandler extends View.OnClickListener {
    	public void initializeView();
    	public void showKeyboard();
    }
    
    private ViewHandler mViewHandler;
    /**
     * Used when Util reports low density; its code matches HDPIViewHandler line for line.
     */
    public class LDPIViewHandler implements ViewHandler {
    	
		@Override
		public void initializeView() {
	        setContentView(R.layout.activity_mybox);
	        
	        findViewById(R.id.btn_previous).setOnClickListener(this);
	        findViewById(R.id.btn_edit).setOnClickListener(this);

	        // The ringtone list is configured only through its arguments bundle: a purpose and a
	        // library selector.
	        MyBoxMediaListFragment ringtoneFragment = new MyBoxMediaListFragment();
	        Bundle ringtoneArgument = new Bundle();
	        ringtoneArgument.putInt("argument_purpose", SystemSoundManager.PURPOSE_RINGTONE);
	        ringtoneArgument.putInt("argument_libselector", MyBoxMediaListFragment.LIB_SELECTOR_RINGTONE);
	        ringtoneFragment.setArguments(ringtoneArgument);

	        MyBoxMediaListFragment notificationFragment = new MyBoxMediaListFragment();
	        Bundle notiArgument = new Bundle();
	        notiArgument.putInt("argument_purpose", SystemSoundManager.PURPOSE_NOTIFICATION);
	        notiArgument.putInt("argument_libselector", MyBoxMediaListFragment.LIB_SELECTOR_NOTIFICATION);
	        notificationFragment.setArguments(notiArgument);

	        // Package list limited by the ownedOnly flag; its item clicks come back to onItemClick
	        // on this activity.
	        PackageListFragment packageListFragment = new PackageListFragment();
	        packageListFragment.setPackageItemClickListener(MyBoxActivity.this);
	        Bundle packageArgument = new Bundle();
	        packageArgument.putBoolean("ownedOnly", true);
	        packageListFragment.setArguments(packageArgument);

	        MyBoxMediaListFragment searchFragment = new MyBoxMediaListFragment();
	        Bundle searchArgument = new Bundle();
	        searchArgument.putInt("argument_purpose", SystemSoundManager.PURPOSE_BY_PRODUCT_TYPE);
	        searchArgument.putInt("argument_libselector", MyBoxMediaListFragment.LIB_SELECTOR_SEARCH);
			searchFragment.setArguments(searchArgument);

	        // The order of the addTab calls fixes tab indexes 0 to 3, so the search tab has to
	        // stay last.
	        addTab(R.id.btn_tab1, getResources().getText(R.string.product_ringtone).toString(), ringtoneFragment);
	        addTab(R.id.btn_tab2, getResources().getText(R.string.product_notification).toString(), notificationFragment);
	        addTab(R.id.btn_tab3, getResources().getText(R.string.product_package).toString(), packageListFragment);
	        addTab(R.id.btn_tab4, R.drawable.btn_list_search_selector, searchFragment);
	        
	        mPager = (ViewPager)findViewById(R.id.pager);
	        // The adapter wraps the same mTabs list, and its pages map back to tabs by position %
	        // mTabs.size().
	        mAdapter = new CircularFragmentPagerAdapter(getSupportFragmentManager(), mTabs);
	        mPager.setAdapter(mAdapter);
	        mPager.setOnPageChangeListener(MyBoxActivity.this);

	        // Clicking tab 0 runs onClick while mCurrentTabIndex is still -1, which moves the
	        // pager to the first page of the middle cycle.
	        mTabWidgets.get(0).performClick();
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
            case R.id.btn_previous:
                finish();
                break;
            case R.id.btn_edit:
                // One toggle covers all tabs at once; only the package and media list fragments
                // receive it.
                mIsEditing = !mIsEditing;
                for(Fragment f : mTabs) {
                    if(f instanceof PackageListFragment) {
                        ((PackageListFragment) f).setEditingMode(mIsEditing);
                    } else if(f instanceof MyBoxMediaListFragment) {
                        ((MyBoxMediaListFragment) f).setEditingMode(mIsEditing);
                    }
                }

                TextView edit = (TextView) findViewById(R.id.btn_edit);
                // A cancel label longer than five characters drops to 14dip to fit; leaving edit
                // mode restores 17.33dip.
                if(mIsEditing) {
                		String strCancel = getResources().getString(R.string.mybox_cancel);
	                edit.setText(strCancel);
	                if(strCancel.length() > 5) {
	                		edit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f); 
	                }
                } else {
                    edit.setText(getResources().getString(R.string.mybox_edit));
                    edit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.33f);
                }
                break;
            default:
            	// tabbutton click handling
            	int tabIndex = (Integer) v.getTag();
                if(isValidTabIndex(tabIndex, v)) {
                		// Jumps to the middle of the circular range, aligned to a multiple of the
                		// tab count so swiping works both ways; e.g. with 1002 pages and 4 tabs,
                		// mid is 501, first is 500, and tab 2 lands on page 502.
                		int mid = mAdapter.getCount() / 2;
                		int first = mid - mid % mTabWidgets.size();
                    // No animation, so the pager does not scroll through the pages in between.
                    mPager.setCurrentItem(first + tabIndex, false);
		            // Runs the idle handling at once, so a tab tap starts the search batch or
		            // hides the keyboard just as a settled swipe does.
		            onPageScrollStateChanged(0);
                }
                break;
            }
		}
		@Override
		public void showKeyboard() {
			// Focuses the current tab's search field and asks for the soft keyboard; an
			// mCurrentTabIndex out of range throws, and mShowKeyboardRunnable catches it.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        if(imm != null) {
	        		if(mTabs != null) {
		        		Fragment tab = mTabs.get(mCurrentTabIndex);
		        		if(tab != null) {
			        		View content = tab.getView();
			        		if(content != null) {
			        			// Called once the search tab settles or its batch ends, so the
			        			// lookup is made in that tab's view.
			        			EditText edittext = (EditText)content.findViewById(R.id.search_edittext);
			        			edittext.requestFocus();
			        			imm.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
			        		}
		        		} else {
		        			Log.e("dodolpop", "tab null");
		        		}
	                } else {
	                		Log.e("dodolpop", "mTabs null");
	                }
	       } else {
	        	Log.e("dodolpop", "cannot get InputMethodManager");
	        }
		}
    };
    
    /**
     * Handler for every density other than low; it builds the same layout and tabs and handles
     * clicks the same way as LDPIViewHandler.
     */
    public class HDPIViewHandler implements ViewHandler {

		@Override
		public void initializeView() {
	        setContentView(R.layout.activity_mybox);
	        
	        findViewById(R.id.btn_previous).setOnClickListener(this);
	        findViewById(R.id.btn_edit).setOnClickListener(this);

	        MyBoxMediaListFragment ringtoneFragment = new MyBoxMediaListFragment();
	        Bundle ringtoneArgument = new Bundle();
	        ringtoneArgument.putInt("argument_purpose", SystemSoundManager.PURPOSE_RINGTONE);
	        ringtoneArgument.putInt("argument_libselector", MyBoxMediaListFragment.LIB_SELECTOR_RINGTONE);
	        ringtoneFragment.setArguments(ringtoneArgument);

	        MyBoxMediaListFragment notificationFragment = new MyBoxMediaListFragment();
	        Bundle notiArgument = new Bundle();
	        notiArgument.putInt("argument_purpose", SystemSoundManager.PURPOSE_NOTIFICATION);
	        notiArgument.putInt("argument_libselector", MyBoxMediaListFragment.LIB_SELECTOR_NOTIFICATION);
	        notificationFragment.setArguments(notiArgument);

	        PackageListFragment packageListFragment = new PackageListFragment();
	        packageListFragment.setPackageItemClickListener(MyBoxActivity.this);
	        Bundle packageArgument = new Bundle();
	        packageArgument.putBoolean("ownedOnly", true);
	        packageListFragment.setArguments(packageArgument);

	        MyBoxMediaListFragment searchFragment = new MyBoxMediaListFragment();
	        Bundle searchArgument = new Bundle();
	        searchArgument.putInt("argument_purpose", SystemSoundManager.PURPOSE_BY_PRODUCT_TYPE);
	        searchArgument.putInt("argument_libselector", MyBoxMediaListFragment.LIB_SELECTOR_SEARCH);
			searchFragment.setArguments(searchArgument);

	        addTab(R.id.btn_tab1, getResources().getText(R.string.product_ringtone).toString(), ringtoneFragment);
	        addTab(R.id.btn_tab2, getResources().getText(R.string.product_notification).toString(), notificationFragment);
	        addTab(R.id.btn_tab3, getResources().getText(R.string.product_package).toString(), packageListFragment);
	        addTab(R.id.btn_tab4, R.drawable.btn_list_search_selector, searchFragment);
	        
	        mPager = (ViewPager)findViewById(R.id.pager);
	        mAdapter = new CircularFragmentPagerAdapter(getSupportFragmentManager(), mTabs);
	        mPager.setAdapter(mAdapter);
	        mPager.setOnPageChangeListener(MyBoxActivity.this);

	        // As in the low-density handler, this click selects tab 0 while no tab is current yet.
	        mTabWidgets.get(0).performClick();
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
            case R.id.btn_previous:
                finish();
                break;
            case R.id.btn_edit:
                mIsEditing = !mIsEditing;
                for(Fragment f : mTabs) {
                    if(f instanceof PackageListFragment) {
                        ((PackageListFragment) f).setEditingMode(mIsEditing);
                    } else if(f instanceof MyBoxMediaListFragment) {
                        ((MyBoxMediaListFragment) f).setEditingMode(mIsEditing);
                    }
                }

                TextView edit = (TextView) findViewById(R.id.btn_edit);
                if(mIsEditing) {
                		String strCancel = getResources().getString(R.string.mybox_cancel);
	                edit.setText(strCancel);
	                if(strCancel.length() > 5) {
	                		edit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f); 
	                }
                } else {
                    edit.setText(getResources().getString(R.string.mybox_edit));
                    edit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.33f);
                }
                break;
            default:
            	// tabbutton click handling
            	int tabIndex = (Integer) v.getTag();
                if(isValidTabIndex(tabIndex, v)) {
                		// Same circular alignment as in LDPIViewHandler: the first page of the
                		// middle cycle plus the tab index.
                		int mid = mAdapter.getCount() / 2;
                		int first = mid - mid % mTabWidgets.size();
                    mPager.setCurrentItem(first + tabIndex, false);
		            onPageScrollStateChanged(0);
                }
                break;
            }
		}
		@Override
		public void showKeyboard() {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        if(imm != null) {
	        		if(mTabs != null) {
		        		Fragment tab = mTabs.get(mCurrentTabIndex);
		        		if(tab != null) {
			        		View content = tab.getView();
			        		if(content != null) {
			        			EditText edittext = (EditText)content.findViewById(R.id.search_edittext);
			        			edittext.requestFocus();
			        			imm.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
			        		}
		        		} else {
		        			Log.e("dodolpop", "tab null");
		        		}
	                } else {
	                		Log.e("dodolpop", "mTabs null");
	                }
	       } else {
	        	Log.e("dodolpop", "cannot get InputMethodManager");
	        }
		}
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Closes at once when FileManager reports no external storage, before any controller is
        // fetched.
        if(!FileManager.isInstalledExternalStorage(this)) {
    			finish();
    			return;
    		}

        // Shared controller instances used by the tab, search and package handling below.
        mMediaPlayController = MediaPlayController.getInstance(this);
        mDataController = DataController.getInstance(this);
        mRemoteMediaManager = RemoteMediaManager.getInstance(this);
        mLocaleHelper = new LocaleHelper(this);
        
        // NOT_SETTED and REQUARED_SERVER_SYNC both end the activity; any other result goes on to
        // build the view.
        int initializeResult = mLocaleHelper.tryInitializeDBLocale();
		if(initializeResult == LocaleHelper.NOT_SETTED) {
			Log.e("dodolpop", "Error. No Locale Setted.");
			finish();
			return;
        }

		if(initializeResult == LocaleHelper.REQUARED_SERVER_SYNC) {
			Log.e("dodolpop", "Not exist DB. Required server sync");
			finish();
			return;
		}
		
		Log.d("dodolpop", "Locale Type:" + initializeResult + " /Locale:" + mLocaleHelper.getCurrentDbLocale());
		
		// Low density gets LDPIViewHandler and every other density gets HDPIViewHandler;
		// mViewHandler has to be set before addTab registers it as a click listener.
		int screenDpi = Util.getScreenDPI(this);
		if(screenDpi == Constants.DENSITY_LDPI) {
			mViewHandler = new LDPIViewHandler();
		} else {
			mViewHandler = new HDPIViewHandler();
		}
		
		mViewHandler.initializeView();
		
        // Created on the main thread with this activity as its callback, so the delayed timeout
        // messages arrive in handleMessage.
        mHandler = new Handler(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("dodolpop", "onRestart");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics session paired with endSession in onStop.
        FlurryLogger.startSession(this);
        FlurryLogger.sendLog("OnStart"+getClass().getSimpleName());
        Log.d("dodolpop", "onStart");
        // Coming back on screen allows a call preview to be launched again.
        mVideoPreviewActivated = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Storage is checked again on every resume, since the screen may come back after it was
        // removed.
        if(!FileManager.isInstalledExternalStorage(this)) {
			finish();
		} else {
		    runOnUiThread(new Runnable() {
		        
		        @Override
		        public void run() {
		            if(mAdapter != null) {
		                // Refreshing the adapter lets the pages show changes made while the screen
		                // was away.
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
        // Drops any pending timeout, so handleMessage does not run after destroy.
        if(mHandler != null) {
            mHandler.removeMessages(MSG_REQUEST_TIMEOUT);
        }
        // Abandons the requests of an unfinished batch.
        if(isUpdating) {
            isUpdating = false;
            MediaController.getInstance(this).cancelAllRequest();
        }
        // Dismisses a spinner that is still showing before the window goes.
        if(mSearchPrepareDialog != null && mSearchPrepareDialog.isShowing()) {
            mSearchPrepareDialog.dismiss();
        }
        Log.d("dodolpop", "onDestroy");
    }
    
    /**
     * Registers a text tab; the button's tag is its index, which is the list size before adding,
     * so tags run 0, 1, 2 in call order.
     */
    private void addTab(int tabId, String tabName, Fragment tabContent) {
        RadioButton btn = (RadioButton) findViewById(tabId);
        btn.setVisibility(View.VISIBLE);
        btn.setText(tabName);
        btn.setTag(Integer.valueOf(mTabWidgets.size()));
        btn.setOnClickListener(mViewHandler);

        mTabWidgets.add(btn);

        mTabs.add(tabContent);
        btn.setSelected(true);
    }
    
    /**
     * Same as the text overload, but shows a top drawable instead of a label; used for the search
     * tab.
     */
    private void addTab(int tabId, int resId, Fragment tabContent) {
        RadioButton btn = (RadioButton) findViewById(tabId);
        btn.setVisibility(View.VISIBLE);
		btn.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
		btn.setTag(Integer.valueOf(mTabWidgets.size()));
        btn.setOnClickListener(mViewHandler);

        mTabWidgets.add(btn);

        mTabs.add(tabContent);
        btn.setSelected(true);
    }
    
    /**
     * Rejects untagged views, out-of-range indexes and the tab already shown, so a click on the
     * current tab does nothing.
     */
    private boolean isValidTabIndex(int tabIndex, View v) {
        if(v.getTag() == null) {
            return false;
        }
        else if(tabIndex < 0) {
            return false;
        }
        else if(tabIndex >= mTabs.size()) {
            return false;
        }
        else if(mCurrentTabIndex == tabIndex) {
            return false;
        }
        
        
        return true;
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
        // Acts only once the pager has settled.
        if(state == ViewPager.SCROLL_STATE_IDLE) {
            if(isSearchTabIndex(mCurrentTabIndex)) {
				
                // Every partial media record for the current DB locale; the count is how many
                // responses the batch waits for, e.g. with 3 records the third
                // onResponseFullMediaInfo ends it.
                ArrayList<Media> list = mDataController.findAllPartialMedia(mLocaleHelper.getCurrentDbLocale());
                mPartialMediaCount = list.size();
				if(mPartialMediaCount > 0) {
	                mSearchPrepareDialog = new ProgressDialog(this);
					mSearchPrepareDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					// The user cannot dismiss the spinner; only the last response, the timeout or
					// onDestroy closes it.
					mSearchPrepareDialog.setCancelable(false);
					mSearchPrepareDialog.setMessage(getResources().getString(R.string.intro_progress_dialog_dbloading));
					mSearchPrepareDialog.show();
					MediaController.getInstance(MyBoxActivity.this).requestFullMediaInfoListUpdate(list, MyBoxActivity.this);
			        Message checkLoadFullMediaInfo = new Message();
			        checkLoadFullMediaInfo.what = MSG_REQUEST_TIMEOUT;
			        // The timeout is posted 60000 ms later; handleMessage ignores it if the batch
			        // has already ended.
			        mHandler.sendMessageDelayed(checkLoadFullMediaInfo, REQUEST_TIMEOUT);
			        isUpdating = true;
                    
                } else {
                    // 검색탭으로 온 것이니 무조건 열어준다.
                	runOnUiThread(mShowKeyboardRunnable);
                }
            } else {
            		// Any other tab hides the keyboard.
            		runOnUiThread(mHideKeyboardRunnable);
            }
        }
    }
    
    /**
     * Wraps showKeyboard so that any exception, such as an index out of range, is only printed.
     */
    private Runnable mShowKeyboardRunnable = new Runnable() {
		@Override
		public void run() {
            try {
				mViewHandler.showKeyboard();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    };
    /**
     * Hides the keyboard through the pager's window token; a null pager is only logged.
     */
    private Runnable mHideKeyboardRunnable = new Runnable() {
		@Override
		public void run() {
            try {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            if(mPager != null) {
	               imm.hideSoftInputFromWindow(mPager.getWindowToken(), 0);
	            } else {
	               Log.e("dodolpop", "mPager null");
	            }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    };
   
    /**
     * Timeout for the full-info batch; only MSG_REQUEST_TIMEOUT is handled.
     */
    @Override
	public boolean handleMessage(Message msg) {
        switch(msg.what) {
	        case MSG_REQUEST_TIMEOUT:
	        	// A batch that finished has already set isUpdating to false, so a late timeout
	        	// does nothing.
	        	if(isUpdating) {
	        		isUpdating = false;
	        		if(mHandler != null) {
	        			mHandler.removeMessages(MSG_REQUEST_TIMEOUT);
	        		} else {
	        			Log.e("dodolpop", "mHandler is null");
	        		}
					
					// 에러 팝업.
	        		if(mDataController != null && 
	        				mDataController.hasPartialMediaInfo(mLocaleHelper.getCurrentDbLocale())) {
	        			
		        		// Partial records remain, so it abandons the outstanding requests, closes
		        		// the spinner, tells listeners the data changed, opens the keyboard and
		        		// shows the failure toast.
		        		try {
		        			MediaController.getInstance(this).cancelAllRequest();
		        			if(mSearchPrepareDialog != null) {
		        				mSearchPrepareDialog.dismiss();
							} else {
								Log.e("dodolpop", "mSearchPrepareDialog missing");
							}
                            mDataController.broadcastChanged();
                            
                            if(mShowKeyboardRunnable != null) {
                                runOnUiThread(mShowKeyboardRunnable);
                            } else {
                                Log.e("dodolpop", "mShowKeyboardRunnable missing");
                            }
                       
                            runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    Toast.makeText(MyBoxActivity.this, R.string.toast_fail_update_database, Toast.LENGTH_SHORT).show();
                                    
                                }
                            });
						} catch (IllegalArgumentException e) {   // dialog lost view
							Log.e("dodolpop", "dialog lost view");
		        		} catch (Exception e) {
							e.printStackTrace();
						}
	        		} else {
	        			// Nothing partial remains although the last response never came, so it
	        			// closes up the same way without the toast.
	        			try {
	        				MediaController.getInstance(this).cancelAllRequest();
	        				if(mSearchPrepareDialog != null) {
	        					mSearchPrepareDialog.dismiss();
	        				}
	        				if(mDataController != null) {
	        					mDataController.broadcastChanged();
	        				}
	        				runOnUiThread(mShowKeyboardRunnable);
	        			} catch (Exception e) {
	        				e.printStackTrace();
	        			}
	        		}
	        	}
	            break;
	        default:
	            break;
        }
        // Returning false lets the Handler's own handleMessage run as well, which is the empty
        // base method here.
        return false;
	}

	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {
    		// Maps a circular page to its tab, e.g. page 502 with 4 tabs gives 502 % 4 = 2.
    		int currentTabIndex = position % mTabs.size();
		if(currentTabIndex != mCurrentTabIndex) {
			// Tells a media list that it has become visible.
			if(mTabs.get(currentTabIndex) instanceof MyBoxMediaListFragment) {
				((MyBoxMediaListFragment)mTabs.get(currentTabIndex)).onPageSelected();
			}
    			
    			RadioButton btn = mTabWidgets.get(currentTabIndex);
    	        // With the listener detached, performClick only checks the radio button and does
    	        // not re-enter onClick to move the pager again.
    	        btn.setOnClickListener(null);
    	        btn.performClick();
    	        btn.setOnClickListener(mViewHandler);
    	        // Releases any media playing when the tab changes.
    	        mMediaPlayController.releaseMedia();
    	        // Updated last, so isValidTabIndex and isSearchTabIndex see the new tab from here
    	        // on.
    	        mCurrentTabIndex = currentTabIndex;
		}
    }
    
    private boolean isSearchTabIndex(int idx) {
    	// The search tab is the last one added, which is index 3 with four tabs.
    	return (idx == mTabs.size() - 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Finds the package tab by its type, not by a fixed index.
        int packageListIdx = -1;
        for(int i=0; i<mTabs.size(); i++) {
            if(mTabs.get(i) instanceof PackageListFragment) {
                packageListIdx = i;
                break;
            }
        }
        
        PackageListFragment f = ((PackageListFragment) mTabs.get(packageListIdx));
        // position indexes the fragment's pack info list, which holds the rows the list shows.
        ListItem listItem = f.getPackInfos().get(position);

        // Only package thumbnails act on a click; banner rows are only logged.
        if(listItem.getListItemType() == Constants.LISTITEM_TYPE_THUMBNAIL_PACKAGE) {
            SmPackage smPackage = listItem.getSmPackage();
            // In edit mode a tap uninstalls the package; otherwise it opens PackageDetailActivity
            // with the package id.
            if(mIsEditing) {
                mRemoteMediaManager.uninstallSmPackage(this, smPackage);
            } else {
                Intent intent = new Intent(this, PackageDetailActivity.class);
                intent.putExtra("packageId", smPackage.getPackId());
                startActivity(intent);
            }
        } else if(listItem.getListItemType() == Constants.LISTITEM_TYPE_THUMBNAIL_BANNER) {
            // Dummy banner in mybox(packages)!!!
            Log.e("dodolpop", "invalid banner in mybox");
        }
    }
    
	public void startVideoCallPreviewActivity(Media media) {
		if(media != null) {
			// The guard keeps a second tap from launching another preview until this one returns
			// or the activity restarts.
			if(mVideoPreviewActivated == false) {
				mVideoPreviewActivated = true;
				Intent i = new Intent(this, CallPreviewActivity.class);
				i.putExtra("media", media);
				// Request code 4; any result clears the guard in onActivityResult.
				startActivityForResult(i, 4);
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
		// Any returning result, whatever its request or result code, allows previews again.
		mVideoPreviewActivated = false;
	}

	@Override
	public void onResponseFullMediaInfo(Media fullInfo, Exception e) {

        // Counts every response, success or failure alike; fullInfo and e are not inspected.
        mPartialMediaCount--;
        
        int remaining = mPartialMediaCount;
        try {   
	        // Only the response that brings the count to zero closes the batch: it stops the
	        // timeout, closes the spinner, broadcasts the change and opens the keyboard.
	        if(remaining == 0) {
	        	isUpdating = false;
	        	if(mHandler != null) {
	        		mHandler.removeMessages(MSG_REQUEST_TIMEOUT);
	        	} else {
	        		Log.e("dodolpop", "mHandler is null");
	        	}
	        	
	        	if(mSearchPrepareDialog != null) {
	        		mSearchPrepareDialog.dismiss();
	        	} else {
	        		Log.e("dodolpop", "mSearchPrepareDialog missing");
	        	}
	        	
	        	if(mDataController != null) {
	        		// The failure toast shows only if partial records are still left for the
	        		// locale after all responses have arrived.
	        		if(mDataController.hasPartialMediaInfo(mLocaleHelper.getCurrentDbLocale())) {
	        			runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {

                                Toast.makeText(MyBoxActivity.this, R.string.toast_fail_update_database, Toast.LENGTH_SHORT).show();
                                
                            }
                        });
	        		}
				    mDataController.broadcastChanged();
	        	} else {
	        		Log.e("dodolpop", "mDataController missing");
	        	}
	        	
	        	if(mShowKeyboardRunnable != null) {
	        		runOnUiThread(mShowKeyboardRunnable);
	        	} else {
	        		Log.e("dodolpop", "mShowKeyboardRunnable missing");
	        	}

	        }
        } catch (IllegalArgumentException ie) {   // dialog lost view
			// A dismiss on a dialog whose window is gone ends here with only a log.
			Log.e("dodolpop", "dialog lost view");
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}
}
