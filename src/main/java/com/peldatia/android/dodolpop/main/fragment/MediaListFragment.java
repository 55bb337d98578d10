/*
 * Shows a list of media items and sets the one a user taps as a system sound, downloading it first
 * when its path is remote. init supplies the adapter and selector; onCreateView picks a
 * ViewHandler by screen density, and onActivityCreated has it style the list, add an optional
 * header and attach the adapter. Taps go to that handler, which opens a picker, follows a banner
 * link, or runs the download, confirm and set sequence. Dialog fields are shared with the
 * lifecycle methods, so a pending confirm dialog appears on onStart and both dialogs close in
 * onDestroy.
 */
package com.peldatia.android.dodolpop.main.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.peldatia.android.dodolpop.EditSoundActivity;
import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.DataController;
import com.peldatia.android.dodolpop.control.MediaPlayController;
import com.peldatia.android.dodolpop.control.PurchaseController;
import com.peldatia.android.dodolpop.control.RemoteMediaManager;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.control.Util;
import com.peldatia.android.dodolpop.logger.FlurryLogger;
import com.peldatia.android.dodolpop.medialist.AbstractMediaAdapter;
import com.peldatia.android.dodolpop.medialist.ListItem;
import com.peldatia.android.dodolpop.model.Banner;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.video.gallery.CallVideoGalleryActivity;
import com.peldatia.android.dodolpop.video.recording.VideoRecordingActivity;
import com.peldatia.android.dodolpop.widget.CustomAlertDialog;
import com.peldatia.android.dodolpop.widget.CustomProgressDialog;

public class MediaListFragment extends ListFragment {
    /**
     * Selector values serve three roles: the request code for the ringtone picker, the key that
     * picks the header layout, and the key that picks the type given to picked media.
     * LIB_SELECTOR_NOTHING means no header row is added and nothing is set from a picker result.
     */
    public static final int LIB_SELECTOR_NOTHING = -1;
    public static final int LIB_SELECTOR_VIDEO = 0;
    public static final int LIB_SELECTOR_RINGTONE = 1;
    public static final int LIB_SELECTOR_NOTIFICATION =  2;
    public static final int LIB_SELECTOR_ALARM = 3;
    /**
     * Request code for the video gallery screen. It is kept apart from the selector values 0 to 3
     * so onActivityResult can tell a gallery result from a picker result.
     */
    public static final int REQUEST_PICK_VIDEO = 4;
    /**
     * Set from getActivity in onCreateView, so it is null until the view is first created.
     */
    protected Context mContext;
    /**
     * Supplied through init and attached in onActivityCreated. onResume and onActivityResult
     * refresh it, and the click handlers read both the items and the selected Media from it.
     */
    protected AbstractMediaAdapter mListAdapter;
    /**
     * Receives (adapter, view, position) when a tapped item is set. It receives (null, null, -1)
     * when a set fails or a picker result is applied.
     */
    private OnMediaFocusChangedListener mOnMediaFocusChangedListener;
    /**
     * These manager singletons are fetched in onCreateView. The click path checks the data,
     * purchase and remote managers for null before use, but not this one.
     */
    protected SystemSoundManager mSystemSoundManager;
    protected PurchaseController mPurchaseController;
    protected DataController mDataController;
    protected RemoteMediaManager mRemoteMediaManager;

    /**
     * Chosen on each view creation by screen density. Every list click, header click and picker
     * launch goes through it.
     */
    private ViewHandler mViewHandler;

    /**
     * Non-null only while a download runs. It is created by showDownloadingDialog and cleared when
     * the download completes or the fragment is destroyed.
     */
    private CustomProgressDialog mProgressDialog = null;
    /**
     * Holds the confirm dialog after a successful download until a button press or cancel clears
     * it. onStart shows it again while it is still set, which is how a dialog built while the
     * fragment was stopped gets displayed.
     */
    private CustomAlertDialog mConfirmDialog = null;
    /**
     * True between onStart and onStop. It decides whether a new confirm dialog is shown at once or
     * left for onStart.
     */
    private boolean mIsShowing = false;
    /**
     * Stays at no header and no picker until init changes it.
     */
    private int mPhoneLibSelector = LIB_SELECTOR_NOTHING;

    /**
     * Must run before onActivityCreated, which attaches mListAdapter and adds the header chosen by
     * phoneLibSelector. Returning this lets the call be chained onto the constructor.
     */
    public MediaListFragment init(final int phoneLibSelector, final AbstractMediaAdapter adapter) {
        mListAdapter = adapter;
        mPhoneLibSelector = phoneLibSelector;

        return this;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is the context for every manager lookup and resource read below, so this
        // code needs the fragment to be attached.
        mContext = getActivity();

        mSystemSoundManager = SystemSoundManager.getInstance(mContext);
        mDataController = DataController.getInstance(mContext);
        mRemoteMediaManager = RemoteMediaManager.getInstance(mContext);
        mPurchaseController = PurchaseController.getInstance(mContext);
        // Both handlers inflate the same layout. They differ in what a tap on phone-library media
        // (media id -1) does: the LDPI handler opens the sound editor, while the HDPI handler only
        // moves the selection to that row.
        if (Util.getScreenDPI(mContext) == Constants.DENSITY_LDPI) {
            mViewHandler = new LDPIViewHandler();
        } else {
            mViewHandler = new HDPIViewHandler();
        }

        // Inflation is delegated so the density choice lives in one place. mViewHandler stays set
        // for the later callbacks.
        return mViewHandler.inflateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initializeView adds the header before setListAdapter runs. ListView on older platform
        // releases throws if a header is added after an adapter is set, so these two calls must
        // stay in this order.
        mViewHandler.initializeView();
        setListAdapter(mListAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // From here on, a confirm dialog built by a download callback is shown immediately.
        mIsShowing = true;
        // A confirm dialog built while the fragment was stopped is kept in mConfirmDialog and
        // shown here. A dialog already on screen is left alone.
        if (mConfirmDialog != null) {
            if (!mConfirmDialog.isShowing()) {
                mConfirmDialog.show();
            } else {
                Log.d("dodolpop", "dialog is already showing");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are redrawn from the adapter's current state each time the fragment comes back to
        // the foreground. The refresh is skipped when init never supplied an adapter.
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // After this point, a newly built confirm dialog is held back until the next onStart.
        mIsShowing = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mProgressDialog != null) {
            try {
                // The download is cancelled first, then its progress dialog is closed.
                mRemoteMediaManager.cancelDownload();
                boolean result = dismissDialogOnUiThread(this.getActivity(), mProgressDialog);
                // dismissDialogOnUiThread only queues the dismissal, so true means queued, not
                // done. The field is cleared in both branches so that no later progress callback
                // touches this dialog.
                if (result) {
                    mProgressDialog = null;
                } else {
                    Log.e("dodolpop", "failed to dismiss mProgressDialog");
                    mProgressDialog = null;
                }
            } catch (Exception e1) {
                Log.e("dodolpop", "onDestory::dismiss dialog failed");
            }
        }
        // A confirm dialog that is still waiting for onStart or for a button press is closed the
        // same way.
        if (mConfirmDialog != null) {
            try {
                boolean result = dismissDialogOnUiThread(this.getActivity(), mConfirmDialog);
                if (result) {
                    mConfirmDialog = null;
                } else {
                    Log.e("dodolpop", "failed to dismiss mProgressDialog");
                    mConfirmDialog = null;
                }
            } catch (Exception e1) {
                Log.e("dodolpop", "onDestory::dismiss dialog failed");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 선택된 미디어 아이
     * 템의 변화를 액티비티에서 감지할 때 사용하기 위한 주소를 저장한다.
     */
    public void setOnMediaFocusChangedListener(OnMediaFocusChangedListener l) {
        // Every call site checks the listener for null, so passing null turns notifications off.
        mOnMediaFocusChangedListener = l;
    }

    // -------------------------------------------------------------------------
    // ## ListView Events
    // -------------------------------------------------------------------------

    @Override
    public void onListItemClick(ListView l, View v, int listPosition, long id) {
        // Both handlers convert the list position to an adapter position by subtracting the header
        // rows.
        mViewHandler.onListItemClick(l,v,listPosition,id);
    }

    /**
     * Sets media with the purpose chosen by its product type, then reports the outcome. On success
     * the listener gets the adapter, row and position; on failure it gets a (null, null, -1)
     * reset. The adapter's selected media is updated only when the product type is known.
     */
    private void dispatchSet(View v, int position, Media media) {

        boolean settingSuccess = this.setSystemSound(media, SystemSoundManager.PURPOSE_BY_PRODUCT_TYPE);
        if (settingSuccess) {
            if (mOnMediaFocusChangedListener != null) {
                mOnMediaFocusChangedListener.onMediaFocusChanged(mListAdapter, v, position);
            }
            if (media.getProductType() != Constants.PRODUCT_UNKNOWN) {
                // The Media is read from the row's tag, not from the parameter, so the selection
                // follows the tapped row. The tag must be a ListItem or the cast fails.
                ListItem listItem = (ListItem)v.getTag();
                mListAdapter.setSelectedMedia(listItem.getMedia());
            }
        }else {
            if (mOnMediaFocusChangedListener != null) {
                mOnMediaFocusChangedListener.onMediaFocusChanged(null, null, -1);
            }
            if (media.getProductType() != Constants.PRODUCT_UNKNOWN) {
                // An empty Media clears the adapter's selection after a failed set.
                mListAdapter.setSelectedMedia(new Media());
            }
        }
    }

    private boolean setSystemSound(Media media, int purpose) {
        // The confirmation sound plays only when the manager reports success, so a failed set
        // stays silent. The manager's result is also passed back to dispatchSet.
        boolean setResult = mSystemSoundManager.setSystemSound(media, purpose);
        if (setResult) {
            MediaPlayController.getInstance(mContext).playEffectSound(MediaPlayController.EFX_SET);
        }

        return setResult;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled or failed pick changes nothing, not even the list refresh.
        if (resultCode == Activity.RESULT_OK) {
            boolean isVideo = false;

            // The gallery result carries nothing to apply here. Control still reaches the listener
            // reset and list refresh below.
            if (requestCode == REQUEST_PICK_VIDEO) {
                //do nothing
            } else {
                // success
                if (intent == null) {
                    Log.d("dodolpop", "No intent.");
                    return;
                }
                Media newMedia = new Media();
                // Request code 0 means a video was picked, and its URI is in the intent data.
                // Every other request reads the URI from the ringtone picker's picked-URI extra.
                if (requestCode == LIB_SELECTOR_VIDEO) {
                    isVideo = true;
                }
                Uri uri = isVideo ? intent.getData()
                        : (Uri)intent.getParcelableExtra("android.intent.extra.ringtone.PICKED_URI");
                // A null or empty URI ends the method before any Media is set or listener is
                // called.
                if (uri == null || uri.toString().length() == 0) {
                    Log.d("dodolpop", "Selected Media hasn't valid URI");
                    return;
                }
                // Id -1 marks media that came from the phone library. The click handlers test for
                // this id to keep such items away from the purchase and download path.
                newMedia.setMediaId(-1);
                newMedia.setMediaUri(uri.toString());

                // The selector from init, not the request code, picks the product type, contents
                // type and set purpose. LIB_SELECTOR_NOTHING matches no case, so nothing is set.
                // These branches play the set sound without reading the manager's result.
                switch (mPhoneLibSelector) {
                    case LIB_SELECTOR_VIDEO :
                        newMedia.setProductType(Constants.PRODUCT_RINGTONE);
                        newMedia.setContentsType(Constants.CONTENTS_VIDEO);
                        mSystemSoundManager.setSystemSound(newMedia, SystemSoundManager.PURPOSE_RINGTONE);
                        MediaPlayController.getInstance(mContext).playEffectSound(MediaPlayController.EFX_SET);
                        break;
                    case LIB_SELECTOR_RINGTONE :
                        newMedia.setProductType(Constants.PRODUCT_RINGTONE);
                        newMedia.setContentsType(Constants.CONTENTS_MUSIC);
                        mSystemSoundManager.setSystemSound(newMedia, SystemSoundManager.PURPOSE_RINGTONE);
                        MediaPlayController.getInstance(mContext).playEffectSound(MediaPlayController.EFX_SET);

                        break;
                    case LIB_SELECTOR_NOTIFICATION :
                        newMedia.setProductType(Constants.PRODUCT_NOTIFICATION);
                        newMedia.setContentsType(Constants.CONTENTS_SOUND_CLIP);
                        mSystemSoundManager.setSystemSound(newMedia, SystemSoundManager.PURPOSE_NOTIFICATION);
                        MediaPlayController.getInstance(mContext).playEffectSound(MediaPlayController.EFX_SET);

                        break;
                    case LIB_SELECTOR_ALARM :
                        newMedia.setContentsType(Constants.CONTENTS_SOUND_CLIP);
                        mSystemSoundManager.setSystemSound(newMedia, SystemSoundManager.PURPOSE_ALARM);
                        MediaPlayController.getInstance(mContext).playEffectSound(MediaPlayController.EFX_SET);
                        break;

                }
            }

            // The list focus is reset because the newly set sound did not come from a list row.
            if (mOnMediaFocusChangedListener != null) {
                mOnMediaFocusChangedListener.onMediaFocusChanged(null, null, -1);
            }

            // Unlike onResume, this call has no null guard, so init must have supplied an adapter.
            mListAdapter.notifyDataSetChanged();
        }
    }


    // ### Download progress
    private boolean showDownloadingDialog(final Context context) {

        // Returns false for a null context, for a dialog without a window, or for any exception
        // while building it. Callers start the download only on true.
        boolean result = true;

        if (context != null) {

            try {
                // The transparent background and the cleared dim flag let the custom theme's own
                // layout show over the list without darkening it.
                mProgressDialog = new CustomProgressDialog(context, R.style.CustomDialogTheme);
                mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Window dialogWindow = mProgressDialog.getWindow();
                if (dialogWindow != null) {
                    dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
                    dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                    final String msgPreparing = getString(R.string.popup_msg_preparing);
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mProgressDialog.setMessage(msgPreparing);
                    // The cancel button only asks the manager to stop the download. This handler
                    // does not dismiss the dialog itself.
                    mProgressDialog.setCancelButton(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RemoteMediaManager.getInstance(getActivity()).cancelDownload();
                        }
                    });
                    // Neither a touch outside nor the back key can close the dialog. It stays
                    // until the download callback or onDestroy dismisses it.
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setCancelable(false);
                    // A max of 100 matches the percentage that onDownloadProgress applies
                    // directly. For example, 42 fills 42 percent of the bar.
                    mProgressDialog.setMax(100);
                    mProgressDialog.show();
                } else {
                    Log.e("dodolpop", "dialogWindow is null");
                    result = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                result = false;
            }
        } else {
            Log.e("dodolpop", "context is null");
            result = false;
        }

        return result;
    }

    /**
     * Posts the dismissal to the activity's UI thread and returns at once. true only means the
     * Runnable was queued; false means there was no activity. A null dialog or a failing dismiss
     * is logged inside the Runnable and never reaches the caller.
     */
    private boolean dismissDialogOnUiThread(final Activity parent, final Dialog dialog) {
        boolean result = true;

        if (parent != null) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            Log.e("dodolpop", "cannot dismiss dialog");
                        }
                    } else {
                        Log.e("dodolpop", "dialog null");
                    }
                }
            });
        } else {
            Log.e("dodolpop", "parent null");
            result =  false;
        }

        return result;
    }


    // 매체 선택됨을 의미함. (음원 듣기 아님.)
    public interface OnMediaSettledListener {
        public void onMediaSettled(Media prevMedia, final Media settledMedia,
                int settledPurpose);
    }

    /**
     * 선택된 미디어 아이템의 변화가 감지되었음을 등록한 리스너에게 알린다.
     * 
     */
    public interface OnMediaFocusChangedListener {
        /**
         * The fragment passes null, null and -1 to say that no list row holds the focus any more.
         */
        public void onMediaFocusChanged(AbstractMediaAdapter adapter,
                View view, int position);
    }

    // For view-interaction interface
    public interface ListViewInteractionWatcher {
        public void onSetMedia(final View view, final Media media);
        public void onPlayAudio(final View view, final Media media);
    }

    /**
     * Calls are forwarded to the implementation chosen in onCreateView: inflateView from
     * onCreateView, initializeView from onActivityCreated, and onListItemClick from the fragment's
     * click callback. onClick serves the video header buttons.
     */
    private interface ViewHandler {

        View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
        void initializeView();
        void onListItemClick(ListView l, View v, int listPosition, long id);
        void openLocalMediaPicker();
        void onClick(View v);
    }


    /**
     * Handler used on low-density screens. A tap on phone-library media opens the sound editor
     * instead of only selecting it.
     */
    private class LDPIViewHandler implements ViewHandler, View.OnClickListener {

        @Override
        public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_media_list, container, false);
        }

        @Override
        public void initializeView() {
            // Draws a 1-pixel divider in the common line color. A cache color hint of 0 keeps the
            // list background transparent while it scrolls.
            getListView().setDivider(new ColorDrawable(mContext.getResources().getColor(R.color.list_common_devider_line)));
            getListView().setDividerHeight(1);
            getListView().setCacheColorHint(0);

            // The header row is what makes a click position negative in onListItemClick, which
            // then routes the click to the picker.
            if(mPhoneLibSelector != LIB_SELECTOR_NOTHING){
                Resources resources = mContext.getResources();
                View headerView = null;
                String phoneLibraryLabel = "";
                switch (mPhoneLibSelector) {
                    // The video header has two inner clickable areas wired to this handler's
                    // onClick, one for the gallery and one for recording.
                    case LIB_SELECTOR_VIDEO :
                        headerView = View.inflate(MediaListFragment.this.getActivity(), R.layout.li_header_video, null);
                        phoneLibraryLabel = resources.getString(R.string.main_list_header_phone_gallery);
                        TextView phoneLibraryTextView = (TextView) headerView.findViewById(R.id.label_phone_library);
                        phoneLibraryTextView.setText(phoneLibraryLabel);
                        headerView.findViewById(R.id.layout_phone_library).setOnClickListener(this);
                        String takeVideoLabel = resources.getString(R.string.main_list_header_take_a_video);
                        TextView takeVideoTextView = (TextView) headerView.findViewById(R.id.label_take_a_video);
                        takeVideoTextView.setText(takeVideoLabel);
                        headerView.findViewById(R.id.layout_take_a_video).setOnClickListener(this);
                        break;
                    // Ringtone, notification and alarm share one header with a single label. Its
                    // only action is the row click itself, which opens the picker.
                    default :
                        headerView = View.inflate(MediaListFragment.this.getActivity(), R.layout.li_header_mybox, null);
                        phoneLibraryLabel = MediaListFragment.this.mContext.getResources().getString(R.string.main_list_header_phone_library);
                        TextView phoneLibraryTextView1 = (TextView) headerView.findViewById(R.id.media_name);
                        phoneLibraryTextView1.setText(phoneLibraryLabel);
                        break;
                }

                // The header counts in getHeaderViewsCount, which onListItemClick subtracts from
                // the list index.
                MediaListFragment.this.getListView().addHeaderView(headerView);
            }
        }

        @Override
        public void onListItemClick(ListView l, View v, int listPosition, long id) {
            // With one header, list index 0 gives -1 and opens the picker, while index 3 gives
            // adapter position 2. Without a header the index is used unchanged.
            final int position = listPosition - l.getHeaderViewsCount();

            if (position < 0) {
                openLocalMediaPicker();
            } else {
                ListItem listItem = mListAdapter.getItemAtPosition(position);
                // Media rows start the set path, banner rows open a link, and any other item type
                // is only logged.
                switch (listItem.getListItemType()) {
                    case Constants.LISTITEM_TYPE_MUSIC_MEDIA :
                    case Constants.LISTITEM_TYPE_VIDEO_MEDIA :
                    case Constants.LISTITEM_TYPE_USER_MUSIC_MEDIA :
                        final Media media = listItem.getMedia();

                        // The managers are fetched in onCreateView, and a null one ends this click
                        // without any change.
                        if (mDataController == null) {
                            Log.e("dodolpop", "dataController null");
                            break;
                        }

                        if (mPurchaseController == null) {
                            Log.e("dodolpop", "purchaseController null");
                            break;
                        }

                        if (mRemoteMediaManager == null) {
                            Log.e("dodolpop", "remoteMediaManager null");
                            break;
                        }

                        if (media == null) {
                            Log.e("dodolpop", "media null");
                            break;
                        }

                        // The path is resolved up front so the branch below can choose between
                        // downloading and setting directly.
                        final String mediaPath = mRemoteMediaManager.getAbsoluteMediaPath(media.getMediaUri());
                        // The listener captures v, position and media from this click. This way
                        // the confirm dialog later applies the set to the row that was tapped.
                        final RemoteMediaManager.OnDownloadEventListener eventListener = new RemoteMediaManager.OnDownloadEventListener() {
                            @Override
                            public void onDownloadComplete(final Media media, boolean isSuccess) {
                                // The fragment may have been detached during the download, so the
                                // activity is looked up again instead of reusing the one from
                                // click time.
                                final Activity activity = MediaListFragment.this.getActivity();
                                if (activity != null) {
                                    if (!activity.isFinishing()) {
                                        // The progress dialog is closed whether or not the
                                        // download succeeded, and the field is cleared either way.
                                        boolean result = dismissDialogOnUiThread(activity, mProgressDialog);
                                        if (result) {
                                            mProgressDialog = null;
                                        } else {
                                            Log.e("dodolpop", "failed to dismiss mProgressDialog");
                                            mProgressDialog = null;
                                        }

                                        if (isSuccess) {
                                            // One listener serves both buttons. which tells them
                                            // apart, and only the positive button calls
                                            // dispatchSet.
                                            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,  final int which) {
                                                    // The field is cleared first so that onStart no
                                                    // longer re-shows a dialog that has been answered.
                                                    mConfirmDialog = null;
                                                    try {
                                                        activity.runOnUiThread(new Runnable() {

                                                            @Override
                                                            public void run() {                                     
                                                                switch (which) {
                                                                    case DialogInterface.BUTTON_POSITIVE :
                                                                        dispatchSet(v, position, media);
                                                                        break;
                                                                    default :
                                                                        break;
                                                                }
                                                                // The list is refreshed after either button, so a
                                                                // negative answer still redraws the rows.
                                                                mListAdapter.notifyDataSetChanged();
                                                            }
                                                        });
                                                    } catch (Exception e) {
                                                        Log.e("dodolpop", "unable to dispatchSet");
                                                    }
                                                }
                                            };

                                            try {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        try {
                                                            // The dialog is built inside runOnUiThread because
                                                            // dialog windows must be created on the UI thread.
                                                            mConfirmDialog = new CustomAlertDialog(activity);
                                                            mConfirmDialog.setMessage(activity.getResources().getString(R.string.popup_msg_want_to_set_downloaded_file));
                                                            mConfirmDialog.setPositiveButton(listener);
                                                            mConfirmDialog.setNegativeButton(listener);
                                                            // A cancel, such as from the back key, also clears
                                                            // the field so onStart does not show the dialog
                                                            // again.
                                                            mConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                                @Override
                                                                public void onCancel(DialogInterface dialog) {
                                                                    mConfirmDialog = null;
                                                                }
                                                            });

                                                            // While the fragment is stopped, the dialog stays in
                                                            // mConfirmDialog and onStart shows it later.
                                                            if (mIsShowing) {
                                                                mConfirmDialog.show();
                                                            } else {
                                                                Log.d("dodolpop", "pending to onStart()");
                                                            }
                                                        } catch (Exception e) {
                                                            Log.e("dodolpop", "unable to show dialog after downloaded");
                                                        }
                                                    }
                                                });
                                            } catch (Exception activityException) {
                                                Log.e("dodolpop", "unable to run on UI thread.");
                                            }
                                        } else {
                                            Log.e("dodolpop", "download failed");
                                        }
                                    } else {
                                        Log.e("dodolpop", "activity is finishing");
                                    }
                                } else {
                                    Log.e("dodolpop", "activity null");
                                }
                            }

                            @Override
                            public void onDownloadProgress(final int percentage) {
                                // Updates are dropped once completion or onDestroy has cleared the
                                // dialog field.
                                if (mProgressDialog != null) {
                                    try {
                                        final Activity parent = MediaListFragment.this.getActivity();
                                        if (parent != null) {
                                            parent.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // The first update replaces the preparing text set
                                                        // in showDownloadingDialog with the downloading
                                                        // text.
                                                        final String msgDownloading = getString(R.string.popup_msg_downloading);
                                                        mProgressDialog.setMessage(msgDownloading);
                                                        mProgressDialog.setProgress(percentage);
                                                    } catch (Exception e) {
                                                        Log.e("dodolpop", "cannot update progress dialog");
                                                    }
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        Log.e("dodolpop", "cannot run progress update in ui thread");
                                    }
                                } else {
                                    Log.e("dodolpop", "dialog null");
                                }
                            }
                        };

                        if (media.getMediaId() == -1) {
                            // Media from the phone library is opened in the sound editor
                            Intent intent = new Intent(mContext, EditSoundActivity.class);
                            // The whole Media object is handed to the editor under the key
                            // "Media". This path skips purchase and download.
                            intent.putExtra("Media", media);
                            startActivity(intent);
                        } else {
                            // Check remote path or absolute path
                            if (!(mDataController.isOwnedMedia(media.getMediaId()))) {
                                // The purchase request for unowned media does not stop this click,
                                // because the path check below runs either way.
                                mPurchaseController.requestBuyMedia(media, null);
                            }
                            // A remote path needs a download and a later confirm, while a local
                            // path is set at once through dispatchSet.
                            if (Util.isRemotePath(mediaPath)) {

                                Activity act = MediaListFragment.this.getActivity();
                                if (act != null) {
                                    // The download starts only once the progress dialog is on
                                    // screen, so progress callbacks find a dialog to update.
                                    boolean result = showDownloadingDialog(act);
                                    if (result) {
                                        mRemoteMediaManager.requestDownload(act, media, eventListener);
                                    } else {
                                        Log.e("dodolpop", "progress dialog showing failed");
                                    }
                                } else {
                                    Log.e("dodolpop", "activity null");
                                }                                   
                            } else {
                                dispatchSet(v, position, media);
                            }
                        }                   
                        break;
                    case Constants.LISTITEM_TYPE_LIST_BANNER :
                        Banner banner = listItem.getBanner();
                        if(banner == null) {
                            Log.d("dodolpop","Banner is null");
                            break;
                        }

                        String bannerUrlString = banner.getBannerUri();
                        // A null, empty or "NO_URI" address means the banner has no link, and the
                        // tap does nothing.
                        if(bannerUrlString != null && bannerUrlString.length() != 0 && !bannerUrlString.equals("NO_URI")) {
                            Intent runBannerIntent = new Intent(Intent.ACTION_VIEW);
                            Uri bannerUrl = Uri.parse(bannerUrlString);
                            runBannerIntent.setData(bannerUrl);
                            // The banner id, locale and product type are logged as the
                            // RunListBanner event before the view intent starts.
                            FlurryLogger.sendLog("RunListBanner",
                                    "BannerId",""+banner.getBannerId(),
                                    "BannerLocale",banner.getBannerLocale(),
                                    "BannerType",""+banner.getBannerProductType());
                            startActivity(runBannerIntent);
                        }
                        break;
                    default :
                        Log.e("dodolpop" , "MediaListFragment : Invalid listitem type");
                        break;
                }
            }
        }

        @Override
        public void openLocalMediaPicker() {
            // The video selector has no system picker, because its header uses the gallery and
            // recording buttons. A click on the header row itself therefore does nothing.
            if( mPhoneLibSelector != LIB_SELECTOR_VIDEO) {


                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                // Starts from the current ringtone URI, which is replaced below for notification
                // and alarm, so the picker marks the sound that is now in use.
                Uri defaultSoundUri = mSystemSoundManager.getActualRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE);

                switch(mPhoneLibSelector) {
                    case LIB_SELECTOR_RINGTONE :
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Ringtone");
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
                        break;
                    case LIB_SELECTOR_NOTIFICATION:
                        defaultSoundUri = mSystemSoundManager.getActualRingtoneUri(getActivity(), RingtoneManager.TYPE_NOTIFICATION);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Notification");
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                        break;
                    case LIB_SELECTOR_ALARM:
                        defaultSoundUri = mSystemSoundManager.getActualRingtoneUri(getActivity(), RingtoneManager.TYPE_ALARM);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Alarm");
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
                        break;
                }
                // Removes the silent entry from the picker list.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT,false);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, defaultSoundUri);
                // The selector is used as the request code, so onActivityResult sees 1, 2 or 3
                // from here. It still chooses the type from mPhoneLibSelector.
                startActivityForResult(intent, mPhoneLibSelector);
            }
            else{
                //do nothing
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_phone_library :
                    Intent launchActivity = new Intent(mContext, CallVideoGalleryActivity.class);
                    // The gallery result comes back under REQUEST_PICK_VIDEO, which
                    // onActivityResult treats as a refresh only.
                    startActivityForResult(launchActivity, REQUEST_PICK_VIDEO);
                    break;

                case R.id.layout_take_a_video :

                    // Recording is offered only from Honeycomb (API 11) on. Older systems get a
                    // message dialog with a single neutral button.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        String message = getResources().getString(R.string.popup_msg_sorry);
                        CustomAlertDialog sorryDialog = new CustomAlertDialog(getActivity());
                        sorryDialog.setMessage(message);
                        sorryDialog.setNeutralButton(null);
                        sorryDialog.show();
                    } else {
                        launchActivity = new Intent(mContext, VideoRecordingActivity.class);
                        startActivity(launchActivity);
                    }
                    break;
            }
        }
    }


    /**
     * Handler for every density other than LDPI. It follows the same steps as the LDPI handler,
     * except that phone-library media is only selected, not opened in the editor.
     */
    private class HDPIViewHandler implements ViewHandler, View.OnClickListener {

        @Override
        public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_media_list, container, false);
        }

        @Override
        public void initializeView() {
            // Uses the same divider and transparent cache hint as the LDPI handler, so both
            // densities draw identical list lines.
            getListView().setDivider(new ColorDrawable(mContext.getResources().getColor(R.color.list_common_devider_line)));
            getListView().setDividerHeight(1);
            getListView().setCacheColorHint(0);

            if(mPhoneLibSelector != LIB_SELECTOR_NOTHING){
                Resources resources = mContext.getResources();
                View headerView = null;
                String phoneLibraryLabel = "";
                switch (mPhoneLibSelector) {
                    case LIB_SELECTOR_VIDEO :
                        // The gallery and recording areas are bound to this handler's onClick, not
                        // to the fragment.
                        headerView = View.inflate(MediaListFragment.this.getActivity(), R.layout.li_header_video, null);
                        phoneLibraryLabel = resources.getString(R.string.main_list_header_phone_gallery);
                        TextView phoneLibraryTextView = (TextView) headerView.findViewById(R.id.label_phone_library);
                        phoneLibraryTextView.setText(phoneLibraryLabel);
                        headerView.findViewById(R.id.layout_phone_library).setOnClickListener(this);
                        String takeVideoLabel = resources.getString(R.string.main_list_header_take_a_video);
                        TextView takeVideoTextView = (TextView) headerView.findViewById(R.id.label_take_a_video);
                        takeVideoTextView.setText(takeVideoLabel);
                        headerView.findViewById(R.id.layout_take_a_video).setOnClickListener(this);
                        break;
                    default :
                        headerView = View.inflate(MediaListFragment.this.getActivity(), R.layout.li_header_mybox, null);
                        phoneLibraryLabel = MediaListFragment.this.mContext.getResources().getString(R.string.main_list_header_phone_library);
                        TextView phoneLibraryTextView1 = (TextView) headerView.findViewById(R.id.media_name);
                        phoneLibraryTextView1.setText(phoneLibraryLabel);
                        break;
                }

                // This call runs before setListAdapter, because onActivityCreated calls
                // initializeView first.
                getListView().addHeaderView(headerView);
            }
        }

        @Override
        public void onListItemClick(ListView l, View v, int listPosition, long id) {
            // A position of -1 can only come from the single header row added in initializeView.
            final int position = listPosition - l.getHeaderViewsCount();

            if (position < 0) {
                openLocalMediaPicker();
            } else {
                // getItemAtPosition receives the header-free position, so it matches the adapter's
                // own indexing.
                ListItem listItem = mListAdapter.getItemAtPosition(position);
                switch (listItem.getListItemType()) {
                    case Constants.LISTITEM_TYPE_MUSIC_MEDIA :
                    case Constants.LISTITEM_TYPE_VIDEO_MEDIA :
                    case Constants.LISTITEM_TYPE_USER_MUSIC_MEDIA :
                        final Media media = listItem.getMedia();

                        // A null manager means onCreateView has not run for this view, and the
                        // click is dropped.
                        if (mDataController == null) {
                            Log.e("dodolpop", "dataController null");
                            break;
                        }

                        if (mPurchaseController == null) {
                            Log.e("dodolpop", "purchaseController null");
                            break;
                        }

                        if (mRemoteMediaManager == null) {
                            Log.e("dodolpop", "remoteMediaManager null");
                            break;
                        }

                        if (media == null) {
                            Log.e("dodolpop", "media null");
                            break;
                        }

                        final String mediaPath = mRemoteMediaManager.getAbsoluteMediaPath(media.getMediaUri());
                        // Completion closes the progress dialog and, on success, builds the
                        // confirm dialog whose positive answer calls dispatchSet for the captured
                        // row.
                        final RemoteMediaManager.OnDownloadEventListener eventListener = new RemoteMediaManager.OnDownloadEventListener() {
                            @Override
                            public void onDownloadComplete(final Media media, boolean isSuccess) {
                                final Activity activity = MediaListFragment.this.getActivity();
                                if (activity != null) {
                                    if (!activity.isFinishing()) {
                                        // The dismissal is queued on the UI thread, and the field
                                        // is cleared right away, before the dialog is actually
                                        // gone.
                                        boolean result = dismissDialogOnUiThread(activity, mProgressDialog);
                                        if (result) {
                                            mProgressDialog = null;
                                        } else {
                                            Log.e("dodolpop", "failed to dismiss mProgressDialog");
                                            mProgressDialog = null;
                                        }

                                        if (isSuccess) {
                                            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,  final int which) {
                                                    // Clearing the field here stops onStart from
                                                    // re-showing a dialog the user has answered.
                                                    mConfirmDialog = null;
                                                    try {
                                                        activity.runOnUiThread(new Runnable() {

                                                            @Override
                                                            public void run() {                                     
                                                                // Any answer other than the positive button leaves
                                                                // the sound unchanged and only refreshes the list.
                                                                switch (which) {
                                                                    case DialogInterface.BUTTON_POSITIVE :
                                                                        dispatchSet(v, position, media);
                                                                        break;
                                                                    default :
                                                                        break;
                                                                }
                                                                mListAdapter.notifyDataSetChanged();
                                                            }
                                                        });
                                                    } catch (Exception e) {
                                                        Log.e("dodolpop", "unable to dispatchSet");
                                                    }
                                                }
                                            };

                                            try {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        try {
                                                            // Dialog creation is posted to the UI thread
                                                            // together with the mIsShowing check, so the
                                                            // visibility test and the show happen on the same
                                                            // thread.
                                                            mConfirmDialog = new CustomAlertDialog(activity);
                                                            mConfirmDialog.setMessage(activity.getResources().getString(R.string.popup_msg_want_to_set_downloaded_file));
                                                            mConfirmDialog.setPositiveButton(listener);
                                                            mConfirmDialog.setNegativeButton(listener);
                                                            mConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                                @Override
                                                                public void onCancel(DialogInterface dialog) {
                                                                    mConfirmDialog = null;
                                                                }
                                                            });

                                                            // While the fragment is stopped, the dialog is not
                                                            // shown. onStart picks it up from mConfirmDialog.
                                                            if (mIsShowing) {
                                                                mConfirmDialog.show();
                                                            } else {
                                                                Log.d("dodolpop", "pending to onStart()");
                                                            }
                                                        } catch (Exception e) {
                                                            Log.e("dodolpop", "unable to show dialog");
                                                        }
                                                    }
                                                });
                                            } catch (Exception activityException) {
                                                Log.e("dodolpop", "unable to run on UI thread");
                                            }
                                        } else {
                                            Log.e("dodolpop", "download failed");
                                        }
                                    } else {
                                        Log.e("dodolpop", "download is finishing");
                                    }
                                } else {
                                    Log.e("dodolpop", "activity null");
                                }
                            }

                            @Override
                            public void onDownloadProgress(final int percentage) {
                                // The UI update is posted to the activity, so it works whichever
                                // thread calls this callback.
                                if (mProgressDialog != null) {
                                    try {
                                        final Activity parent = MediaListFragment.this.getActivity();
                                        if (parent != null) {
                                            parent.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        final String msgDownloading = getString(R.string.popup_msg_downloading);
                                                        mProgressDialog.setMessage(msgDownloading);
                                                        mProgressDialog.setProgress(percentage);
                                                    } catch (Exception e) {
                                                        Log.e("dodolpop", "cannot update progress dialog");
                                                    }
                                                }
                                            });
                                        } else {
                                            Log.e("dodolpop", "activity is null");
                                        }
                                    } catch (Exception e) {
                                        Log.e("dodolpop", "cannot run progress update in ui thread");
                                    }
                                } else {
                                    Log.e("dodolpop", "dialog null");
                                }
                            }
                        };

                        // Phone-library media is not set again here: the tap only moves the focus
                        // and the adapter's selection to this row, skipping dispatchSet and its
                        // sound.
                        if (media.getMediaId() == -1) {
                            if (mOnMediaFocusChangedListener != null) {
                                mOnMediaFocusChangedListener.onMediaFocusChanged(mListAdapter,
                                        v, position);
                            }

                            if (media.getProductType() != Constants.PRODUCT_UNKNOWN) {
                                //set the selectedMedia
                                ListItem taggedListItem = (ListItem)v.getTag();
                                // Reads the row tag as dispatchSet does, so the selection matches
                                // the tapped row.
                                mListAdapter.setSelectedMedia(taggedListItem.getMedia());
                            }

                        } else {
                            // Check remote path or absolute path
                            if (!(mDataController.isOwnedMedia(media.getMediaId()))) {
                                // The purchase request goes to the purchase controller with a null
                                // second argument, and this method does not wait for its outcome.
                                mPurchaseController.requestBuyMedia(media, null);
                            }
                            if (Util.isRemotePath(mediaPath)) {

                                Activity act = MediaListFragment.this.getActivity();
                                if (act != null) {
                                    // A false result means neither a dialog nor a download was
                                    // started.
                                    boolean result = showDownloadingDialog(act);
                                    if (result) {
                                        mRemoteMediaManager.requestDownload(act, media, eventListener);
                                    } else {
                                        Log.e("dodolpop", "progress dialog showing failed");
                                    }
                                } else {
                                    Log.e("dodolpop", "activity null");
                                }                                   
                            } else {
                                dispatchSet(v, position, media);
                            }
                        }                   
                        break;
                    case Constants.LISTITEM_TYPE_LIST_BANNER :
                        Banner banner = listItem.getBanner();
                        if(banner == null) {
                            Log.d("dodolpop","Banner is null");
                            break;
                        }

                        String bannerUrlString = banner.getBannerUri();
                        // The same three conditions as in the LDPI handler decide whether the
                        // banner has a link.
                        if(bannerUrlString != null && bannerUrlString.length() != 0 && !bannerUrlString.equals("NO_URI")) {
                            Intent runBannerIntent = new Intent(Intent.ACTION_VIEW);
                            Uri bannerUrl = Uri.parse(bannerUrlString);
                            runBannerIntent.setData(bannerUrl);
                            FlurryLogger.sendLog("RunListBanner",
                                    "BannerId",""+banner.getBannerId(),
                                    "BannerLocale",banner.getBannerLocale(),
                                    "BannerType",""+banner.getBannerProductType());
                            startActivity(runBannerIntent);
                        }
                        break;
                    default :
                        Log.e("dodolpop" , "MediaListFragment : Invalid listitem type");
                        break;
                }
            }
        }

        @Override
        public void openLocalMediaPicker() {
            // For the video selector, the header buttons replace the system picker entirely.
            if( mPhoneLibSelector != LIB_SELECTOR_VIDEO) {


                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                // The ringtone URI is the default, and it is kept for LIB_SELECTOR_RINGTONE.
                Uri defaultSoundUri = mSystemSoundManager.getActualRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE);

                switch(mPhoneLibSelector) {
                    case LIB_SELECTOR_RINGTONE :
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Ringtone");
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
                        break;
                    case LIB_SELECTOR_NOTIFICATION:
                        defaultSoundUri = mSystemSoundManager.getActualRingtoneUri(getActivity(), RingtoneManager.TYPE_NOTIFICATION);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Notification");
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                        break;
                    case LIB_SELECTOR_ALARM:
                        defaultSoundUri = mSystemSoundManager.getActualRingtoneUri(getActivity(), RingtoneManager.TYPE_ALARM);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Alarm");
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
                        break;
                }
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT,false);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, defaultSoundUri);
                // The result arrives in onActivityResult, which builds a Media with id -1 from the
                // picked URI.
                startActivityForResult(intent, mPhoneLibSelector);
            }
            else{
                //do nothing
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_phone_library :
                    Intent launchActivity = new Intent(mContext, CallVideoGalleryActivity.class);
                    // The gallery is started for a result only so that its return triggers the
                    // list refresh in onActivityResult.
                    startActivityForResult(launchActivity, REQUEST_PICK_VIDEO);
                    break;

                case R.id.layout_take_a_video :

                    // Devices below Honeycomb (API 11) cannot reach VideoRecordingActivity from
                    // here and see the sorry message instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        String message = getResources().getString(R.string.popup_msg_sorry);
                        CustomAlertDialog sorryDialog = new CustomAlertDialog(getActivity());
                        sorryDialog.setMessage(message);
                        sorryDialog.setNeutralButton(null);
                        sorryDialog.show();
                    } else {
                        launchActivity = new Intent(mContext, VideoRecordingActivity.class);
                        startActivity(launchActivity);
                    }
                    break;
            }
        }
    }

}
