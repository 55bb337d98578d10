/*
 * Shows download progress in its own layout while keeping message, max and progress in fields, so
 * setters called before the dialog is created only store their values and onCreate then applies
 * them through updateViews; after creation each setter redraws at once. The cancel button reports
 * BUTTON_NEGATIVE to the listener given by setCancelButton and then dismisses.
 */
package com.peldatia.android.dodolpop.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldatia.android.dodolpop.R;

/**
 * Title-less download dialog on its own layout: message, horizontal bar, percent, n/max and a
 * cancel button. Values set before the first show are kept and copied into the views on create.
 */
public class CustomProgressDialog extends ProgressDialog implements View.OnClickListener {
    private TextView mTxtMessage, mTxtPercent, mTxtNumber;
    private ProgressBar mProgressBar;
    private CharSequence mMessageText;
    /**
     * Defaults to 100, so a caller that only sets progress gets the value shown directly as a
     * percent.
     */
    private int mMaxValue = 100;
    private int mProgressValue;
    private DialogInterface.OnClickListener mCancelListener;

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Swaps in the custom layout; the updateViews call at the end pushes any values stored
        // before the dialog existed.
        setContentView(R.layout.dialog_custom_progress);
        mTxtMessage = (TextView) findViewById(R.id.txt_message);
        mTxtPercent = (TextView) findViewById(R.id.progress_percent);
        mTxtNumber = (TextView) findViewById(R.id.progress_number);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        ((Button) findViewById(R.id.btn_cancel)).setOnClickListener(this);
        updateViews();
    }

    public void setCancelButton(DialogInterface.OnClickListener listener) {
        mCancelListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mCancelListener != null) {
            // The listener gets the dialog itself and BUTTON_NEGATIVE, as for a standard negative
            // button; dismiss follows whether or not a listener was set.
            mCancelListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
        }
        dismiss();
    }

    @Override
    public void setMessage(CharSequence message) {
        mMessageText = message;
        updateViews();
    }

    @Override
    public void setMax(int max) {
        mMaxValue = max;
        updateViews();
    }

    @Override
    public void setProgress(int value) {
        mProgressValue = value;
        updateViews();
    }

    private void updateViews() {
        // The bar is null until onCreate has found the views, which is what turns early setter
        // calls into plain storage.
        if (mProgressBar == null) {
            return;
        }
        mTxtMessage.setText(mMessageText);
        mProgressBar.setMax(mMaxValue);
        mProgressBar.setProgress(mProgressValue);
        // Integer division: progress 37 of max 200 gives 3700 / 200 = 18%, and a max of 0 or below
        // shows 0% instead of dividing by zero.
        int percent = mMaxValue > 0 ? mProgressValue * 100 / mMaxValue : 0;
        mTxtPercent.setText(percent + "%");
        mTxtNumber.setText(mProgressValue + "/" + mMaxValue);
    }
}
