/*
 * Shows a title and body text passed in as intent extras, with a back button that closes the
 * screen. It finishes without a layout unless MainActivity.started is set, and it keeps both
 * strings across recreation through the saved-instance bundle.
 */
package com.peldatia.android.dodolpop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class SimpleTextActivity extends Activity implements android.view.View.OnClickListener{

	/**
	 * Extra keys that callers use to pass the title and the body text.
	 */
	public static final String KEY_TITLE = "KEY_TITLE";
	public static final String KEY_CONTENT = "KEY_CONTENT";

	private String mTitle;
	private String mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When MainActivity.started is false, no layout is set and the activity just finishes.
		if (!MainActivity.started) {
			finish();
		} else {
			setContentView(R.layout.activity_simple_text);

			if (savedInstanceState == null) {
				Intent intent = getIntent();
				if (intent == null) {
					finish();
				}
				mTitle = intent.getStringExtra(KEY_TITLE);
				mContent = intent.getStringExtra(KEY_CONTENT);
			} else {
				Log.d("dodolpop", "restore instnace");
				// On recreation the strings come from the keys written in onSaveInstanceState
				// rather than from the intent extras.
				mTitle = savedInstanceState.getString("title");
				mContent = savedInstanceState.getString("content");
			}

			View previousButton = findViewById(R.id.btn_previous);
			TextView titleView = (TextView) findViewById(R.id.text_title);
			TextView contentView = (TextView) findViewById(R.id.simple_text);

			titleView.setText(mTitle);
			contentView.setText(mContent);

			previousButton.setOnClickListener(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("title", mTitle);
		outState.putString("content", mContent);
	}

	@Override
	public void onClick(View v) {
		// Only the back button registers this listener, so any click here closes the screen.
		finish();
	}
}
