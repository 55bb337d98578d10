/*
 * Shows one tab of media that can be picked as an alarm sound, chosen by a content-type argument
 * and a library-selector argument. onCreateView picks a density-specific view handler, which
 * builds either the search layout or the normal layout and the adapter. onActivityCreated attaches
 * an optional header row and the adapter; onResume and DataController notifications then rebuild
 * mMediaList and re-run the search filter. Tapping an item checks ownership and, for remote media,
 * downloads it behind a progress dialog, then asks for confirmation. returnAlarm puts the result
 * on the host activity and finishes it. A confirm dialog created while the fragment is stopped is
 * held until onStart shows it.
 */
package com.peldatia.android.dodolpop.alarm.mediaselector;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.DataController;
import com.peldatia.android.dodolpop.control.LocaleHelper;
import com.peldatia.android.dodolpop.control.MediaPlayController;
import com.peldatia.android.dodolpop.control.PurchaseController;
import com.peldatia.android.dodolpop.control.RemoteMediaManager;
import com.peldatia.android.dodolpop.control.RemoteMediaManager.OnDownloadEventListener;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.control.Util;
import com.peldatia.android.dodolpop.medialist.ListItem;
import com.peldatia.android.dodolpop.medialist.ListItemBuilder;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.topmenu.SettingBarView;
import com.peldatia.android.dodolpop.video.gallery.AlarmVideoGalleryActivity;
import com.peldatia.android.dodolpop.video.recording.AlarmRecordingActivity;
import com.peldatia.android.dodolpop.widget.CustomAlertDialog;
import com.peldatia.android.dodolpop.widget.CustomProgressDialog;
import com.fedorvlasov.lazylist.ImageLoader;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the DataController observer, as the search box's editor-action and text listener, and as
 * the download listener for RemoteMediaManager, so all of these callbacks share this fragment's
 * fields.
 */
@SuppressWarnings("deprecation")
public class AlarmMediaListFragment extends ListFragment implements Observer, OnEditorActionListener, TextWatcher, OnDownloadEventListener {

	/**
	 * Bundle keys read with getInt in onCreateView; a missing key reads as 0, so a bundle without
	 * ARGUMENT_LIB_SELECTOR behaves as LIB_SELECTOR_VIDEO.
	 */
	public static final String ARGUMENT_CONTENTS_TYPE = "argument_contentstype";
	public static final String ARGUMENT_LIB_SELECTOR = "argument_libselector";

	/**
	 * These selector values also serve as request codes: openLocalMediaPicker passes 1, 2 or 3,
	 * and the gallery row passes LIB_SELECTOR_SEARCH (4). Both are started from the activity, so
	 * results reach the activity.
	 */
	public static final int LIB_SELECTOR_VIDEO = 0;
	public static final int LIB_SELECTOR_RINGTONE = 1;
	public static final int LIB_SELECTOR_NOTIFICATION = 2;
	public static final int LIB_SELECTOR_ALARM = 3;
	public static final int LIB_SELECTOR_SEARCH = 4;

	private ViewHandler mViewHandler;

	private LocaleHelper mLocaleHelper;

	private AlarmMixedMediaAdapter mAdapter;

	/**
	 * Rebuilt from DataController by populateMediaList, saved in onSaveInstanceState and restored
	 * in onCreateView, then converted into list items by createAdapter.
	 */
	private ArrayList<Media> mMediaList;
	private Context mContext;
	private RemoteMediaManager mRemoteMediaManager;
	private SystemSoundManager mSystemSoundManager;
	/**
	 * Assigned only by initializeViewForSearchTab, so on normal tabs it stays null and search()
	 * returns without filtering.
	 */
	private EditText mEditSearch;
	private PurchaseController mPurchaseController;

	private MediaPlayController mMediaPlayController;

	private DataController mDataController;

	private ImageLoader mImageLoader;

	/**
	 * Non-null from showDownloadingDialog until the download completes or the fragment is
	 * destroyed; onDestroy treats non-null as a download still running and cancels it.
	 */
	private CustomProgressDialog mProgressDialog = null;
	/**
	 * Holds the "set downloaded file" dialog so onStart can show it later; it is cleared by either
	 * button, by back-key cancel, or in onDestroy.
	 */
	private CustomAlertDialog mConfirmDialog = null;

	/**
	 * True between onStart and onStop; onDownloadComplete shows the confirm dialog only while this
	 * is true.
	 */
	private boolean mIsShowing = false;

	/**
	 * Overwritten from the arguments whenever a bundle is present, so this default applies only
	 * when getArguments() is null.
	 */
	private int mPhoneLibSelector = LIB_SELECTOR_ALARM;

	// 뱃지 등을 판단하기 위한 용도
	private int mContentTypeForAlarm = Constants.CONTENTS_UNKNOWN;

	/**
	 * Per-density strategy for building views, the adapter and the header; it is also the click
	 * listener for the header rows and the search button.
	 */
	private interface ViewHandler extends OnClickListener {
		public AlarmMixedMediaAdapter createAdapter(boolean bSearch);

		public View createListViewHeader(int phoneLibSelector);

		public View initializeViewForSearchTab(LayoutInflater inflater, ViewGroup container);

		public View initializeViewNormalTab(LayoutInflater inflater, ViewGroup container);
	}

	/**
	 * Used for every screen density other than the LDPI one checked in onCreateView.
	 */
	private class HDPIViewHandler implements ViewHandler {

		@Override
		public AlarmMixedMediaAdapter createAdapter(boolean bSearch) {

			AlarmMixedMediaAdapter adapterInner = null;
			int li_layout = R.layout.li_mixed_alarmselector;
			ArrayList<ListItem> listItems;

			// At onCreateView time mMediaList is either the restored list or empty; the adapter is
			// refilled later by populateMediaList. A null result leaves the adapter null, and
			// callers check for that.
			listItems = ListItemBuilder.convertAlarmMediasToListItem(mMediaList, getActivity(), mImageLoader);
			if (listItems != null) {
				adapterInner = new AlarmMixedMediaAdapter(getActivity(), li_layout, listItems, bSearch);
			} else {
				Log.e("dodolpop", "listitems null");
			}

			return adapterInner;
		}

		@Override
		public View createListViewHeader(int phoneLibSelector) {
			View headerView = null;
			String headerLabel;

			Resources res = mContext.getResources();

			// The video tab header has two clickable rows, phone gallery and take a video, both
			// routed to this handler's onClick.
			if (phoneLibSelector == AlarmMediaListFragment.LIB_SELECTOR_VIDEO) {

				headerView = View.inflate(getActivity(), R.layout.li_header_video, null);

				headerLabel = res.getString(R.string.main_list_header_phone_gallery);
				TextView labelPhoneLibrary;
				labelPhoneLibrary = (TextView) headerView.findViewById(R.id.label_phone_library);

				labelPhoneLibrary.setText(headerLabel);

				headerView.findViewById(R.id.layout_phone_library).setOnClickListener(this);

				headerLabel = res.getString(R.string.main_list_header_take_a_video);
				TextView labelTakeAVideo = (TextView) headerView.findViewById(R.id.label_take_a_video);
				labelTakeAVideo.setText(headerLabel);

				headerView.findViewById(R.id.layout_take_a_video).setOnClickListener(this);

				return headerView;
			}

			else if (phoneLibSelector != AlarmMediaListFragment.LIB_SELECTOR_SEARCH) {
				// Ringtone, notification and alarm tabs get a single-label header. The search
				// selector returns null, but onActivityCreated never requests a header in search
				// mode.
				headerView = View.inflate(getActivity(), R.layout.li_header_mybox, null);

				headerLabel = mContext.getResources().getString(R.string.main_list_header_phone_library);
				TextView mediaName = (TextView) headerView.findViewById(R.id.media_name);

				mediaName.setText(headerLabel);

				return headerView;
			}

			return headerView;
		}

		@Override
		public View initializeViewForSearchTab(LayoutInflater inflater, ViewGroup container) {
			// Registers the fragment as the editor-action and text listener, so every keystroke
			// and the IME search key re-run search().
			View view = inflater.inflate(R.layout.fragment_mybox_search_list, container, false);
			mEditSearch = (EditText) view.findViewById(R.id.search_edittext);

			if (mEditSearch != null) {
				mEditSearch.setOnEditorActionListener(AlarmMediaListFragment.this);
				mEditSearch.addTextChangedListener(AlarmMediaListFragment.this);
			} else {
				Log.e("dodolpop", "search_edittext not found");
			}

			ImageButton btnSearch;
			btnSearch = (ImageButton) view.findViewById(R.id.btn_search);

			if (btnSearch != null) {
				btnSearch.setOnClickListener(this);
			} else {
				Log.e("dodolpop", "btn_search not found");
			}

			return view;
		}

		@Override
		public View initializeViewNormalTab(LayoutInflater inflater, ViewGroup container) {
			View view = inflater.inflate(R.layout.fragment_mybox_media_list, container, false);

			SettingBarView mInnerSettingBar;

			// The inner setting bar is hidden when the layout contains one; a layout without it is
			// accepted silently.
			mInnerSettingBar = (SettingBarView) view.findViewById(R.id.setting_bar_inside);

			if (mInnerSettingBar != null) {
				mInnerSettingBar.setVisibility(View.GONE);
			}

			return view;
		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.layout_phone_library : {
					Intent intent = new Intent(mContext, AlarmVideoGalleryActivity.class);
					// Started from the activity, so the gallery result goes to the activity's
					// onActivityResult with request code 4.
					getActivity().startActivityForResult(intent, AlarmMediaListFragment.LIB_SELECTOR_SEARCH);
				}

					break;

				case R.id.layout_take_a_video : {
					// Below API level 11 a "sorry" dialog is shown instead of opening the
					// recording screen.
					if (Build.VERSION.SDK_INT < 11) {
						String message;

						message = getResources().getString(R.string.popup_msg_sorry);

						CustomAlertDialog svdialog = new CustomAlertDialog(getActivity());
						svdialog.setMessage(message);
						svdialog.setNeutralButton(null);
						svdialog.show();
					} else {
						Intent intent = new Intent(mContext, AlarmRecordingActivity.class);
						// Started from the fragment without a request code, so no result comes
						// back here.
						startActivity(intent);
					}
				}

					break;

				case R.id.btn_search :
					// search button in main list frag

					search();

					break;
			}
		}
	}

	/**
	 * Chosen when Util.getScreenDPI reports DENSITY_LDPI; it uses the same layouts and wiring as
	 * the other handler.
	 */
	private class LDPIViewHandler implements ViewHandler {

		@Override
		public AlarmMixedMediaAdapter createAdapter(boolean bSearch) {

			AlarmMixedMediaAdapter adapterInner = null;
			int li_layout = R.layout.li_mixed_alarmselector;
			ArrayList<ListItem> listItems;

			listItems = ListItemBuilder.convertAlarmMediasToListItem(mMediaList, getActivity(), mImageLoader);
			if (listItems != null) {
				adapterInner = new AlarmMixedMediaAdapter(getActivity(), li_layout, listItems, bSearch);
			} else {
				Log.e("dodolpop", "listitems null");
			}

			return adapterInner;
		}

		@Override
		public View createListViewHeader(int phoneLibSelector) {
			View headerView = null;
			String headerLabel;

			Resources res = mContext.getResources();

			if (phoneLibSelector == AlarmMediaListFragment.LIB_SELECTOR_VIDEO) {

				headerView = View.inflate(getActivity(), R.layout.li_header_video, null);

				headerLabel = res.getString(R.string.main_list_header_phone_gallery);
				TextView labelPhoneLibrary;
				labelPhoneLibrary = (TextView) headerView.findViewById(R.id.label_phone_library);

				labelPhoneLibrary.setText(headerLabel);

				headerView.findViewById(R.id.layout_phone_library).setOnClickListener(this);

				headerLabel = res.getString(R.string.main_list_header_take_a_video);
				TextView labelTakeAVideo = (TextView) headerView.findViewById(R.id.label_take_a_video);
				labelTakeAVideo.setText(headerLabel);

				headerView.findViewById(R.id.layout_take_a_video).setOnClickListener(this);

				return headerView;
			}

			else if (phoneLibSelector != AlarmMediaListFragment.LIB_SELECTOR_SEARCH) {
				headerView = View.inflate(getActivity(), R.layout.li_header_mybox, null);

				headerLabel = mContext.getResources().getString(R.string.main_list_header_phone_library);
				TextView mediaName = (TextView) headerView.findViewById(R.id.media_name);
				mediaName.setText(headerLabel);

				return headerView;
			}

			return headerView;
		}

		@Override
		public View initializeViewForSearchTab(LayoutInflater inflater, ViewGroup container) {
			View view = inflater.inflate(R.layout.fragment_mybox_search_list, container, false);
			mEditSearch = (EditText) view.findViewById(R.id.search_edittext);

			if (mEditSearch != null) {
				mEditSearch.setOnEditorActionListener(AlarmMediaListFragment.this);
				mEditSearch.addTextChangedListener(AlarmMediaListFragment.this);
			} else {
				Log.e("dodolpop", "search_edittext not found");
			}

			ImageButton btnSearch;
			btnSearch = (ImageButton) view.findViewById(R.id.btn_search);

			if (btnSearch != null) {
				btnSearch.setOnClickListener(this);
			} else {
				Log.e("dodolpop", "btn_search not found");
			}

			return view;
		}

		@Override
		public View initializeViewNormalTab(LayoutInflater inflater, ViewGroup container) {
			View view = inflater.inflate(R.layout.fragment_mybox_media_list, container, false);

			SettingBarView mInnerSettingBar;

			mInnerSettingBar = (SettingBarView) view.findViewById(R.id.setting_bar_inside);

			if (mInnerSettingBar != null) {
				mInnerSettingBar.setVisibility(View.GONE);
			}

			return view;
		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.layout_phone_library : {
					Intent intent = new Intent(mContext, AlarmVideoGalleryActivity.class);
			// Same request code, 4, as the other handler, with the result again delivered to the
			// activity.
			getActivity().startActivityForResult(intent, AlarmMediaListFragment.LIB_SELECTOR_SEARCH);
		}

					break;

				case R.id.layout_take_a_video : {
					if (Build.VERSION.SDK_INT < 11) {
						String message;

						message = getResources().getString(R.string.popup_msg_sorry);

						CustomAlertDialog svdialog = new CustomAlertDialog(getActivity());
						svdialog.setMessage(message);
						svdialog.setNeutralButton(null);
						svdialog.show();
					} else {
						Intent intent = new Intent(mContext, AlarmRecordingActivity.class);
						startActivity(intent);
					}
				}

					break;

				case R.id.btn_search :
					// search button in main list frag

					search();

					break;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// The list is saved so onCreateView can rebuild the adapter without a query; onResume
		// requeries anyway.
		outState.putParcelableArrayList("medialist", mMediaList);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {

		super.onViewStateRestored(savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Kept for resources and intents inside the view handlers, which run after attach.
		mContext = activity;

		mDataController = DataController.getInstance(activity);
		mPurchaseController = PurchaseController.getInstance(activity);
		// A new image loader is created on each attach and shared by every list-item conversion in
		// this fragment.
		mImageLoader = new ImageLoader(activity);

		mSystemSoundManager = SystemSoundManager.getInstance(activity);

		mMediaPlayController = MediaPlayController.getInstance(activity);

		mRemoteMediaManager = RemoteMediaManager.getInstance(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Must exist before populateMediaList, which reads getCurrentDbLocale; onResume always
		// follows onCreateView, so the helper is set by then.
		mLocaleHelper = new LocaleHelper(getActivity());
		mLocaleHelper.tryInitializeDBLocale();

		Bundle args = getArguments();

		if (args != null) {

			mContentTypeForAlarm = args.getInt(ARGUMENT_CONTENTS_TYPE);
			mPhoneLibSelector = args.getInt(ARGUMENT_LIB_SELECTOR);

		} else {

			Log.e("dodolpop", "argument not found");
		}

		if (savedInstanceState != null) {
			// Null when nothing was saved under "medialist"; populateMediaList replaces it before
			// it is read again.
			mMediaList = savedInstanceState.getParcelableArrayList("medialist");
		} else {
			mMediaList = new ArrayList<Media>();
		}

		// 화면 밀도별로 핸들러개체를 달리한다.
		if (Util.getScreenDPI(mContext) == Constants.DENSITY_LDPI) {
			// Only this branch picks the LDPI handler; all other densities use the HDPI one.
			mViewHandler = new LDPIViewHandler();
		} else {
			mViewHandler = new HDPIViewHandler();
		}

		View view;
		// The search tab gets an adapter flagged for search and no header; other tabs get the
		// normal layout.
		if (mPhoneLibSelector == AlarmMediaListFragment.LIB_SELECTOR_SEARCH) {

			view = mViewHandler.initializeViewForSearchTab(inflater, container);
			mAdapter = mViewHandler.createAdapter(true);

		} else {

			view = mViewHandler.initializeViewNormalTab(inflater, container);
			mAdapter = mViewHandler.createAdapter(false);

		}

		// Registered here and removed in onDestroyView, so notifications arrive only while a view
		// exists.
		if (mDataController != null)
			mDataController.addObserver(this);
		else
			Log.e("dodolpop", "mDataController missing");

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (mPhoneLibSelector == AlarmMediaListFragment.LIB_SELECTOR_SEARCH) {

			// No header in search mode, so list positions map directly to adapter positions;
			// search() applies any text already in the box.
			setListAdapter(mAdapter);

			search();

		} else {
			// set list view header
			View headerView = mViewHandler.createListViewHeader(mPhoneLibSelector);

			// The header is added before setListAdapter because ListView on older platform
			// versions rejects headers added after an adapter is set.
			getListView().addHeaderView(headerView);

			setListAdapter(mAdapter);

		}

		// workaround
		getListView().setCacheColorHint(0);

	}

	@Override
	public void onStart() {

		super.onStart();

		mIsShowing = true;

		// Shows a confirm dialog that onDownloadComplete created while the fragment was stopped.
		if (mConfirmDialog != null) {

			if (!mConfirmDialog.isShowing())
				mConfirmDialog.show();
			else
				Log.d("dodolpop", "dialog is already showing");
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		ListView listview = getListView();

		try {

			// Requeries on every resume so items bought or downloaded elsewhere appear. Its
			// exceptions, including a view that is not ready, are caught and only logged.
			populateMediaList();
			if (listview != null) {
				listview.invalidateViews();
			} else {

				Log.e("dodolpop", "listview missing");
			}

		} catch (Exception e) {
			Log.i("dodolpop", "onCreateView : skip populateProductList");
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		if (mMediaPlayController != null) {
			// Stops any preview playback when the fragment leaves the foreground.
			mMediaPlayController.releaseMedia();
		}

		else {
			Log.e("dodolpop", "mMediaPlayController missing");
		}
	}

	@Override
	public void onStop() {

		super.onStop();

		mIsShowing = false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		try {

			if (mDataController != null) {
				// Pairs with the addObserver call in onCreateView.
				mDataController.deleteObserver(this);
			} else {
				Log.e("dodolpop", "mDataController missing");
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mProgressDialog != null) {
			try {
				// A non-null progress dialog means a download may still be running, so it is
				// cancelled before the dialog goes away.
				mRemoteMediaManager.cancelDownload();
				// getActivity() can be null this late; the dismiss is then not posted, but the
				// field is still cleared on both branches.
				if (dismissDialogOnUiThread(getActivity(), mProgressDialog)) {

					mProgressDialog = null;
				} else {

					Log.e("dodolpop", "faile to dismiss progressDialog");
					mProgressDialog = null;
				}
			} catch (Exception e) {
				Log.e("dodolpop", "onDestory::dismiss dialog failed");
			}
		}

		if (mConfirmDialog != null) {
			try {
				if (dismissDialogOnUiThread(getActivity(), mConfirmDialog)) {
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
	}

	/**
	 * Registers the media with the system for alarm use, returns its id, URI, type, video size and
	 * path as RESULT_OK, and finishes the activity. The finally block finishes it even when media
	 * is null or registration throws; in those cases this call sets no result.
	 */
	private void returnAlarm(Media media) {
		final Activity act = getActivity();

		if (act != null) {

			try {
				if (media != null) {

					Uri uri = mSystemSoundManager.registerMediaOnSystem(media, SystemSoundManager.PURPOSE_ALARM);

					// Reuses the activity's launch intent as the result intent, so any extras it
					// was started with are returned as well.
					Intent returnIntent = act.getIntent();

					returnIntent.putExtra("resultId", media.getMediaId());
					returnIntent.putExtra("resultUri", uri);
					returnIntent.putExtra("resultContentsType", media.getContentsType());

					returnIntent.putExtra("resultVideoWidth", media.getVideoWidth());
					returnIntent.putExtra("resultVideoHeight", media.getVideoHeight());
					returnIntent.putExtra("resultLocalMediaPath", media.getMediaUri());

					act.setResult(Activity.RESULT_OK, returnIntent);

				} else {

					Log.e("dodolpop", "returnAlarm :: media null");
				}

			} catch (Exception e) {

				e.printStackTrace();
			} finally {

				act.finish();

			}

		}

		else {

			Log.e("dodolpop", "activity missing");
		}

	}

	@Override
	public void onListItemClick(ListView l, View v, int _position, long id) {

		super.onListItemClick(l, v, _position, id);

		int position;
		// Converts the raw row to an adapter index. With one header, raw 0 gives -1, which opens
		// the picker, and raw 3 gives item 2; in search mode there is no header, so the index
		// equals the raw row.
		position = _position - l.getHeaderViewsCount();

		if (position < 0) {

			// header row opens the local media picker
			openLocalMediaPicker();

		} else if (mAdapter != null) {
			Media m;
			ListItem li = mAdapter.getItemAtPosition(position);
			m = li.getMedia();

			dispatchPickAlarm(m);

		} else {
			Log.e("dodolpop", "AlarmMediaListFragment :: adapter missing");
		}
	}

	/**
	 * Flow for a tapped item: check ownership and request purchase, resolve the media path, then
	 * download remote media or return local media at once.
	 */
	private void dispatchPickAlarm(Media m) {

		if (mDataController == null) {
			Log.e("dodolpop", "dataController null");
			return;
		}

		if (mPurchaseController == null) {
			Log.e("dodolpop", "purchaseController null");
			return;
		}

		if (mRemoteMediaManager == null) {
			Log.e("dodolpop", "remoteMediaManager null");
			return;
		}

		if (m == null) {
			Log.e("dodolpop", "media null");
			return;
		}

		if (!mDataController.isOwnedMedia(m.getMediaId())) {
			// After the purchase request, ownership is checked again; if it is still not recorded,
			// the tap ends here and the item must be tapped again later.
			mPurchaseController.requestBuyMedia(m, null);

			if (!mDataController.isOwnedMedia(m.getMediaId())) {
				return;
			}
		}

		String mediaPath = mRemoteMediaManager.getAbsoluteMediaPath(m.getMediaUri());

		// A remote path means the file must be downloaded first, and the result is returned only
		// after the user confirms in onDownloadComplete.
		if (Util.isRemotePath(mediaPath)) {

			// 미디어를 다운로드하고 알람 설정하도록 하고
			// 미디어 다운로드 성공후 다이얼로그를 띄워 알람 저장을 유도하도록 한다.
			Activity act = getActivity();

			if (act != null) {

				// The dialog must exist before the download starts, because the progress and
				// completion callbacks work through mProgressDialog. If showing fails, no download
				// is requested.
				if (showDownloadingDialog(act)) {
					mRemoteMediaManager.requestDownload(act, m, this);
				} else {
					Log.e("dodolpop", "progress dialog showing failed");
				}
			} else {

				Log.e("dodolpop", "activity null");
			}

		} else {

			returnAlarm(m);
		}

	}

	/**
	 * Completion callback for the download started in dispatchPickAlarm. UI work is posted through
	 * runOnUiThread, and nothing is done once the activity is gone or finishing.
	 */
	@Override
	public void onDownloadComplete(final Media remoteMedia, final boolean success) {

		// 다운로드 성공시 다이얼로그를 띄워서 알람으로 등록할 것인지를 물어본다

		final Activity activity = getActivity();

		if (activity != null) {
			if (!activity.isFinishing()) {

				// The progress dialog is dismissed and the field cleared whether the download
				// succeeded or failed.
				if (dismissDialogOnUiThread(activity, mProgressDialog)) {
					mProgressDialog = null;
				} else {

					Log.e("dodolpop", "failed to dismiss mProgressDialog");
					mProgressDialog = null;
				}

				if (success) {
					// show alert

					try {
						activity.runOnUiThread(new Runnable() {
							public void run() {

								try {
									// Stored in a field rather than a local so onStart can show it
									// if the fragment is stopped now, and onDestroy can dismiss
									// it.
									mConfirmDialog = new CustomAlertDialog(activity);

									String message = activity.getResources().getString(R.string.popup_msg_want_to_set_downloaded_file);

									mConfirmDialog.setMessage(message);

									DialogInterface.OnClickListener clickListner = new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, final int which) {

											// Cleared first so a later onStart does not show an
											// answered dialog again.
											mConfirmDialog = null;

											try {
												activity.runOnUiThread(new Runnable() {

													@Override
													public void run() {

														switch (which) {
															case DialogInterface.BUTTON_POSITIVE : {

																// Confirming returns the downloaded media and
																// finishes the host activity.
																returnAlarm(remoteMedia);
															}
																break;

															case DialogInterface.BUTTON_NEGATIVE : {
																// Declining keeps the picker open and redraws the
																// list so the item shows as downloaded.
																ListView listview = getListView();
																if (listview != null) {
																	listview.invalidateViews();

																	// workaround: nudge the list to force a redraw
																	listview.smoothScrollBy(1, 1);
																	listview.smoothScrollBy(-1, 1);

																}

																else {

																	Log.e("dodolpop", "");
																}
															}
																break;

															default : {

																Log.e("dialog", "nothing selected");
															}
														}

													}
												});
											} catch (Exception e) {

												Log.e("dodolpop", "unable to dispatchSet");
											}
										}
									};
									mConfirmDialog.setPositiveButton(clickListner);
									mConfirmDialog.setNegativeButton(clickListner);

									// 백키처리
									mConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(DialogInterface arg0) {
											// The back key cancels the dialog and only clears the
											// field, so the user stays in the list.
											mConfirmDialog = null;
										}
									});

									// When stopped, the dialog is only created here; onStart shows
									// it because mConfirmDialog is non-null.
									if (mIsShowing) {

										mConfirmDialog.show();
									} else {

										Log.d("dodolpop", "pending to onStart()");
									}

								} catch (Exception e) {
									Log.e("dodolpop", "unable to show dialog after mybox downloaded");
								}
							}
						});
					} catch (Exception e) {
						Log.e("dodolpop", "unable to run on UI thread.");
					}
				}

				// fail case 다운로드 실패시
				else {

					// 다운로드 실패시
					Log.e("dodolpop", "download failed");
				}

			} else {

				Log.e("dodolpop", "activity is finishing");
			}
		} else {
			Log.e("dodolpop", "activity null");
		}

	}

	/**
	 * Opens the system ringtone picker for the current tab, with the title, type and current sound
	 * preselected.
	 */
	private void openLocalMediaPicker() {

		Activity act = getActivity();

		// The video tab has no system picker; its header rows open the gallery or the recorder
		// instead.
		if (mPhoneLibSelector == LIB_SELECTOR_VIDEO) {
			Log.e("dodolpop", "invalid localMediaPicker param");
			return;
		}

		if (act == null) {

			Log.e("dodolpop", "activity missing");
			return;
		}

		if (mSystemSoundManager == null) {

			Log.e("dodolpop", "mSystemSoundManager missing");
			return;
		}

		Intent ringtoneIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

		// Starts with the current ringtone. The notification and alarm cases replace it; the
		// ringtone case and the default case (search) keep it, and the default case also sets no
		// title or type.
		Uri existUri = mSystemSoundManager.getActualRingtoneUri(act, RingtoneManager.TYPE_RINGTONE);

		switch (mPhoneLibSelector) {

			case LIB_SELECTOR_RINGTONE : {

				ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(R.string.product_ringtone));
				ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);

			}

				break;

			case LIB_SELECTOR_NOTIFICATION : {

				existUri = mSystemSoundManager.getActualRingtoneUri(act, RingtoneManager.TYPE_NOTIFICATION);

				ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(R.string.product_notification));
				ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);

			}

				break;

			case LIB_SELECTOR_ALARM : {

				existUri = mSystemSoundManager.getActualRingtoneUri(act, RingtoneManager.TYPE_ALARM);

				ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(R.string.alarm));
				ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);

			}

				break;

			default :
				break;
		}

		// The silent entry is hidden, and the current sound is passed as the existing URI so the
		// picker highlights it.
		ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existUri);

		// The request code equals the selector (1, 2 or 3), and the result goes to the activity's
		// onActivityResult.
		act.startActivityForResult(ringtoneIntent, mPhoneLibSelector);
	}

	/**
	 * Only redraws from the adapter's current data; it does not requery DataController.
	 */
	public void onPageSelected() {
		// update media list
		try {

			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			} else {
				Log.e("dodolpop", "adapter missing");
			}
		} catch (Exception e) {
			Log.e("dodolpop", "unable to dispatch notifyDataSetChanged()");
		}
	}

	@Override
	public void update(Observable observable, Object data) {

		// Null data is treated as a new purchase and requeries; MEDIA_LIST_UPDATED is ignored;
		// MEMBER_INFO_UPDATED only redraws rows; any other value requeries. Exceptions from a view
		// that is not ready are swallowed.
		if (observable == mDataController) {

			if (data == null) {

				try {
					// new purchase
					populateMediaList();
				} catch (Exception e) {
					Log.d("dodolpop", "cannot update view : view not ready.");
				}
			}

			else {

				try {

					if (data.equals(DataController.NOTIFY_MEDIA_LIST_UPDATED)) {
						// ignored

					} else if (data.equals(DataController.NOTIFY_MEMBER_INFO_UPDATED)) {

						getListView().invalidateViews();
					}

					else {

						populateMediaList();
					}
				} catch (Exception e) {

					Log.d("dodolpop", "cannot update view : view not ready.");
				}
			}
		} else {

			Log.e("dodolpop", "invalid obserable");
		}
	}

	/**
	 * The query is chosen first by content type and only then by selector. For example, a search
	 * tab given CONTENTS_MUSIC runs the music query, not the all-contents search query.
	 */
	private void populateMediaList() throws Exception {

		final Activity parentActivity = getActivity();

		if (parentActivity == null) {
			Log.e("dodolpop", "activity missing");
			return;
		}

		if (mDataController == null) {
			Log.e("dodolpop", "mDataController missing");
			return;
		}

		if (mAdapter == null) {
			Log.e("dodolpop", "mAdapter missing");
			return;
		}

		// Replaced by a new empty list before the query, so the list that onSaveInstanceState
		// saves always reflects the last populate.
		mMediaList = new ArrayList<Media>();

		if (mContentTypeForAlarm == Constants.CONTENTS_VIDEO) {

			// Each content-type branch asks for ringtone-product media of one contents type in the
			// current database locale, ordered by download state.
			ArrayList<Media> _list = mDataController.findMediaListByTypesOrderByDownloaded(Constants.PRODUCT_RINGTONE,
																						   Constants.CONTENTS_VIDEO,
																						   mLocaleHelper.getCurrentDbLocale());

			// dispatch media list

			mMediaList.addAll(_list);

		}

		else if (mContentTypeForAlarm == Constants.CONTENTS_MUSIC) {

			ArrayList<Media> _list = mDataController.findMediaListByTypesOrderByDownloaded(Constants.PRODUCT_RINGTONE,
																						   Constants.CONTENTS_MUSIC,
																						   mLocaleHelper.getCurrentDbLocale());

			// dispatch media list

			mMediaList.addAll(_list);
		}

		else if (mContentTypeForAlarm == Constants.CONTENTS_SOUND_CLIP) {

			ArrayList<Media> _list = mDataController.findMediaListByTypesOrderByDownloaded(Constants.PRODUCT_RINGTONE,
																						   Constants.CONTENTS_SOUND_CLIP,
																						   mLocaleHelper.getCurrentDbLocale());

			// dispatch media list

			mMediaList.addAll(_list);
		}

		else if (mPhoneLibSelector == LIB_SELECTOR_SEARCH) {

			// The search tab without a content type loads every ringtone-product item, ordered by
			// contents type and then download state.
			ArrayList<Media> _list = mDataController.findMediaListByProductTypeOrderByContentsTypeAndDownloaded(Constants.PRODUCT_RINGTONE,
																												mLocaleHelper.getCurrentDbLocale());

			// dispatch media list

			mMediaList.addAll(_list);
		}

		else {
			// With no matching content type or selector, mMediaList stays empty and the adapter
			// keeps its old items.
			Log.e("dodolpop", "unknown tab");
			return;
		}

		try {
			// The adapter is swapped on the UI thread, and search() re-applies the current search
			// text to the new items before the change is announced.
			parentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (mAdapter != null) {

						mAdapter.updateMediaList(ListItemBuilder.convertAlarmMediasToListItem(mMediaList, parentActivity, mImageLoader));
						// dispatch search
						search();
						mAdapter.notifyDataSetChanged();

					} else {

						Log.e("dodolpop", "mAdapter missing");
					}
				}

			});
		} catch (Exception e) {

			Log.i("dodolpop", "AlarmMediaListFragment:: skip populate");
		}

	}

	/**
	 * Re-filters the adapter with the search box text. It does nothing on normal tabs because
	 * mEditSearch is null there.
	 */
	private void search() {

		Activity act = getActivity();

		if (act == null) {

			Log.i("dodolpop", "activity missing");
			return;
		}

		if (mEditSearch == null) {
			Log.i("dodolpop", "mEditSearch null");
			return;
		}

		if (mAdapter == null) {
			Log.i("dodolpop", "mAdapter missing");
			return;
		}

		final Filter firstSoundFilter = mAdapter.getFilter();
		// The live Editable from the box is passed, so the filter sees the text as it is when the
		// posted runnable runs.
		final Editable searchConstraint = mEditSearch.getText();

		if (firstSoundFilter == null) {

			Log.i("dodolpop", "Filter null");
			return;
		}

		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// 필터링은 UI 쓰레드에서 동작
				firstSoundFilter.filter(searchConstraint);
			}
		});
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean bResult = false;
		// Only the IME search action is handled; returning true consumes it after searching and
		// hiding the keyboard.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {

			try {
				search();
				Util.hideKeyboard(mEditSearch, getActivity());

				bResult = true;
			} catch (Exception e) {
				Log.e("dodolpop", "search action failed");
				e.printStackTrace();

				bResult = false;
			}
		}

		return bResult;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// search
		search();
	}

	/**
	 * Returns true only when the dialog was built and shown; dispatchPickAlarm starts the download
	 * only on true.
	 */
	private boolean showDownloadingDialog(Context context) {

		boolean bResult = false;

		if (context != null) {
			try {
				mProgressDialog = new CustomProgressDialog(context, R.style.CustomDialogTheme);

				// Called before show(), because a window feature must be requested before the
				// dialog's content is created.
				mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				Window dialogWindow = mProgressDialog.getWindow();

				if (dialogWindow != null) {
					dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
					dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

					String title;
					title = getString(R.string.popup_msg_preparing);

					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mProgressDialog.setMessage(title);

					mProgressDialog.setCancelButton(new DialogInterface.OnClickListener() {
						/**
						 * 다운로드 취소
						 */
						@Override
						public void onClick(DialogInterface dialog, int item) {
							// The cancel button only asks the download manager to stop; the
							// progress dialog is closed later by onDownloadComplete or onDestroy.
							RemoteMediaManager.getInstance(getActivity()).cancelDownload();
						}
					});

					// dialog 바깥 부분 터치했을 때 닫히지 않도록
					mProgressDialog.setCanceledOnTouchOutside(false);

					// 백키 막아 두기
					mProgressDialog.setCancelable(false);

					// Max 100 lets onDownloadProgress pass the percentage straight through; for
					// example, 42 fills 42 of 100 steps.
					mProgressDialog.setMax(100);
					mProgressDialog.show();

					bResult = true;

				} else {
					Log.e("dodolpop", "dialogWindow is null");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			Log.e("dodolpop", "context is null");
		}

		return bResult;
	}

	/**
	 * True means only that the dismiss was posted to the UI thread, not that it has already
	 * happened; a null dialog is logged inside the runnable.
	 */
	private boolean dismissDialogOnUiThread(Activity parent, final Dialog dialog) {
		boolean bResult;

		if (parent != null) {

			parent.runOnUiThread(new Runnable() {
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

			bResult = true;
		} else {

			Log.e("dodolpop", "parent null");

			bResult = false;
		}

		return bResult;
	}

	/**
	 * Switches the message from "preparing" to "downloading" and sets the bar on the UI thread.
	 * The runnable reads mProgressDialog when it runs, and an exception there, such as the field
	 * having been cleared in the meantime, is caught and logged.
	 */
	@Override
	public void onDownloadProgress(final int percentage) {

		if (mProgressDialog != null) {
			try {
				Activity parent = getActivity();
				if (parent != null) {
					parent.runOnUiThread(new Runnable() {

						public void run() {
							try {
								String title;

								title = getString(R.string.popup_msg_downloading);

								mProgressDialog.setMessage(title);
								mProgressDialog.setProgress(percentage);

							} catch (Exception e) {
								Log.e("dodolpop", "cannot update progress dialog");
							}
						}
					});
				}

				else {

					Log.e("dodolpop", "parent activity is null");
				}

			} catch (Exception e) {
				Log.e("dodolpop", "cannot run progress update in ui thread");
			}
		}

		else {

			Log.e("dodolpop", "dialog null");
		}

	}
}
