/*
 * Previews one video, passed in the launching Intent under the key "media", on a SurfaceView with
 * audio focus, and lets the user download it or set it as the ringtone. onCreate reads the Media
 * and picks one of two ViewHandler implementations by screen density. It then wires that handler's
 * views. onStart creates a MediaPlayer, and the handler's surfaceCreated callback loads the data
 * source and starts playback. The activity and the handler share the player, the Media, playTime,
 * mediaPlayerState and isClosing, so the handler must only be built after initialize() succeeds.
 * Setting copies a local file through VideoFileDuplicater, or for downloaded media calls
 * beforeClose directly, which stores the ringtone and finishes the activity.
 */
package com.peldatia.android.dodolpop.video.player;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldatia.android.dodolpop.MainActivity;
import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.FileManager;
import com.peldatia.android.dodolpop.control.MediaPlayController;
import com.peldatia.android.dodolpop.control.PurchaseController;
import com.peldatia.android.dodolpop.control.RemoteMediaManager;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.control.Util;
import com.peldatia.android.dodolpop.logger.FlurryLogger;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.video.VideoPlaySupporter;
import com.peldatia.android.dodolpop.widget.CustomAlertDialog;
import com.peldatia.android.dodolpop.widget.CustomProgressDialog;

public class CallPreviewActivity extends Activity implements MediaPlayer.OnCompletionListener,
		RemoteMediaManager.OnDownloadEventListener, AudioManager.OnAudioFocusChangeListener, OnVideoFileDuplicationFinishListener {

	/**
	 * Player lifecycle values. NO_INIT is the state before any player exists, or after prepare or
	 * start failed with focus held. REQUIRED_DATASOURCE follows a new MediaPlayer or a refused
	 * audio focus. CAN_PLAY follows a successful prepare. RELEASED follows releasePlayer. onStart
	 * builds a new player only from NO_INIT or RELEASED.
	 */
	private static final int MEDIAPLAYER_NO_INIT = 0;
	private static final int MEDIAPLAYER_REQUIRED_DATASOURCE = 1;
	private static final int MEDIAPLAYER_CAN_PLAY = 2;
	private static final int MEDIAPLAYER_RELEASED = 3;

	/**
	 * The activity reaches its views only through this interface, so both density-specific
	 * handlers must supply every method; each handler also receives view clicks and SurfaceHolder
	 * callbacks.
	 */
	private interface ViewHandler extends View.OnClickListener, SurfaceHolder.Callback {

		/**
		 * setMediaSourceOnMediaPlayer refuses to load unless the state is SURFACEVIEW_INITIALIZED,
		 * because setDisplay needs a surface that exists.
		 */
		int SURFACEVIEW_NO_INIT = 0;
		int SURFACEVIEW_INITIALIZED = 1;
		int SURFACEVIEW_DESTROYED = 2;

		/**
		 * Returns false when there is no Media, and onCreate then finishes the activity.
		 */
		boolean loadSubviews();

		void refreshSetButton();

		void createPlayInfoUpdateHandlers();

		int getVideoSurfaceState();

		void setVideoSurfaceState(int videoSurfaceState);

		SurfaceHolder getHolder();

		/**
		 * A false result makes setMediaSourceOnMediaPlayer show the video_error view instead of
		 * loading the source.
		 */
		boolean fitVideoSizeByResolution();

		void updateViewsAfterVideoPlay();

		void updateViewsAfterVideoPause();

		void showConfirmDialog();

		void dismissSettingDialog();

		void setClickableOfView(int viewId, boolean clickable);

		void setVisibilityOfView(int viewId, int visibility);

	}// end of interface ViewHandler

	/**
	 * Sizes the video box from the layout's height alone, whatever the video's orientation.
	 */
	private class LDPIViewHandler implements ViewHandler {

		private SurfaceHolder mHolder = null;
		/**
		 * Built in createPlayInfoUpdateHandlers from onStart, so these stay null until then and
		 * are rebuilt for each new MediaPlayer.
		 */
		private PlayProgressUpdater mPlayProgressUpdater = null;
		private PlayButtonHandler mPlayButtonHandler = null;
		private int mSurfaceViewState = SURFACEVIEW_NO_INIT;
		private SurfaceView mVideoSurface = null;
		private ImageButton mPlayButton = null;
		private TextView mCurrentTimeField = null;
		private ProgressBar mProgressBar = null;
		private ProgressDialog mSettingDialog = null;

		/**
		 * Time in ms of the last click that was handled; 0 means none yet, so the first click is
		 * never blocked.
		 */
		private long mLastButtonClick;

		LDPIViewHandler() {
			// do nothing
		}// end of ctor()

		/**
		 * Needs setContentView to have run already, since every view is looked up by id in the
		 * activity layout.
		 */
		@Override public boolean loadSubviews() {
			boolean result = false;

			if(video == null) {
				return false;
			}

			// Set the video surface view
			mVideoSurface = (SurfaceView) findViewById(R.id.video_surface);
			mVideoSurface.setOnClickListener(this);

			// Set play ImageButton
			mPlayButton = (ImageButton) findViewById(R.id.btn_player_play);
			mPlayButton.setOnClickListener(this);

			// Set title info
			TextView controllerTitle = (TextView) findViewById(R.id.controller_title);
			controllerTitle.setText(video.getMediaName());

			// Find close View
			findViewById(R.id.btn_player_close).setOnClickListener(this);

			// Set current time
			mCurrentTimeField = (TextView) findViewById(R.id.current_time);

			// Set progress bar
			mProgressBar = (ProgressBar) findViewById(R.id.player_progress_bar);
			// The total-time label treats playTime as seconds: 75 gives 75 / 60 = 1 and 75 % 60 =
			// 15, shown as "1:15".
			mProgressBar.setMax(playTime);

			// Set total time
			int totalTimeForMin = playTime / 60;
			int totalTimeForSec = playTime % 60;
			TextView totalTimeField = (TextView) findViewById(R.id.total_time);
			totalTimeField.setText(String.format("%d:%02d", totalTimeForMin, totalTimeForSec));

			// Set SurfaceView
			mHolder = mVideoSurface.getHolder();
			// Registering the callback makes surfaceCreated load and start the video once the
			// surface exists.
			mHolder.addCallback(this);
			// SURFACE_TYPE_PUSH_BUFFERS is the holder type MediaPlayer output needed on older
			// platform versions; newer versions ignore it.
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			result = true;

			return result;
		}// end of loadSubviews()

		/**
		 * Shows one of three states: the "current set" marker, the SET button, or the DL button.
		 * If any manager, the current ringtone or the media path is missing, it returns before any
		 * view is changed.
		 */
		@Override public void refreshSetButton() {
			SystemSoundManager mSystemSoundManager = SystemSoundManager.getInstance(CallPreviewActivity.this);
			if(mSystemSoundManager == null) {
				return;
			}

			Media setCallTone = mSystemSoundManager.getCurrentMedia(SystemSoundManager.PURPOSE_RINGTONE);
			// With no ringtone currently set, nothing below runs and the buttons keep whatever
			// visibility the layout gives them.
			if(setCallTone == null) {
				return;
			}

			RemoteMediaManager remoteMediaManager = RemoteMediaManager.getInstance(CallPreviewActivity.this);
			if(remoteMediaManager == null) {
				return;
			}

			// A path that Util.isRemotePath does not treat as remote counts as already downloaded
			// and gets the SET button.
			String target = remoteMediaManager.getAbsoluteMediaPath(video.getMediaUri());
			if(target == null) {
				return;
			}

			// Set visibility for set button
			View setButton = findViewById(R.id.btn_player_set);
			// Set visibility for download button
			View downloadButton = findViewById(R.id.btn_player_download);

			View currentSet = findViewById(R.id.player_current_set);

			// Compared with Media.equals, so the match follows that class's definition of
			// equality.
			if(setCallTone.equals(video)) {
				// If the video has been set as the ringtone, hide SET, DL
				setButton.setOnClickListener(null);
				downloadButton.setOnClickListener(null);
				setButton.setVisibility(View.GONE);
				downloadButton.setVisibility(View.GONE);

				currentSet.setVisibility(View.VISIBLE);
			} else if(Util.isRemotePath(target) == false) {
				// If the video has been downloaded, show SET
				setButton.setOnClickListener(this);
				downloadButton.setOnClickListener(null);

				setButton.setVisibility(View.VISIBLE);
				downloadButton.setVisibility(View.GONE);

				currentSet.setVisibility(View.GONE);
			} else {
				// If the video has not been downloaded, show DL
				setButton.setOnClickListener(null);
				downloadButton.setOnClickListener(this);

				setButton.setVisibility(View.GONE);
				downloadButton.setVisibility(View.VISIBLE);

				currentSet.setVisibility(View.GONE);
			}
		}// end of refreshSetButton()

		/**
		 * Both helpers hold the current player, so they must be rebuilt each time onStart creates
		 * a new MediaPlayer.
		 */
		@Override public void createPlayInfoUpdateHandlers() {
			mPlayProgressUpdater = new PlayProgressUpdater(player, mCurrentTimeField, mProgressBar);
			mPlayButtonHandler = new PlayButtonHandler(player, mPlayButton);
		}// end of createPlayInfoUpdateHandlers()

		@Override public int getVideoSurfaceState() {
			return mSurfaceViewState;
		}// end of getVideoSurfaceState()

		@Override public void setVideoSurfaceState(int videoSurfaceState) {
			mSurfaceViewState = videoSurfaceState;
		}// end of setVideoSurfaceState()

		@Override public SurfaceHolder getHolder() {
			return mHolder;
		}// end of getHolder()

		@Override public boolean fitVideoSizeByResolution() {
			if(video == null) {
				return false;
			}

			int originalWidth = video.getVideoWidth();
			int originalHeight = video.getVideoHeight();
			int scaledWidth = 0;
			int scaledHeight = 0;

			// 0x0, 1x1 sizes are invalid
			if(originalWidth == 0 || originalWidth == 1 || originalHeight == 0 || originalHeight == 1) {
				return false;
			}

			RelativeLayout videoLayout = (RelativeLayout) findViewById(R.id.video_layout);
			scaledHeight = videoLayout.getHeight();
			// The width follows the video's aspect ratio at the layout's current height, through
			// Media.getVideoWidthByHeight.
			scaledWidth = video.getVideoWidthByHeight(scaledHeight);

			// LinearLayout.LayoutParams match the parent of video_layout; CENTER_HORIZONTAL
			// centres the scaled box.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			videoLayout.setLayoutParams(params);

			return true;
		}// end of fitVideoSizeByResolution()

		/**
		 * Switches the icon to stop and starts the progress updates. It then queues message 0 to
		 * PlayButtonHandler with a 2000 ms delay; that class decides what the message does.
		 */
		@Override public void updateViewsAfterVideoPlay() {
			// Set play button image
			mPlayButton.setImageResource(R.drawable.btn_player_stop);

			// Set progress updater
			if(mPlayProgressUpdater != null) {
				mPlayProgressUpdater.startUpdate();
			}

			if(mPlayButtonHandler != null) {
				mPlayButtonHandler.sendEmptyMessageDelayed(0, 2000L);
			}
		}// end of updateViewsAfterVideoPlay()

		/**
		 * Once close or back has set isClosing, the play button is left alone; the progress
		 * updates are stopped in either case.
		 */
		@Override public void updateViewsAfterVideoPause() {
			// Set play button image
			if(!isClosing) {
				mPlayButton.setImageResource(R.drawable.btn_player_play);
				mPlayButton.setVisibility(View.VISIBLE);
			}

			// Set progress updater
			if(mPlayProgressUpdater != null) {
				mPlayProgressUpdater.stopUpdate();
			}
		}// end of updateViewsAfterVideoPause()

		/**
		 * Builds the dialog through runOnUiThread, so it can be called from any thread. While the
		 * activity is stopped (mIsShowing false), the dialog is kept in mConfirmDialog, and
		 * onStart shows it.
		 */
		@Override public void showConfirmDialog() {

			final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, final int which) {

					// Cleared first, so onStart never shows a dialog that has already been
					// answered.
					mConfirmDialog = null;
					try {
						runOnUiThread(new Runnable() {
							@Override public void run() {
								switch(which) {
									// Positive stores the ringtone and closes; negative only
									// refreshes the buttons for the now-downloaded file.
									case DialogInterface.BUTTON_POSITIVE: // beforeClose
										beforeClose();
										break;
									case DialogInterface.BUTTON_NEGATIVE: // refresh
										refreshSetButton();
										break;
								}// end of switch
							}// end of run()
						});
					} catch(Exception e) {
						Log.e("dodolpop", "unable to dispatchSet");
					}
				}
			};

			try {
				runOnUiThread(new Runnable() {
					@Override public void run() {

						try {
							mConfirmDialog = new CustomAlertDialog(CallPreviewActivity.this);
							mConfirmDialog.setMessage(getResources().getString(R.string.popup_msg_want_to_set_downloaded_file));
							mConfirmDialog.setPositiveButton(listener);
							mConfirmDialog.setNegativeButton(listener);
							mConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override public void onCancel(DialogInterface dialog) {
									// Cancelling also drops the reference, so onStart will not
									// show the dialog again.
									mConfirmDialog = null;
								}
							});
							if(mIsShowing) {
								mConfirmDialog.show();
							} else {
								Log.d("dodolpop", "pending to onStart()");
							}
						} catch(Exception e) {
							Log.e("dodolpop", "unable to show dialog");
						}
					}
				});
			} catch(Exception e) {
				Log.e("dodolpop", "unable to run on UI thread.");
			}
		}// end of showConfirmDialog()

		/**
		 * Called from onDestroy; the null check lets it run when no setting dialog was shown.
		 */
		@Override public void dismissSettingDialog() {
			if(mSettingDialog != null) {
				mSettingDialog.dismiss();
				mSettingDialog = null;
			}
		}// end of dismissSettingDialog()

		@Override public void setClickableOfView(int viewId, boolean clickable) {
			View targetView = findViewById(viewId);
			if(targetView != null) {
				targetView.setClickable(clickable);
			}
		}// end of setClickableOfView()

		@Override public void setVisibilityOfView(int viewId, int visibility) {
			View targetView = findViewById(viewId);
			if(targetView != null) {
				targetView.setVisibility(visibility);
			}
		}// end of setVisibilityOfView()

		/**
		 * Clicks within 500 ms of the last handled one are dropped, and dropped clicks do not move
		 * the lock. For example, clicks at 1000, 1300 and 1600 ms run, skip, and run, because 1300
		 * - 1000 = 300 and 1600 - 1000 = 600.
		 */
		@Override public void onClick(View v) {
			try {
				long currentTime = System.currentTimeMillis();
				if(mLastButtonClick != 0L && (currentTime - mLastButtonClick) < 500L) // 500ms
				{
					Log.d("dodolpop", "Button is locked!");

				} else {
					switch(v.getId()) {
						case R.id.video_surface:
						case R.id.btn_player_play:
							playAndPauseVideo();
							break;
						case R.id.btn_player_close:
							close();
							break;
						case R.id.btn_player_set:
							// Playback stops and the player is released before the copy. The
							// non-cancelable spinner stays until onDestroy calls
							// dismissSettingDialog after beforeClose finishes the activity.
							pauseVideo();
							releasePlayer();

							// Show the setting dialog.
							mSettingDialog = new ProgressDialog(CallPreviewActivity.this);
							mSettingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							mSettingDialog.setMessage(getResources().getString(R.string.popup_msg_set_local_video));
							mSettingDialog.setCancelable(false);
							mSettingDialog.show();

							copyVideoFile();
							break;
						case R.id.btn_player_download:
							downloadVideoFile();
							break;
					}

					// Save current time
					mLastButtonClick = System.currentTimeMillis();
				}

			} catch(IllegalStateException e) {
				e.printStackTrace();
			}
		}// end of onClick()

		@Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// do nothing
		}// end of surfaceChanged()

		/**
		 * Runs each time the surface is created, so it loads the source into whichever player
		 * onStart created last. playVideo acts only if the load reached CAN_PLAY.
		 */
		@Override public void surfaceCreated(SurfaceHolder holder) {
			Log.d("dodolpop", "SurfaceView created");
			setVideoSurfaceState(SURFACEVIEW_INITIALIZED);

			setMediaSourceOnMediaPlayer();
			playVideo();
		}// end of surfaceCreated()

		/**
		 * Marks the surface unusable so later loads are refused, and gives back the focus
		 * requested in setMediaSourceOnMediaPlayer.
		 */
		@Override public void surfaceDestroyed(SurfaceHolder holder) {
			setVideoSurfaceState(SURFACEVIEW_DESTROYED);
			if(mAudioManager != null) {
				mAudioManager.abandonAudioFocus(CallPreviewActivity.this);
			}
		}// end of surfaceDestroyed()
	}// end of class LDPIViewHandler

	/**
	 * Differs from the LDPI handler in two ways: it sizes landscape video by VideoPlaySupporter's
	 * preview width, and it fits call_overlay once its layout is known.
	 */
	private class HDPIViewHandler implements ViewHandler, ViewTreeObserver.OnGlobalLayoutListener {

		/**
		 * Supplies the preview width for landscape video and fits call_overlay in onGlobalLayout.
		 */
		private VideoPlaySupporter mVideoPlaySupporter = null;
		private SurfaceHolder mHolder = null;
		private PlayProgressUpdater mPlayProgressUpdater = null;
		private PlayButtonHandler mPlayButtonHandler = null;
		private int mSurfaceViewState = SURFACEVIEW_NO_INIT;
		private LinearLayout mCallOverlay = null;
		private SurfaceView mVideoSurface = null;
		private ImageButton mPlayButton = null;
		private TextView mCurrentTimeField = null;
		private ProgressBar mProgressBar = null;
		private ProgressDialog mSettingDialog = null;

		private long mLastButtonClick;

		HDPIViewHandler() {
			mVideoPlaySupporter = new VideoPlaySupporter(CallPreviewActivity.this);
		}// end of ctor()

		@Override public boolean loadSubviews() {
			boolean result = false;

			if(video == null) {
				return false;
			}

			mCallOverlay = (LinearLayout) findViewById(R.id.call_overlay);
			// Fitting the overlay has to wait for a layout pass; onGlobalLayout removes this
			// listener, so the fitting runs once.
			mCallOverlay.getViewTreeObserver().addOnGlobalLayoutListener(this);

			// Set the video surface view
			mVideoSurface = (SurfaceView) findViewById(R.id.video_surface);
			mVideoSurface.setOnClickListener(this);

			// Set play ImageButton
			mPlayButton = (ImageButton) findViewById(R.id.btn_player_play);
			mPlayButton.setOnClickListener(this);

			// Set title info
			TextView controllerTitle = (TextView) findViewById(R.id.controller_title);
			controllerTitle.setText(video.getMediaName());

			// Find close View
			findViewById(R.id.btn_player_close).setOnClickListener(this);

			// Set current time
			mCurrentTimeField = (TextView) findViewById(R.id.current_time);

			// Set progress bar
			mProgressBar = (ProgressBar) findViewById(R.id.player_progress_bar);
			mProgressBar.setMax(playTime);

			// Set total time
			int totalTimeForMin = playTime / 60;
			int totalTimeForSec = playTime % 60;
			TextView totalTimeField = (TextView) findViewById(R.id.total_time);
			totalTimeField.setText(String.format("%d:%02d", totalTimeForMin, totalTimeForSec));

			// Set SurfaceView
			mHolder = mVideoSurface.getHolder();
			mHolder.addCallback(this);
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			result = true;

			return result;
		}// end of loadSubviews()

		/**
		 * Same three-way choice as the LDPI handler: current-ringtone marker, SET for a downloaded
		 * file, DL for a remote one.
		 */
		@Override public void refreshSetButton() {
			SystemSoundManager mSystemSoundManager = SystemSoundManager.getInstance(CallPreviewActivity.this);
			if(mSystemSoundManager == null) {
				return;
			}

			Media setCallTone = mSystemSoundManager.getCurrentMedia(SystemSoundManager.PURPOSE_RINGTONE);
			if(setCallTone == null) {
				return;
			}

			RemoteMediaManager remoteMediaManager = RemoteMediaManager.getInstance(CallPreviewActivity.this);
			if(remoteMediaManager == null) {
				return;
			}

			String target = remoteMediaManager.getAbsoluteMediaPath(video.getMediaUri());
			if(target == null) {
				return;
			}

			// Set visibility for set button
			View setButton = findViewById(R.id.btn_player_set);
			// Set visibility for download button
			View downloadButton = findViewById(R.id.btn_player_download);

			View currentSet = findViewById(R.id.player_current_set);

			if(setCallTone.equals(video)) {
				// If the video has been set as the ringtone, hide SET, DL
				setButton.setOnClickListener(null);
				downloadButton.setOnClickListener(null);
				setButton.setVisibility(View.GONE);
				downloadButton.setVisibility(View.GONE);

				currentSet.setVisibility(View.VISIBLE);
			} else if(Util.isRemotePath(target) == false) {
				// If the video has been downloaded, show SET
				setButton.setOnClickListener(this);
				downloadButton.setOnClickListener(null);

				setButton.setVisibility(View.VISIBLE);
				downloadButton.setVisibility(View.GONE);

				currentSet.setVisibility(View.GONE);
			} else {
				// If the video has not been downloaded, show DL
				setButton.setOnClickListener(null);
				downloadButton.setOnClickListener(this);

				setButton.setVisibility(View.GONE);
				downloadButton.setVisibility(View.VISIBLE);

				currentSet.setVisibility(View.GONE);
			}
		}// end of refreshSetButton()

		/**
		 * Rebinds the progress and play-button helpers to the player created by the latest
		 * onStart.
		 */
		@Override public void createPlayInfoUpdateHandlers() {
			mPlayProgressUpdater = new PlayProgressUpdater(player, mCurrentTimeField, mProgressBar);
			mPlayButtonHandler = new PlayButtonHandler(player, mPlayButton);
		}// end of createPlayInfoUpdateHandlers()

		@Override public int getVideoSurfaceState() {
			return mSurfaceViewState;
		}// end of getVideoSurfaceState()

		@Override public void setVideoSurfaceState(int videoSurfaceState) {
			mSurfaceViewState = videoSurfaceState;
		}// end of setVideoSurfaceState()

		@Override public SurfaceHolder getHolder() {
			return mHolder;
		}// end of getHolder()

		/**
		 * Uses the same validity rule as the LDPI handler, but chooses the size by orientation
		 * before applying it centred in a LinearLayout.
		 */
		@Override public boolean fitVideoSizeByResolution() {
			if(video == null) {
				return false;
			}

			int originalWidth = video.getVideoWidth();
			int originalHeight = video.getVideoHeight();
			int scaledWidth = 0;
			int scaledHeight = 0;

			// 0x0, 1x1 sizes are invalid
			if(originalWidth == 0 || originalWidth == 1 || originalHeight == 0 || originalHeight == 1) {
				return false;
			}

			RelativeLayout videoLayout = (RelativeLayout) findViewById(R.id.video_layout);
			LinearLayout.LayoutParams params = null;
			// Landscape example: for a 640x360 video and a supporter width of 320, the height
			// comes from Media.getVideoHeightByWidth, which at that ratio would be 180.
			if(originalWidth > originalHeight) { // Landscape video.
				scaledWidth = mVideoPlaySupporter.getPreviewVideoWidth();
				scaledHeight = video.getVideoHeightByWidth(scaledWidth);

				params = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
			} else if(originalWidth < originalHeight) { // Portrait video.
				// Portrait and square videos both fill the layout's current height, and the width
				// follows the aspect ratio.
				scaledHeight = videoLayout.getHeight();
				scaledWidth = video.getVideoWidthByHeight(scaledHeight);

				params = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
			} else if(originalWidth == originalHeight) { // Square video.
				scaledHeight = videoLayout.getHeight();
				scaledWidth = video.getVideoWidthByHeight(scaledHeight);

				params = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
			} else {
				return false;
			}

			params.gravity = Gravity.CENTER_HORIZONTAL;
			videoLayout.setLayoutParams(params);

			return true;
		}// end of fitVideoSizeByResolution()

		@Override public void updateViewsAfterVideoPlay() {
			// Set play button image
			mPlayButton.setImageResource(R.drawable.btn_player_stop);

			// Set progress updater
			if(mPlayProgressUpdater != null) {
				mPlayProgressUpdater.startUpdate();
			}

			if(mPlayButtonHandler != null) {
				mPlayButtonHandler.sendEmptyMessageDelayed(0, 2000L);
			}
		}// end of updateViewsAfterVideoPlay()

		@Override public void updateViewsAfterVideoPause() {
			// Set play button image
			if(!isClosing) {
				mPlayButton.setImageResource(R.drawable.btn_player_play);
				mPlayButton.setVisibility(View.VISIBLE);
			}

			// Set progress updater
			if(mPlayProgressUpdater != null) {
				mPlayProgressUpdater.stopUpdate();
			}
		}// end of updateViewsAfterVideoPause()

		/**
		 * Same deferred confirm dialog as the LDPI handler: posted to the UI thread and kept in
		 * mConfirmDialog for onStart when the activity is not shown.
		 */
		@Override public void showConfirmDialog() {

			final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, final int which) {

					mConfirmDialog = null;
					try {
						runOnUiThread(new Runnable() {
							@Override public void run() {
								switch(which) {
									case DialogInterface.BUTTON_POSITIVE: // beforeClose
										beforeClose();
										break;
									case DialogInterface.BUTTON_NEGATIVE: // refresh
										refreshSetButton();
										break;
								}// end of switch
							}// end of run()
						});
					} catch(Exception e) {
						Log.e("dodolpop", "unable to dispatchSet");
					}
				}
			};

			try {
				runOnUiThread(new Runnable() {
					@Override public void run() {

						try {
							mConfirmDialog = new CustomAlertDialog(CallPreviewActivity.this);
							mConfirmDialog.setMessage(getResources().getString(R.string.popup_msg_want_to_set_downloaded_file));
							mConfirmDialog.setPositiveButton(listener);
							mConfirmDialog.setNegativeButton(listener);
							mConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override public void onCancel(DialogInterface dialog) {
									mConfirmDialog = null;
								}
							});
							if(mIsShowing) {
								mConfirmDialog.show();
							} else {
								Log.d("dodolpop", "pending to onStart()");
							}
						} catch(Exception e) {
							Log.e("dodolpop", "unable to show dialog");
						}
					}
				});
			} catch(Exception e) {
				Log.e("dodolpop", "unable to run on UI thread.");
			}
		}// end of showConfirmDialog()

		@Override public void dismissSettingDialog() {
			if(mSettingDialog != null) {
				mSettingDialog.dismiss();
				mSettingDialog = null;
			}
		}// end of dismissSettingDialog()

		@Override public void setClickableOfView(int viewId, boolean clickable) {
			View targetView = findViewById(viewId);
			if(targetView != null) {
				targetView.setClickable(clickable);
			}
		}// end of setClickableOfView()

		@Override public void setVisibilityOfView(int viewId, int visibility) {
			View targetView = findViewById(viewId);
			if(targetView != null) {
				targetView.setVisibility(visibility);
			}
		}// end of setVisibilityOfView()

		/**
		 * Same 500 ms click lock and actions as the LDPI handler; only clicks that get past the
		 * lock update mLastButtonClick.
		 */
		@Override public void onClick(View v) {
			try {
				long currentTime = System.currentTimeMillis();
				if(mLastButtonClick != 0L && (currentTime - mLastButtonClick) < 500L) // 500ms
				{
					Log.d("dodolpop", "Button is locked!");

				} else {
					switch(v.getId()) {
						case R.id.video_surface:
						case R.id.btn_player_play:
							playAndPauseVideo();
							break;
						case R.id.btn_player_close:
							close();
							break;
						case R.id.btn_player_set:
							pauseVideo();
							releasePlayer();

							// Show the setting dialog.
							mSettingDialog = new ProgressDialog(CallPreviewActivity.this);
							mSettingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							mSettingDialog.setMessage(getResources().getString(R.string.popup_msg_set_local_video));
							mSettingDialog.setCancelable(false);
							mSettingDialog.show();

							copyVideoFile();
							break;
						case R.id.btn_player_download:
							downloadVideoFile();
							break;
					}

					// Save current time
					mLastButtonClick = System.currentTimeMillis();
				}

			} catch(IllegalStateException e) {
				e.printStackTrace();
			}
		}// end of onClick()

		@Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// do nothing
		}// end of surfaceChanged()

		/**
		 * Loads the source into the current player, then starts it if the load succeeded.
		 */
		@Override public void surfaceCreated(SurfaceHolder holder) {
			Log.d("dodolpop", "SurfaceView created");
			setVideoSurfaceState(SURFACEVIEW_INITIALIZED);

			setMediaSourceOnMediaPlayer();
			playVideo();
		}// end of surfaceCreated()

		/**
		 * Marks the surface destroyed and abandons the audio focus requested for playback.
		 */
		@Override public void surfaceDestroyed(SurfaceHolder holder) {
			setVideoSurfaceState(SURFACEVIEW_DESTROYED);
			if(mAudioManager != null) {
				mAudioManager.abandonAudioFocus(CallPreviewActivity.this);
			}
		}// end of surfaceDestroyed()

		/**
		 * The listener is removed before fitting, so later layout passes do not fit the overlay
		 * again.
		 */
		@Override public void onGlobalLayout() {
			mCallOverlay.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			mVideoPlaySupporter.fitPreviewSize(mCallOverlay);
		}// end of onGlobalLayout()
	}// end of class HDPIViewHandler

	private AudioManager mAudioManager = null;
	private ViewHandler mViewHandler = null;
	/**
	 * Shared with the handlers, which also pass it to PlayProgressUpdater and PlayButtonHandler.
	 */
	private MediaPlayer player = null;
	private Media video = null;
	/**
	 * Read from the Media in initialize and used for the progress-bar maximum and the total-time
	 * label.
	 */
	private int playTime = 0;

	/**
	 * Set by close and onBackPressed; updateViewsAfterVideoPause reads it to leave the play button
	 * alone while finishing.
	 */
	private boolean isClosing = false;
	private int mediaPlayerState = MEDIAPLAYER_NO_INIT;

	/**
	 * Non-null while a download dialog is open; onDestroy cancels the download when it is set.
	 */
	private CustomProgressDialog mProgressDialog = null;
	private CustomAlertDialog mConfirmDialog = null;
	/**
	 * True between onStart and onStop; showConfirmDialog only shows its dialog while this is true.
	 */
	private boolean mIsShowing = false;
	/**
	 * Set when a transient focus loss paused playback, so only then does a later gain resume it.
	 */
	private boolean mPausedByFocusLoss = false;

	/**
	 * Each step that fails finishes the activity and returns. The content view must be set before
	 * loadSubviews, and initialize must load the Media before the handler reads it.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Check main activity.
		if(MainActivity.started == false) {
			finish();
			return;
		}

		// Set content view.
		setContentView(R.layout.activity_call_preview);

		// Initialize this activity.
		boolean initSuccess = initialize();
		if(initSuccess == false) {
			finish();
			return;
		}

		// Decide a view handler according to a screen DPI. (LDPI or HDPI)
		if(Util.getScreenDPI(this) == Constants.DENSITY_LDPI) {
			mViewHandler = new LDPIViewHandler();
		} else {
			mViewHandler = new HDPIViewHandler();
		}

		// Load subviews of this activity.
		if(mViewHandler != null) {
			if(mViewHandler.loadSubviews() == false) {
				finish();
				return;
			}

			// Sets the SET, DL and current-set views before playback starts.
			mViewHandler.refreshSetButton();
		} else {
			finish();
			return;
		}
	}// end of onCreate()

	/**
	 * Because onStop always leaves mediaPlayerState as RELEASED, every return to the foreground
	 * builds a fresh MediaPlayer and fresh progress helpers here. The new surface then loads the
	 * video into them.
	 */
	@Override protected void onStart() {
		super.onStart();

		mIsShowing = true;
		FlurryLogger.startSession(this);

		if(video != null) {
			FlurryLogger.sendLog("OnStart" + getClass().getSimpleName(), "MediaId", video.getMediaId().toString(), "MediaName", video.getMediaName(), "MediaLocale", video.getMediaLocale());

			Log.d("dodolpop", "player initialize");

			switch(mediaPlayerState) {
				case MEDIAPLAYER_NO_INIT:
				case MEDIAPLAYER_RELEASED:
					player = new MediaPlayer();
					mediaPlayerState = MEDIAPLAYER_REQUIRED_DATASOURCE;

					if(mViewHandler != null) {
						mViewHandler.createPlayInfoUpdateHandlers();
					} else {
						finish();
					}
					break;
				case MEDIAPLAYER_REQUIRED_DATASOURCE:
				case MEDIAPLAYER_CAN_PLAY:
					// do nothing
					break;
				// Any other state value finishes the activity.
				default:
					finish();
					break;
			}// end of swtich

			// Shows a confirm dialog that showConfirmDialog built while the activity was stopped.
			if(mConfirmDialog != null) {
				if(mConfirmDialog.isShowing() == false) {
					mConfirmDialog.show();
				} else {
					Log.d("dodolpop", "dialog is already showing");
				}
			}
		} else {
			finish();
		}
	}// end of onStart()

	@Override protected void onPause() {
		super.onPause();
	}// end of onPause()

	@Override protected void onResume() {
		super.onResume();

		// When an external storage is unmounted, finish this activity.
		if(FileManager.isInstalledExternalStorage(this) == false) {
			finish();
			return;
		}
	}// end of onResume()

	/**
	 * Pauses and releases on every stop; playback resumes only through the next onStart and
	 * surface creation.
	 */
	@Override protected void onStop() {
		super.onStop();

		mIsShowing = false;
		FlurryLogger.endSession(this);
		pauseVideo();
		releasePlayer();
	}// end of onStop()

	/**
	 * Closes the setting spinner, cancels any download still running, and dismisses open dialogs.
	 * Each reference is nulled whether or not the dismissal could be posted.
	 */
	@Override protected void onDestroy() {
		super.onDestroy();

		if(mViewHandler != null) {
			mViewHandler.dismissSettingDialog();
		}

		if(mProgressDialog != null) {
			try {
				boolean result = false;
				RemoteMediaManager remoteMediaManager = RemoteMediaManager.getInstance(this);
				if(remoteMediaManager != null) {
					remoteMediaManager.cancelDownload();
				} else {
					Log.e("dodolpop", "cannot get RemoteMediaManager");
				}
				// dismissDialogOnUiThread returns true once the dismissal is posted, not once it
				// has run.
				result = dismissDialogOnUiThread(mProgressDialog);
				if(result) {
					mProgressDialog = null;
				} else {
					Log.e("dodolpop", "faile to dismiss progressDialog");
					mProgressDialog = null;
				}
			} catch(Exception e) {
				Log.e("dodolpop", "onDestory::dismiss dialog failed");
			}
		}

		if(mConfirmDialog != null) {
			try {
				boolean result = false;
				result = dismissDialogOnUiThread(mConfirmDialog);
				if(result) {
					mConfirmDialog = null;
				} else {
					Log.e("dodolpop", "faile to dismiss progressDialog");
					mConfirmDialog = null;
				}
			} catch(Exception e) {
				Log.e("dodolpop", "onDestory::dismiss dialog failed");
			}
		}
	}// end of onDestroy()

	/**
	 * Marks closing first, so pause callbacks during finish leave the play button unchanged.
	 */
	@Override public void onBackPressed() {
		isClosing = true;
		super.onBackPressed();
	}// end of onBackPressed()

	/**
	 * Returns false when the audio service, the Intent, its extras or the "media" Parcelable is
	 * missing. On success video and playTime are set and the closing flag is cleared.
	 */
	private boolean initialize() {
		boolean result = false;

		mediaPlayerState = MEDIAPLAYER_NO_INIT;

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if(mAudioManager == null) {
			return false;
		}

		Intent intent = getIntent();
		if(intent == null) {
			return false;
		}
		Bundle extras = intent.getExtras();
		if(extras == null) {
			return false;
		}

		video = extras.getParcelable("media");
		if(video == null) {
			return false;
		}
		playTime = video.getPlayTime();

		isClosing = false;

		result = true;
		return result;
	}// end of initialize()

	/**
	 * Stores the video as the ringtone through SystemSoundManager and plays the EFX_SET sound. It
	 * then returns RESULT_OK with the launching Intent. Each path, success or not, ends in
	 * close().
	 */
	private void beforeClose() {
		Intent dataIntent = getIntent();
		if(dataIntent == null) {
			setResult(RESULT_CANCELED);
			close();
		} else {
			SystemSoundManager systemSoundManager = SystemSoundManager.getInstance(this);
			if(systemSoundManager != null) {
				systemSoundManager.setSystemSound(video, SystemSoundManager.PURPOSE_RINGTONE);

				MediaPlayController mediaPlayController = MediaPlayController.getInstance(this);
				if(mediaPlayController != null) {
					mediaPlayController.playEffectSound(MediaPlayController.EFX_SET);

					setResult(RESULT_OK, dataIntent);

					close();
				} else {
					Log.e("dodolpop", "Cannot set a video ringtone because of a null system sound manager.");
					setResult(RESULT_CANCELED);
					close();
				}
			} else {
				Log.e("dodolpop", "Cannot set a video ringtone because of a null system sound manager.");
				setResult(RESULT_CANCELED);
				close();
			}
		}
	}// end of beforeClose()

	private void close() {
		isClosing = true;
		finish();
	}// end of close()

	/**
	 * Loads the video only when the surface is initialized. It requests transient music focus,
	 * resets the player and attaches the display. The size is then fitted; on success the source
	 * is set and prepared. On any failure it abandons focus and picks a state that decides whether
	 * a tap can retry.
	 */
	private void setMediaSourceOnMediaPlayer() {
		Log.d("dodolpop", "load video source");

		if(mViewHandler.getVideoSurfaceState() != ViewHandler.SURFACEVIEW_INITIALIZED) {
			Log.d("dodolpop", "Surfaceview isn't initalized");
			return;
		}

		int requestResult = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
		// AUDIOFOCUS_GAIN_TRANSIENT on STREAM_MUSIC; onAudioFocusChange reacts to the later
		// changes.
		requestResult = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

		try {
			if(requestResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				mediaPlayerState = MEDIAPLAYER_REQUIRED_DATASOURCE;

				// Jumps to the catch, which abandons focus and keeps REQUIRED_DATASOURCE, so
				// tapping play retries the whole load.
				throw new Exception("Audio focus request is refused.");
			}

			Log.d("dodolpop", "player set datasource");
			player.reset();
			player.setOnCompletionListener(this);

			player.setDisplay(mViewHandler.getHolder());

			String target;
			// Local media plays from its own URI; other media plays from the path
			// RemoteMediaManager gives for it.
			if(video.isLocal()) {
				target = video.getMediaUri();
			} else {
				RemoteMediaManager remoteMediaManager = RemoteMediaManager.getInstance(this);
				target = remoteMediaManager.getAbsoluteMediaPath(video.getMediaUri());
			}

			// An unusable size disables taps on the surface, hides the play button and the video,
			// and shows video_error. No data source is set in that case.
			if(mViewHandler.fitVideoSizeByResolution() == false) {
				mViewHandler.setClickableOfView(R.id.video_surface, false);
				mViewHandler.setVisibilityOfView(R.id.btn_player_play, View.GONE);

				mViewHandler.setVisibilityOfView(R.id.video_layout, View.GONE);
				mViewHandler.setVisibilityOfView(R.id.video_error, View.VISIBLE);
			} else {
				// Targets that Util.isSmPackageRawUri accepts go through the Context and Uri
				// overload; any other target is passed as a plain path.
				if(Util.isSmPackageRawUri(target)) {
					player.setDataSource(this, Uri.parse(target));
				} else {
					player.setDataSource(target);
				}
				// prepare() blocks until the player is ready, and only then is the state CAN_PLAY.
				player.prepare();
				mediaPlayerState = MEDIAPLAYER_CAN_PLAY;
			}
		} catch(Exception e) {
			e.printStackTrace();

			mAudioManager.abandonAudioFocus(this);
			if(requestResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				mediaPlayerState = MEDIAPLAYER_REQUIRED_DATASOURCE;
			} else {
				// Focus was granted but a later step threw, so the state becomes NO_INIT, and
				// playAndPauseVideo will not retry until onStart builds a new player.
				mediaPlayerState = MEDIAPLAYER_NO_INIT;
			}
		}
	}// end of setMediaSourceOnMediaPlayer()

	/**
	 * Toggles playback. From REQUIRED_DATASOURCE it first tries the load, and plays if that
	 * reached CAN_PLAY. In NO_INIT or RELEASED no start is attempted.
	 */
	private void playAndPauseVideo() {
		if(player != null) {
			if(player.isPlaying()) {
				player.pause();

				if(mViewHandler != null) {
					mViewHandler.updateViewsAfterVideoPause();
				} else {
					Log.e("dodolpop", "Cannot handle views because of a null view handler.");
				}
			} else {
				if(mediaPlayerState == MEDIAPLAYER_REQUIRED_DATASOURCE) {
					setMediaSourceOnMediaPlayer();
				}

				if(mediaPlayerState == MEDIAPLAYER_CAN_PLAY) {
					playVideo();
				}
			}
		}
	}// end of playAndPauseVideo()

	/**
	 * Starts only from CAN_PLAY. A failed start sets NO_INIT, and the views are switched to the
	 * playing state after the attempt.
	 */
	private void playVideo() {
		if(mediaPlayerState == MEDIAPLAYER_CAN_PLAY) {
			try {
				player.start();
			} catch(Exception e) {
				mediaPlayerState = MEDIAPLAYER_NO_INIT;
				e.printStackTrace();
			}

			if(mViewHandler != null) {
				mViewHandler.updateViewsAfterVideoPlay();
			} else {
				Log.e("dodolpop", "Cannot handle views because of a null view handler.");
			}
		}
	}// end of playVideo()

	/**
	 * Used by onStop and the SET click. Any exception from the player or the handler is caught and
	 * logged.
	 */
	private void pauseVideo() {
		Log.d("dodolpop", "player pause");

		try {
			player.pause();
			mViewHandler.updateViewsAfterVideoPause();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}// end of pauseVideo()

	/**
	 * The finally block sets RELEASED even when release throws, so onStart always creates a new
	 * player next.
	 */
	private void releasePlayer() {
		Log.d("dodolpop", "player release");

		try {
			player.release();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			mediaPlayerState = MEDIAPLAYER_RELEASED;
		}
	}// end of releasePlayer()

	/**
	 * A local video is copied through VideoFileDuplicater, which reports through
	 * onVideoFileDuplicationFinish. A non-local video is set directly through beforeClose.
	 */
	private void copyVideoFile() {
		// If the type of the new video is 'local', then copy it.
		if(video.isLocal()) {
			VideoFileDuplicater duplicater = new VideoFileDuplicater(this, this, SystemSoundManager.PURPOSE_RINGTONE, video);
			duplicater.start();
		} else {
			beforeClose();
		}
	}// end of copyVideoFile()

	/**
	 * Returns early, without any dialog, if the Media or either controller is missing.
	 */
	private void downloadVideoFile() {
		boolean result = false;

		if(video == null) {
			Log.e("dodolpop", "Cannot download the video because it is null.");
			return;
		}

		PurchaseController controller = PurchaseController.getInstance(this);

		if(controller == null) {
			Log.e("dodolpop", "Cannot get an instance of the purchase controller.");
			return;
		}

		// Media the user does not own gets a purchase request before the downloading dialog opens.
		if(controller.isOwnedMedia(video) == false) {
			controller.requestBuyMedia(video, null);
		}

		RemoteMediaManager remoteMediaManager = RemoteMediaManager.getInstance(this);
		if(remoteMediaManager == null) {
			Log.e("dodolpop", "Cannot get an instance of the remote media manager.");
			return;
		}

		// The dialog is opened before the request, so onDownloadProgress finds mProgressDialog
		// set.
		result = showDownloadingDialog(this);
		if(result) {
			remoteMediaManager.requestDownload(this, video, this);
		} else {
			Log.e("dodolpop", "faild to show downloading dialog");
			return;
		}
	}// end of downloadVideoFile()

	/**
	 * Puts the views back to the paused state; a later tap calls start() again, which for a
	 * completed MediaPlayer plays from the beginning.
	 */
	@Override public void onCompletion(MediaPlayer mp) {
		if(mViewHandler != null) {
			mViewHandler.updateViewsAfterVideoPause();
		} else {
			Log.e("dodolpop", "Cannot handle views because of a null view handler.");
		}
	}// end of onCompletion()

	/**
	 * Ignored while the activity is finishing. Otherwise it closes the download dialog and
	 * refreshes the buttons, and after a success also asks whether to set the file.
	 */
	@Override public void onDownloadComplete(Media media, boolean isSuccess) {
		if(isFinishing() == false) {
			boolean result = false;
			result = dismissDialogOnUiThread(mProgressDialog);
			if(result) {
				mProgressDialog = null;
			} else {
				Log.e("dodolpop", "failed to dismiss mProgressDialog");
				mProgressDialog = null;
			}

			if(mViewHandler == null) {
				Log.e("dodolpop", "Cannot handle views because of a null view handler.");
			} else {
				if(isSuccess) {
					mViewHandler.refreshSetButton();
					mViewHandler.showConfirmDialog();
				} else {
					mViewHandler.refreshSetButton();
				}
			}
		} else {
			Log.e("dodolpop", "activity is finishing");
		}
	}// end of onDownloadComplete()

	/**
	 * Posted to the UI thread. The value is measured against the maximum of 100 set in
	 * showDownloadingDialog, so 42 fills 42 percent of the bar.
	 */
	@Override public void onDownloadProgress(final int percentage) {
		if(mProgressDialog != null) {

			try {
				runOnUiThread(new Runnable() {

					@Override public void run() {
						try {
							String msgDownloading = getString(R.string.popup_msg_downloading);
							mProgressDialog.setMessage(msgDownloading);
							mProgressDialog.setProgress(percentage);
						} catch(Exception e) {
							Log.e("dodolpop", "cannot update progress dialog");
						}
					}
				});
			} catch(Exception e) {
				Log.e("dodolpop", "cannot run progress update in ui thread");
			}

		} else {
			Log.e("dodolpop", "dialog null");
		}
	}// end of onDownloadProgress()

	/**
	 * Builds a horizontal, non-cancelable progress dialog whose cancel button cancels the
	 * download. It returns false if the dialog window is missing or any step throws.
	 */
	private boolean showDownloadingDialog(Context context) {
		boolean result = false;

		if(context == null) {
			return false;
		}

		try {
			mProgressDialog = new CustomProgressDialog(context, R.style.CustomDialogTheme);
			// The window feature must be requested before the dialog's content is created, so it
			// comes before every other setup call.
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window dialogWindow = mProgressDialog.getWindow();
			if(dialogWindow != null) {
				dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
				dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			} else {
				Log.e("dodolpop", "dialogWindow is null");
				return false;
			}

			String msgPreparing = this.getString(R.string.popup_msg_preparing);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setMessage(msgPreparing);

			mProgressDialog.setCancelButton(new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					RemoteMediaManager.getInstance(CallPreviewActivity.this).cancelDownload();
				}
			});

			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMax(100);
			mProgressDialog.show();

			result = true;
		} catch(Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}// end of showDownloadingDialog()

	/**
	 * Posts the dismissal to the UI thread. True means the Runnable was posted; a null dialog is
	 * only logged when the Runnable runs.
	 */
	private boolean dismissDialogOnUiThread(final Dialog dialog) {
		boolean result = false;

		try {
			runOnUiThread(new Runnable() {

				@Override public void run() {
					if(dialog != null) {
						try {
							dialog.dismiss();
						} catch(Exception e) {
							Log.e("dodolpop", "cannot dismiss dialog");
						}
					} else {
						Log.e("dodolpop", "dialog null 201");
					}
				}
			});
			result = true;
		} catch(Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}// end of dismissDialogOnUiThread()

	/**
	 * Any gain restores full volume. Playback resumes only if a transient loss paused it. A
	 * permanent loss pauses without setting the flag, so a later gain does not resume it. Ducking
	 * lowers both channels to 0.15.
	 */
	@Override public void onAudioFocusChange(int focusChange) {
		try {
			switch(focusChange) {
				case AudioManager.AUDIOFOCUS_GAIN:
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
					if(player != null) {
						player.setVolume(1.0f, 1.0f);
					}
					// Example: LOSS_TRANSIENT while playing pauses and sets the flag, then GAIN
					// restarts the player and clears the flag. A GAIN with the flag clear changes
					// only the volume.
					if(player != null && mPausedByFocusLoss && player.isPlaying() == false) {
						player.start();
					}
					mPausedByFocusLoss = false;
					break;
				case AudioManager.AUDIOFOCUS_LOSS:
					if(player != null && player.isPlaying()) {
						player.pause();
						mViewHandler.updateViewsAfterVideoPause();
					}
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					if(player != null && player.isPlaying()) {
						player.pause();
						mPausedByFocusLoss = true;
					}
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					if(player != null && player.isPlaying()) {
						player.setVolume(0.15f, 0.15f);
					}
					break;
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
					if(player != null) {
						player.setVolume(1.0f, 1.0f);
					}
					break;
				default:
					break;
			}
		} catch(IllegalStateException e) {
			e.printStackTrace();
		}
	}// end of onAudioFocusChange()

	/**
	 * Replaces video with the copied Media before beforeClose, so the copy is what becomes the
	 * ringtone.
	 */
	@Override public void onVideoFileDuplicationFinish(Media duplicatedVideo) {
		if(video != null) {
			video = duplicatedVideo;

			beforeClose();
		}
	}// end of onVideoFileDuplicationFinish()

}// end of class CallPreviewActivity
