/*
 * Shows the device's MediaStore videos lasting 60 seconds or less in a grid, and returns the one
 * the user picks. Tapping an item opens AlarmPreviewActivity for a result. An OK result copies its
 * "media" extra onto this activity's start intent and finishes with it. The record button opens
 * AlarmRecordingActivity, and a recording-complete broadcast closes the gallery. Thumbnail loads
 * requested by the grid adapter run on a four-thread pool that lives from onCreate to onDestroy,
 * and the list is reloaded on every resume.
 */
package com.peldatia.android.dodolpop.video.gallery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.LocalMediaManager;
import com.peldatia.android.dodolpop.logger.FlurryLogger;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.video.VideoConstants;
import com.peldatia.android.dodolpop.video.player.AlarmPreviewActivity;
import com.peldatia.android.dodolpop.video.recording.AlarmRecordingActivity;
import com.peldatia.android.dodolpop.video.recording.OnVideoSaveCompleteListener;
import com.peldatia.android.dodolpop.video.recording.VideoRecordingEventReceiver;
import com.peldatia.android.dodolpop.widget.CustomAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AlarmVideoGalleryActivity extends Activity implements VideoConstants, 
	View.OnClickListener, AdapterView.OnItemClickListener, OnThumbnailLoadingRequestListener, OnVideoSaveCompleteListener {

	private final int NUMBER_OF_THUMBNAIL_LOAD_THREADS = 4; 
	
	private VideoGridAdapter mGridAdapter;
	private ExecutorService mExecutorService;
	private VideoRecordingEventReceiver mReceiver;
	private List<UserVideoInfo> mUserVideoList;
	/**
	 * Blocks a second preview when taps come quickly. It is set in onItemClick and cleared in
	 * onStart and onActivityResult.
	 */
	private boolean mVideoPreviewActivated;
	
	public AlarmVideoGalleryActivity() {
		
		mGridAdapter = null;
		mExecutorService = null;
		mReceiver = null;
		mUserVideoList = null;
		mVideoPreviewActivated = false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_video_gallery);
		
		// Created before onResume builds the adapter, so thumbnail requests always find a pool.
		// After shutdownNow in onDestroy, submissions are rejected and logged.
		mExecutorService = Executors.newFixedThreadPool(NUMBER_OF_THUMBNAIL_LOAD_THREADS);
		
		mReceiver = new VideoRecordingEventReceiver(this);
		
		IntentFilter intentFilter = new IntentFilter("com.peldatia.android.dodolpop.action.VIDEO_RECORDING_COMPLETE");
		// Only senders holding VideoRecordingEventReceiver.PERMISSION get through. Unregistering
		// happens in onDestroy rather than onStop, so a completion is still caught while the
		// recorder covers this activity.
		registerReceiver(mReceiver, intentFilter, VideoRecordingEventReceiver.PERMISSION, null);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();

	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
	    // The session opened here is closed in onStop, which keeps the calls paired.
	    FlurryLogger.startSession(this);
	    FlurryLogger.sendLog("OnStart" + this.getClass().getSimpleName());

		// Returning to the foreground means no preview is showing, so taps are allowed again.
		mVideoPreviewActivated = false;
	}

	@Override
	protected void onResume() {

		super.onResume();

		/* set listeners of the current view */
		findViewById(R.id.btn_previous_local_video).setOnClickListener(this);
		findViewById(R.id.btn_record).setOnClickListener(this);
		
		View restrictionGuideLabel = findViewById(R.id.restriction_guide);
		
		if (restrictionGuideLabel != null) {
			restrictionGuideLabel.setSelected(true);
		}
			
		// Reloaded on each resume so that new or removed videos appear. The adapter and
		// onItemClick read this same list, so grid positions match list indexes.
		mUserVideoList = loadUserVideoList();
			
		// The grid is wired only once, and later resumes just swap the data and refresh.
		if (mGridAdapter == null) {

			mGridAdapter = new VideoGridAdapter(this, this);
			mGridAdapter.setVideoData(mUserVideoList);
			
			GridView videoGrid = (GridView) findViewById(R.id.grid_local_video);
			videoGrid.setAdapter(mGridAdapter);
			videoGrid.setOnItemClickListener(this);		
		} else {
				
			mGridAdapter.setVideoData(mUserVideoList);
			mGridAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
		FlurryLogger.endSession(this);
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
		
		if (mExecutorService != null) {
			mExecutorService.shutdownNow();
		}
		
		if (mReceiver != null) {
			
			try {
				// Guarded so that a receiver which is not registered cannot make onDestroy throw.
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			mReceiver = null;
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent userSelectedData) {

		super.onActivityResult(requestCode, resultCode, userSelectedData);
		
		// Cleared on any result, including cancel, so another video can be previewed.
		mVideoPreviewActivated = false;

		if (resultCode == Activity.RESULT_OK) {
			
			/*
			 * Pass the selected video back to the caller through the intent this activity was started with.
			 */
			Intent returningIntent = getIntent();

			if (returningIntent != null) {

				// On RESULT_OK the returned data must carry a "media" Parcelable, and the caller
				// reads the same key.
				Media selectedVideo = (Media) userSelectedData.getParcelableExtra("media");
				returningIntent.putExtra("media", selectedVideo);
			}
			
			setResult(RESULT_OK, returningIntent);
			finish();
		}
	}
	
	@Override
	public void onClick(View view) {

		switch (view.getId()) {

			case R.id.btn_previous_local_video:
				finish();
				break;
			case R.id.btn_record:
				
				// Below API 11 recording is not started, and a dialog shows the sorry message
				// instead.
				if (Build.VERSION.SDK_INT < 11) {
					String message = getResources().getString(R.string.popup_msg_sorry);
					
					CustomAlertDialog alertDialog = new CustomAlertDialog(this);
					alertDialog.setMessage(message);
					alertDialog.setNeutralButton(null);
	
					alertDialog.show();
				} else {
					Intent intent = new Intent(this, AlarmRecordingActivity.class);
					startActivity(intent);
				}
	
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
	
		/* the case of preview being already playing */
		if (mVideoPreviewActivated) {
		
			Log.e("dodolpop", "preview already started");
			
			return;
		}
		
		// Set before launching, so a tap before the result arrives is ignored.
		mVideoPreviewActivated = true;
		
		UserVideoInfo userVideoInfo = mUserVideoList.get(position);
		
		Media selectedUserVideo = userVideoInfo.getVideo();
		
		Intent intent = new Intent(this, AlarmPreviewActivity.class);
		intent.putExtra("media", selectedUserVideo);
		
		// Request code 4 is not checked in onActivityResult, so any OK result counts as a
		// selection.
		startActivityForResult(intent, 4);
	}
	
	@Override
	public void onThumbnailLoadingRequest(Runnable thumbnailLoadingTask) {
	
		try {
			// Once the pool is shut down it rejects tasks with an exception, which is logged here
			// instead of propagating to the adapter.
			mExecutorService.submit(thumbnailLoadingTask);
		} catch (Exception e) {
			
			/*
			 * Task is not accepted by executor service.
			 */
			String message = e.getMessage();
			
			if (message != null) {
				Log.w("dodolpop", message);
			}
		}
	}
	
	/**
	 * Returns an empty list when the resolver or cursor is missing or no row passes the filters.
	 */
	private ArrayList<UserVideoInfo> loadUserVideoList() {
				
		ArrayList<UserVideoInfo> userVideoList = new ArrayList<UserVideoInfo>();		
		ContentResolver contentResolver = this.getContentResolver();
		
		if (contentResolver != null) {
			
			Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {

				Media videoMedia;
				UserVideoInfo userVideoInfo;
				LocalMediaManager localMediaManager = LocalMediaManager.getInstance(this);

				do {					
					
					long key = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
					String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
					String data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
										
					/* check playtime */
					long durationInMillisecond = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));					
					String ratio = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION)); 

					// continue in a do-while jumps to the moveToNext condition, so skipped rows
					// still advance the cursor.
					if (title == null || data == null || durationInMillisecond == 0) {
						continue;
					} 					
					// Milliseconds are truncated to whole seconds, so 60999 ms gives 60 and
					// passes, and 61000 ms gives 61 and is skipped.
					int duration = (int) (durationInMillisecond / 1000f);
					
					if (duration > USER_VIDEO_MAX_PLAY_TIME_IN_SECOND) {
						
						continue;
					} 					
					
					// Rows with no resolution fall back to "16x9".
					if (ratio == null) {
						ratio = "16x9";
					}
					
					// A row that fails here is logged and skipped without stopping the scan.
					try {
						videoMedia = localMediaManager.generateVideoObject(title, data, duration, ratio);

						userVideoInfo = new UserVideoInfo(key, videoMedia);
						userVideoList.add(userVideoInfo);
					} catch (Exception e) {
						
						/*
						 * generateVideoObject() may fail for an invalid entry; skip it.
						 */												
						String message = e.getMessage();
						
						if (message != null) {
							
							Log.w("dodolpop", message);
						}
					}
			
				} while (cursor.moveToNext());
					
				cursor.close();
				
				// The query gives no sort order, so this reverses the provider's default order.
				Collections.reverse(userVideoList);
			} else if (cursor != null) {
				cursor.close();
			}
		}

		return userVideoList;
	}
	
	/**
	 * Finishes without setting a result, so the caller gets whatever result was set before, or
	 * RESULT_CANCELED by default.
	 */
	@Override
	public void onVideoSaveComplete(Intent userSelectedData) {
	
		/*
		 * Recording is done, so close the gallery.
		 */
		finish();
	}
}
