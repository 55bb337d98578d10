/*
 * Shows one notice page in a WebView under a title bar, taking the title and URI from the
 * launching intent or from saved state after recreation. JavaScript is enabled and a
 * JavaScriptInterface object is exposed to the page as "JSInterface". When page script calls
 * moveToContentSearch, the user is sent to MainListActivity's ringtone tab with a promotional
 * search for the given keyword, and this screen closes. Tapping the title bar also closes it.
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
import android.widget.TextView;

import com.peldatia.android.dodolpop.logger.FlurryLogger;

public class NoticeDetailActivity extends Activity implements View.OnClickListener {

	public static final String KEY_NOTICE_TITLE = "KEY_NOTICE_TITLE";
	public static final String KEY_NOTICE_URI = "KEY_NOTICE_URI";

	private WebView mWebView;
	private JavaScriptInterface mJsInterface;
	private String mUriStr;
	private String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_notice_detail);
		mJsInterface = new JavaScriptInterface();
		Intent intent = getIntent();

		TextView titleView = (TextView)findViewById(R.id.txt_titlebar);

		mWebView = (WebView)findViewById(R.id.notice_detail_webview);
		// Cache and history are cleared before loading, so the notice page is not shown from an
		// earlier cached copy.
		mWebView.clearCache(true);
		mWebView.clearHistory();

		WebSettings settings = mWebView.getSettings();
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		settings.setUseWideViewPort(true);
		settings.setJavaScriptEnabled(true);

		mWebView.setFocusable(true);
		mWebView.setFocusableInTouchMode(false);
		// Page script reaches the bridge under this name, for example
		// JSInterface.moveToContentSearch(keyword).
		mWebView.addJavascriptInterface(mJsInterface, "JSInterface");

		// After recreation, the values saved in onSaveInstanceState replace the intent extras.
		if (savedInstanceState == null) {
			mTitle = intent.getStringExtra(KEY_NOTICE_TITLE);
			mUriStr = intent.getStringExtra(KEY_NOTICE_URI);
		} else {
			Log.d("dodolpop", "restore instnace");
			mTitle = savedInstanceState.getString("title");
			mUriStr = savedInstanceState.getString("uristr");
		}

		titleView.setText(mTitle);
		// The title bar doubles as the close control; onClick finishes for any view.
		titleView.setOnClickListener(this);
		mWebView.loadUrl(mUriStr);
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

		outState.putString("title", mTitle);
		outState.putString("uristr", mUriStr);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	/**
	 * Handle request to show main list fragment 
	 */
	private void handleGoContentOnMainListEvent(String keyword) {
		// Go to main activity(content list)
		Intent intent = new Intent(this, MainListActivity.class);
		// open Ringtone List tab
		intent.putExtra(MainListActivity.REQUEST_TAB_OPEN, MainListActivity.TAB_RINGTONE);
		// MainListActivity reads REQUEST_PROMOTION and KEY_SEARCH_CONSTRAINT in makeFragment and
		// passes the keyword to the ringtone fragment's search.
		intent.putExtra(MainListActivity.REQUEST_PROMOTION, true);
		// set search constraint
		intent.putExtra(MainListActivity.KEY_SEARCH_CONSTRAINT, keyword);

		startActivity(intent);
		// Closing here means that going back from the main list skips this notice page.
		finish();
	}

	protected class JavaScriptInterface {
		// When click event page image which show content within mWebView,
		// called by JS
		@JavascriptInterface
		public void moveToContentSearch(String searchKeyword) {
			Log.d("dodolpop", "Event page: " + searchKeyword + " is clicked.");
			handleGoContentOnMainListEvent(searchKeyword);
		}
	}
}
