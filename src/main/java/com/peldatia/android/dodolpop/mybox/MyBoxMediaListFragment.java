/*
 * Lists the user's media, and for one purpose also their packages, and lets a tap set an item as
 * ringtone or notification sound, downloading the item first when its path is remote. Two
 * arguments steer everything: the purpose decides which data-controller query populateProductList
 * runs, and the library selector decides between a search layout with a filter box and a list
 * layout with a setting bar and a phone-library header row. The fragment observes the data
 * controller and the system sound manager from onCreateView to onDestroyView, and reloads or
 * redraws the list when either notifies. A download shows a progress dialog and then a confirm
 * dialog; the confirm dialog is kept in a field and shown from onStart if it arrives while the
 * fragment is stopped. A density-specific view handler builds the views, header and adapter, and
 * handles button clicks.
 */
package com.peldatia.android.dodolpop.mybox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peldatia.android.dodolpop.PackageDetailActivity;
import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.DataController;
import com.peldatia.android.dodolpop.control.LocaleHelper;
import com.peldatia.android.dodolpop.control.MediaController;
import com.peldatia.android.dodolpop.control.MediaPlayController;
import com.peldatia.android.dodolpop.control.RemoteMediaManager;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.control.Util;
import com.peldatia.android.dodolpop.medialist.ListItem;
import com.peldatia.android.dodolpop.medialist.ListItemBuilder;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.model.SmPackage;
import com.peldatia.android.dodolpop.topmenu.SettingBarView;
import com.peldatia.android.dodolpop.video.gallery.AlarmVideoGalleryActivity;
import com.peldatia.android.dodolpop.video.recording.VideoRecordingActivity;
import com.peldatia.android.dodolpop.widget.CustomAlertDialog;
import com.peldatia.android.dodolpop.widget.CustomProgressDialog;
import com.fedorvlasov.lazylist.ImageLoader;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Observer receives updates from the data controller and system sound manager; the editor-action
 * and text-watcher callbacks are registered on the search box by the view handler, so they fire
 * only in search mode.
 */
public class MyBoxMediaListFragment extends ListFragment implements Observer,
        TextView.OnEditorActionListener, TextWatcher {
    /**
     * Bundle keys read in onCreateView. A Bundle that exists but lacks a key yields 0 from getInt,
     * not the field defaults below, so a missing selector becomes LIB_SELECTOR_VIDEO.
     */
    public static final String ARGUMENT_PURPOSE = "argument_purpose";
    public static final String ARGUMENT_LIB_SELECTOR = "argument_libselector";

    /**
     * The selector value doubles as the request code for startActivityForResult, so
     * onActivityResult uses LIB_SELECTOR_SEARCH to tell a gallery result apart from a
     * ringtone-picker result.
     */
    public static final int LIB_SELECTOR_VIDEO = 0;
    public static final int LIB_SELECTOR_RINGTONE = 1;
    public static final int LIB_SELECTOR_NOTIFICATION = 2;
    public static final int LIB_SELECTOR_ALARM = 3;
    public static final int LIB_SELECTOR_SEARCH = 4;
    private static final String TAG = "MyBoxMediaListFragment";
    private DataController mDataController;
    private SystemSoundManager mSystemSoundManager;
    private MediaPlayController mMediaPlayController;
    private RemoteMediaManager mRemoteMediaManager;
    /**
     * Non-null while a download's progress dialog is up; cleared when the download completes or in
     * onDestroy.
     */
    private CustomProgressDialog mProgressDialog = null;
    /**
     * Holds the post-download confirm dialog, including while it waits to be shown; cleared by its
     * buttons, by cancel, or in onDestroy.
     */
    private CustomAlertDialog mConfirmDialog = null;
    /**
     * True between onStart and onStop; decides whether the confirm dialog is shown at once or left
     * for onStart.
     */
    private boolean mIsShowing = false;

    /**
     * Replaced by a new list on every populateProductList call; the adapter starts with the empty
     * list from onCreateView and gets each later list through updateProductList.
     */
    private ArrayList<ListItem> mProductList;
    private MyBoxMixedMediaAdapter mAdapter;
    private Context mContext;
    private SettingBarView mSettingBar;
    /**
     * Used only when there is no arguments Bundle at all.
     */
    private int mPurpose = SystemSoundManager.PURPOSE_RINGTONE;
    /**
     * Kept so an editing mode set before the adapter exists is applied when onCreateView creates
     * it.
     */
    private boolean mIsEditing = false;
    private EditText mEditSearch;
    private LocaleHelper mLocaleHelper;
    private int mPhoneLibSelector= LIB_SELECTOR_RINGTONE;
    /**
     * Picked by screen density in onCreateView; every view, header and adapter is built through
     * it.
     */
    private ViewHandler mViewHandler;
    private ImageLoader mImageLoader;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        Log.v("dodolpop", "onAttach:" + activity);

        // The stored activity serves as the context for the density check, the gallery and
        // recording intents and the effect sounds.
        mContext = activity;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("dodolpop", "onCreate");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.v("dodolpop", "onCreateView");

        // The locale helper supplies the database locale that every list query in
        // populateProductList passes to the data controller.
        mLocaleHelper = new LocaleHelper(getActivity());
        mLocaleHelper.tryInitializeDBLocale();
        View view;

        Bundle arguments = getArguments();
        // Without arguments the field defaults stay in force: ringtone purpose and ringtone
        // selector.
        if (arguments != null) {
            mPurpose = arguments.getInt(ARGUMENT_PURPOSE);
            mPhoneLibSelector = arguments.getInt(ARGUMENT_LIB_SELECTOR);
        } else {
            Log.e("dodolpop", "argument not found");
        }

        // The adapter created below wraps this empty instance until the first populateProductList.
        mProductList = new ArrayList<ListItem>();

        mImageLoader = new ImageLoader(getActivity());
        mSystemSoundManager = SystemSoundManager.getInstance(getActivity());
        mMediaPlayController = MediaPlayController.getInstance(getActivity());
        mRemoteMediaManager = RemoteMediaManager.getInstance(getActivity());
        mDataController = DataController.getInstance(getActivity());
        // Paired with deleteObserver in onDestroyView, so update runs only while this fragment's
        // view exists.
        mSystemSoundManager.addObserver(this);
        mDataController.addObserver(this);

        // Only LDPI screens get the LDPI handler; every other density uses the HDPI one.
        if(Util.getScreenDPI(mContext) == Constants.DENSITY_LDPI){
            mViewHandler = new LDPIViewHandler();

        }else{
            mViewHandler = new HDPIViewHandler();
        }
        // initializeView sets mEditSearch in search mode or mSettingBar otherwise, so exactly one
        // of the two is non-null afterwards.
        view = mViewHandler.initializeView(inflater, container);

        mAdapter = mViewHandler.createAdapter();
        // Applies any editing mode set through setEditingMode before the view was created.
        mAdapter.setEditingMode(mIsEditing);
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Search mode has no header row. In other modes the header is added before setListAdapter,
        // which older ListView versions require, and it takes list position 0, so onListItemClick
        // must subtract the header count.
        if(mPhoneLibSelector != LIB_SELECTOR_SEARCH){
            View headerView = mViewHandler.createListViewHeader(mPhoneLibSelector);
            getListView().addHeaderView(headerView);
        }
        setListAdapter(mAdapter);
        // A zero colour hint, which is transparent, keeps the list background from being painted
        // over while scrolling.
        getListView().setCacheColorHint(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        mIsShowing = true;
        // A confirm dialog that finished building while the fragment was stopped is shown now; the
        // isShowing check avoids showing it twice.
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
        ListView listview = getListView();
        try {
            // The list reloads on every resume; any exception from the query, the list view or the
            // setting bar is printed and the fragment stays as it was.
            populateProductList();
            if (listview != null) {
                listview.invalidateViews();
            } else {
                Log.e("dodolpop", "listview missing");
            }
            refreshSettingBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any preview playback when the fragment leaves the foreground.
        mMediaPlayController.releaseMedia();
        Log.v("dodolpop", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        mIsShowing = false;

        Log.v("dodolpop", "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the observers added in onCreateView so the singleton managers no longer call
        // back into a fragment without a view.
        mSystemSoundManager.deleteObserver(this);
        mDataController.deleteObserver(this);
        Log.v("dodolpop", "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("dodolpop", "onDestroy");
        // The activity is still attached in onDestroy, since onDetach comes later. The download is
        // cancelled before its dialog is dismissed, and the field is cleared either way, because
        // the result only reports whether a dismiss could be posted.
        if (mProgressDialog != null) {
            try {
                mRemoteMediaManager.cancelDownload();
                boolean result = dismissDialogOnUiThread(getActivity(), mProgressDialog);
                if (result) {
                    mProgressDialog = null;
                } else {
                    Log.e("dodolpop", "faile to dismiss progressDialog");
                    mProgressDialog = null;
                }
            } catch (Exception e) {
                Log.e("dodolpop", "onDestory::dismiss dialog failed");
            }
        }
        // A pending confirm dialog is dismissed the same way so it is not left on a finishing
        // activity.
        if (mConfirmDialog != null) {
            try {
                boolean result = dismissDialogOnUiThread(getActivity(), mConfirmDialog);
                if (result) {
                    mConfirmDialog = null;
                } else {
                    Log.e("dodolpop", "faile to dismiss progressDialog");
                    mConfirmDialog = null;

                }
            } catch (Exception e) {
                Log.e("dodolpop", "onDestory::dismiss dialog failed");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.v("dodolpop", "onDetach");
    }

    /**
     * Refreshes the setting bar for the ringtone or notification purpose only; other purposes, and
     * search mode where mSettingBar is null, leave it alone.
     */
    public void refreshSettingBar() {
        if (mSettingBar != null) {
            if (mPurpose == SystemSoundManager.PURPOSE_RINGTONE) {
                mSettingBar.updateSetting(RingtoneManager.TYPE_RINGTONE);
            } else if (mPurpose == SystemSoundManager.PURPOSE_NOTIFICATION) {
                mSettingBar.updateSetting(RingtoneManager.TYPE_NOTIFICATION);
            }
        }
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int clickedPosition,
            final long id) {
        super.onListItemClick(l, v, clickedPosition, id);
        // Converts the ListView position to an adapter index: with one header, a tap at position 0
        // gives -1 and opens the phone picker, and a tap at position 3 gives item 2. Search mode
        // has no header, so the index is never negative there.
        int listviewHeaderCount = l.getHeaderViewsCount();
        int position = clickedPosition - listviewHeaderCount;
        if(position < 0){
            openLocalMediaPicker();
        }else{
            ListItem listitem = mAdapter.getItemAtPosition(position);
            // Package rows open their detail screen; media rows are set for this fragment's
            // purpose, unless the media controller reports their info as partial.
            if (listitem.getListItemType() == Constants.LISTITEM_TYPE_LIST_PACKAGE) {
                dispatchOpenPackageDetail(listitem.getSmPackage());
            } else {
                Media media = listitem.getMedia();

                MediaController mc = MediaController.getInstance(getActivity());
                if (!mc.isPartialMediaInfo(media)) {
                    dispatchSetMedia(listitem.getMedia(),mPurpose);
                } else {
                    Log.e("dodolpop", "tried to set partial media");

                }
            }
            // Starts marquee scrolling of the tapped row's name and artist after either action.
            mViewHandler.startMarquee(v);
        }
    }

    /**
     * Resolves the media's absolute path. A remote path goes through a download and a confirm
     * dialog before setting; a local path is set at once. purposes is passed on to dispatchSet
     * unchanged.
     */
    private void dispatchSetMedia(final Media media, final int... purposes) {
        String mediaPath = mRemoteMediaManager.getAbsoluteMediaPath(media.getMediaUri());
        Log.d("dodolpop", "dispatchSetMedia : " + mediaPath);

        if (Util.isRemotePath(mediaPath)) {
            final Activity activity = getActivity();
            // The download is requested only if the progress dialog could be shown, because the
            // callbacks below report progress through mProgressDialog.
            boolean result = showDownloadingDialog(activity);
            if (result) {
                mRemoteMediaManager.requestDownload(activity, media,
                        new RemoteMediaManager.OnDownloadEventListener() {
                            @Override
                            public void onDownloadProgress(final int percentage) {
                                // Download callbacks may come from another thread, so dialog
                                // updates go through the captured activity's UI thread. The
                                // percentage feeds straight into the dialog, whose maximum is 100.
                                if (mProgressDialog != null) {
                                    try {
                                        if(activity != null){
                                            activity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    try {
                                                        String msgDownloading = getString(R.string.popup_msg_downloading);
                                                        mProgressDialog.setMessage(msgDownloading);
                                                        mProgressDialog.setProgress(percentage);
                                                    } catch (Exception e) {
                                                        Log.e("dodolpop",
                                                                "cannot update progress dialog");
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

                            @Override
                            public void onDownloadComplete(final Media newMedia,
                                    final boolean isSuccess) {
                                // The activity captured at request time is checked, so a finishing
                                // activity gets no dialog work at all.
                                if(activity != null){
                                    if(!activity.isFinishing()){
                                        // The progress dialog is dismissed and forgotten whatever
                                        // the download outcome.
                                        boolean result = dismissDialogOnUiThread(activity, mProgressDialog);
                                        if (result) {
                                            mProgressDialog = null;
                                        } else {
                                            Log.e("dodolpop", "failed to dismiss mProgressDialog");
                                            mProgressDialog = null;
                                        }

                                        // A failed download or a null result is only logged; no
                                        // confirm dialog is shown.
                                        if (!isSuccess) {
                                            Log.w("dodolpop", "download failed");
                                        } else if (newMedia == null) {
                                            Log.e("dodolpop", "downloaded media null");
                                        } else {
                                            // One listener serves both buttons: it clears the
                                            // pending dialog, sets the downloaded media only for
                                            // the positive button, and refreshes the adapter for
                                            // any button.
                                            final DialogInterface.OnClickListener listener =
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                final DialogInterface dialog, final int which) {
                                                            mConfirmDialog = null;
                                                            try {
                                                                activity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        switch (which) {
                                                                            case DialogInterface.BUTTON_POSITIVE:
                                                                                dispatchSet(newMedia, purposes);
                                                                                break;

                                                                            case DialogInterface.BUTTON_NEGATIVE:
                                                                                break;
                                                                            default:
                                                                                break;
                                                                        }
                                                                        mAdapter.notifyDataSetChanged();
                                                                    }
                                                                });
                                                            } catch (Exception e) {
                                                                Log.e("dodolpop",
                                                                        "unable to dispatchSet");
                                                            }
                                                        }
                                                    };
                                            try {
                                                // The dialog is built on the UI thread and stored
                                                // before it is shown, so onStart can show it later
                                                // if the fragment is stopped now.
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            mConfirmDialog = new CustomAlertDialog(activity);
                                                            mConfirmDialog.setMessage(getActivity().getResources().getString(R.string.popup_msg_want_to_set_downloaded_file));
                                                            mConfirmDialog.setPositiveButton(listener);
                                                            mConfirmDialog.setNegativeButton(listener);
                                                            // Cancelling the dialog drops it, so onStart will
                                                            // not show it again.
                                                            mConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                                                @Override
                                                                public void onCancel(DialogInterface dialog) {
                                                                    mConfirmDialog = null;
                                                                }
                                                            });

                                                            // While the fragment is stopped the dialog stays in
                                                            // mConfirmDialog unshown, and onStart shows it.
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
                                            } catch (Exception e) {
                                                Log.e("dodolpop", "unable to run on UI thread.");
                                            }
                                        }
                                    }else{
                                        Log.e("dodolpop", "activity is finishing");
                                    }
                                }else{
                                    Log.e("dodolpop", "activity null");
                                }
                            }
                        });
            } else {
                Log.e("dodolpop", "dialog showing failed");
            }
        } else {
            // A local file is applied directly, and the adapter redraws so the set state shows.
            dispatchSet(media, purposes);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies the media once for each purpose and skips -1 entries: purposes {PURPOSE_RINGTONE,
     * -1} give one setSystemSound call, one animation and one effect sound. Each applied purpose
     * plays its own animation and sound.
     */
    private void dispatchSet(final Media media, final int[] purposes) {
        for (int i = 0; i < purposes.length; i++) {
            int purpose = purposes[i];
            if (purpose != -1) {
                mSystemSoundManager.setSystemSound(media, purpose);
                startSetAnimation();
                MediaPlayController.getInstance(mContext).playEffectSound(MediaPlayController.EFX_SET);
            }
        }
    }

    /**
     * The setting bar exists only outside search mode; without it only the set-animation step is
     * skipped.
     */
    private void startSetAnimation() {
        if(mSettingBar != null){
            mSettingBar.startAnimation();
        }else{
            Log.e("dodolpop", "mSettingBar null");
        }
    }

    /**
     * The package detail screen receives the package id under the "packageId" extra.
     */
    private void dispatchOpenPackageDetail(final SmPackage smpackage) {
        Intent packageDetail = new Intent(getActivity(), PackageDetailActivity.class);
        packageDetail.putExtra("packageId",smpackage.getPackId());
        startActivity(packageDetail);
    }

    private void openLocalMediaPicker(){
        // The video selector opens no picker. Every other selector opens the system ringtone
        // picker with the selector as request code, which onActivityResult sees again.
        if(mPhoneLibSelector != LIB_SELECTOR_VIDEO){
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            // Starts from the current ringtone. Only the notification case replaces it; the alarm
            // and search selectors match no case, so they get neither a title nor a type extra.
            Uri defaultUri = mSystemSoundManager.getActualRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE);
            switch(mPhoneLibSelector)
            {
                case LIB_SELECTOR_RINGTONE:
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(R.string.product_ringtone));
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
                    break;
                case LIB_SELECTOR_NOTIFICATION:
                    defaultUri = mSystemSoundManager.getActualRingtoneUri(getActivity(), RingtoneManager.TYPE_NOTIFICATION);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(R.string.product_notification));
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                    break;
            }

            // Hides the silent entry and preselects the current sound in the picker.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, defaultUri);
            startActivityForResult(intent, mPhoneLibSelector);

        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed pickers are ignored.
        if(resultCode == Activity.RESULT_OK){
            // The search request code comes from the gallery launched by the HDPI handler, which
            // returns a Media parcelable under "media"; that media is set for this fragment's
            // purpose.
            if(requestCode == LIB_SELECTOR_SEARCH){
                Media media =(Media)intent.getParcelableExtra("media");
                mSystemSoundManager.setSystemSound(media, mPurpose);
                startSetAnimation();
                MediaPlayController.getInstance(mContext).playEffectSound(MediaPlayController.EFX_SET);

            }else{

                // Any other request code is read as a ringtone-picker result. The picked URI
                // becomes a Media with id -1 and the ringtone's title as its name.
                Media media =new Media();
                Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                Ringtone ring = RingtoneManager.getRingtone(getActivity(), uri);
                // getRingtone can return null, for example for a URI it cannot resolve; then
                // nothing is set.
                if(ring != null){
                    ring.stop();
                    media.setMediaId( -1);
                    media.setMediaUri(uri == null ? null : uri.toString());
                    media.setMediaName(ring.getTitle(getActivity()));
                    // The product type, the content type and which system sound gets set follow
                    // the fragment's selector, not the request code; other selectors build the
                    // Media but set nothing.
                    switch(mPhoneLibSelector){
                        case LIB_SELECTOR_RINGTONE:
                            media.setProductType(Constants.PRODUCT_RINGTONE);
                            media.setContentsType(Constants.CONTENTS_MUSIC);
                            mSystemSoundManager.setSystemSound(media, SystemSoundManager.PURPOSE_RINGTONE);
                            startSetAnimation();
                            MediaPlayController.getInstance(mContext).playEffectSound(MediaPlayController.EFX_SET);
                            break;
                        case LIB_SELECTOR_NOTIFICATION:
                            media.setProductType(Constants.PRODUCT_NOTIFICATION);
                            media.setContentsType(Constants.CONTENTS_SOUND_CLIP);
                            mSystemSoundManager.setSystemSound(media, SystemSoundManager.PURPOSE_NOTIFICATION);
                            startSetAnimation();
                            MediaPlayController.getInstance(mContext).playEffectSound(MediaPlayController.EFX_SET);
                            break;
                    }
                }else{
                    Log.e("dodolpop", "ring null");
                }
            }
        }
    }

    /**
     * Redraws the rows when this page becomes the visible one, if the adapter exists yet.
     */
    public void onPageSelected() {
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void update(final Observable observable, final Object data) {
        // For the data controller, 88 is ignored, 89 only redraws the visible rows, and null or
        // any other value reloads the list. Exceptions are logged here.
        if (observable == mDataController) {
            try {
                if (data == null) {
                    populateProductList();
                } else if (!data.equals(DataController.NOTIFY_MEDIA_LIST_UPDATED)) {
                    if (data.equals(DataController.NOTIFY_MEMBER_INFO_UPDATED)) {
                        // This call runs on the notifying thread, while a full reload posts its
                        // adapter work to the UI thread inside populateProductList.
                        getListView().invalidateViews();
                    } else {
                        populateProductList();
                    }
                }
            } catch (Exception e) {
                Log.e("dodolpop", "MyBoxMediaListFragment update failed", e);
            }
        } else {
            // Notifications from other observables are handled on the UI thread, and only if the
            // fragment still has an activity; only the system sound manager is acted on.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (observable == mSystemSoundManager) {
                            // A changed system sound can change any row's set state, so every row
                            // is rebuilt and the setting bar is refreshed.
                            mAdapter.notifyDataSetInvalidated();
                            refreshSettingBar();
                        } else {
                            Log.e("dodolpop", "MediaListFragment unknown observable");
                        }
                    }
                });
            }
        }
    }

    /**
     * Rebuilds the list from the data controller for the current purpose and database locale, then
     * hands it to the adapter on the UI thread and reapplies the search filter. With no activity
     * it returns before touching mProductList.
     */
    private void populateProductList() throws Exception {
        final Activity act = this.getActivity();
        if (act == null) {
            Log.e("dodolpop", "activity missing");
            return;
        }
        // A new list each call, so the adapter never sees a list that is half built.
        mProductList = new ArrayList<ListItem>();
        ArrayList<Media> mediaList;
        ArrayList<SmPackage> packList;
        // Ringtone and notification purposes load media of one product type only;
        // PURPOSE_BY_PRODUCT_TYPE loads all such media plus all packages, and ListItemBuilder
        // merges them into one list.
        switch (mPurpose) {
            case SystemSoundManager.PURPOSE_RINGTONE:
                mediaList = mDataController.findMediaListHavingLocalPathByProductType(
                        Constants.PRODUCT_RINGTONE,
                        mLocaleHelper.getCurrentDbLocale());
                mProductList.addAll(ListItemBuilder.mergeMyBoxProductsToListItem(mediaList, null,
                        act, mImageLoader));
                break;
            case SystemSoundManager.PURPOSE_NOTIFICATION:
                mediaList = mDataController.findMediaListHavingLocalPathByProductType(
                        Constants.PRODUCT_NOTIFICATION, mLocaleHelper.getCurrentDbLocale());
                mProductList.addAll(ListItemBuilder.mergeMyBoxProductsToListItem(mediaList, null,
                        act, mImageLoader));
                break;
            case SystemSoundManager.PURPOSE_BY_PRODUCT_TYPE:
                mediaList = mDataController.findMediaListHavingLocalPath(mLocaleHelper.getCurrentDbLocale());
                packList = mDataController.findAllPackList(mLocaleHelper.getCurrentDbLocale());
                mProductList.addAll(ListItemBuilder.mergeMyBoxProductsToListItem(mediaList,
                        packList, act, mImageLoader));
                break;
            // For an unknown purpose the field already holds a new empty list, but the adapter is
            // not told and keeps its old items.
            default:
                Log.e("dodolpop", "mybox populateProductList :: invalid tab purpose");
                return;
        }
        try {
            // The runnable reads mProductList when it runs, so several quick reloads all hand over
            // the newest list.
            act.runOnUiThread(new Runnable() {
                public void run() {
                    if (mAdapter != null) {
                        mAdapter.updateProductList(mProductList);
                        // The new list goes through the current search text so a filter typed
                        // earlier still holds.
                        search();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Log.e("dodolpop", "mAdapter missing");
                    }
                }
            });
        } catch (Exception e) {
            Log.i("dodolpop", "MyBoxMediaListFragment:: skip populate");
        }
    }

    /**
     * Stores the mode for a later onCreateView and, once the adapter exists, applies it and
     * redraws.
     */
    public void setEditingMode(final boolean enable) {
        mIsEditing = enable;
        if(mAdapter != null){
            mAdapter.setEditingMode(enable);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Filters the adapter by the search box text on the UI thread. When called on the UI thread,
     * runOnUiThread runs the filter inline, so an exception from filtering lands in the empty
     * catch.
     */
    private void search() {
        try {
            Activity act = this.getActivity();
            if (act != null) {
                act.runOnUiThread(new Runnable() {
                    public void run() {
                        mAdapter.getFilter().filter(mEditSearch.getText());
                    }
                });
            } else {
                Log.e("dodolpop", "activity missing");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only the IME search action is consumed, hiding the keyboard; other actions return false and
     * get the default handling.
     */
    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search();
            Util.hideKeyboard(mEditSearch, getActivity());
            handled = true;
        }
        return handled;

    }

    @Override
    public void afterTextChanged(final Editable s) {
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count,
            final int after) {
    }

    /**
     * Filters on every text change, so results follow each keystroke.
     */
    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before,
            final int count) {
        search();
    }

    // Downloading progress dialog 공통부분.
    private boolean showDownloadingDialog(final Context context) {
        // Returns false if the context is null, the dialog has no window or building it throws;
        // dispatchSetMedia then skips the download.
        boolean shown = true;
        if (context != null) {
            try {
                // The dialog is built from getActivity(); the context argument only serves as the
                // null check.
                mProgressDialog = new CustomProgressDialog(getActivity(), R.style.CustomDialogTheme);
                mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Window dialogWindow = mProgressDialog.getWindow();
                if (dialogWindow != null) {
                    dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
                    dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                    String msgPreparing = getString(R.string.popup_msg_preparing);
                    mProgressDialog.setProgressStyle(1);
                    mProgressDialog.setMessage(msgPreparing);
                    mProgressDialog.setCancelButton(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            RemoteMediaManager.getInstance(getActivity()).cancelDownload();
                        }
                    });
                    // Touching outside or pressing back cannot close the dialog; only its cancel
                    // button, which cancels the download, or completion ends it.
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setMax(100);
                    mProgressDialog.show();
                } else {
                    Log.e("dodolpop", "dialogWindow is null");
                    shown = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                shown = false;
            }
        } else {
            Log.e("dodolpop", "context is null");
            shown = false;
        }
        return shown;
    }

    // Dismisses the dialog on the UI thread of the given activity.
    private boolean dismissDialogOnUiThread(final Activity parent, final Dialog dialog) {
        // The dismiss runs later on the UI thread, so true only means it was posted to a non-null
        // activity, not that dismissal succeeded.
        final boolean result;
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
            result = true;
        } else {
            Log.e("dodolpop", "parent null");
            result = false;
        }
        return result;
    }

    /**
     * A handler also acts as the click listener for the views it builds, so clicks route back to
     * the handler for its density.
     */
    private interface ViewHandler extends View.OnClickListener
    {
        public View initializeView(LayoutInflater inflater, ViewGroup container);
        public View createListViewHeader(int phoneLibSelector);
        public MyBoxMixedMediaAdapter createAdapter();
        public void startMarquee(View v);
    }

    /**
     * Density handler for non-LDPI screens. Its phone-library click opens the video gallery, whose
     * result onActivityResult handles under LIB_SELECTOR_SEARCH.
     */
    private class HDPIViewHandler implements ViewHandler{

        @Override
        public View initializeView(LayoutInflater inflater, ViewGroup container) {
            View view;

            // Search mode wires the search button to this handler and the text box to the
            // fragment; the list layout instead takes the setting bar and gives it the activity.
            if(mPhoneLibSelector == LIB_SELECTOR_SEARCH){
               view = inflater.inflate(R.layout.fragment_mybox_search_list,container, false);

                mEditSearch = (EditText)view.findViewById(R.id.search_edittext);

                View btnSearch = view.findViewById(R.id.btn_search);
                btnSearch.setOnClickListener(this);

                mEditSearch.setOnEditorActionListener(MyBoxMediaListFragment.this);
                mEditSearch.addTextChangedListener(MyBoxMediaListFragment.this);

            }else{
                view = inflater.inflate(R.layout.fragment_mybox_media_list,container, false);
                SettingBarView settingBar = (SettingBarView) view.findViewById(R.id.setting_bar_inside);
                mSettingBar = settingBar;
                mSettingBar.injectActivity(getActivity());
            }
            return view;
        }

        @Override
        public View createListViewHeader(int phoneLibSelector) {
            View headerView = View.inflate(getActivity(), R.layout.li_header_mybox, null);
            TextView title = (TextView) headerView.findViewById(R.id.media_name);
            title.setText(R.string.main_list_header_phone_library);
            return headerView;
        }

        @Override
        public void onClick(View v) {
            switch(v.getId()){

                case R.id.layout_phone_library:
                    Intent galleryActivity = new Intent(mContext, AlarmVideoGalleryActivity.class);
                    startActivityForResult(galleryActivity, LIB_SELECTOR_SEARCH);
                    break;
                case R.id.layout_take_a_video:
                    // Below Honeycomb, recording is refused with an alert; otherwise the recording
                    // screen opens without awaiting a result.
                    final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                    if (currentapiVersion < android.os.Build.VERSION_CODES.HONEYCOMB) {
                        String message = getResources().getString(R.string.popup_msg_sorry);
                        CustomAlertDialog sorryDialog = new CustomAlertDialog(getActivity());
                        sorryDialog.setMessage(message);
                        sorryDialog.setNeutralButton(null);
                        sorryDialog.show();

                    } else {
                        Intent launchActivity = new Intent(mContext, VideoRecordingActivity.class);
                        startActivity(launchActivity);
                    }
                    break;
                case R.id.btn_search:
                    search();
                    break;
            }
        }
        @Override
        public MyBoxMixedMediaAdapter createAdapter() {
            int resId = R.layout.li_mixed_mybox;
            return new MyBoxMixedMediaAdapter(getActivity(), resId, mProductList,mPhoneLibSelector == LIB_SELECTOR_SEARCH , mImageLoader);
        }

        /**
         * Assumes the row's tag is the adapter's HDPI view holder; any other tag type throws
         * ClassCastException. Selecting the text views is what lets marquee-ellipsized TextViews
         * scroll.
         */
        @Override
        public void startMarquee(View v) {
            ((com.peldatia.android.dodolpop.mybox.MyBoxMixedMediaAdapter.HDPIViewHandler.MyBoxViewHolder)v.getTag()).txtName.setSelected(true);
            ((com.peldatia.android.dodolpop.mybox.MyBoxMixedMediaAdapter.HDPIViewHandler.MyBoxViewHolder)v.getTag()).txtArtist.setSelected(true);
        }

    }

    /**
     * Density handler for LDPI screens. It builds the same layouts and header as the HDPI handler,
     * but its phone-library click opens the system ringtone picker instead of the video gallery.
     */
    private class LDPIViewHandler implements ViewHandler{

        @Override
        public View initializeView(LayoutInflater inflater, ViewGroup container) {
            View view;
            // Same wiring as the HDPI handler: either mEditSearch or mSettingBar is set, depending
            // on the selector.
            if(mPhoneLibSelector == LIB_SELECTOR_SEARCH){
                view = inflater.inflate(R.layout.fragment_mybox_search_list, container, false);

                mEditSearch = (EditText) view.findViewById(R.id.search_edittext);
                View btnSearch = view.findViewById(R.id.btn_search);
                btnSearch.setOnClickListener(this);

                mEditSearch.setOnEditorActionListener(MyBoxMediaListFragment.this);
                mEditSearch.addTextChangedListener(MyBoxMediaListFragment.this);

            }else{
                view = inflater.inflate(R.layout.fragment_mybox_media_list, container,false);
                SettingBarView settingBar = (SettingBarView) view.findViewById(R.id.setting_bar_inside);
                mSettingBar = settingBar;
                mSettingBar.injectActivity(getActivity());
            }
            return view;
        }

        @Override
        public View createListViewHeader(int phoneLibSelector) {
            View headerView = View.inflate(getActivity(), R.layout.li_header_mybox, null);
            TextView title = ((TextView) headerView.findViewById(R.id.media_name));
            title.setText(R.string.main_list_header_phone_library);
            return headerView;
        }

        @Override
        public void onClick(View v) {
            switch(v.getId()){
                // Goes to the picker flow, which does nothing for the video selector.
                case R.id.layout_phone_library:
                    openLocalMediaPicker();
                    break;
                case R.id.layout_take_a_video:
                    final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                    if (currentapiVersion < android.os.Build.VERSION_CODES.HONEYCOMB) {
                        String message = getResources().getString(R.string.popup_msg_sorry);
                        CustomAlertDialog sorryDialog = new CustomAlertDialog(getActivity());
                        sorryDialog.setMessage(message);
                        sorryDialog.setNeutralButton(null);
                        sorryDialog.show();

                    } else {
                        Intent launchActivity = new Intent(mContext, VideoRecordingActivity.class);
                        startActivity(launchActivity);
                    }
                    break;
                case R.id.btn_search:
                    search();
                    break;
            }
        }

        @Override
        public MyBoxMixedMediaAdapter createAdapter() {
            int resId = R.layout.li_mixed_mybox;
            return new MyBoxMixedMediaAdapter(getActivity(), resId, mProductList, mPhoneLibSelector == LIB_SELECTOR_SEARCH, mImageLoader);
        }

        /**
         * Casts the row tag to the adapter's LDPI view holder, so rows must come from that
         * adapter's LDPI branch.
         */
        @Override
        public void startMarquee(View v) {
            ((com.peldatia.android.dodolpop.mybox.MyBoxMixedMediaAdapter.LDPIViewHandler.MyBoxViewHolder)v.getTag()).txtName.setSelected(true);
            ((com.peldatia.android.dodolpop.mybox.MyBoxMixedMediaAdapter.LDPIViewHandler.MyBoxViewHolder)v.getTag()).txtArtist.setSelected(true);
        }

    }
}
