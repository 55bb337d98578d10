/*
 * Handles the positive button of the email input dialog. It shows a non-cancelable spinner, checks
 * that a locale and a well-formed email are present, then starts a TransVolunteerRequester thread.
 * The early failures found here and the worker thread's result both arrive at
 * onTransVolunteerRequestFinish, which posts a ResultDisplayer to the UI thread. ResultDisplayer
 * dismisses the spinner held in the shared mProgressDialog field and shows a dialog with the
 * matching message.
 */
package com.peldatia.android.dodolpop.trans;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;
import android.util.Patterns;

import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.widget.CustomAlertDialog;
import com.peldatia.android.dodolpop.widget.CustomTitledInputDialog;

import java.util.Locale;

public class EmailInputDialogClickListener implements DialogInterface.OnClickListener, OnTransVolunteerRequestFinishListener {

	private Activity mActivity = null;
	private Resources mResources = null;
	private CustomTitledInputDialog mEmailInputDialog = null;
	private ProgressDialog mProgressDialog = null;

	public EmailInputDialogClickListener(Activity activity, CustomTitledInputDialog dialog) {
		super();

		mActivity = activity;
		mResources = activity.getResources();
		mEmailInputDialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		switch (which) {
		case DialogInterface.BUTTON_POSITIVE: {

			// Without resources the spinner can't load its message, so the failure is reported
			// before it is shown. ResultDisplayer also returns early on null resources, so in this
			// case no dialog appears at all.
			if(null == mResources) {
				onTransVolunteerRequestFinish(TransVolunteerRequestResult.RESULT_PREPARATION_FAIL);
				break;
			}

			// Shown before the remaining checks so that each later failure path, which also goes
			// through onTransVolunteerRequestFinish, dismisses it.
			showProgressDialog(mResources);

			Configuration configuration = mResources.getConfiguration();

			if(null == configuration) {
				onTransVolunteerRequestFinish(TransVolunteerRequestResult.RESULT_PREPARATION_FAIL);
				break;
			}

			Locale locale = configuration.locale;

			if(null == locale) {
				onTransVolunteerRequestFinish(TransVolunteerRequestResult.RESULT_NULL_LOCALE);
				break;
			}

			String volunteerEmail = mEmailInputDialog.getInputText();

			if(null == volunteerEmail) {
				onTransVolunteerRequestFinish(TransVolunteerRequestResult.RESULT_NULL_EMAIL);
				break;
			}

			// A value the platform email pattern rejects, such as text with no @ sign, yields
			// RESULT_INVALID_EMAIL.
			if(Patterns.EMAIL_ADDRESS.matcher(volunteerEmail).matches() == false) {
				onTransVolunteerRequestFinish(TransVolunteerRequestResult.RESULT_INVALID_EMAIL);
				break;
			}

			// The requester runs on its own thread and calls back into this object with a single
			// result.
			TransVolunteerRequester requester = new TransVolunteerRequester(volunteerEmail, locale, this);
			requester.start();

			break;
		}
		// Any other button does nothing here.
		default:
			break;
		}
	}

	@Override
	public void onTransVolunteerRequestFinish(TransVolunteerRequestResult result) {

		// Show the result dialog in UI Thread
		ResultDisplayer resultDisplayer = new ResultDisplayer(result);
		// The callback can come from the worker thread, and dialogs must be touched on the UI
		// thread. When called from onClick, which is already on the UI thread, runOnUiThread runs
		// it at once.
		mActivity.runOnUiThread(resultDisplayer);
	}

	private void showProgressDialog(Resources resources) {
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(resources.getString(R.string.trans_guide_wating_for_sending_email));
		mProgressDialog.show();
	}

	private class ResultDisplayer implements Runnable {

		private TransVolunteerRequestResult mResult = null;

		public ResultDisplayer(TransVolunteerRequestResult result) {
			mResult = result;
		}

		@Override
		public void run() {

			// Clearing the field after dismissal keeps a later result from dismissing the spinner
			// again.
			if(null != mProgressDialog) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			if(null == mResources) {
				return;
			}

			CustomAlertDialog resultDialog = new CustomAlertDialog(mActivity);

			switch(mResult) {
			case RESULT_SUCCESS:
				Log.i("dodolpop", "result = " + mResult);
				resultDialog.setMessage(mResources.getString(R.string.trans_result_success));
				resultDialog.setNeutralButton(null);
				break;
			case RESULT_PREPARATION_FAIL:
				Log.e("dodolpop", "result = " + mResult);
				resultDialog.setMessage(mResources.getString(R.string.trans_result_preparation_fail));
				resultDialog.setNeutralButton(null);
				break;
			case RESULT_CONNECTION_FAIL:
				Log.e("dodolpop", "result = " + mResult);
				resultDialog.setMessage(mResources.getString(R.string.trans_result_connection_fail));
				resultDialog.setNeutralButton(null);
				break;
			// A null email and a malformed email share one message.
			case RESULT_NULL_EMAIL:
			case RESULT_INVALID_EMAIL:
				Log.e("dodolpop", "result = " + mResult);
				resultDialog.setMessage(mResources.getString(R.string.trans_result_invalid_email));
				resultDialog.setNeutralButton(null);
				break;
			case RESULT_NULL_LOCALE:
				Log.e("dodolpop", "result = " + mResult);
				resultDialog.setMessage(mResources.getString(R.string.trans_result_null_locale));
				resultDialog.setNeutralButton(null);
				break;
			case RESULT_UNSUPPORTED_LOCALE:
				Log.e("dodolpop", "result = " + mResult);
				resultDialog.setMessage(mResources.getString(R.string.trans_result_unsupported_locale));
				resultDialog.setNeutralButton(null);
				break;
			// default covers any value that has no case of its own.
			case RESULT_UNKNOWN:
			default:
				Log.e("dodolpop", "result = " + mResult);
				resultDialog.setMessage(mResources.getString(R.string.trans_result_unknown));
				resultDialog.setNeutralButton(null);
				break;
			}

			resultDialog.show();
		}
	}
}
