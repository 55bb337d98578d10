/*
 * Binds UserVideoInfo items to grid cells. Each cell shows a play-time label, and its thumbnail
 * arrives asynchronously. getView tags each cell with the item's MediaStore id and passes a
 * VideoThumbnailLoader for that cell to the listener, which runs it off the UI thread. The loader,
 * and later the displayer, compare the cell's tag with their own id, so a thumbnail meant for a
 * recycled cell is dropped. setVideoData must be called before the adapter is attached, because
 * getCount and getItem read the list directly.
 */
package com.peldatia.android.dodolpop.video.gallery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldatia.android.dodolpop.R;

import java.util.List;

/**
 * CallVideoGalleryActivity 에서 사용하는 Grid Adapter
 */
public class VideoGridAdapter extends BaseAdapter {
    // ---------------------------
    // Local Variables
    // ---------------------------
    private Activity mRunningActivity = null;
    /**
     * Receives each thumbnail task. When it is null, cells show only their play time and a
     * spinner.
     */
    private OnThumbnailLoadingRequestListener mListner = null;
    private List<UserVideoInfo> mVideoData = null;

    // ---------------------------
    // Constructor
    // ---------------------------
    /**
     * Grid Adapter 생성자.
     * 
     * @param runningActivity
     *            현재 실행중인 Activity
     * 
     * @param listener
     *            Video Thumbnail Loading 요청이 발생하였을때 그 이벤트를 전달하기 위한 리스너. 보통은
     *            CallVideoGalleryActivity를 넘겨준다.
     */
    public VideoGridAdapter(Activity runningActivity, OnThumbnailLoadingRequestListener listener) {
        mRunningActivity = runningActivity;
        mListner = listener;
    }

    // ---------------------------
    // Public Interface
    // ---------------------------
    public void setVideoData(List<UserVideoInfo> videoData) {
        // The list is kept by reference and not copied. Callers must call notifyDataSetChanged
        // after replacing it.
        mVideoData = videoData;
    }

    @Override
    public int getCount() {
        return mVideoData.size();
    }

    @Override
    public Object getItem(int position) {
        return mVideoData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Long videoId = -1l;
        if (convertView == null) {
            // UI 요소를 생성한다
            convertView = LayoutInflater.from(mRunningActivity).inflate(R.layout.view_video_gallery_thumbnail, null);
        } else {
            // For a recycled cell, this puts the spinner back, hides the play button and releases
            // the old thumbnail. Marking the old drawable not displayed lets its count fall to
            // zero, which recycles its bitmap, and the image view is then cleared.
            ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progress_local_video_thumbnail);
            progress.setVisibility(View.VISIBLE);
            ImageView thumbnailView = (ImageView) convertView.findViewById(R.id.thumbnail_local_video);
            RecyclableBitmapDrawable drawable = (RecyclableBitmapDrawable) thumbnailView.getDrawable();
            if (drawable != null) {
                drawable.setIsDisplayed(false);
            }
            thumbnailView.setImageDrawable(null);

            ImageView play = (ImageView) convertView.findViewById(R.id.btn_play_local_video);
            play.setVisibility(View.GONE);
        }

        // 해당 정보를 대표되는 Video Id를 추출한다.
        UserVideoInfo videoInfo = mVideoData.get(position);
        // This id becomes the cell's tag. The loader and displayer check the tag to learn whether
        // the cell still shows this video.
        videoId = videoInfo.getMediaStoreId();

        // 해당 Cell 온 동영상 ID를 저장한다
        convertView.setTag(videoId);

        // 해당 cell에 재생시간을 설정한다.
        TextView videoPlayTimeTextField = (TextView) convertView.findViewById(R.id.text_area_play_time);
        int videoPlayMinute = videoInfo.getVideoPlayMinute();
        int videoPlaySecond = videoInfo.getVideoPlaySecond();
        // Formats minutes and zero-padded seconds. For example, 65 s gives minute 1, second 5 and
        // the text "1:05".
        String videoPlayTime = String.format("%d:%02d", videoPlayMinute, videoPlaySecond);
        videoPlayTimeTextField.setText(videoPlayTime);

        // Thumbnail Loader에 의해 비동기적으로 Thumbnail을 읽는다.
        if (mListner != null) {
            // A new loader is created every time a cell is bound. Fast scrolling therefore queues
            // several tasks for the same view, and all but the latest are dropped by the tag
            // check.
            VideoThumbnailLoader thumbnailLoader = new VideoThumbnailLoader(mRunningActivity, videoId, convertView);
            mListner.onThumbnailLoadingRequest(thumbnailLoader);
        }
        return convertView;
    }
}
