/*
 * Shows a grid of the device's stored videos whose play time does not exceed a limit, and opens a
 * preview or the recorder from it. On each resume it reads the MediaStore video table into a list
 * of UserVideoInfo objects and hands that list to a VideoGridAdapter. For each cell the adapter
 * builds a thumbnail task, and this activity runs those tasks on its own pool of background
 * threads. The activity finishes when a preview returns RESULT_OK, and it also gives a broadcast
 * receiver, registered in onCreate and removed in onDestroy, a way to finish it when recording
 * completes.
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
import com.peldatia.android.dodolpop.video.player.CallPreviewActivity;
import com.peldatia.android.dodolpop.video.recording.OnVideoSaveCompleteListener;
import com.peldatia.android.dodolpop.video.recording.VideoRecordingActivity;
import com.peldatia.android.dodolpop.video.recording.VideoRecordingEventReceiver;
import com.peldatia.android.dodolpop.widget.CustomAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CallVideoGalleryActivity extends Activity implements VideoConstants,
                                                                  View.OnClickListener,
                                                                  AdapterView.OnItemClickListener,
                                                                  OnThumbnailLoadingRequestListener,
                                                                  OnVideoSaveCompleteListener{
    // ---------------------------
    // Local Variables
    // ---------------------------
    private final int NUMBER_OF_THUMBNAIL_LOAD_THREADS = 4;

    // Video Grid View를 위한 데이터
    private VideoGridAdapter mGridAdapter = null;
    /**
     * Fixed pool of NUMBER_OF_THUMBNAIL_LOAD_THREADS workers that runs the VideoThumbnailLoader
     * tasks submitted through onThumbnailLoadingRequest. It is created in onCreate and shut down
     * in onDestroy.
     */
    private ExecutorService mExecutorService = null;

    // 녹화 완료 후 생성된 Activity를 종료하기 위한 Recevier.
    private VideoRecordingEventReceiver mReceiver = null;

    // 저장소에서 읽어들인 동영상에 대한 리스트
    private List<UserVideoInfo> mUserVideoList = null;

    /**
     * Keeps a second tap from opening another preview while one is running. onItemClick sets it,
     * and onStart and onActivityResult clear it.
     */
    private boolean mVideoPreviewActivated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_gallery);

        // 썸네일을 읽기 위한 쓰레드풀을 생성한다.
        mExecutorService = Executors.newFixedThreadPool(NUMBER_OF_THUMBNAIL_LOAD_THREADS);

        // 동영상 녹화 완료 후 이를 수신하기 위한 Receiver를 등록한다.
        mReceiver = new VideoRecordingEventReceiver(this);
        IntentFilter filter = new IntentFilter("com.peldatia.android.dodolpop.action.VIDEO_RECORDING_COMPLETE");
        // Only broadcasts sent by holders of the receiver's permission are delivered. The receiver
        // is given this activity, whose onVideoSaveComplete callback finishes it.
        registerReceiver(mReceiver, filter, VideoRecordingEventReceiver.PERMISSION, null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        // Flurry Log Session을 시작한다.
        FlurryLogger.startSession(this);
        FlurryLogger.sendLog("OnStart" + this.getClass().getSimpleName());
        // Coming back to the screen clears the preview guard, so a tap can open a preview again.
        mVideoPreviewActivated = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.btn_previous_local_video).setOnClickListener(this);
        findViewById(R.id.btn_record).setOnClickListener(this);
        // 녹화 제한시간 안내 문구를 선택 상태로 만든다
        View restrictionGuideLabel = findViewById(R.id.restriction_guide);
        if (restrictionGuideLabel != null) {
            restrictionGuideLabel.setSelected(true);
        }
        
        // 현재 저장소에 저장된 동영상들을 읽어들인다.
        mUserVideoList = loadUserVideoList();

        // 이를 Adapter에 설정한다
        if (mGridAdapter == null) {
            mGridAdapter = new VideoGridAdapter(this, this);
            // The list must be set before setAdapter, because the adapter's getCount reads it
            // directly and the grid queries the count when it is attached.
            mGridAdapter.setVideoData(mUserVideoList);

            // GridView를 구성한다.
            GridView videoGrid = (GridView) findViewById(R.id.grid_local_video);
            videoGrid.setAdapter(mGridAdapter);
            videoGrid.setOnItemClickListener(this);
        } else {
            // Later resumes reload the list and swap it in, so videos saved while the activity was
            // hidden show up without rebuilding the grid.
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
        
        // Flurry Log Session을 종료한다.
        FlurryLogger.endSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // 동영상 썸네일을 읽기 위해 사용한 쓰레드 풀을 정리한다.
        if (mExecutorService != null) {
            // shutdownNow drops queued thumbnail tasks and interrupts running ones. Any submit
            // after this throws, and onThumbnailLoadingRequest only logs that.
            mExecutorService.shutdownNow();
        }

        // 동영상 녹화 완료 이벤트를 처리하기 위해 등록한 리시버를 삭제한다
        if (mReceiver != null) {
            try {
                unregisterReceiver(mReceiver);
            } catch(Exception e) {
                e.printStackTrace();
            }
            // Clearing the field keeps a second unregister from being attempted. A failure to
            // unregister is printed and not thrown.
            mReceiver = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mVideoPreviewActivated = false;
        // The request code is not checked. Any RESULT_OK passes the intent that started this
        // activity back to its caller and closes the gallery, while other results leave the
        // gallery open.
        if (resultCode == RESULT_OK) {
            Intent passingIntent = getIntent();
            setResult(RESULT_OK, passingIntent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_previous_local_video :
                finish();
                break;
            case R.id.btn_record: {
                // Recording is refused below Honeycomb. A dialog is shown and no activity is
                // started.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    String message = getResources().getString(R.string.popup_msg_sorry);
                    CustomAlertDialog sorryDialog = new CustomAlertDialog(this);
                    sorryDialog.setMessage(message);
                    sorryDialog.setNeutralButton(null);
                    sorryDialog.show();
                    return;
                }

                Intent launchActivity = new Intent(this, VideoRecordingActivity.class);
                startActivity(launchActivity);
            } break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(mVideoPreviewActivated == false) {
            mVideoPreviewActivated = true;
            // The position indexes mUserVideoList, which is the same list object the adapter
            // displays, so cell order and list order match.
            UserVideoInfo videoInfo = mUserVideoList.get(position);
            Media video = videoInfo.getVideo();
    
            // 해당 동영상에 대한 미리보기를 실행한다.
            Intent playVideo = new Intent(this, CallPreviewActivity.class);
            playVideo.putExtra("media", video);
            this.startActivityForResult(playVideo, 4);
        } else {
            Log.e("dodolpop", "preview already started");
        }
    }

    @Override
    public void onThumbnailLoadingRequest(Runnable thumbnailLoadingTask) {
        try {
            // Each call queues one task per bound cell. A rejected submission, such as after
            // onDestroy, is logged and the thumbnail is never loaded.
            mExecutorService.submit(thumbnailLoadingTask);
        } catch (Exception e) {
            String errorMessage = e.getMessage();
            if (errorMessage != null) {
                Log.w("dodolpop", errorMessage);
            }
        }
    }

    //-----------------------------------------
    // Internal Utility
    //-----------------------------------------
    /**
     * 현재 저장되어 있는 1분 이하의 동영상에 대한 목록을 읽어들인다.
     */
    private ArrayList<UserVideoInfo> loadUserVideoList() {
        ArrayList<UserVideoInfo> userVideoList = new ArrayList<UserVideoInfo>();
        
        // 현재 저장소에 저장된 동영상의 목록을 불러온다.
        ContentResolver resolver = getContentResolver();
        if (resolver != null) {
            // Queries every column of external video with no filter and no sort order, so row
            // order is whatever the provider returns.
            Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                LocalMediaManager localMediaManager = LocalMediaManager.getInstance(this);
                do {
                    long mediaStoreId = cursor.getLong(cursor.getColumnIndex("_id"));
                    String videoName = cursor.getString(cursor.getColumnIndex("title"));
                    String videoPath = cursor.getString(cursor.getColumnIndex("_data"));
                    long videoDuration = cursor.getLong(cursor.getColumnIndex("duration"));
                    String videoResolutionInfo = cursor.getString(cursor.getColumnIndex("resolution"));
                    // Rows without a title or path, or with zero duration, are skipped.
                    if (videoName != null && videoPath != null && videoDuration != 0) {
                        // Video의 재생시간이 1분이 넘는 경우 해당 동영상을 생략 한다.
                        int videoPlayTime = (int) (videoDuration / 1000.0f);
                        if (videoPlayTime > USER_VIDEO_MAX_PLAY_TIME_IN_SECOND) {
                            continue;
                        }
                        
                        if (videoResolutionInfo == null) {
                            // Rows with no resolution get the default "16x9" before the Media
                            // object is built.
                            videoResolutionInfo = "16x9";
                        }
                        try {
                            Media video = localMediaManager.generateVideoObject(videoName,
                                                                                videoPath,
                                                                                videoPlayTime,
                                                                                videoResolutionInfo);
                            UserVideoInfo userVideoInfo = new UserVideoInfo(mediaStoreId, video);
                            userVideoList.add(userVideoInfo);
                        } catch (Exception e) {
                            String errorMessage = e.getMessage();
                            if (errorMessage != null) {
                                Log.w("dodolpop", errorMessage);
                            }
                        }
                    }
                } while(cursor.moveToNext());
                // After closing the cursor, the collected list is reversed, so the last rows
                // returned by the query are shown first.
                cursor.close();
                
                // 최신 동영상이 빨리 출력될 수 있도록 역순으로 변경해준다.
                Collections.reverse(userVideoList);
            } else if (cursor != null) {
                cursor.close();
            }
        }
        // When the resolver or cursor is null or there are no rows, this returns an empty list,
        // never null, so the adapter's getCount stays valid.
        return userVideoList;
    }

    @Override
    public void onVideoSaveComplete(Intent intent) {
        // Finishes the gallery once a video has been saved.
        finish();    
    }
}
