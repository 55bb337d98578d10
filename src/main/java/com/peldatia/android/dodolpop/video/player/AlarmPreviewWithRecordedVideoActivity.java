/*
 * Previews a freshly recorded video on an alarm-styled screen that shows the current date and
 * time, and lets the user save it under a chosen name and then set it as an alarm. The activity
 * owns the MediaPlayer and its state; a ViewHandler picked by screen density owns the views,
 * dialogs and surface callbacks. The player's life runs in a fixed order: onStart creates the
 * player, surfaceCreated loads the source and starts playback, and onStop pauses and releases it.
 * Saving runs through a chain of dialogs: file name input, prepareSave, an optional overwrite
 * confirmation, then rename and MediaStore registration, then a question about setting the alarm.
 * Leaving by back or close without saving deletes the recorded file.
 */
package com.peldatia.android.dodolpop.video.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldatia.android.dodolpop.MainActivity;
import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.FileManager;
import com.peldatia.android.dodolpop.control.LocalMediaManager;
import com.peldatia.android.dodolpop.control.RemoteMediaManager;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.control.Util;
import com.peldatia.android.dodolpop.logger.FlurryLogger;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.video.VideoConstants;
import com.peldatia.android.dodolpop.video.VideoPlaySupporter;
import com.peldatia.android.dodolpop.video.recording.VideoRecordingEventReceiver;
import com.peldatia.android.dodolpop.widget.CustomAlertDialog;
import com.peldatia.android.dodolpop.widget.CustomInputDialog;

import java.io.File;
import java.util.Calendar;

/**
 * Listens for playback completion and audio focus changes on the one MediaPlayer it holds;
 * mediaPlayerState tracks that player, since MediaPlayer itself cannot be queried for its state.
 */
public class AlarmPreviewWithRecordedVideoActivity extends Activity implements MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {


	/**
	 * Player states: onStart moves NO_INIT or RELEASED to REQUIRED_DATASOURCE with a new player, a
	 * successful setMediaSourceOnMediaPlayer moves it to CAN_PLAY, and releasePlayer moves it to
	 * RELEASED.
	 */
	private static final int MEDIAPLAYER_NO_INIT = 0;
	private static final int MEDIAPLAYER_REQUIRED_DATASOURCE = 1;
	private static final int MEDIAPLAYER_CAN_PLAY = 2;
	private static final int MEDIAPLAYER_RELEASED = 3;
	private AudioManager mAudioManager = null;
	private ViewHandler mViewHandler = null;
	private MediaPlayer player = null;
	/**
	 * The recorded media, read from the "media" intent extra; it is replaced by a new Media object
	 * after a rename and again after duplication for the alarm.
	 */
	private Media video = null;
	/**
	 * Treated as seconds: split into minutes and seconds for the total time label and multiplied
	 * by 1000 for the MediaStore duration.
	 */
	private int playTime = 0;
	/**
	 * While true, pausing leaves the play button alone, so the button does not flash back into
	 * view as the screen closes.
	 */
	private boolean isClosing = false;
	private int mediaPlayerState = MEDIAPLAYER_NO_INIT;
	/**
	 * Once a save completes, deleteRecordedFile leaves the file on disk.
	 */
	private boolean mIsSaved = false;
	/**
	 * Set when a transient focus loss paused playback, so only then does a later gain resume it.
	 */
	private boolean mPausedByFocusLoss = false;

	/**
	 * The two implementations differ only in how they size the video area; both route surface
	 * callbacks back into the activity's player methods.
	 */
	private interface ViewHandler extends View.OnClickListener, SurfaceHolder.Callback {

		int SURFACEVIEW_NO_INIT = 0;
		int SURFACEVIEW_INITIALIZED = 1;
		int SURFACEVIEW_DESTROYED = 2;

		boolean loadSubviews();
		void createPlayInfoUpdateHandlers();
		int getVideoSurfaceState();
		void setVideoSurfaceState(int videoSurfaceState);
		SurfaceHolder getHolder();
		boolean fitVideoSizeByResolution();
		void updateViewsAfterVideoPlay();
		void updateViewsAfterVideoPause();
		void showSettingDialog();
		void dismissSettingDialog();
		void showFileNameInputDialog();
		String getFileNameFromDialog();
		void showFileOverwriteConfirmDialog(OnVideoSavePreparationFinishListener listener, RecordedFileSaveInfo saveInfo);
		void showSettingInquiryDialog();
		void setClickableOfView(int viewId, boolean clickable);
		void setVisibilityOfView(int viewId, int visibility);

	}

	/**
	 * Used only on LDPI screens; it always sizes the video from the layout height and ignores the
	 * video's orientation.
	 */
	private class LDPIViewHandler implements ViewHandler {

		/**
		 * Stays zero until the first handled click, so the first click always passes the 500 ms
		 * lockout.
		 */
		private long mLastButtonClick;
		private SurfaceHolder mHolder = null;
		private PlayProgressUpdater mPlayProgressUpdater = null;
		private PlayButtonHandler mPlayButtonHandler = null;
		private int mSurfaceViewState = SURFACEVIEW_NO_INIT;
		private SurfaceView mVideoSurface = null;
		private ImageButton mPlayButton = null;
		private TextView mCurrentTimeField = null;
		private ProgressBar mProgressBar = null;
		private ProgressDialog mSettingDialog = null;
		private CustomInputDialog mFileNameInputDialog = null;

		public LDPIViewHandler() {
		}

		@Override
		public boolean loadSubviews() {
			boolean result = false;

			// Returns false when there is no video, which makes onCreate finish the activity.
			if (video != null) {
				// Find video surface view
				mVideoSurface = (SurfaceView) findViewById(R.id.video_surface);
				mVideoSurface.setOnClickListener(this);
				mPlayButton = (ImageButton)findViewById(R.id.btn_player_play);
				mPlayButton.setOnClickListener(this);

				View v = findViewById(R.id.btn_player_save);
				v.setOnClickListener(this);
				v.setVisibility(View.VISIBLE);

				// 요일. 월 일: 예) MON. JAN 01 ( 시간대설정... 필요없을것..)
				Calendar currentTime = Calendar.getInstance();
				// DAY_OF_WEEK runs 1 to 7, so one is subtracted for the array index (Tuesday, 3,
				// reads entry 2); MONTH is already zero-based and is used directly.
				String dayOfWeek = Constants.DAYS_OF_WEEK[currentTime.get(Calendar.DAY_OF_WEEK) - 1] + ". ";
				String month = Constants.MONTHS[currentTime.get(Calendar.MONTH)] + " ";
				String day = String.valueOf(currentTime.get(Calendar.DATE));
				// 시 분:  hh -> 12 , HH -> 24시간 기준
				int hourInt = currentTime.get(Calendar.HOUR_OF_DAY);
				int minuteInt = currentTime.get(Calendar.MINUTE);
				// Converts to a 12-hour clock for display: 15 becomes 3 and shows as "03", while
				// 12 stays "12"; the AM/PM label is set separately below.
				if(hourInt > 12) {
					hourInt = hourInt - 12;
				}
				String hour = String.format("%02d", hourInt) + ":";
				String minute = String.format("%02d", minuteInt);

				// 날짜정보
				TextView dateArea = (TextView)findViewById(R.id.date_area);
				dateArea.setText(dayOfWeek + month + day);

				// 시간정보
				TextView timeArea = (TextView)findViewById(R.id.time_area);
				timeArea.setText(hour + minute);

				// Meridiem information. AM/PM
				TextView meridiemArea = (TextView)findViewById(R.id.meridiem_area);
				if(currentTime.get(Calendar.AM_PM) == Calendar.AM) {
					meridiemArea.setText("AM");
				} else {
					meridiemArea.setText("PM");
				}

				// Set title text
				TextView controllerTitle = (TextView)findViewById(R.id.controller_title);
				controllerTitle.setText(video.getMediaName());


				v = findViewById(R.id.btn_player_close);
				v.setOnClickListener(this);

				mCurrentTimeField = (TextView) findViewById(R.id.current_time);

				mProgressBar = (ProgressBar) findViewById(R.id.player_progress_bar);
				// The bar's maximum is the play time, so its progress is measured in the same
				// units as playTime.
				mProgressBar.setMax(playTime);

				// Formats the total length, for example 125 gives min 2 and sec 5, which shows as
				// "2:05".
				int min = playTime / 60;
				int sec = playTime % 60;

				TextView totalTimeField = (TextView) findViewById(R.id.total_time);
				totalTimeField.setText(String.format("%d:%02d",min,sec));

				mHolder = mVideoSurface.getHolder();
				// Registering this callback lets surfaceCreated drive source loading and the first
				// playback, because the player can only be given a display once the surface
				// exists.
				mHolder.addCallback(this);
				// Older platform versions need the push-buffers type for MediaPlayer to draw on
				// the surface; later versions set it automatically.
				mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

				result = true;
			}

			return result;

		}

		@Override
		public void createPlayInfoUpdateHandlers() {
			// Binds both helpers to the current player instance; onStart calls this after every
			// new MediaPlayer so the helpers never keep a released one.
			mPlayProgressUpdater = new PlayProgressUpdater(player, mCurrentTimeField, mProgressBar);
			mPlayButtonHandler = new PlayButtonHandler(player, mPlayButton);
		}


		@Override
		public int getVideoSurfaceState() {
			return mSurfaceViewState;
		}

		@Override
		public void setVideoSurfaceState(int videoSurfaceState) {
			mSurfaceViewState = videoSurfaceState;
		}

		@Override
		public SurfaceHolder getHolder() {
			return mHolder;
		}

		@Override
		public boolean fitVideoSizeByResolution() {
			boolean result = false;

			if (video != null) {
				int width = video.getVideoWidth();
				int height = video.getVideoHeight();

				// A width or height of 0 or 1 is treated as an unknown resolution; the method then
				// returns false and the caller shows the error view instead of loading the source.
				if (width != 0 && width != 1 && height != 0 && height != 1) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.video_layout);
					height = layout.getHeight();
					// Keeps the video's aspect ratio at the layout's current height; for example a
					// layout 600 pixels high gets its width from the video's proportions at 600.
					width = video.getVideoWidthByHeight(height);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
					params.gravity = Gravity.CENTER_HORIZONTAL;
					layout.setLayoutParams(params);
					result = true;
				}

			}

			return result;
		}


		@Override
		public void updateViewsAfterVideoPlay() {
			// Controller change
			mPlayButton.setImageResource(R.drawable.btn_player_stop);

			// Start progress & play button handler
			if (mPlayProgressUpdater != null) {
				mPlayProgressUpdater.startUpdate();
			}

			if (mPlayButtonHandler != null) {
				// Sends a message to PlayButtonHandler two seconds after playback starts.
				mPlayButtonHandler.sendEmptyMessageDelayed(0, 2000L);
			}

		}

		@Override
		public void updateViewsAfterVideoPause() {
			// When the screen is closing, only the progress updates are stopped and the play
			// button is not restored.
			if (!isClosing) {
				mPlayButton.setImageResource(R.drawable.btn_player_play);
				mPlayButton.setVisibility(View.VISIBLE);
			}
			//pause progress updater
			if (mPlayProgressUpdater != null) {
				mPlayProgressUpdater.stopUpdate();
			}
		}

		@Override
		public void showSettingDialog() {
			mSettingDialog = new ProgressDialog(AlarmPreviewWithRecordedVideoActivity.this);
			mSettingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mSettingDialog.setMessage(getResources().getString(R.string.popup_msg_set_local_video));
			mSettingDialog.setCancelable(false); // 백버튼으로 취소되지 않도록 합니다.
			mSettingDialog.show();
		}

		@Override
		public void dismissSettingDialog() {
			// Nulling the field makes a repeated call, such as the one from onDestroy, do nothing.
			if (mSettingDialog != null) {
				mSettingDialog.dismiss();
				mSettingDialog = null;
			}
		}

		@Override
		public void showFileNameInputDialog() {
			Resources resources = getResources();
			if (resources != null) {
				FileNameInquiryListener inquiryListener = new FileNameInquiryListener();

				mFileNameInputDialog = new CustomInputDialog(AlarmPreviewWithRecordedVideoActivity.this);
				// Pre-fills the input with the current media name; the text the user confirms is
				// read back later through getFileNameFromDialog.
				mFileNameInputDialog.setInputText(video.getMediaName());
				mFileNameInputDialog.setButtonText(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.recording_preview_popup_video_save_yes));
				mFileNameInputDialog.setButtonText(DialogInterface.BUTTON_NEGATIVE, resources.getString(R.string.recording_preview_popup_video_save_no));
				mFileNameInputDialog.setOnClickListener(inquiryListener);
				mFileNameInputDialog.show();
			}
		}

		@Override
		public String getFileNameFromDialog() {
			String fileName = null;

			if(mFileNameInputDialog != null) {
				fileName = mFileNameInputDialog.getInputText();
			}

			return fileName;
		}

		@Override
		public void showFileOverwriteConfirmDialog(OnVideoSavePreparationFinishListener listener, RecordedFileSaveInfo saveInfo) {
			Resources resources = getResources();
			if (resources != null) {
				// These flags are reset before the dialog appears, so that a confirmed overwrite
				// passed back to onVideoSavePreparationFinish goes to the rename branch instead of
				// opening this dialog again.
				saveInfo.setIsDuplicated(false);
				saveInfo.setIsRenameRequired(true);
				FileOverwriteInquiryListener fileOverwriteInquiryListener = new FileOverwriteInquiryListener(listener, saveInfo);

				CustomAlertDialog fileOverwriteConfirmDialog = new CustomAlertDialog(AlarmPreviewWithRecordedVideoActivity.this);
				fileOverwriteConfirmDialog.setMessage(getResources().getString(R.string.recording_preview_file_overwrite));
				fileOverwriteConfirmDialog.setPositiveButtonText(resources.getString(R.string.recording_preview_popup_video_set_yes));
				fileOverwriteConfirmDialog.setNegativeButtonText(resources.getString(R.string.recording_preview_popup_video_set_no));
				fileOverwriteConfirmDialog.setPositiveButton(fileOverwriteInquiryListener);
				fileOverwriteConfirmDialog.setNegativeButton(fileOverwriteInquiryListener);
				fileOverwriteConfirmDialog.show();
			}
		}

		@Override
		public void showSettingInquiryDialog() {
			Resources resources = getResources();
			if (resources != null) {
				SettingInquiryListener settingInquiryListener = new SettingInquiryListener();

				CustomAlertDialog settingInquiryDialog = new CustomAlertDialog(AlarmPreviewWithRecordedVideoActivity.this);
				settingInquiryDialog.setMessage(resources.getString(R.string.recording_preview_want_to_set_alarm));
				settingInquiryDialog.setPositiveButtonText(resources.getString(R.string.recording_preview_popup_video_set_yes));
				settingInquiryDialog.setNegativeButtonText(resources.getString(R.string.recording_preview_popup_video_set_no));
				settingInquiryDialog.setPositiveButton(settingInquiryListener);
				settingInquiryDialog.setNegativeButton(settingInquiryListener);
				settingInquiryDialog.show();
			}
		}

		@Override
		public void setClickableOfView(int viewId, boolean clickable) {
			// A view id with no matching view is ignored.
			View targetView = findViewById(viewId);
			if(targetView != null) {
				targetView.setClickable(clickable);
			}
		}

		@Override
		public void setVisibilityOfView(int viewId, int visibility) {
			View targetView = findViewById(viewId);
			if(targetView != null) {
				targetView.setVisibility(visibility);
			}
		}

		@Override
		public void onClick(View v) {

			try {
				long curClickTime = System.currentTimeMillis();

				// 버튼 중복클릭 방지.. 500ms
				if(mLastButtonClick == 0 || (curClickTime - mLastButtonClick) >= 500L) {

					switch (v.getId()) {
						case R.id.video_surface:
						case R.id.btn_player_play:
							playAndPauseVideo();
							break;
						case R.id.btn_player_close:
							// The unsaved recording is removed before the activity finishes; once
							// a save has set mIsSaved, the file is kept.
							deleteRecordedFile();
							close();
							break;
						case R.id.btn_player_save:
							showFileNameInputDialog();
							break;
						default:
							break;
					}

					mLastButtonClick = System.currentTimeMillis();
				} else {
					Log.d("dodolpop", "Button is locked!");
				}

			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}


		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.d("dodolpop", "SurfaceView created");
			// The state must be INITIALIZED first, because setMediaSourceOnMediaPlayer returns at
			// once otherwise.
			setVideoSurfaceState(SURFACEVIEW_INITIALIZED);
			setMediaSourceOnMediaPlayer();
			// Playback starts only if the source step reached CAN_PLAY; if focus was refused or
			// loading failed, nothing plays.
			playVideo();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			setVideoSurfaceState(SURFACEVIEW_DESTROYED);
			if (mAudioManager != null) {
				// Audio focus is given up when the surface goes away, since the player can no
				// longer show video on it.
				mAudioManager.abandonAudioFocus(AlarmPreviewWithRecordedVideoActivity.this);
			}
		}

	}

	/**
	 * Used on every density except LDPI; landscape video is sized by width through
	 * VideoPlaySupporter, while portrait and square video is sized by height. It also fits the
	 * whole preview once the first layout pass is done.
	 */
	private class HDPIViewHandler implements ViewHandler, ViewTreeObserver.OnGlobalLayoutListener {

		private long mLastButtonClick;
		private VideoPlaySupporter mVideoPlaySupporter = null;
		private SurfaceHolder mHolder = null;
		private PlayProgressUpdater mPlayProgressUpdater = null;
		private PlayButtonHandler mPlayButtonHandler = null;
		private int mSurfaceViewState = SURFACEVIEW_NO_INIT;
		private LinearLayout mAlarmLayout = null;
		private SurfaceView mVideoSurface = null;
		private ImageButton mPlayButton = null;
		private TextView mCurrentTimeField = null;
		private ProgressBar mProgressBar = null;
		private ProgressDialog mSettingDialog = null;
		private CustomInputDialog mFileNameInputDialog = null;

		public HDPIViewHandler() {
			// Created here because both fitVideoSizeByResolution and onGlobalLayout use it.
			mVideoPlaySupporter = new VideoPlaySupporter(AlarmPreviewWithRecordedVideoActivity.this);
		}

		@Override
		public boolean loadSubviews() {
			boolean result = false;

			if (video != null) {

				// Find video surface view
				mAlarmLayout = (LinearLayout) findViewById(R.id.alarm_layout);
				ViewTreeObserver testObserver = mAlarmLayout.getViewTreeObserver();
				// The listener is removed on its first callback, so the preview is fitted only
				// once, after the layout has real sizes.
				testObserver.addOnGlobalLayoutListener(this);
				mVideoSurface = (SurfaceView) findViewById(R.id.video_surface);
				mVideoSurface.setOnClickListener(this);
				mPlayButton = (ImageButton)findViewById(R.id.btn_player_play);
				mPlayButton.setOnClickListener(this);

				View v = findViewById(R.id.btn_player_save);
				v.setOnClickListener(this);
				v.setVisibility(View.VISIBLE);

				// 요일. 월 일: 예) MON. JAN 01 ( 시간대설정... 필요없을것..)
				Calendar currentTime = Calendar.getInstance();
				String dayOfWeek = Constants.DAYS_OF_WEEK[currentTime.get(Calendar.DAY_OF_WEEK) - 1] + ". ";
				String month = Constants.MONTHS[currentTime.get(Calendar.MONTH)] + " ";
				String day = String.valueOf(currentTime.get(Calendar.DATE));
				// 시 분:  hh -> 12 , HH -> 24시간 기준
				int hourInt = currentTime.get(Calendar.HOUR_OF_DAY);
				int minuteInt = currentTime.get(Calendar.MINUTE);
				if(hourInt > 12) {
					hourInt = hourInt - 12;
				}
				String hour = String.format("%02d", hourInt) + ":";
				String minute = String.format("%02d", minuteInt);

				// 날짜정보
				TextView dateArea = (TextView)findViewById(R.id.date_area);
				dateArea.setText(dayOfWeek + month + day);

				// 시간정보
				TextView timeArea = (TextView)findViewById(R.id.time_area);
				timeArea.setText(hour + minute);

				// Meridiem information. AM/PM
				TextView meridiemArea = (TextView)findViewById(R.id.meridiem_area);
				if(currentTime.get(Calendar.AM_PM) == Calendar.AM) {
					meridiemArea.setText("AM");
				} else {
					meridiemArea.setText("PM");
				}

				// Set title text
				TextView controllerTitle = (TextView)findViewById(R.id.controller_title);
				controllerTitle.setText(video.getMediaName());


				v = findViewById(R.id.btn_player_close);
				v.setOnClickListener(this);

				mCurrentTimeField = (TextView) findViewById(R.id.current_time);

				mProgressBar = (ProgressBar) findViewById(R.id.player_progress_bar);
				mProgressBar.setMax(playTime);

				int min = playTime / 60;
				int sec = playTime % 60;

				TextView totalTimeField = (TextView) findViewById(R.id.total_time);
				totalTimeField.setText(String.format("%d:%02d",min,sec));

				mHolder = mVideoSurface.getHolder();
				mHolder.addCallback(this);
				mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

				result = true;
			}

			return result;
		}

		@Override
		public void createPlayInfoUpdateHandlers() {
			mPlayProgressUpdater = new PlayProgressUpdater(player, mCurrentTimeField, mProgressBar);
			mPlayButtonHandler = new PlayButtonHandler(player, mPlayButton);
		}


		@Override
		public int getVideoSurfaceState() {
			return mSurfaceViewState;
		}

		@Override
		public void setVideoSurfaceState(int videoSurfaceState) {
			mSurfaceViewState = videoSurfaceState;
		}

		@Override
		public SurfaceHolder getHolder() {
			return mHolder;
		}

		@Override
		public boolean fitVideoSizeByResolution() {
			boolean result = false;

			if (video != null) {
				int width = video.getVideoWidth();
				int height = video.getVideoHeight();

				if (width != 0 && width != 1 && height != 0 && height != 1) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.video_layout);
					// For a 1920x1080 video, for example, the width comes from the supporter and
					// the height follows the aspect ratio; for a taller video the height comes
					// from the layout and the width follows.
					if (width > height) {
						width = mVideoPlaySupporter.getPreviewVideoWidth();
						height = video.getVideoHeightByWidth(width);
					} else if(width < height) {
						height = layout.getHeight();
						width = video.getVideoWidthByHeight(height);
					} else if(width == height) {
						height = layout.getHeight();
						width = video.getVideoWidthByHeight(height);
					} else {
						return result;
					}
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
					params.gravity = Gravity.CENTER_HORIZONTAL;
					layout.setLayoutParams(params);
					result = true;
				}

			}

			return result;
		}


		@Override
		public void updateViewsAfterVideoPlay() {
			// Controller change
			mPlayButton.setImageResource(R.drawable.btn_player_stop);

			// Start progress & play button handler
			if (mPlayProgressUpdater != null) {
				mPlayProgressUpdater.startUpdate();
			}

			if (mPlayButtonHandler != null) {
				mPlayButtonHandler.sendEmptyMessageDelayed(0, 2000L);
			}

		}

		@Override
		public void updateViewsAfterVideoPause() {
			if (!isClosing) {
				mPlayButton.setImageResource(R.drawable.btn_player_play);
				mPlayButton.setVisibility(View.VISIBLE);
			}
			//pause progress updater
			if (mPlayProgressUpdater != null) {
				mPlayProgressUpdater.stopUpdate();
			}
		}

		@Override
		public void showSettingDialog() {
			mSettingDialog = new ProgressDialog(AlarmPreviewWithRecordedVideoActivity.this);
			mSettingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mSettingDialog.setMessage(getResources().getString(R.string.popup_msg_set_local_video));
			mSettingDialog.setCancelable(false); // 백버튼으로 취소되지 않도록 합니다.
			mSettingDialog.show();
		}

		@Override
		public void dismissSettingDialog() {
			if (mSettingDialog != null) {
				mSettingDialog.dismiss();
				mSettingDialog = null;
			}
		}

		@Override
		public void showFileNameInputDialog() {
			Resources resources = getResources();
			if (resources != null) {
				FileNameInquiryListener inquiryListener = new FileNameInquiryListener();
				mFileNameInputDialog = new CustomInputDialog(AlarmPreviewWithRecordedVideoActivity.this);
				mFileNameInputDialog.setInputText(video.getMediaName());

				mFileNameInputDialog.setButtonText(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.recording_preview_popup_video_save_yes));
				mFileNameInputDialog.setButtonText(DialogInterface.BUTTON_NEGATIVE, resources.getString(R.string.recording_preview_popup_video_save_no));
				mFileNameInputDialog.setOnClickListener(inquiryListener);
				mFileNameInputDialog.show();
			}
		}

		@Override
		public String getFileNameFromDialog() {

			String fileName = null;

			if(mFileNameInputDialog != null) {
				fileName = mFileNameInputDialog.getInputText();
			}

			return fileName;

		}

		@Override
		public void showFileOverwriteConfirmDialog(OnVideoSavePreparationFinishListener listener, RecordedFileSaveInfo saveInfo) {
			Resources resources = getResources();
			if (resources != null) {
				saveInfo.setIsDuplicated(false);
				saveInfo.setIsRenameRequired(true);
				FileOverwriteInquiryListener fileOverwriteInquiryListener = new FileOverwriteInquiryListener(listener, saveInfo);

				CustomAlertDialog fileOverwriteConfirmDialog = new CustomAlertDialog(AlarmPreviewWithRecordedVideoActivity.this);

				fileOverwriteConfirmDialog.setMessage(getResources().getString(R.string.recording_preview_file_overwrite));
				fileOverwriteConfirmDialog.setPositiveButtonText(resources.getString(R.string.recording_preview_popup_video_set_yes));
				fileOverwriteConfirmDialog.setNegativeButtonText(resources.getString(R.string.recording_preview_popup_video_set_no));
				fileOverwriteConfirmDialog.setPositiveButton(fileOverwriteInquiryListener);
				fileOverwriteConfirmDialog.setNegativeButton(fileOverwriteInquiryListener);
				fileOverwriteConfirmDialog.show();
			}
		}

		@Override
		public void showSettingInquiryDialog() {
			Resources resources = getResources();
			if (resources != null) {
				SettingInquiryListener settingInquiryListener = new SettingInquiryListener();

				CustomAlertDialog settingInquiryDialog = new CustomAlertDialog(AlarmPreviewWithRecordedVideoActivity.this);
				settingInquiryDialog.setMessage(resources.getString(R.string.recording_preview_want_to_set_alarm));
				settingInquiryDialog.setPositiveButtonText(resources.getString(R.string.recording_preview_popup_video_set_yes));
				settingInquiryDialog.setNegativeButtonText(resources.getString(R.string.recording_preview_popup_video_set_no));
				settingInquiryDialog.setPositiveButton(settingInquiryListener);
				settingInquiryDialog.setNegativeButton(settingInquiryListener);
				settingInquiryDialog.show();
			}
		}

		@Override
		public void setClickableOfView(int viewId, boolean clickable) {
			View targetView = findViewById(viewId);
			if(targetView != null) {
				targetView.setClickable(clickable);
			}
		}

		@Override
		public void setVisibilityOfView(int viewId, int visibility) {
			View targetView = findViewById(viewId);
			if(targetView != null) {
				targetView.setVisibility(visibility);
			}
		}

		@Override
		public void onClick(View v) {

			try {
				long curClickTime = System.currentTimeMillis();

				// 버튼 중복클릭 방지.. 500ms
				if(mLastButtonClick == 0 || (curClickTime - mLastButtonClick) >= 500L) {

					switch (v.getId()) {
						case R.id.video_surface:
						case R.id.btn_player_play:
							playAndPauseVideo();
							break;
						case R.id.btn_player_close:
							deleteRecordedFile();
							close();
							break;
						case R.id.btn_player_save:
							showFileNameInputDialog();
							break;
						default:
							break;
					}

					mLastButtonClick = System.currentTimeMillis();
				} else {
					Log.d("dodolpop", "Button is locked!");
				}

			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}


		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.d("dodolpop", "SurfaceView created");
			setVideoSurfaceState(SURFACEVIEW_INITIALIZED);
			setMediaSourceOnMediaPlayer();
			playVideo();

		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			setVideoSurfaceState(SURFACEVIEW_DESTROYED);
			if (mAudioManager != null) {
				mAudioManager.abandonAudioFocus(AlarmPreviewWithRecordedVideoActivity.this);
			}
		}

		@Override
		public void onGlobalLayout() {
			// Global layout can fire many times, so the listener is removed before fitting to make
			// the fit run only once.
			mAlarmLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

			mVideoPlaySupporter.fitPreviewSize(mAlarmLayout);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity finishes at once unless MainActivity.started is set.
		if (!MainActivity.started) {
			finish();
			return;
		}

		setContentView(R.layout.activity_alarm_preview);
		// initialize fails when there is no audio service, no extras, or no "media" extra, and the
		// activity then finishes before any views are bound.
		if (!initialize()) {
			finish();
			return;
		}

		// LDPI screens get LDPIViewHandler and every other density gets HDPIViewHandler.
		if(Util.getScreenDPI(this) == Constants.DENSITY_LDPI) {
			mViewHandler = new LDPIViewHandler();
		} else {
			mViewHandler = new HDPIViewHandler();
		}

		if (mViewHandler != null) {
			boolean isSuccessToLoadViews = mViewHandler.loadSubviews();
			if (!isSuccessToLoadViews) {
				finish();
				return;
			}
		} else {
			finish();
			return;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryLogger.startSession(this);

		if (video != null) {
			FlurryLogger.sendLog("OnStart" + getClass().getSimpleName(), "MediaId", video.getMediaId().toString(), "MediaName", video.getMediaName(), "MediaLocale", video.getMediaLocale());

			Log.d("dodolpop", "player initialize");

			// A fresh player is created only from NO_INIT or RELEASED. After onStop releases the
			// player, returning to the screen builds a new one here, and the recreated surface
			// then loads the source again.
			switch (mediaPlayerState) {
				case MEDIAPLAYER_NO_INIT:
				case MEDIAPLAYER_RELEASED:
					player = new MediaPlayer();
					mediaPlayerState = MEDIAPLAYER_REQUIRED_DATASOURCE;

					if (mViewHandler != null) {
						mViewHandler.createPlayInfoUpdateHandlers();
					} else {
						finish();
						return;
					}
					break;

				case MEDIAPLAYER_REQUIRED_DATASOURCE:
				case MEDIAPLAYER_CAN_PLAY:
					break;
				default:
					finish();
					break;
			}
		} else {
			finish();
		}
	}


	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Checked on every resume, so the screen closes whenever FileManager reports no external
		// storage.
		if (!FileManager.isInstalledExternalStorage(this)) {
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryLogger.endSession(this);

		// The pause comes before the release so the views switch to their paused state; the
		// release sets RELEASED, which makes the next onStart build a new player.
		pauseVideo();
		releasePlayer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mViewHandler != null) {
			// Dismisses the spinner shown during duplication so it is not left attached to the
			// destroyed window.
			mViewHandler.dismissSettingDialog();
		}
	}

	@Override
	public void onBackPressed() {
		// Deletes an unsaved recording and marks the screen as closing before the default back
		// handling finishes the activity.
		deleteRecordedFile();
		isClosing = true;
		super.onBackPressed();
	}

	/**
	 * Resets the player state and returns true only when the audio service, the intent extras and
	 * a Parcelable "media" extra are all present; playTime is copied from that media.
	 */
	private boolean initialize() {
		boolean isOK = false;
		mediaPlayerState = MEDIAPLAYER_NO_INIT;

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		if (mAudioManager != null) {
			Intent intent = getIntent();

			if (intent != null) {
				Bundle extras = intent.getExtras();

				if (extras != null) {
					video = extras.getParcelable("media");
					if (video != null) {
						playTime = video.getPlayTime();
						isOK = true;
						isClosing = false;
					}
				}
			}
		}
		return isOK;
	}

	private void close() {
		isClosing = true;
		finish();
	}

	/**
	 * Requests transient focus on the music stream first. Only when focus is granted does it reset
	 * the player, attach the surface, resolve the path and size the view; it then sets the data
	 * source and prepares synchronously, which blocks until the player is ready.
	 */
	private void setMediaSourceOnMediaPlayer() {
		Log.d("dodolpop", "load video source");

		// Covers calls from a play tap made before the surface exists or after it was destroyed.
		if (mViewHandler.getVideoSurfaceState() != ViewHandler.SURFACEVIEW_INITIALIZED) {
			Log.d("dodolpop", "Surfaceview isn't initalized");
			return;
		}
		int lock = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

		try {
			if (lock == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				Log.d("dodolpop", "player set datasource");
				player.reset();
				player.setOnCompletionListener(this);
				player.setDisplay(mViewHandler.getHolder());
				String mediaPath = null;
				// A local video's URI is used as the path directly; a remote one is resolved to an
				// absolute path by RemoteMediaManager.
				if (video.isLocal()) {
					mediaPath = video.getMediaUri();

				} else {
					RemoteMediaManager remoteMediaManager = RemoteMediaManager.getInstance(this);
					mediaPath = remoteMediaManager.getAbsoluteMediaPath(video.getMediaUri());
				}


				// If the resolution is unknown, the play controls are hidden, the error view is
				// shown and the state stays as it was, so no data source is set.
				if (!mViewHandler.fitVideoSizeByResolution()) {
					mViewHandler.setClickableOfView(R.id.video_surface, false);
					mViewHandler.setVisibilityOfView(R.id.btn_player_play, View.GONE);
					mViewHandler.setVisibilityOfView(R.id.video_layout, View.GONE);
					mViewHandler.setVisibilityOfView(R.id.video_error, View.VISIBLE);
				} else {
					// Paths that Util.isSmPackageRawUri accepts go through the context and Uri
					// overload; all others are treated as plain file paths.
					if (Util.isSmPackageRawUri((mediaPath))) {
						player.setDataSource(this, Uri.parse(mediaPath));
					} else {
						player.setDataSource(mediaPath);
					}

					player.prepare();
					mediaPlayerState = MEDIAPLAYER_CAN_PLAY;
				}
			} else {
				mediaPlayerState = MEDIAPLAYER_REQUIRED_DATASOURCE;
				Exception e = new Exception("Audio focus request is refused.");
				// Throwing here sends the refused-focus case into the shared catch below.
				throw e;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// After any failure focus is given up. A refused focus leaves REQUIRED_DATASOURCE so a
			// later play tap tries again; a failure in setDataSource or prepare sets NO_INIT,
			// which playAndPauseVideo does not retry.
			mAudioManager.abandonAudioFocus(this);
			if (lock != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				mediaPlayerState = MEDIAPLAYER_REQUIRED_DATASOURCE;
			} else {
				mediaPlayerState = MEDIAPLAYER_NO_INIT;
			}
		}

	}

	/**
	 * Toggles playback. When the player is stopped, one tap can both load the source (if the state
	 * is REQUIRED_DATASOURCE) and start playback (if that load reached CAN_PLAY).
	 */
	private void playAndPauseVideo() {
		if (player != null) {
			if (player.isPlaying()) {
				player.pause();
				if (mViewHandler != null) {
					mViewHandler.updateViewsAfterVideoPause();
				} else {
					Log.e("dodolpop", "Cannot handle views because of a null view handler.");
				}
			} else {
				if (mediaPlayerState == MEDIAPLAYER_REQUIRED_DATASOURCE) {
					setMediaSourceOnMediaPlayer();
				}
				if (mediaPlayerState == MEDIAPLAYER_CAN_PLAY) {
					playVideo();
				}
			}
		}
	}

	private void playVideo() {
		// Does nothing unless the source is prepared; a failing start sets NO_INIT, so later taps
		// won't restart this player.
		if (mediaPlayerState == MEDIAPLAYER_CAN_PLAY) {
			try {
				player.start();
			} catch (Exception e) {
				mediaPlayerState = MEDIAPLAYER_NO_INIT;
				e.printStackTrace();
			}

			if (mViewHandler != null) {
				mViewHandler.updateViewsAfterVideoPlay();
			} else {
				Log.e("dodolpop", "Cannot handle views because of a null view handler.");
			}
		}
	}

	/**
	 * Any exception is logged and swallowed, for example when the player was never started. It is
	 * called from onStop and before duplication.
	 */
	private void pauseVideo() {
		Log.d("dodolpop", "player pause");

		try {
			player.pause();
			mViewHandler.updateViewsAfterVideoPause();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The finally block sets RELEASED even if release throws, which onStart relies on to create a
	 * new player.
	 */
	private void releasePlayer() {
		Log.d("dodolpop", "player release");
		try {
			player.release();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mediaPlayerState = MEDIAPLAYER_RELEASED;
		}
	}

	/**
	 * The media URI is passed to FileManager as the file name, and the file is deleted only while
	 * mIsSaved is false.
	 */
	private void deleteRecordedFile() {
		if (video != null) {
			if (!mIsSaved) {
				FileManager fileManager = new FileManager(AlarmPreviewWithRecordedVideoActivity.this);

				String fileName = video.getMediaUri();
				fileManager.deleteFile(fileName);
			}
		}
	}

	/**
	 * At the end of the video the play button comes back and progress updates stop, just as they
	 * do on a manual pause.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mViewHandler != null) {
			mViewHandler.updateViewsAfterVideoPause();
		} else {
			Log.e("dodolpop", "Cannot handle views because of a null view handler.");
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		try {
			switch (focusChange) {
				case AudioManager.AUDIOFOCUS_GAIN:
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
					if (player != null) {
						player.setVolume(1.0f, 1.0f);
						// Playback resumes only if a transient loss paused it; a permanent loss
						// pauses without setting the flag, so a later gain only restores volume.
						if (mPausedByFocusLoss && !player.isPlaying()) {
							player.start();
						}
					}
					mPausedByFocusLoss = false;
					break;
				// Only the volume is restored here; playback is not resumed in this case.
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
					if (player != null) {
						player.setVolume(1.0f, 1.0f);
					}
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					if (player != null && player.isPlaying()) {
						// When the volume may be lowered for another app, it drops to 15 percent;
						// a later gain restores full volume.
						player.setVolume(0.15f, 0.15f);
					}
					break;
				// A permanent loss also updates the views, so the user sees the paused state and
				// must tap to play again.
				case AudioManager.AUDIOFOCUS_LOSS:
					if (player != null && player.isPlaying()) {
						player.pause();
						mViewHandler.updateViewsAfterVideoPause();
					}
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					if (player != null && player.isPlaying()) {
						player.pause();
						// The views are left in the playing state, because the matching gain case
						// resumes playback.
						mPausedByFocusLoss = true;
					}
					break;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Answers the question about setting the saved video as an alarm. Yes stops playback, shows
	 * the spinner and copies the video with VideoFileDuplicater; when the copy finishes, the new
	 * media is broadcast and the screen closes. No closes the screen right away.
	 */
	private class SettingInquiryListener implements DialogInterface.OnClickListener, OnVideoFileDuplicationFinishListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					pauseVideo();
					// The player is released before the copy starts; the spinner stays up until
					// onDestroy dismisses it after finish().
					releasePlayer();
					if(mViewHandler != null) {
						mViewHandler.showSettingDialog();
					}

					// The duplicater is given this listener and the alarm purpose;
					// onVideoFileDuplicationFinish is called with the copied media when it is
					// done.
					VideoFileDuplicater duplicater = new VideoFileDuplicater(AlarmPreviewWithRecordedVideoActivity.this, this, SystemSoundManager.PURPOSE_ALARM, video);
					duplicater.start();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					finish();
					break;
				case DialogInterface.BUTTON_NEUTRAL:
					break;
			}
		}

		@Override
		public void onVideoFileDuplicationFinish(Media duplicatedVideo) {

			if (video != null) {
				// The duplicate replaces the recorded media, so the broadcast carries the copy
				// made for the alarm.
				video = duplicatedVideo;

				Intent intent = new Intent("com.peldatia.android.dodolpop.action.VIDEO_RECORDING_COMPLETE");
				intent.putExtra("media", video);
				// Only receivers that hold VideoRecordingEventReceiver.PERMISSION get this
				// broadcast.
				sendBroadcast(intent, VideoRecordingEventReceiver.PERMISSION);

				FlurryLogger.sendLog("SetRecordingVideoAlarm");

				finish();
			}
		}
	}

	/**
	 * Handles the file name dialog. A positive answer runs prepareSave and then
	 * onVideoSavePreparationFinish; any validation or rename failure is logged and the save simply
	 * does not happen.
	 */
	private class FileNameInquiryListener implements DialogInterface.OnClickListener, OnVideoSavePreparationFinishListener, VideoConstants {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					try {
						saveFile();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
			}
		}

		private void saveFile() throws Exception {
			RecordedFileSaveInfo saveInfo = prepareSave();

			if (saveInfo == null) {
				throw new Exception("Fail to save the video file.");
			} else {
				onVideoSavePreparationFinish(saveInfo);
			}
		}

		/**
		 * Example: with the old path "/dir/rec.mp4" and the entered name "wake", the new path is
		 * "/dir/wake.mp4". It differs, so the name is validated, checked for a duplicate and
		 * marked for renaming. Entering "rec" gives a path equal to the old one, so there is no
		 * rename and no duplicate check.
		 */
		private RecordedFileSaveInfo prepareSave() throws Exception {
			String oldVideoFilePath = video.getMediaUri();
			// The directory is everything before the last separator, and the new file is placed in
			// that same directory.
			int defaultVideoDirectoryIndex = oldVideoFilePath.lastIndexOf(File.separator);
			String defaultVideoDirectory = oldVideoFilePath.substring(0, defaultVideoDirectoryIndex);

			String newFileName = mViewHandler.getFileNameFromDialog();
			boolean isRenameRequired = false;
			boolean isDuplicated = false;

			if(newFileName == null) {
				newFileName = oldVideoFilePath.substring(defaultVideoDirectoryIndex + 1);
			}
			// The ".mp4" extension is always appended, so the dialog text is taken as a bare name.
			String newVideoFilePath = defaultVideoDirectory + File.separator + newFileName + ".mp4";
			File oldVideoFile = new File(oldVideoFilePath);

			Resources resources = getResources();
			if (!newVideoFilePath.equals(oldVideoFilePath)) {

				if (newFileName == null) {
					// Each invalid name shows a toast and throws, and onClick catches the
					// exception, so the dialog's choice ends without saving.
					Toast.makeText(AlarmPreviewWithRecordedVideoActivity.this, resources.getString(R.string.toast_please_enter_filename), Toast.LENGTH_SHORT).show();
					throw new Exception("Fail to rename the video file name.");

				} else if (newFileName.length() == 0) {
					Toast.makeText(AlarmPreviewWithRecordedVideoActivity.this, resources.getString(R.string.toast_please_enter_filename), Toast.LENGTH_SHORT).show();
					throw new Exception("Fail to rename the video file name.");

				} else if(!Util.isValidFilename(newFileName)) {
					Toast.makeText(AlarmPreviewWithRecordedVideoActivity.this, resources.getString(R.string.toast_wrong_filename), Toast.LENGTH_SHORT).show();
					throw new Exception("Fail to rename the video file name.");

				} else {
					isDuplicated = isDuplicatedFileName(defaultVideoDirectory,  newFileName + ".mp4");
					isRenameRequired = true;
				}
			}

			return new RecordedFileSaveInfo(newFileName, newVideoFilePath, oldVideoFile, isRenameRequired, isDuplicated);
		}

		/**
		 * Returns true only on an exact, case-sensitive name match among the directory's entries.
		 */
		private boolean isDuplicatedFileName(String directoryPath, String fileName) {

			boolean result = false;

			File baseDirectory = new File(directoryPath);
			File[] fileList = baseDirectory.listFiles();

			for (File existing : fileList) {
				if (existing.getName().equals(fileName)) {
					result = true;
					break;
				}
			}

			return result;
		}

		/**
		 * A duplicate name diverts to the overwrite dialog. Otherwise the file is renamed if
		 * needed, a Media object is rebuilt for the new path, the video is registered in
		 * MediaStore, it is marked saved, and the user is asked about setting the alarm.
		 */
		@Override
		public void onVideoSavePreparationFinish(RecordedFileSaveInfo info) throws Exception {
			if (info.isDuplicated()) {
				mViewHandler.showFileOverwriteConfirmDialog(this, info);
			} else {

				if(info.isRenameRequired()) {
					File newVideoFile = new File(info.getNewVideoFilePath());
					if (info.getOldVideoFile().renameTo(newVideoFile)) {
						LocalMediaManager localMediaManager = LocalMediaManager.getInstance(AlarmPreviewWithRecordedVideoActivity.this);
						// Play time and resolution are read from the current video before it is
						// replaced, so the rebuilt object keeps them; the resolution string has
						// the form "1280x720".
						int playTime = video.getPlayTime();
						String videoResolution = video.getVideoWidth() + "x" + video.getVideoHeight();

						video = localMediaManager.generateVideoObject(info.getNewFileName(), info.getNewVideoFilePath(), playTime, videoResolution);
					} else {
						// A failed renameTo aborts before MediaStore registration, so mIsSaved
						// stays false and the file is still deleted on close.
						throw new Exception("Fail to rename the video file name.");
					}
				} else {
					info.getOldVideoFile();
				}


				ContentValues values = new ContentValues();
				values.put(MediaStore.Video.Media.DATA, info.getNewVideoFilePath());
				values.put(MediaStore.Video.Media.TITLE, info.getNewFileName());
				// Seconds are turned into milliseconds for MediaStore, for example 125 becomes
				// 125000.
				values.put(MediaStore.Video.Media.DURATION, video.getPlayTime() * 1000);
				values.put(MediaStore.Video.Media.RESOLUTION, video.getVideoWidth() + "x" + video.getVideoHeight());
				values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

				ContentResolver resolver = getContentResolver();
				Uri registrationResult = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

				if (registrationResult != null) {
					Log.i("dodolpop", "Registration Result = " + registrationResult.getPath());
				}

				// Set whether or not the insert returned a URI; from here on, closing or going
				// back keeps the file.
				mIsSaved = true;

				FlurryLogger.sendLog("SaveRecordingVideo");

				mViewHandler.showSettingInquiryDialog();
			}
		}

	}

	/**
	 * Handles the overwrite confirmation. Yes drops the existing media entry for the target path
	 * and re-runs the save with the flags that showFileOverwriteConfirmDialog reset; No reopens
	 * the file name dialog so another name can be chosen.
	 */
	private class FileOverwriteInquiryListener implements DialogInterface.OnClickListener {
		private OnVideoSavePreparationFinishListener mListener = null;
		private RecordedFileSaveInfo mSaveInfo = null;

		public FileOverwriteInquiryListener(OnVideoSavePreparationFinishListener listener, RecordedFileSaveInfo info) {
			mListener = listener;
			mSaveInfo = info;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					try {
						SystemSoundManager systemSoundManager = SystemSoundManager.getInstance(AlarmPreviewWithRecordedVideoActivity.this);
						// The existing entry at the target path is removed through
						// SystemSoundManager before the rename and the new MediaStore insert.
						systemSoundManager.unregisterMediaOnSystem(mSaveInfo.getNewVideoFilePath(), true);
						if(mListener == null) {
							throw new Exception("No OnVideoSavePreparationListener.");
						}
						// Because isDuplicated was cleared and isRenameRequired was set, this call
						// takes the rename branch instead of asking again.
						mListener.onVideoSavePreparationFinish(mSaveInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					mViewHandler.showFileNameInputDialog();
					break;
			}
		}
	}
}
