/*
 * Shows promotion events one at a time in a WebView. On first launch the list comes from the
 * intent; after recreation it comes from the saved state. When the list is null or empty the
 * screen finishes with MainActivity.PROMOTION_CLOSE. The close button drops the current event
 * locally and shows the next one. The no-show button zeroes the event's popup count, saves through
 * EventController and reloads the still-available events from it. Page JavaScript can call
 * JSInterface.moveToContentSearch, which opens MainListActivity with a search keyword and
 * finishes. mEventInfos and mCurrentEventInfo are the shared state and are kept across recreation
 * by onSaveInstanceState.
 */
package com.peldatia.android.dodolpop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.peldatia.android.dodolpop.control.EventController;
import com.peldatia.android.dodolpop.control.Util;
import com.peldatia.android.dodolpop.logger.FlurryLogger;
import com.peldatia.android.dodolpop.model.EventInfo;

import java.util.ArrayList;

public class EventNotiActivity  extends Activity implements View.OnClickListener {

	public static final String KEY_EVENT_INFOS  = "KEY_EVENT_INFOS";
	public static final String KEY_EVENT_INFO   = "KEY_EVENT_INFO";

	/**
	 * Queue of events still to show. After each dismissal, index 0 becomes the current event.
	 */
	private ArrayList<EventInfo> mEventInfos;
	private EventInfo            mCurrentEventInfo;
	private JavaScriptInterface  mJsInterface;

	private WebView mWebView;
	private View mCloseButton;
	private View mNoShowButton;

	private EventController mEventController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_noti);

		mEventController = EventController.getInstance(this);
		mJsInterface = new JavaScriptInterface();

		// Restored state wins over the intent, so a recreated activity resumes at the event that
		// was showing rather than the first one.
		if(savedInstanceState != null) {
			mEventInfos = savedInstanceState.getParcelableArrayList(KEY_EVENT_INFOS);
			mCurrentEventInfo = savedInstanceState.getParcelable(KEY_EVENT_INFO);

			if(mEventInfos == null) {
				Log.e("dodolpop", "Event info is null.");
                setResult(MainActivity.PROMOTION_CLOSE);
				finish();
				return;
			} else if(mEventInfos.size() == 0) {
				Log.e("dodolpop", "Event infos is empty.");
                setResult(MainActivity.PROMOTION_CLOSE);
				finish();
				return;
			}

		} else {
			Intent intent = getIntent();
			if(intent == null) return;

			mEventInfos = intent.getParcelableArrayListExtra(KEY_EVENT_INFOS);
			if(mEventInfos == null) {
				Log.e("dodolpop", "Event info is null.");
                setResult(MainActivity.PROMOTION_CLOSE);
				finish();
				return;
			} else if(mEventInfos.size() == 0) {
				Log.e("dodolpop", "Event infos is empty.");
                setResult(MainActivity.PROMOTION_CLOSE);
				finish();
				return;
			}

			// On a fresh launch the first event in the list is shown first.
			mCurrentEventInfo = mEventInfos.get(0);
		}

		initViewHandler();
		loadEventWebContent(mCurrentEventInfo);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryLogger.startSession(this);
		FlurryLogger.sendLog("OnStart" + getClass().getSimpleName());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryLogger.endSession(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both are saved so onCreate can restore the list and the current event after recreation.
		outState.putParcelableArrayList(KEY_EVENT_INFOS, mEventInfos);
		outState.putParcelable(KEY_EVENT_INFO, mCurrentEventInfo);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.event_no_show_button:
				handleNoShowButtonEvent();
				break;
			case R.id.event_close_button:
				handleCloseButtonEvent();
				break;
			default: break;
		}
	}

	private void initViewHandler() {
		mWebView = (WebView) findViewById(R.id.event_webview);

		WebSettings set = mWebView.getSettings();
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.clearCache(true);
		mWebView.clearHistory();
		set.setBuiltInZoomControls(false);

		set.setSupportZoom(false);
		set.setUseWideViewPort(true);
		set.setJavaScriptEnabled(true);

		mWebView.setFocusable(true);
		mWebView.setFocusableInTouchMode(false);
		// Exposes mJsInterface to page script under the name "JSInterface". Only its methods
		// annotated with @JavascriptInterface are callable from the page.
		mWebView.addJavascriptInterface(mJsInterface, "JSInterface");

		mNoShowButton = findViewById(R.id.event_no_show_button);
		mNoShowButton.setOnClickListener(this);
		mNoShowButton.setSelected(true);

		mCloseButton = findViewById(R.id.event_close_button);
		mCloseButton.setOnClickListener(this);

	}

	private void handleNoShowButtonEvent() {
		// The zeroed count is passed to EventController and saved. The local list is then replaced
		// by getAvailableEvents, so after this button it mirrors the controller's list rather than
		// the local queue.
		mCurrentEventInfo.mPopupCount = 0;
		mEventController.updatePopupCount(mCurrentEventInfo);
		mEventController.saveEventInfos();
		mEventInfos = mEventController.getAvailableEvents();
		if(mEventInfos.size() > 0) {
			mCurrentEventInfo = mEventInfos.get(0);
			mWebView.loadUrl(mCurrentEventInfo.mEventUri);
		} else {
            setResult(MainActivity.PROMOTION_CLOSE);
            finish();
		}
	}

	private void handleCloseButtonEvent() {
		// Removal changes only the local list; nothing is passed to EventController on this path.
		// For example, with events [A, B], closing A loads B's URI, and closing B then sets
		// PROMOTION_CLOSE and finishes.
		mEventInfos.remove(mCurrentEventInfo);
		if(mEventInfos.size() > 0) {
			mCurrentEventInfo = mEventInfos.get(0);
			mWebView.loadUrl(mCurrentEventInfo.mEventUri);
		} else {
            setResult(MainActivity.PROMOTION_CLOSE);
			finish();
		}
	}

	/**
	 * Opens the ringtone tab of MainListActivity, marks the launch as coming from a promotion and
	 * passes the keyword as the search constraint, then closes this screen.
	 */
	private void handleGoContentOnMainListEvent(String keyword) {
		Intent intent = new Intent( this, MainListActivity.class );
		intent.putExtra( "tab_open", "ringtone" );
		intent.putExtra("REQUEST_PROMOTION", true);
		intent.putExtra("KEY_SEARCH_CONSTRAINT", keyword);
		startActivity(intent);

		finish();
	}

	private void loadEventWebContent(EventInfo eventInfo) {
		mWebView.loadUrl(mCurrentEventInfo.mEventUri);
	}

	protected class JavaScriptInterface {
		/**
		 * Called from page script, which runs on a WebView thread rather than the UI thread. It
		 * logs the file name taken from the current event's URI before navigating.
		 */
		@JavascriptInterface
		public void moveToContentSearch(String searchKeyword) {
			FlurryLogger.sendLog("RunPromotion", "PromotionUri", Util.getFilenameFromUri(mCurrentEventInfo.mEventUri));
			Log.d("dodolpop", "Event page: " + searchKeyword + " is clicked.");
			handleGoContentOnMainListEvent(searchKeyword);
		}
	}
}
