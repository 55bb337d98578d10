/*
 * Shows a full-screen incoming-call screen that plays a looping video as the ringtone and lets the
 * user answer or reject the ringing call. onCreate reads the caller's number and sets window flags
 * so the screen shows over the lock screen, then picks a view handler by screen density. onStart
 * loads the current ringtone media and, while the phone rings, silences the ringer and raises the
 * music volume. The video starts only once the SurfaceView's surface exists. onStop undoes all of
 * this: it stops the player, restores the ringer and volume, gives up audio focus and re-enables
 * the keyguard. Answering sends synthetic headset or media-button broadcasts chosen by device
 * model, and rejecting calls the hidden telephony service through reflection.
 */
package com.peldatia.android.dodolpop.video.call;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.peldatia.android.dodolpop.MainActivity;
import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.RemoteMediaManager;
import com.peldatia.android.dodolpop.control.SysConfigMonitorService;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.control.Util;
import com.peldatia.android.dodolpop.logger.FlurryLogger;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.model.PhoneModel;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Audio state changed in onStart is shared through fields with onStop, so each start must be
 * followed by a stop to put the ringer and music volume back.
 */
public class VideoBellActivity extends Activity implements PhoneModel, VideoBellDismissRequestReceiver.OnVideoBellDismissRequestedListener,
		MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener {
	/**
	 * Used only in onStart to turn the saved ring volume into a music volume. Ring volumes 1 to 6
	 * become OFFSET plus the volume, and 7 or more becomes MAX. For example, ring volume 3 gives
	 * music volume 7.
	 */
	private static final int MEDIA_VOLUME_MAX = 11;
	private static final int MEDIA_VOLUME_OFFSET = 4;

	/**
	 * The four synthetic events answerPhoneCallBy can broadcast; acceptCall chains them in a
	 * per-model order.
	 */
	private enum CallPrevilegeMethod {
		MEDIA_BUTTON_UP, MEDIA_BUTTON_DOWN, HEADSET_ON, HEADSET_OFF
	}

	/**
	 * Lets the activity use either layout variant through one type. Each handler also listens for
	 * the two call buttons and for SurfaceHolder events, so it starts playback itself when the
	 * surface is created.
	 */
	private interface ViewHandler extends View.OnClickListener,
			SurfaceHolder.Callback {
		public void initializeSubviews();
		public void refreshCallerInfo();
		public String getFormattedIncomingNumber();
		public String getCallerName();
		public void stopAnimation();
		public boolean fitVideoSizeByResolution();
	}

	/**
	 * Default variant: it runs a ripple animation and sizes the video by its orientation.
	 */
	private class HDPIViewHandler implements ViewHandler {

		/**
		 * Set in initializeSubviews and cleared by stopAnimation, so stopAnimation can safely run
		 * more than once.
		 */
		private RippleAnimator mAnimator = null;

		@Override
		public void initializeSubviews() {
			// Registering this handler as the surface callback is what later triggers
			// prepareAndPlayVideo. Push-buffer type is the setting the deprecated SurfaceHolder
			// API expects for video.
			SurfaceView videoSurface = (SurfaceView) findViewById(R.id.video_surface);
			SurfaceHolder holder = videoSurface.getHolder();
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			findViewById(R.id.btn_call_accept).setOnClickListener(this);
			findViewById(R.id.btn_call_refusal).setOnClickListener(this);

			// The five ripple images are handed to RippleAnimator in this order and animate until
			// stopAnimation is called from onStop.
			ArrayList<ImageView> ripples = new ArrayList<ImageView>();
			ripples.add((ImageView) findViewById(R.id.ripple_1));
			ripples.add((ImageView) findViewById(R.id.ripple_2));
			ripples.add((ImageView) findViewById(R.id.ripple_3));
			ripples.add((ImageView) findViewById(R.id.ripple_4));
			ripples.add((ImageView) findViewById(R.id.ripple_5));
			mAnimator = new RippleAnimator(ripples);
			mAnimator.startUpdate();
		}

		@Override
		public void refreshCallerInfo() {
			// Runs on every onResume, so a number delivered through onNewIntent replaces the old
			// text.
			String formattedIncomingNumber = this
					.getFormattedIncomingNumber();
			TextView incomingNumberField = (TextView) findViewById(R.id.incoming_number_field);
			incomingNumberField.setText(formattedIncomingNumber);

			String callerName = getCallerName();
			TextView callerNameField = (TextView) findViewById(R.id.caller_name_field);
			callerNameField.setText(callerName);
		}

		@Override
		public String getFormattedIncomingNumber() {
			String formattedIncomingNumber = "";
			Resources resources = getResources();
			if (resources == null) {
				return formattedIncomingNumber;
			}
			if (mIncomingNumber == null) {
				formattedIncomingNumber = resources
						.getString(R.string.video_bell_unknown_number);
			} else {
				if (mIncomingNumber.length() == 0) {
					formattedIncomingNumber = resources
							.getString(R.string.video_bell_unknown_number);
				} else {
					// Dashes from the platform formatter become spaces, so "555-0100" is shown as
					// "555 0100".
					formattedIncomingNumber = PhoneNumberUtils
							.formatNumber(mIncomingNumber).replaceAll("-", " ");
				}
			}
			return formattedIncomingNumber;
		}

		@Override
		public String getCallerName() {
			String callerName = "";
			ContentResolver resolver = getContentResolver();
			if (resolver == null) {
				return callerName;
			}
			Uri uri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(mIncomingNumber));
			Cursor cursor = resolver.query(uri, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					callerName = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
				}
				// The cursor is closed whether or not a row was found, so each lookup releases its
				// query.
				cursor.close();
			}
			return callerName;
		}

		@Override
		public void stopAnimation() {
			if (mAnimator != null) {
				mAnimator.stopUpdate();
				mAnimator = null;
			}
		}

		@Override
		public boolean fitVideoSizeByResolution() {
			boolean isSuccess = false;
			WindowManager windowManager = (WindowManager) VideoBellActivity.this
					.getSystemService(Context.WINDOW_SERVICE);
			if (windowManager != null) {
				Display defaultDisplay = windowManager.getDefaultDisplay();
				if (defaultDisplay != null) {
					if (mVideo != null) {
						int originalWidth = mVideo.getVideoWidth();
						int originalHeight = mVideo.getVideoHeight();
						// A width or height of 0 or 1 is treated as unknown size, and sizing is
						// abandoned.
						if (originalWidth == 0 || originalWidth == 1
								|| originalHeight == 0 || originalHeight == 1) {
							return false;
						}
						RelativeLayout videoLayout = (RelativeLayout) findViewById(R.id.video_layout);
						int width = 0;
						int height = 0;
						// For example, a 640x360 video on a 720-pixel-wide display gets width 720,
						// and getVideoHeightByWidth computes the matching height.
						if (originalWidth > originalHeight) {
							width = defaultDisplay.getWidth();
							height = mVideo.getVideoHeightByWidth(width);
						} else if (originalWidth < originalHeight) {
							height = videoLayout.getHeight();
							width = mVideo.getVideoWidthByHeight(height);
						} else if (originalWidth == originalHeight) {
							height = videoLayout.getHeight();
							width = mVideo.getVideoWidthByHeight(height);
						} else {
							return false;
						}
						// LinearLayout params are built here, so video_layout's parent is expected
						// to be a LinearLayout; the video is centred horizontally.
						LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
								width, height);
						pm.gravity = Gravity.CENTER_HORIZONTAL;
						videoLayout.setLayoutParams(pm);
						isSuccess = true;
					}
				}
			}
			return isSuccess;
		}

		@Override
		public void onClick(View v) {
			TelephonyManager telephonyManager = (TelephonyManager) VideoBellActivity.this
					.getSystemService(TELEPHONY_SERVICE);
			// Without telephony nothing can be answered, so the screen is closed outright.
			if (telephonyManager == null) {
				VideoBellActivity.this.finish();
				return;
			}
			// Answer and reject act only while the phone is ringing. In idle or off-hook state a
			// tap just hides the screen.
			switch (telephonyManager.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				try {
					switch (v.getId()) {
					case R.id.btn_call_accept:
						VideoBellActivity.this.acceptCall();
						break;
					case R.id.btn_call_refusal:
						VideoBellActivity.this.refuseCall();
						break;
					}
				} catch (Exception e) {
					// refuseCall throws reflection failures. They are caught here, so a failed
					// reject still hides the screen.
					e.printStackTrace();
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			}
			VideoBellActivity.this.moveTaskToBack(true);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			prepareAndPlayVideo(holder);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}

	}

	/**
	 * Low-density variant: it has no animation and always sizes the video from the layout height.
	 */
	private class LDPIViewHandler implements ViewHandler {

		@Override
		public void initializeSubviews() {
			SurfaceView videoSurface = (SurfaceView) findViewById(R.id.video_surface);
			SurfaceHolder holder = videoSurface.getHolder();
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			findViewById(R.id.btn_call_accept).setOnClickListener(this);
			findViewById(R.id.btn_call_refusal).setOnClickListener(this);
		}

		@Override
		public void refreshCallerInfo() {
			String formattedIncomingNumber = this
					.getFormattedIncomingNumber();
			TextView incomingNumberField = (TextView) findViewById(R.id.incoming_number_field);
			incomingNumberField.setText(formattedIncomingNumber);

			String callerName = getCallerName();
			TextView callerNameField = (TextView) findViewById(R.id.caller_name_field);
			callerNameField.setText(callerName);
		}

		@Override
		public String getFormattedIncomingNumber() {
			String formattedIncomingNumber = "";
			Resources resources = getResources();
			if (resources == null) {
				return formattedIncomingNumber;
			}
			if (mIncomingNumber == null) {
				formattedIncomingNumber = resources
						.getString(R.string.video_bell_unknown_number);
			} else {
				if (mIncomingNumber.length() == 0) {
					formattedIncomingNumber = resources
							.getString(R.string.video_bell_unknown_number);
				} else {
					formattedIncomingNumber = PhoneNumberUtils
							.formatNumber(mIncomingNumber).replaceAll("-", " ");
				}
			}
			return formattedIncomingNumber;
		}

		@Override
		public String getCallerName() {
			String callerName = "";
			ContentResolver resolver = getContentResolver();
			if (resolver == null) {
				return callerName;
			}
			Uri uri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(mIncomingNumber));
			Cursor cursor = resolver.query(uri, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					callerName = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
				}
				cursor.close();
			}
			return callerName;
		}

		@Override
		public void stopAnimation() {
		}

		@Override
		public boolean fitVideoSizeByResolution() {
			boolean isSuccess = false;
			WindowManager windowManager = (WindowManager) VideoBellActivity.this
					.getSystemService(Context.WINDOW_SERVICE);
			if (windowManager != null) {
				Display defaultDisplay = windowManager.getDefaultDisplay();
				if (defaultDisplay != null) {
					if (mVideo != null) {
						int originalWidth = mVideo.getVideoWidth();
						int originalHeight = mVideo.getVideoHeight();
						if (originalWidth == 0 || originalWidth == 1
								|| originalHeight == 0 || originalHeight == 1) {
							return false;
						}
						RelativeLayout videoLayout = (RelativeLayout) findViewById(R.id.video_layout);
						int height = videoLayout.getHeight();
						int width = mVideo.getVideoWidthByHeight(height);
						LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
								width, height);
						pm.gravity = Gravity.CENTER_HORIZONTAL;
						videoLayout.setLayoutParams(pm);
						isSuccess = true;
					}
				}
			}
			return isSuccess;
		}

		@Override
		public void onClick(View v) {
			TelephonyManager telephonyManager = (TelephonyManager) VideoBellActivity.this
					.getSystemService(TELEPHONY_SERVICE);
			if (telephonyManager == null) {
				VideoBellActivity.this.finish();
				return;
			}
			switch (telephonyManager.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				try {
					switch (v.getId()) {
					case R.id.btn_call_accept:
						VideoBellActivity.this.acceptCall();
						break;
					case R.id.btn_call_refusal:
						VideoBellActivity.this.refuseCall();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			}
			VideoBellActivity.this.moveTaskToBack(true);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			prepareAndPlayVideo(holder);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}

	}

	/**
	 * Set in initialize. onStop and restoreMusicVolume fetch it again when it is null, because
	 * they can run after a failed start.
	 */
	private AudioManager mAudioManager = null;

	/**
	 * Registered only while ringing and unregistered in onStop. It reports dismiss broadcasts
	 * through onVideoBellDismissRequested.
	 */
	private VideoBellDismissRequestReceiver mReceiver = null;

	/**
	 * Created in prepareAndPlayVideo and released and cleared in onStop. Focus and key handlers
	 * may run while it is still null.
	 */
	private MediaPlayer mPlayer = null;
	private ViewHandler mViewHandler = null;

	/**
	 * May become null when the launching intent lacks the incomingNumber extra; the formatting
	 * code treats null like empty.
	 */
	private String mIncomingNumber = "";
	private Media mVideo = null;

	/**
	 * A value of -1 means no ring volume was saved. onStart maps any value of 0 or less to music
	 * volume 0.
	 */
	private int mRingtoneVolumeBackup = -1;

	/**
	 * True only when initialize switched the ringer from normal to silent. It gates the volume
	 * change, the audio-focus request and the restore in onStop.
	 */
	private boolean mIsRingerModeChanged = false;

	/**
	 * Playback gain for both channels. It is dropped to 0 when the ringer was left alone or a
	 * volume key is pressed, and onAudioFocusChange reapplies it.
	 */
	private float mPlayVolume = 1.0f;

	/**
	 * Obtained only on API 13 and below, where the deprecated keyguard lock is used. onStop
	 * re-enables it.
	 */
	private KeyguardManager.KeyguardLock mKeyguardLock = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_call_overlay);

		Log.i("dodolpop", "VideoBellActivity: onCreate");

		Intent intent = getIntent();
		// The number is read here and again in onNewIntent, so a reused activity shows the latest
		// caller.
		retrieveDataFromIntent(intent);

		setWindow();

		// Only an exact LDPI density gets the simpler handler; every other density gets the
		// animated one.
		int dpi = Util.getScreenDPI(VideoBellActivity.this);
		if (dpi == Constants.DENSITY_LDPI) {
			mViewHandler = new LDPIViewHandler();
		} else {
			// 하드웨어에 호환성이 있는 기본 실행 핸들러 사용.
			mViewHandler = new HDPIViewHandler();

			// 혹시 이상한 단말이라 핸들러 할당이 안될 경우에 대비.
			if (mViewHandler == null) {
				finish();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		FlurryLogger.startSession(this);
		FlurryLogger.sendLog("OnStart" + this.getClass().getSimpleName());

		Log.i("dodolpop", "VideoBellActivity: onStart");

		SystemSoundManager soundManager = SystemSoundManager
				.getInstance(VideoBellActivity.this);
		if (soundManager == null) {
			finish();
			return;
		}

		// Finishing when there is no ringtone media keeps prepareAndPlayVideo from ever running
		// with a null mVideo.
		mVideo = soundManager.getCurrentMedia(SystemSoundManager.PURPOSE_RINGTONE);
		if (mVideo == null) {
			finish();
			return;
		}

		// initialize returns false only when audio or telephony services are missing. A
		// non-ringing state still returns true.
		if (!initialize()) {
			finish();
			return;
		}

		if (mViewHandler != null) {
			mViewHandler.initializeSubviews();

			// The music volume is raised only if the ringer was silenced, since the video's audio
			// stands in for the ring.
			if (mIsRingerModeChanged == true) {
				// Ringtone Volume with 0~7, Media Volume with 0~15
				int mediaVolumeBackup = 0;
				// Worked cases: saved ring volume -1 or 0 gives music volume 0, 7 or more gives
				// 11, and 5 gives 9.
				if (mRingtoneVolumeBackup <= 0) {
					mediaVolumeBackup = 0;
				} else if (mRingtoneVolumeBackup >= 7) {
					mediaVolumeBackup = MEDIA_VOLUME_MAX;
				} else {
					mediaVolumeBackup = MEDIA_VOLUME_OFFSET
							+ mRingtoneVolumeBackup;
				}

				if (mAudioManager != null) {
					int ringtoneMax = mAudioManager
							.getStreamMaxVolume(AudioManager.STREAM_RING);
					int mediaMax = mAudioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					Log.i("dodolpop", "Ring: (" + mRingtoneVolumeBackup + "/"
							+ ringtoneMax + " Media: (" + mediaVolumeBackup
							+ "/" + mediaMax + ")");

					// Delegates to MainActivity.changeMusicVolume, which onStop's
					// restoreMusicVolume pairs with.
					backupAndChangeMusicVolume(mediaVolumeBackup);
				} else {
					VideoBellActivity.this.finish();
					return;
				}
			}
		} else {
			finish();
			return;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Log.i("dodolpop", "VideoBellActivity: onNewIntent");

		retrieveDataFromIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.i("dodolpop", "VideoBellActivity: onResume");

		if (mViewHandler != null) {
			mViewHandler.refreshCallerInfo();
		} else {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.i("dodolpop", "VideoBellActivity: onPause");

	}

	@Override
	public void onBackPressed() {
		// Cancel 키를 무시한다.
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onStop() {
		super.onStop();

		FlurryLogger.endSession(this);

		Log.d("dodolpop", "VideoBellActivity: onStop");

		// Unregistering and clearing the receiver keeps the next onStart's registration from
		// stacking on an old one.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}

		// stop can throw if the player never reached a started state, for example when prepare
		// failed. The catch still lets the reference be cleared.
		if (mPlayer != null) {
			try {
				mPlayer.stop();
				mPlayer.release();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

			mPlayer = null;
		}

		// Restores the ringer and music volume before audio focus is given up.
		restoreMusicVolume();

		if (mViewHandler != null) {
			mViewHandler.stopAnimation();
		}
		// mAudioManager can still be null if onStart finished early, so it is fetched again before
		// abandoning focus.
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		}

		try {
			mAudioManager.abandonAudioFocus(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only API 13 and below used the keyguard lock in setWindow. If that lock is missing, a
		// new one is created just to re-enable the keyguard.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
			if (mKeyguardLock != null) {
				mKeyguardLock.reenableKeyguard();
			} else {
				Log.e("dodolpop", "mKeyguardLock is null, retry");
				KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				if (km != null) {
					try {
						mKeyguardLock = km.newKeyguardLock("dodolpop");
						if (mKeyguardLock != null) {
							mKeyguardLock.reenableKeyguard();
						} else {
							Log.e("dodolpop", "mKeyguardLock is null");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Log.e("dodolpop", "KeyguardManager is null");
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.i("dodolpop", "VideoBellActivity: onDestroy");
	}

	@Override
	public void onVideoBellDismissRequested() {
		VideoBellActivity.this.moveTaskToBack(true);
	}

	private void backupAndChangeMusicVolume(int newVolume) {
		MainActivity.changeMusicVolume(this, VideoBellActivity.this, newVolume);
	}

	/**
	 * Acts only if initialize silenced the ringer. It sets the ringer back to normal and asks
	 * MainActivity to put the saved music volume back.
	 */
	private void restoreMusicVolume() {
		Log.v("dodolpop", "onActivityDismissRequested");
		if (mIsRingerModeChanged == true) {
			Log.v("dodolpop", "RingerMode Restoration");
			if (mAudioManager == null) {
				mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			}

			mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

			MainActivity.restoreMusicVolume(this, VideoBellActivity.this);
		}
	}

	/**
	 * A null intent gives an empty number. A missing extra gives null; both show as unknown.
	 */
	private void retrieveDataFromIntent(Intent intent) {
		if (intent != null) {
			mIncomingNumber = intent.getStringExtra("incomingNumber");
		} else {
			mIncomingNumber = "";
		}
	}

	/**
	 * Sets up audio state according to the call state. While ringing, it registers the dismiss
	 * receiver and silences a normal-mode ringer after saving its volume. Otherwise it hides this
	 * screen and brings up the main activity instead.
	 */
	private boolean initialize() {
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (mAudioManager == null) {
			return false;
		}

		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager == null) {
			return false;
		}

		switch (telephonyManager.getCallState()) {
		case TelephonyManager.CALL_STATE_RINGING: {
			mReceiver = new VideoBellDismissRequestReceiver(this);

			IntentFilter filter = new IntentFilter(
					"com.peldatia.android.dodolpop.action.VIDEO_BELL_DISMISS");
			// The receiver is registered only in the ringing branch; onStop checks for null before
			// unregistering.
			registerReceiver(mReceiver, filter);

			// Vibrate and silent modes are left untouched, and the video then plays muted.
			if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
				mRingtoneVolumeBackup = SysConfigMonitorService
						.getBackupedSysRingVolume();
				// A negative value from the monitor service means it saved nothing, so the live
				// ring stream volume is used instead.
				if (mRingtoneVolumeBackup < 0) {
					mRingtoneVolumeBackup = mAudioManager
							.getStreamVolume(AudioManager.STREAM_RING);

				}
				Log.v("dodolpop", "mRingtoneVolumeBackup=" + mRingtoneVolumeBackup + " /setRingerModeSilent!");
				mIsRingerModeChanged = true;

				// Silence the ringer while the video bell plays.
				mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			} else {
				mIsRingerModeChanged = false;
			}
		}
			break;
		// Any non-ringing state means there is no call to show, so the main screen is launched on
		// top with CLEAR_TOP. The method still returns true.
		default: {
			mIsRingerModeChanged = false;
			VideoBellActivity.this.moveTaskToBack(true);

			Intent launchDodolPopMain = new Intent(VideoBellActivity.this,
					MainActivity.class);
			launchDodolPopMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launchDodolPopMain
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			VideoBellActivity.this
					.startActivity(launchDodolPopMain);
		}
			break;
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	private void setWindow() {
		Window videoWindow = getWindow();
		if (videoWindow != null) {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
				KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				if (km != null) {
					mKeyguardLock = km.newKeyguardLock("dodolpop");
					if (mKeyguardLock != null) {
						mKeyguardLock.disableKeyguard();
					} else {
						Log.e("dodolpop", "mKeyguardLock is null");
					}
				} else {
					Log.e("dodolpop", "KeyguardManager is null");
				}
				videoWindow
						.setType(WindowManager.LayoutParams.TYPE_PRIORITY_PHONE);
				videoWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				videoWindow.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			} else {
				videoWindow
						.setType(WindowManager.LayoutParams.TYPE_PRIORITY_PHONE);
				videoWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				videoWindow.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			}
		} else {
			Log.e("dodolpop", "window is null");
		}
	}

	/**
	 * Builds a looping player for the ringtone media on the given surface. Any failure, including
	 * a failed size fit, is caught, and the screen is moved to the back instead of playing.
	 */
	private void prepareAndPlayVideo(SurfaceHolder holder) {
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setOnErrorListener(this);

			mPlayer.setDisplay(holder);
			String path = mVideo.getMediaUri();
			// Non-local media paths are resolved through RemoteMediaManager to a path on the
			// device.
			if (!(mVideo.isLocal())) {
				RemoteMediaManager remoteMediaManager = new RemoteMediaManager(
						this);
				path = remoteMediaManager.getAbsoluteMediaPath(path);
			}
			Log.i("dodolpop", path);

			// The layout is resized before the data source is set. A false result throws, so
			// playback is skipped.
			if (!(mViewHandler.fitVideoSizeByResolution())) {
				throw new Exception("Fail to fit video size.");
			}
			// Some URIs must go through the context-aware setDataSource; all other paths are
			// passed as plain strings.
			if (Util.isSmPackageRawUri(path)) {
				mPlayer.setDataSource(this, Uri.parse(path));
			} else {
				mPlayer.setDataSource(path);
			}

			// Focus is requested only when the ringer was silenced. Otherwise the gain is zeroed,
			// so the clip plays without sound.
			if (mIsRingerModeChanged) {
				mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			} else {
				// Mute the sound clip when the ringer mode was left untouched.
				mPlayVolume = 0.0f;
				mPlayer.setVolume(mPlayVolume, mPlayVolume);
			}
			Log.v("dodolpop", "mPlayer.start()");
			// The music stream is chosen before prepare, because the player accepts the stream
			// type only before it is prepared.
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setLooping(true);
			mPlayer.prepare();

			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			VideoBellActivity.this.moveTaskToBack(true);
			return;
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		VideoBellActivity.this.moveTaskToBack(true);

		return false;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		try {

			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
				mPlayer.setVolume(mPlayVolume, mPlayVolume);
				mPlayer.start();
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				mPlayer.pause();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				// Ducking plays at a tenth of the gain: 1.0 becomes 0.1, and 0.0 stays 0.0.
				mPlayer.setVolume(mPlayVolume * 0.1f, mPlayVolume * 0.1f);
				break;
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
				mPlayer.setVolume(mPlayVolume, mPlayVolume);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Log.e("dodolpop",
					"Unable to handle audio focus changed action");
		}
	}

	@SuppressWarnings("deprecation")
	private void acceptCall() {
		String phoneModel = android.os.Build.MODEL;
		if (phoneModel.startsWith("GT-I9300")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Galaxy S3 3G");
		} else if (phoneModel.startsWith("SHV-E160")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Galaxy Note");
		} else if (phoneModel.startsWith("SHV-E250")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Galaxy Note 2");
		} else if (phoneModel.startsWith("SHW-M250")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Galaxy S2");
		} else if (phoneModel.startsWith("SHV-E120")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Galaxy S2 HD LTE");
		} else if (phoneModel.startsWith("LG-F200")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Optimus Vu 2");
		} else if (phoneModel.startsWith("IM-A850")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Vega R3");
		} else if (phoneModel.startsWith("LG-F160")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Optimus LTE 2");
		} else if (phoneModel.startsWith("LG-F240")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Optimus G Pro");
		} else if (phoneModel.startsWith("SHV-E300")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Galaxy S4 KR");
		} else if (phoneModel.startsWith("SHV-E110")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Galaxy S2 LTE");
		} else if (phoneModel.startsWith("LG-F180")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Optimus G");
		} else if (phoneModel.startsWith("LG-F100")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Optimus Vu");
		} else if (phoneModel.startsWith("SHW-M340")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Galaxy M Style");
		} else if (phoneModel.startsWith("SHV-E220")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Galaxy Pop");
		} else if (phoneModel.startsWith("SHV-E270")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Galaxy Grand");
		} else if (phoneModel.startsWith("SHW-M110")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Galaxy S");
		} else if (phoneModel.startsWith("Galaxy Nexus")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Galaxy Nexus");
		} else if (isLgeUPrefixedModel(phoneModel, "LG-?U870")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Optimus 3D Cube");
		} else if (phoneModel.startsWith("LG-F120")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Optimus LTE Tag");
		} else if (phoneModel.startsWith("SHW-M240")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Galaxy Ace");
		} else if (isLgeUPrefixedModel(phoneModel, "LG-?U880")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Optimus EX");
		} else if (phoneModel.startsWith("Nexus S")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Nexus S");
		} else if (phoneModel.startsWith("HTC-X315")) {
			// The plug event comes first so the key presses arrive while a headset appears
			// connected, and the unplug comes last.
			answerPhoneCallBy(CallPrevilegeMethod.HEADSET_ON);
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			answerPhoneCallBy(CallPrevilegeMethod.HEADSET_OFF);
			Log.i("dodolpop", "Accept Call: SENSATION XL");
		} else if (phoneModel.startsWith("SHW-M190")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Galaxy Hoppin");
		} else if (phoneModel.startsWith("SHW-M100")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Galaxy A");
		} else if (phoneModel.startsWith("SHV-E170")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Galaxy R Style");
		} else if (isLgeUPrefixedModel(phoneModel, "LG-?U540")) {
			answerPhoneCallBy(CallPrevilegeMethod.HEADSET_ON);
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			answerPhoneCallBy(CallPrevilegeMethod.HEADSET_OFF);
			Log.i("dodolpop", "Accept Call: Prada 3.0");
		} else if (isLgeUPrefixedModel(phoneModel, "LG-?U370")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Optimus One");
		} else if (phoneModel.startsWith("LG-F220")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Optimus GK");
		} else if (phoneModel.startsWith("LG-F260")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Optimus LTE 3");
		} else if (phoneModel.startsWith("IM-A860")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Vega No.6");
		} else if (phoneModel.startsWith("IM-A870")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Vega Iron");
		} else if (phoneModel.startsWith("SK-S150")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Wynn");
		} else if (phoneModel.startsWith("HTC One SV")) {
			answerPhoneCallBy(CallPrevilegeMethod.HEADSET_ON);
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			answerPhoneCallBy(CallPrevilegeMethod.HEADSET_OFF);
			Log.i("dodolpop", "Accept Call: One SV");
		} else if (phoneModel.startsWith("HTC Incredible S S710e")) {
			answerPhoneCallBy(CallPrevilegeMethod.HEADSET_ON);
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			answerPhoneCallBy(CallPrevilegeMethod.HEADSET_OFF);
			Log.i("dodolpop", "Accept Call: Incredible S");
		} else if (phoneModel.startsWith("HTC Desire HD A9191")) {
			answerPhoneCallBy(CallPrevilegeMethod.HEADSET_ON);
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			answerPhoneCallBy(CallPrevilegeMethod.HEADSET_OFF);
			Log.i("dodolpop", "Accept Call: Desire HD");
		} else if (phoneModel.startsWith("LT15i")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Xperia Arc");
		} else if (phoneModel.startsWith("ST18i")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Xperia Ray");
		} else if (phoneModel.startsWith("LG-F320")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: LG G2");
		} else if (isLgeUPrefixedModel(phoneModel, "LG-?U640")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Optimus LTE");
		} else if (isLgeUPrefixedModel(phoneModel, "LG-?U660")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Optimus 2X");
		} else if (phoneModel.startsWith("LG-P920")) {
			answerPhoneCallBy(CallPrevilegeMethod.HEADSET_ON);
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			answerPhoneCallBy(CallPrevilegeMethod.HEADSET_OFF);
			Log.i("dodolpop", "Accept Call: Optimus 3D");
		} else if (isLgeUPrefixedModel(phoneModel, "LG-?U760")) {
			answerPhoneCallBy(CallPrevilegeMethod.HEADSET_ON);
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			answerPhoneCallBy(CallPrevilegeMethod.HEADSET_OFF);
			Log.i("dodolpop", "Accept Call: Optimus 3D KR");
		} else if (phoneModel.startsWith("IM-A710")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: VEGA X");
		} else if (phoneModel.startsWith("IM-T100")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Vega No.5");
		} else if (phoneModel.startsWith("IM-A760")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Vega Racer");
		} else if (phoneModel.startsWith("IM-A830")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Vega Racer 2");
		} else if (phoneModel.startsWith("IM-A840")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Vega S5");
		} else if (phoneModel.startsWith("IM-A750")) {
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Mirach A");
		} else if (phoneModel.startsWith("GT-S7562")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Galaxy S Duos");
        } else if (phoneModel.startsWith("SHW-M440")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Galaxy S3 3G KR");
        } else if (phoneModel.startsWith("SHV-E210")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Galaxy S3 KR");
        } else if (phoneModel.startsWith("GT-I9505")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Galaxy S4");
        } else if (phoneModel.startsWith("Nexus 4")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Nexus 4");
        } else if (phoneModel.startsWith("LG-F300")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: LG Vu 3");
        } else if (phoneModel.startsWith("LG-E450")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Optimus L5 2");
        } else if(phoneModel.startsWith("LG-E435")){
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Optimus L3 2 Dual");
		} else { // Fall back to a media button press for unknown devices.
			answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
			Log.i("dodolpop", "Accept Call: Unknown Device");
		}

		Log.i("dodolpop", "Phone Model: " + phoneModel);
	}

	/**
	 * Returns true when deviceModel's characters 0-2 and 4-7 equal the same positions in model.
	 * The character at index 3 is never compared. For example, "AB-XU123" matches "AB-?U123"
	 * because "AB-" and "U123" agree. Models shorter than 8 characters never match, and model must
	 * be at least 8 characters long or substring throws.
	 */
	private boolean isLgeUPrefixedModel(String deviceModel, String model) {
		boolean ret = false;
		if (deviceModel.length() >= 8) {
			String prefix1 = deviceModel.substring(0, 3);
			String postfix1 = deviceModel.substring(4, 8);
			String prefix2 = model.substring(0, 3);
			String postfix2 = model.substring(4, 8);

			if (prefix1.equals(prefix2) && postfix1.equals(postfix2)) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Each case sends one ordered broadcast and logs its own failure, so a failed step does not
	 * stop the rest of the sequence in acceptCall.
	 */
	private void answerPhoneCallBy(CallPrevilegeMethod method) {
		switch (method) {
		case MEDIA_BUTTON_UP:
			try {
				Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
				KeyEvent mediaKeyUp = new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_HEADSETHOOK);
				buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, mediaKeyUp);
				// A headset-hook key event is sent as a media-button broadcast. Only receivers
				// holding CALL_PRIVILEGED receive it.
				sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MEDIA_BUTTON_DOWN:
			try {
				Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
				KeyEvent mediaKeyUp = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_HEADSETHOOK);
				buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, mediaKeyUp);
				sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case HEADSET_ON:
			try {
				Intent headsetUpIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
				// Limited to registered receivers. A state of 1 reports a plugged headset, and
				// HEADSET_OFF sends 0.
				headsetUpIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				headsetUpIntent.putExtra("state", 1);
				headsetUpIntent.putExtra("name", "Headset");
				sendOrderedBroadcast(headsetUpIntent, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case HEADSET_OFF:
			try {
				Intent headsetUpIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
				headsetUpIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				headsetUpIntent.putExtra("state", 0);
				headsetUpIntent.putExtra("name", "Headset");
				sendOrderedBroadcast(headsetUpIntent, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Ends the ringing call by reaching the hidden getITelephony method on TelephonyManager
	 * through reflection, then calling endCall on the returned object. If a lookup step yields
	 * null, the screen is closed instead. Reflection exceptions propagate to onClick.
	 */
	private void refuseCall() throws Exception {
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager == null) {
			VideoBellActivity.this.finish();
			return;
		}

		Class<?> callManagerClass = telephonyManager.getClass();
		if (callManagerClass == null) {
			VideoBellActivity.this.finish();
			return;
		}

		// getDeclaredMethod finds only methods declared on the runtime class itself. setAccessible
		// is needed because the method is not public.
		Method callMethod = callManagerClass.getDeclaredMethod("getITelephony");
		if (callMethod != null) {
			callMethod.setAccessible(true);
		} else {
			VideoBellActivity.this.finish();
			return;
		}

		ITelephony callService = (ITelephony) callMethod.invoke(telephonyManager);
		if (callService != null) {
			// endCall is looked up again on the returned object's runtime class and invoked with
			// no arguments.
			callService.getClass().getMethod("endCall").invoke(callService);
		} else {
			VideoBellActivity.this.finish();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (mPlayer != null) {
				try {
					mPlayVolume = 0.0f;
					mPlayer.setVolume(0.0f, 0.0f);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
		// The key event is still passed on, so the system also handles the volume key.
		return super.dispatchKeyEvent(event);
	}
}
