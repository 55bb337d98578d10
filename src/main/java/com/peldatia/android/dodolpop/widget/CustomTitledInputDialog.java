/*
 * Shows an input dialog built from the titled input layout, with one text box and two buttons, and
 * with no dimming behind the window. Text, labels and the listener are kept in fields until
 * onCreate inflates the layout and applies them. Each button press forwards BUTTON_POSITIVE or
 * BUTTON_NEGATIVE to the listener, if one is set, and then dismisses the dialog.
 */
package com.peldatia.android.dodolpop.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.peldatia.android.dodolpop.R;

public class CustomTitledInputDialog extends Dialog implements View.OnClickListener {

	private Context mContext = null;
	private OnClickListener mOnClickListener = null;
	private String mInputText = "";
	private String mPositiveButtonText = "";
	private String mNegativeButtonText = "";

	private View mRootView = null;
	private EditText mInputBox = null;

	// =========================================================
	// Constructors
	// =========================================================
	public CustomTitledInputDialog(Context context) {
		super(context, R.style.CustomDialogTheme);
		initialize(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The titled layout reuses the same view ids as the plain input dialog, so the lookups
		// below match either layout.
		mRootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_custom_titled_input, null);
		setContentView(mRootView);
		
		mInputBox = (EditText) mRootView.findViewById(R.id.input_box_custom_input_dialog);
		mInputBox.setText(mInputText);
		int textLength = mInputText.length();
		// Moves the cursor to the end of preset text, so "hello" gives a selection of 5; with no
		// text the selection is left as it is.
		if (textLength > 0) {
			mInputBox.setSelection(textLength);
		}
		
		Button positiveBtn = (Button) mRootView.findViewById(R.id.btn_positive_custom_input_dialog);
		positiveBtn.setText(mPositiveButtonText);
		positiveBtn.setOnClickListener(this);
		Button negativeBtn = (Button) mRootView.findViewById(R.id.btn_negative_custom_input_dialog);
		negativeBtn.setText(mNegativeButtonText);
		negativeBtn.setOnClickListener(this);
	}

	// =========================================================
	// Methods
	// =========================================================
	
	public String getInputText() {
		// Needs mInputBox, which is set only in onCreate. Calling this earlier has no view to read
		// from.
		mInputText = mInputBox.getText().toString();
		return mInputText;
	}

	public void setInputText(String inputText) {
		this.mInputText = inputText;
	}

	/**
	 * Labels set after onCreate are not pushed to the buttons that are already built. Any other
	 * button code leaves both labels unchanged.
	 */
	public void setButtonText(int whichButton, String button) {
		switch (whichButton) {
			case Dialog.BUTTON_POSITIVE :
				mPositiveButtonText = button;
				break;
			case Dialog.BUTTON_NEGATIVE :
				mNegativeButtonText = button;
				break;
		}

	}

	public void setOnClickListener( OnClickListener listener) {
		this.mOnClickListener = listener;
	}

	private void initialize(Context context) {
		Resources r = context.getResources();
		mContext = context;
		mPositiveButtonText = r.getString(android.R.string.ok);
		mNegativeButtonText = r.getString(android.R.string.cancel);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_positive_custom_input_dialog :
				if (mOnClickListener != null) {
					mOnClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
				}
				dismiss();
				break;
			case R.id.btn_negative_custom_input_dialog :
				if (mOnClickListener != null) {
					mOnClickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
				}
				dismiss();
				break;
		}
		
	}
}
