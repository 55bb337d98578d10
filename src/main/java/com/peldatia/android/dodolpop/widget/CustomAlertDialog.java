/*
 * Shows an alert with no title, a message, and OK/Cancel buttons on a transparent window without
 * dimming. The button texts, message, listeners and neutral flag are stored by the setters and
 * applied when onCreate inflates the layout, so texts and neutral mode must be set before the
 * dialog is first shown; only setMessage also updates a view that already exists. A click runs the
 * matching listener and then dismisses the dialog.
 */
package com.peldatia.android.dodolpop.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.peldatia.android.dodolpop.R;

public class CustomAlertDialog extends Dialog implements View.OnClickListener {
  private Button mBtnCancel, mBtnOK;
  private TextView mTxtMessage;
  private CharSequence mMessage;
  private DialogInterface.OnClickListener mOKListener, mCancelListener;

  private String mBtnOKText = null;
  private String mBtnCancelText = null;
  private Context mContext;

  private boolean isNeutral = false;

  public CustomAlertDialog(Context context) {
    super(context, R.style.CustomDialogTheme);
    mContext = context;
    initFeatures();
  }

  public CustomAlertDialog(Context context, int theme) {
    super(context, theme);
    mContext = context;
    initFeatures();
  }

  public void initFeatures() {
    // Window features must be requested before any content is set, which is why this runs from the
    // constructors and not from onCreate.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    Resources resources = mContext.getResources();
    // These platform OK and Cancel strings are the defaults until a setter replaces them.
    mBtnOKText = resources.getString(android.R.string.ok);
    mBtnCancelText = resources.getString(android.R.string.cancel);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    LayoutInflater inflater = LayoutInflater.from(mContext);
    View view = inflater.inflate(R.layout.dialog_custom_alert, null);

    mTxtMessage = (TextView) view.findViewById(R.id.txt_message);
    mBtnOK = (Button) view.findViewById(R.id.btn_ok);
    mBtnCancel = (Button) view.findViewById(R.id.btn_cancel);

    mBtnOK.setText(mBtnOKText);
    mBtnCancel.setText(mBtnCancelText);

    mTxtMessage.setText(mMessage);
    mBtnOK.setOnClickListener(this);
    mBtnCancel.setOnClickListener(this);

    setContentView(view);

    // Neutral mode hides Cancel, leaving one button that uses the OK text and the OK listener.
    if (isNeutral) {
      mBtnCancel.setVisibility(View.GONE);
    }

    super.onCreate(savedInstanceState);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.btn_ok:
      if (mOKListener != null) {
        mOKListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
      }
      // Dismissal happens after the listener returns, and it happens even when no listener is set.
      dismiss();
      break;
    case R.id.btn_cancel:
      if (mCancelListener != null) {
        mCancelListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
      }
      dismiss();
      break;

    default:
      break;
    }
  }

  public void setMessage(CharSequence message) {
    try {
      if (mTxtMessage != null) {
        // The message is stored in both branches, so a message set before onCreate is applied when
        // the view is inflated.
        mMessage = message;
        mTxtMessage.setText(message);
      } else {
        mMessage = message;
      }
    } catch (Exception e) {
      Log.e("dodolpop", "unable to set customAlertDialog message");
    }
  }

  /**
   * Titles are ignored, since the window was requested without a title feature.
   */
  @Override
  public void setTitle(CharSequence title) {
    // Do Nothing.
  }

  @Override
  public void setTitle(int titleId) {
    // Do Nothing.
  }

  public void setPositiveButton(DialogInterface.OnClickListener l) {
    mOKListener = l;
  }

  public void setNegativeButton(DialogInterface.OnClickListener l) {
    mCancelListener = l;
  }

  public void setNeutralButton(DialogInterface.OnClickListener l) {
    // Neutral shares the OK button, so this replaces any positive listener, and a later
    // setPositiveButton replaces this one.
    mOKListener = l;
    isNeutral = true;
  }

  public void setPositiveButtonText(String newText) {
    mBtnOKText = newText;
  }

  public void setNegativeButtonText(String newText) {
    mBtnCancelText = newText;
  }

  public void setNeutralButtonText(String newText) {
    // This also overwrites the positive button's text, since both share the same button.
    mBtnOKText = newText;
  }
}
