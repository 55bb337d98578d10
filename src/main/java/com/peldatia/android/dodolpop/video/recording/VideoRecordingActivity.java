/*
 * Records a short video from a device camera into a numbered MP4 under a dodolpop folder in DCIM,
 * then hands the file to a preview activity. onCreate finds the back and front camera ids.
 * onResume opens the current camera and adds a sized preview surface. A capture tap prepares a
 * MediaRecorder on that camera and starts a progress timer. Recording ends through
 * finishRecording, reached from the stop tap, the timer timeout or the recorder's max-duration
 * event. onPause and camera-server failures tear down the recorder before the camera, deleting any
 * partial file.
 */
package com.peldatia.android.dodolpop.video.recording;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.FileManager;
import com.peldatia.android.dodolpop.control.LocalMediaManager;
import com.peldatia.android.dodolpop.control.Util;
import com.peldatia.android.dodolpop.logger.FlurryLogger;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.video.VideoConstants;
import com.peldatia.android.dodolpop.video.player.CallPreviewWithRecordedVideoActivity;
import com.peldatia.android.dodolpop.widget.CustomAlertDialog;

import java.io.File;
import java.io.IOException;

/** Used for video capturing. */
public class VideoRecordingActivity extends Activity implements View.OnClickListener,
		VideoRecordingTimer.OnRecordTimeoutListener, MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener,
		Camera.ErrorCallback {
	/**
	 * Minimum seconds a recording must run before the capture button may stop it; compared with
	 * the timer progress converted in onClick.
	 */
	private static final int TIME_LIMIT_TO_STOP_RECORDING = 3; // sec
	private MediaRecorder mMediaRecorder;
	private Camera mCamera = null;
	private CamcorderProfile mCamcorderProfile = null;
	private CameraPreview mPreview = null;
	private VideoRecordingTimer mTimer = null;
	private FrameLayout mPreviewHolder = null;
	private CircleProgressView mCircleProgressView = null;
	private ImageView mTimerBackground = null;
	private TextView mTimerText = null;
	private TextView mTimerTextREC = null;
	private ImageButton mCaptureButton = null;
	private ImageButton mChangeCameraButton = null;
	private ImageButton mExitButton = null;
	/**
	 * Stays true only if both the package manager and camera enumeration find a front camera; it
	 * chooses the id-based Camera.open and CamcorderProfile calls over the default ones.
	 */
	private boolean mIsFrontCameraSupported = false;
	/**
	 * Set only on the front-camera path, so it stays 0 otherwise and isValidCameraId then rejects
	 * every id.
	 */
	private int mCameraCount = 0;
	private int mEnabledRedColor = 0;
	private int mEnabledWhiteColor = 0;
	private int mDisableColor = 0;
	/**
	 * Output of the current recording, set in prepareVideoRecorder; deleted when recording is
	 * interrupted, otherwise passed on to the preview.
	 */
	private String mRecordedFilePath;
	/**
	 * Seconds recorded, captured by stopTimer before the preview is launched.
	 */
	private int mRecordingTime = 0;
	private boolean mIsRecording = false;
	/**
	 * The -1 defaults mean no camera of that facing was found.
	 */
	private int mFrontCameraId = -1;
	private int mBackCameraId = -1;
	private int mCurrentCameraId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("camera", "onCreate ==================");
		setContentView(R.layout.activity_video_recording);

		Resources res = getResources();
		mEnabledRedColor = res.getColor(R.color.video_recording_timer_enable_red_color);
		mEnabledWhiteColor = res.getColor(R.color.video_recording_timer_enable_white_color);
		mDisableColor = res.getColor(R.color.video_recording_timer_disable_color);

		mPreviewHolder = (FrameLayout) findViewById(R.id.camera_preview);
		mCircleProgressView = (CircleProgressView) findViewById(R.id.progress_timer);
		mTimerBackground = (ImageView) findViewById(R.id.bg_timer);
		mTimerText = (TextView) findViewById(R.id.time_text_timer);
		mTimerTextREC = (TextView) findViewById(R.id.rec_text_timer);
		mCaptureButton = (ImageButton) findViewById(R.id.button_capture);
		mCaptureButton.setOnClickListener(this);
		mChangeCameraButton = (ImageButton) findViewById(R.id.btn_change_camera);
		mChangeCameraButton.setOnClickListener(this);
		mExitButton = (ImageButton) findViewById(R.id.btn_exit);
		mExitButton.setOnClickListener(this);

		// The back-camera check stands for any camera at all; the front camera is probed only if
		// it passes.
		boolean isCameraHardwarePresent = checkCameraHardware(this, Camera.CameraInfo.CAMERA_FACING_BACK);
		if (isCameraHardwarePresent) {
			mIsFrontCameraSupported = checkCameraHardware(this, Camera.CameraInfo.CAMERA_FACING_FRONT);
			if (mIsFrontCameraSupported) {
				mCameraCount = Camera.getNumberOfCameras();
				if (mCameraCount > 0) {
					Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
					// If two cameras share a facing, the later index overwrites the earlier one.
					for (int i = 0; i < mCameraCount; i++) {
						Camera.getCameraInfo(i, cameraInfo);
						if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
							mBackCameraId = i;
						} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
							mFrontCameraId = i;
						} else {
							Log.w("dodolpop", "invalid cameraInfo.facing : not FACING_BACK / FACING_FRONT");
						}
					}
					// Recording always starts on the back camera.
					mCurrentCameraId = mBackCameraId;

					if (isValidCameraId(mFrontCameraId)) {
						mChangeCameraButton.setVisibility(View.VISIBLE);
					} else {
						// Without a usable front id the activity falls back to the default
						// Camera.open() path and never switches cameras.
						mIsFrontCameraSupported = false;
					}
				} else {
					Log.e("dodolpop", "invalid camera count");
					mIsFrontCameraSupported = false;
					// The dialog only finishes the activity when its button is tapped, so onResume
					// still runs meanwhile.
					showErrorDialogForFinish();
				}
			}
		} else {
			Log.e("dodolpop", "checkCameraHardware returns false");
			showErrorDialogForFinish();
		}
	}

	private boolean isValidCameraId(int cameraId) {
		return (cameraId >= 0 && cameraId < mCameraCount);
	}

	/**
	 * Drops the listeners so a quick second tap does nothing while finish() completes; they are
	 * never restored.
	 */
	private void disableClickEvents() {
		if (mCaptureButton != null) {
			mCaptureButton.setOnClickListener(null);
		}
		if (mChangeCameraButton != null) {
			mChangeCameraButton.setOnClickListener(null);
		}
		if (mExitButton != null) {
			mExitButton.setOnClickListener(null);
		}
	}

	/**
	 * Check if this device has a camera
	 * 
	 * @param context
	 *            : context to get package manager
	 * @param cameraType
	 *            : Camera.CameraInfo.CAMERA_FACING_BACK or
	 *            Camera.CameraInfo.CAMERA_FACING_FRONT
	 * @return true if the device has camera
	 */
	private boolean checkCameraHardware(Context context, int cameraType) {
		// Starts true and each failing branch clears it, so only a matching feature gives true.
		boolean result = true;

		PackageManager pm = context.getPackageManager();
		if (pm != null) {
			if (cameraType == Camera.CameraInfo.CAMERA_FACING_BACK) {
				if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
					Log.d("camera", "PackageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) == true");
				} else {
					Log.d("camera", "PackageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) == false");
					result = false;
				}
			} else if (cameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
					Log.d("camera", "PackageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) == true");
					// this device model is treated as having no front camera
					if (Build.MODEL.startsWith("SHW-M110")) {
						result = false;
					}
				} else {
					Log.d("camera",
							"PackageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) == false");
					result = false;
				}
			} else {
				Log.e("dodolpop", "invalid facing parameter");
				result = false;
			}
		} else {
			Log.e("dodolpop", "cannot get the PackageManager");
			result = false;
		}
		return result;
	}

	@Override
	public void onError(int error, Camera camera) {
		Log.i("camera", "onError ======================");
		// When the media server dies, the partial recording is thrown away and the same camera id
		// is reopened with a new preview.
		if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
			Log.e("cameraLife", "CAMERA_ERROR_SERVER_DIED : realloc mCamera"); // 미디어서버 죽음
																				// 대응 코드

			if (mIsRecording) {
				// The recorder is released first so the camera is locked back before it is
				// released.
				releaseMediaRecorder();
				FileManager fileManager = new FileManager(this);
				fileManager.deleteFile(mRecordedFilePath);
				Log.d("camera", "FileManager.deleteFile(" + mRecordedFilePath + ")");
				mIsRecording = false;
				stopTimer();
				updateViewResourcesByRecMode(mIsRecording);
			}
			releaseCamera();
			// The old SurfaceView must go before initCameraAndPreview adds a new one to the
			// holder.
			mPreviewHolder.removeView(mPreview);
			Log.d("camera", "Remove SurfaceView from Activity");
			initCameraAndPreview();
		} else {
			// Any other camera error ends the activity through the dialog.
			showErrorDialogForFinish();
		}
	}

	/**
	 * Returns null when the camera is in use or missing; initCameraAndPreview checks for that.
	 */
	public static Camera getCameraInstanceById(int cameraId) {
		Camera c = null;
		try {
			c = Camera.open(cameraId); // attempt to get a Camera instance
			Log.d("camera", "Camera.open(" + cameraId + ")");
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
			e.printStackTrace();
		}
		return c; // returns null if camera is unavailable
	}

	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance
			Log.d("camera", "Camera.open()");
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
			e.printStackTrace();
		}
		return c; // returns null if camera is unavailable
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryLogger.startSession(this);
		FlurryLogger.sendLog("OnStart" + getClass().getSimpleName());
		// The recording hint is shown on every start, including returns from the background.
		Toast toast = Toast.makeText(this, R.string.video_recording_notification, Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("camera", "onResume ======================");
		// Resets the UI to idle because onPause may have cut a recording short.
		updateViewResourcesByRecMode(false);
		initCameraAndPreview();
	}

	/**
	 * Opens the camera for mCurrentCameraId and adds a preview sized to the profile; each call
	 * must be balanced by releaseCamera and removeView before the next.
	 */
	private void initCameraAndPreview() {
		if (mIsFrontCameraSupported) {
			if (!isValidCameraId(mCurrentCameraId)) {
				Log.e("dodolpop", "invalid camera id");
				showErrorDialogForFinish();
				return;
			}

			mCamera = getCameraInstanceById(mCurrentCameraId);
			// The profile is looked up after opening, for the same camera id.
			mCamcorderProfile = getCamcorderProfile();
		} else {
			mCamera = getCameraInstance();
			mCamcorderProfile = getCamcorderProfile();
		}

		if (mCamera != null) {
			// Routes camera failures to onError(int, Camera).
			mCamera.setErrorCallback(this);
			mPreview = new CameraPreview(this, mCamera, mCamcorderProfile);
			Log.d("camera", "put SurfaceView on Activity");

			Display display = getWindowManager().getDefaultDisplay();
			@SuppressWarnings("deprecation")
			double displayRatio = (double) display.getWidth() / (double) display.getHeight();
			double previewRatio = (double) mCamcorderProfile.videoFrameWidth
					/ (double) mCamcorderProfile.videoFrameHeight;
			int previewWidth = mCamcorderProfile.videoFrameWidth;
			int previewHeight = mCamcorderProfile.videoFrameHeight;
			// Fits the profile aspect inside the display. For a 1280x720 profile (ratio 1.78) on a
			// 1080x1920 portrait display (ratio 0.56), the else branch gives width 1080 and height
			// 1080 / 1.78 = 607.
			if (previewRatio < displayRatio) {
				previewHeight = display.getHeight();
				previewWidth = (int) ((double) previewHeight * previewRatio);
			} else {
				previewWidth = display.getWidth();
				previewHeight = (int) ((double) previewWidth / previewRatio);
			}

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(previewWidth, previewHeight,
					Gravity.CENTER);
			mPreviewHolder.addView(mPreview, params);
		} else {
			Log.e("dodolpop", "mCamera is null");
			showErrorDialogForFinish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exit:
			Log.d("camera", "btn_exit pressed");

			disableClickEvents(); // rush click event 방지
			finish();

			break;

		case R.id.button_capture:
			Log.d("camera", "button_capture pressed");

			// The preview is stopped before the camera is handed to the MediaRecorder.
			if (!mIsRecording) {
				// initialize video camera
				mCamera.stopPreview();
				boolean prepared = prepareVideoRecorder();
				if (prepared) {
					Log.d("camera", "MediaRecorder.start()");
					mMediaRecorder.start();
					mCaptureButton.setImageResource(R.drawable.btn_record_stop);
					mIsRecording = true;
					updateViewResourcesByRecMode(mIsRecording);
					startTimer();
				} else {
					// prepare didn't work, release the recorder
					releaseMediaRecorder();
					// releaseMediaRecorder here is harmless after a failed prepare, which already
					// set mMediaRecorder to null.
					showErrorDialogForFinish();
				}
			} else {
				// 3 second 이상 녹화를 한 경우에만 버튼 클릭을 통한 녹화 중단 가능
				int recordingTime = (mTimer.getProgress() * 100 / 1000);
				if (recordingTime >= TIME_LIMIT_TO_STOP_RECORDING) {
					disableClickEvents(); // rush click event 방지
					finishRecording(); // stop recording and release camera
				}

				// Logged on every stop tap, including ones ignored for being too short.
				FlurryLogger.sendLog("RunRecordingVideo");
			}
			break;

		case R.id.btn_change_camera:
			Log.d("camera", "btn_change_camera pressed");

			// Only one camera is open at a time, so the current one and its preview are removed
			// before the id is toggled and reopened.
			releaseCamera();
			Log.d("camera", "Remove SurfaceView from Activity");
			mPreviewHolder.removeView(mPreview);

			if (mIsFrontCameraSupported) {
				if (mCurrentCameraId == mBackCameraId) {
					mCurrentCameraId = mFrontCameraId;
				} else if (mCurrentCameraId == mFrontCameraId) {
					mCurrentCameraId = mBackCameraId;
				}
				initCameraAndPreview();
			} else {
				Log.e("dodolpop", "not support camera switching, but tried to change camera");
			}
			break;
		default:
			Log.e("dodolpop", "unhandled click event : " + v.toString());
			break;
		}
	}

	/**
	 * Shared end of recording. The recorder is released before the camera because it must lock the
	 * camera back first. stopTimer runs before saveAndLaunchPreview so that mRecordingTime is
	 * filled in.
	 */
	public void finishRecording() {
		// stop recording and release camera
		releaseMediaRecorder(); // if you are using MediaRecorder, release it
								// first
		releaseCamera();
		mCaptureButton.setImageResource(R.drawable.btn_record_normal);
		mIsRecording = false;
		updateViewResourcesByRecMode(mIsRecording);
		stopTimer();

		// The profile frame size becomes the resolution label, for example "1280x720".
		boolean result = saveAndLaunchPreview(mRecordedFilePath, mRecordingTime, mCamcorderProfile.videoFrameWidth,
				mCamcorderProfile.videoFrameHeight);
		if (result) {
			// On success this activity closes and the preview activity takes over.
			finish();
		} else {
			showErrorDialogForFinish();
		}
	}

	/**
	 * Save and Launch Preview Activity only if save is successful.
	 * 
	 * @param videoPath
	 *            : video file path
	 * @param recordingTime
	 *            : recording time of video
	 * @param videoWidth
	 *            : video width in pixel
	 * @param videoHeight
	 *            : video height in pixel
	 * @return true if save and launch is successful otherwise false
	 */
	private boolean saveAndLaunchPreview(String videoPath, int recordingTime, int videoWidth, int videoHeight) {
		// Any exception while building the Media object or starting the activity makes this return
		// false.
		FileManager fileManager = new FileManager(this);
		LocalMediaManager localMediaManager = LocalMediaManager.getInstance(this);
		boolean result = true;

		try {
			String name = fileManager.getFileNameFromPath(videoPath);
			Media media = localMediaManager.generateVideoObject(name, videoPath, recordingTime, String.valueOf(videoWidth)
					+ "x" + String.valueOf(videoHeight));

			Class<?> launchedActivity = getPreviewActivityClass();
			final Intent showRecordedVideo = new Intent(this, launchedActivity);
			showRecordedVideo.putExtra("media", media);
			startActivity(showRecordedVideo);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Overriding this changes which activity receives the recorded media.
	 */
	protected Class<?> getPreviewActivityClass() {
		return CallPreviewWithRecordedVideoActivity.class;
	}

	/**
	 * Configures the recorder in the order MediaRecorder requires: camera, sources, profile,
	 * output, preview surface, then prepare. Returns false after releasing the recorder on any
	 * failure.
	 */
	private boolean prepareVideoRecorder() {
		boolean result = true;

		// Step 1: Create a new MediaRecorder.
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setOnInfoListener(this);
		mMediaRecorder.setOnErrorListener(this);

		// Step 2: Unlock and set camera to MediaRecorder
		// Camera.unlock() -> MediaRecorder.setCamera(mCamera)
		mCamera.unlock(); // Unlock Camera
		Log.d("camera", "Camera.unlock()");
		mMediaRecorder.setCamera(mCamera); // Set Camera
		Log.d("camera", "MediaRecorder.setCamera(mCamera)");

		// Step 3: Set sources
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		Log.d("camera", "MediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER)");
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		Log.d("camera", "MediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA)");

		// Step 4: Set a CamcorderProfile
		mMediaRecorder.setProfile(mCamcorderProfile);
		Log.d("camera", "MediaRecorder.setProfile(mCamcorderProfile)");

		// Step 5: Set output file
		File outFile = createVideoFile();
		if (outFile != null) {
			mRecordedFilePath = outFile.toString();
			mMediaRecorder.setOutputFile(mRecordedFilePath);
			Log.d("camera", "MediaRecorder.setOutputFile(" + mRecordedFilePath + ")");

		} else {
			Log.d("camera", "outFile is null");
			releaseMediaRecorder();
			return false;
		}

		// Step 6: Set the preview output
		mMediaRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());
		Log.d("camera", "MediaRecorder.setPreviewDisplay(mPreview.getHolder().getSurface())");

		// Set the maximum duration
		mMediaRecorder.setMaxDuration(60000); // 60sec
		Log.d("camera", "MediaRecorder.setMaxDuration(60000)");

		// Step 7: Prepare configured MediaRecorder
		try {
			mMediaRecorder.prepare();
			Log.d("camera", "MediaRecorder.prepare()");
		} catch (IllegalStateException e) {
			Log.d("dodolpop", "IllegalStateException preparing MediaRecorder: " + e.getMessage());
			releaseMediaRecorder();
			result = false;
		} catch (IOException e) {
			Log.d("dodolpop", "IOException preparing MediaRecorder: " + e.getMessage());
			releaseMediaRecorder();
			result = false;
		} catch (Exception e) {
			Log.e("dodolpop", "Unknown Exception");
			e.printStackTrace();
			releaseMediaRecorder();
			result = false;
		}

		return result;
	}

	@Override
	protected void onPause() {
		Log.i("camera", "onPause ======================");
		super.onPause();
		// A recording interrupted by pause is not kept; its file is deleted.
		if (mIsRecording) {
			releaseMediaRecorder();
			FileManager fileManager = new FileManager(this);
			fileManager.deleteFile(mRecordedFilePath);
			Log.d("camera", "FileManager.deleteFile(" + mRecordedFilePath + ")");
			mIsRecording = false;
		}
		// The camera is always released on pause and reopened by onResume.
		releaseCamera(); // release the camera immediately on pause event
		stopTimer();

		// Removed so onResume can add a fresh preview without stacking views.
		mPreviewHolder.removeView(mPreview);
		Log.d("camera", "Remove SurfaceView from Activity");
	}

	/**
	 * Stops, resets and releases the recorder, then locks the camera back; the null check makes
	 * repeat calls do nothing.
	 */
	private void releaseMediaRecorder() {
		if (mMediaRecorder != null) {
			try {
				// stop() throws a RuntimeException when no valid data was recorded, for example
				// right after start.
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				// stop() failed, so the recorded file is unusable: delete it
				try {
					FileManager fileManager = new FileManager(this);
					Log.i("camera", "mMediaRecorder.stop() failed : FileManager.deleteFile(" + mRecordedFilePath + ")");
					fileManager.deleteFile(mRecordedFilePath);
				} catch (Exception e2) {
					Log.e("camera", "Delete failed");
					e2.printStackTrace();
				}
			}
			Log.d("camera", "MediaRecorder.stop()");
			mMediaRecorder.reset(); // clear recorder configuration
			Log.d("camera", "MediaRecorder.reset()");
			mMediaRecorder.release(); // release the recorder object
			Log.d("camera", "MediaRecorder.release()");
			mMediaRecorder = null;
			// Lock camera for later use i.e taking it back from MediaRecorder
			if (mCamera != null) {
				// Takes the camera back from the recorder so stopPreview and release work on it.
				mCamera.lock();
				Log.d("camera", "mCamera.lock()");
			}
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			try {
				// Errors from stopPreview are ignored so release still happens.
				mCamera.stopPreview();
			} catch (Exception e) {
			}
			Log.d("camera", "Camera.stopPreview()");
			mCamera.release(); // release the camera for other applications
			Log.d("camera", "mCamera.release()");
			mCamera = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryLogger.endSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Switches the timer and buttons between recording and idle looks; the camera switch button is
	 * hidden while recording so the camera cannot change mid-file.
	 */
	private void updateViewResourcesByRecMode(boolean isRecording) {
		Resources res = getResources();

		if (isRecording) {
			// if : Recording
			mTimerTextREC.setTextColor(mEnabledRedColor);
			mTimerText.setTextColor(mEnabledWhiteColor);
			mTimerBackground.setImageResource(R.drawable.bg_time_record);
			mCaptureButton.setImageResource(R.drawable.btn_record_stop);
			mCircleProgressView.setVisibility(View.VISIBLE);
			if (mIsFrontCameraSupported) {
				mChangeCameraButton.setVisibility(View.INVISIBLE);
			}
		} else {
			// else : Not recording
			String timeZero = res.getString(R.string.video_recording_limit_time);
			mTimerText.setText(timeZero);
			mTimerTextREC.setTextColor(mDisableColor);
			mTimerText.setTextColor(mDisableColor);
			mTimerBackground.setImageResource(R.drawable.bg_time_normal);
			mCaptureButton.setImageResource(R.drawable.btn_record_normal);
			mCircleProgressView.setVisibility(View.GONE);
			if (mIsFrontCameraSupported) {
				mChangeCameraButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Creates a new timer over the bounds of mTimerBackground, wires its timeout to
	 * onRecordTimeOut and starts it by sending an empty message; nothing happens if resources are
	 * missing.
	 */
	private void startTimer() {
		Resources res = getResources();
		if (res != null) {
			mTimer = new VideoRecordingTimer(VideoConstants.USER_VIDEO_MAX_PLAY_TIME_IN_SECOND);
			mTimer.setEnabledColor(mEnabledRedColor);
			mTimer.setProgressPosition(mTimerBackground.getLeft(), mTimerBackground.getTop(),
					mTimerBackground.getRight(), mTimerBackground.getBottom(),
					res.getDimension(R.dimen.circle_progress_margin),
					res.getDimension(R.dimen.circle_progress_thickness));
			mTimer.setUpdatedViews(mCircleProgressView, null, mTimerText);
			mTimer.setOnRecordTimeoutListener(this);
			mTimer.sendEmptyMessage(0);
		}
	}

	/**
	 * Uses the same progress conversion as onClick; after the timer is cleared, later calls keep
	 * the earlier mRecordingTime.
	 */
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.requestStop();
			mRecordingTime = (mTimer.getProgress() * 100 / 1000);
			mTimer = null;
		}
	}

	/**
	 * 디바이스의 DPI에 따라 그를 통해 얻어지는 카메라의 최대 해상도를 반환 따라서 Camera API의 버전이 10 이하인
	 * 디바이스의 경우 CamcorderProfile.QUALITY_HIGH
	 * 
	 * @return CamcorderProfile
	 */
	@SuppressLint("NewApi")
	private CamcorderProfile getCamcorderProfile() {

		// Stays QUALITY_HIGH before SDK 11, where hasProfile cannot be called.
		int camcorderQuality = CamcorderProfile.QUALITY_HIGH;

		// check hasProfile() only in SDK version 11 or above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Low, medium and high densities ask for 480p, extra-high and extra-extra-high ask for
			// 720p, and any other density uses QUALITY_HIGH.
			switch (Util.getScreenDPI(this)) {
			case Constants.DENSITY_LDPI:
				camcorderQuality = CamcorderProfile.QUALITY_480P;
				break;
			case Constants.DENSITY_MDPI:
				camcorderQuality = CamcorderProfile.QUALITY_480P;
				break;
			case Constants.DENSITY_HDPI:
				camcorderQuality = CamcorderProfile.QUALITY_480P;
				break;
			case Constants.DENSITY_XHDPI:
				camcorderQuality = CamcorderProfile.QUALITY_720P;
				break;
			case Constants.DENSITY_XXHDPI:
				camcorderQuality = CamcorderProfile.QUALITY_720P;
				break;
			default:
				camcorderQuality = CamcorderProfile.QUALITY_HIGH;
				break;
			}

			// If the camera lacks the chosen quality, it falls back to QUALITY_HIGH.
			if (mIsFrontCameraSupported) {
				if (!CamcorderProfile.hasProfile(mCurrentCameraId, camcorderQuality)) {
					camcorderQuality = CamcorderProfile.QUALITY_HIGH;
				}
			} else {
				if (!CamcorderProfile.hasProfile(camcorderQuality)) {
					camcorderQuality = CamcorderProfile.QUALITY_HIGH;
				}
			}
		}

		CamcorderProfile profile = null;
		// The id-based lookup is used only with id-based opening, so the profile matches the open
		// camera.
		if (mIsFrontCameraSupported) {
			profile = CamcorderProfile.get(mCurrentCameraId, camcorderQuality);
		} else {
			profile = CamcorderProfile.get(camcorderQuality);
		}
		Log.d("camera", "CamcorderProfile.get(" + camcorderQuality + ") : " + profile.videoFrameWidth + "x"
				+ profile.videoFrameHeight);

		return profile;
	}

	/**
	 * Makes sure DCIM and a dodolpop folder inside it exist, then names the file
	 * dodolpop_video_<n>.mp4. Returns null if either folder is missing or the folder cannot be
	 * listed.
	 */
	private File createVideoFile() {
		boolean result = false;
		File mediaFile = null;
		File mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

		if (mediaStorageDir.exists()) {
			result = true;
		} else {
			if (mediaStorageDir.mkdir()) {
				result = true;
			}
			else if (mediaStorageDir.isDirectory()) {
				result = true;
			}
		}

		if (result) {
			mediaStorageDir = new File(mediaStorageDir, "dodolpop");
			result = false;
			if (mediaStorageDir.exists()) {
				result = true;
			} else {
				if (mediaStorageDir.mkdir()) {
					result = true;
				}
				else if (mediaStorageDir.isDirectory()) {
					result = true;
				}
			}
		}

		if (result) {
			int index = getFileIndex(mediaStorageDir);
			if (index != -1) {
				// With dodolpop_video_0.mp4 and dodolpop_video_7.mp4 present, index is 8, so gaps
				// are never refilled.
				mediaFile = new File(mediaStorageDir.getPath() + File.separator + "dodolpop_video_" + index + ".mp4");
			}
		}

		if (mediaFile != null) {
			Log.d("camera", "CreateVideoFile() : " + mediaFile.toString());
		} else {
			Log.e("camera", "CreateVideoFile() : null!");
		}
		return mediaFile;
	}

	/**
	 * Returns the next free index for a recorded video file in the directory, or -1 if
	 * the directory cannot be listed.
	 */
	private int getFileIndex(File mediaStorageDir) {
		final String PREFIX_FILE_NAME = "dodolpop_video_";
		int resultIndex = -1;
		int i = 0;
		String fileName;
		boolean isNumber = false;
		String number;
		int index;

		String[] files = mediaStorageDir.list();
		if (files != null) {
			if (files.length != 0) {
				for (i = 0; i < files.length; i++) {
					fileName = files[i];
					if (fileName == null) {
						continue;
					}

					// When the prefix is missing, indexOf gives -1, so startIndex is one less than
					// the prefix length and the name is skipped.
					int startIndex = fileName.indexOf(PREFIX_FILE_NAME) + PREFIX_FILE_NAME.length();
					if (startIndex < PREFIX_FILE_NAME.length()) {
						continue;
					}

					// For dodolpop_video_12.mp4, startIndex is 15 and endIndex is 17, giving "12";
					// the number must sit before the last dot.
					int endIndex = fileName.lastIndexOf('.');
					if (endIndex < startIndex) {
						continue;
					}

					number = fileName.substring(startIndex, endIndex);
					// An empty number leaves isNumber false, so a name like dodolpop_video_.mp4 is
					// skipped.
					isNumber = false;
					for (int j = 0; j < number.length(); j++) {
						char c = number.charAt(j);
						if (c < '0' || c > '9') {
							isNumber = false;
							break;
						}
						isNumber = true;
					}

					if (isNumber) {
						index = Integer.parseInt(number);
						if (resultIndex < index) {
							resultIndex = index;
						}
					}
				}
			}
			// An empty or unmatched folder gives -1 + 1 = 0, so the first file is
			// dodolpop_video_0.mp4; an unlistable folder keeps -1.
			resultIndex++;
		}
		return resultIndex;
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		switch (what) {
		// Reaching the 60-second limit ends recording the same way as the stop button.
		case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
			Log.w("camera", "onInfo : MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED");
			finishRecording();
			break;
		default:
			// Do nothing
		}
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		Log.e("camera", "onError : what = " + what + " / extra = " + extra);
		// Any recorder error ends the activity through the dialog.
		showErrorDialogForFinish();
	}

	/**
	 * The dialog cannot be cancelled, so its button is the only way out, and that finishes the
	 * activity.
	 */
	private void showErrorDialogForFinish() {
		Resources res = getResources();
		String errorText = res.getString(R.string.video_recording_error);
		CustomAlertDialog errorDialog = new CustomAlertDialog(this);
		errorDialog.setMessage(errorText);
		errorDialog.setNeutralButtonText(res.getString(R.string.video_recording_error_answer));
		errorDialog.setNeutralButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				VideoRecordingActivity.this.finish();
			}
		});
		errorDialog.setCancelable(false);
		errorDialog.show();
	}

	@Override
	public void onRecordTimeOut() {
		finishRecording();
	}
}
