package com.peldatia.android.dodolpop.video.gallery;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.peldatia.android.dodolpop.R;

/**
 * Puts a loaded thumbnail into a cell. It must run on the UI thread, and the loader posts it
 * through runOnUiThread.
 */
public class VideoThumbnailDisplayer implements Runnable {
    // Local Variables
    private RecyclableBitmapDrawable mThumbnail = null;
    private ProgressBar mThumbnailPrgress = null;
    private ImageView mThumbnailView = null;
    private ImageView mThumbnailPlayButton = null;
    private View mCell = null;
    private long mMediaStoreId = -1;
    
    // Constructor
    public VideoThumbnailDisplayer(RecyclableBitmapDrawable thumbnail, View cell, long mediaStoreId) {
        mThumbnail = thumbnail;
        mCell = cell;
        mMediaStoreId = mediaStoreId;
        // The cell's views are looked up when this is built on the loader thread; run only uses
        // them.
        mThumbnailPrgress = (ProgressBar) cell.findViewById(R.id.progress_local_video_thumbnail);
        mThumbnailView = (ImageView) cell.findViewById(R.id.thumbnail_local_video);
        mThumbnailPlayButton = (ImageView) cell.findViewById(R.id.btn_play_local_video);
    }
    
    // 로딩된 썸네일을 표시하고 재생 버튼을 보여줌.
    @Override
    public void run() {
        // The cell may have been reused for another video since the loader checked its tag. This
        // thumbnail is then not shown, and its bitmap is released.
        if ((Long) mCell.getTag() != mMediaStoreId) {
            mThumbnail.setIsDisplayed(false);
            return;
        }
        // This reverses the reset done in getView: the spinner is hidden and the play button is
        // shown.
        mThumbnailPrgress.setVisibility(View.GONE);
        mThumbnailView.setImageDrawable(mThumbnail);
        mThumbnailPlayButton.setVisibility(View.VISIBLE);
    }
}
