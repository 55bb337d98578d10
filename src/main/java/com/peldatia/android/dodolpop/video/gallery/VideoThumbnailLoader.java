/*
 * Loads a MediaStore video thumbnail for one grid cell on a background thread, then posts it to
 * the UI thread. run skips the work when the cell's tag no longer matches the id it was created
 * for. It picks a MICRO_KIND thumbnail up to Gingerbread MR1, and a MINI_KIND thumbnail
 * downsampled to the cell's dimension resources on later releases. The bitmap is wrapped in a
 * RecyclableBitmapDrawable marked displayed once, and a VideoThumbnailDisplayer makes the final
 * tag check on the UI thread before showing it.
 */
package com.peldatia.android.dodolpop.video.gallery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.peldatia.android.dodolpop.R;

/**
 * Video 썸네일을 읽기 위한 Runnable Implemenation.
 * Run() 메소드 내부에서 long media id로 부터 Bitmap을 읽어들인다. 
 */
public class VideoThumbnailLoader implements Runnable {
    // ---------------------------
    // Local Variable
    // ---------------------------
    private Activity mRunningActivity = null;
    private long mMediaStoreId = -1;
    private View mCell = null;
    
    // ---------------------------
    // Constructor
    // ---------------------------
    /**
     * 
     * @param runningActivity
     * @param mediaStoreid
     * @param cell
     */
    public VideoThumbnailLoader(Activity runningActivity, long mediaStoreid, View cell) {
        mRunningActivity = runningActivity;
        mMediaStoreId = mediaStoreid;
        mCell = cell;
    }

    @Override
    public void run() {
        Long currentlyRequestedMediaId = -1l;
        // The tag is read on this worker thread. It was set in getView, and its value may already
        // belong to a newer video.
        currentlyRequestedMediaId = (Long) mCell.getTag();

        // 동영상 ID가 일치하는 경우만 리소스에 반영한다.
        if (currentlyRequestedMediaId == mMediaStoreId) {
            // The comparison unboxes the tag. A mismatch means the cell was rebound, so no
            // thumbnail is loaded.
            Log.i("dodolpop", "Currently Requested Video ID = " + mMediaStoreId);
            // 썸네일 리소스를 읽는다.
            ContentResolver resolver = mRunningActivity.getContentResolver();
            Bitmap thumbSource = null;

            RecyclableBitmapDrawable thumbnail;
            
            // Gingerbread 이하에서는 MICRO_KIND 썸네일을 사용한다
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
                decodingOptions.inPurgeable = true;
                thumbSource = MediaStore.Video.Thumbnails.getThumbnail(resolver, currentlyRequestedMediaId, MediaStore.Video.Thumbnails.MICRO_KIND, decodingOptions);
                // A missing thumbnail leaves the cell with its spinner and posts nothing.
                if (thumbSource == null) return;

                Log.i("dodolpop", "Loading the bitmap as MICRO_KIND with size " + (thumbSource.getRowBytes() * thumbSource.getHeight() / 1000) + "KB.");
            } else {
                // 요청된 썸네일 크기에 맞게 샘플링하여 읽는다.
                BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
                // First pass: it reads only the thumbnail's bounds into outWidth and outHeight,
                // and no pixels are decoded.
                decodingOptions.inJustDecodeBounds = true;
                MediaStore.Video.Thumbnails.getThumbnail(resolver, currentlyRequestedMediaId, MediaStore.Video.Thumbnails.MINI_KIND, decodingOptions);

                // Second pass: it decodes the pixels downsampled by the computed factor.
                decodingOptions.inSampleSize = calculateInSampleSize(decodingOptions);
                decodingOptions.inJustDecodeBounds = false;
                decodingOptions.inPurgeable = true;
                thumbSource = MediaStore.Video.Thumbnails.getThumbnail(resolver, currentlyRequestedMediaId, MediaStore.Video.Thumbnails.MINI_KIND, decodingOptions);
                if (thumbSource == null) return;

                // The logged size is row bytes times height divided by 1000. For example, 1024
                // bytes per row times 240 rows logs 245 KB.
                Log.i("dodolpop", "Loading the bitmap as MINI_KIND with size " + (thumbSource.getRowBytes() * thumbSource.getHeight() / 1000) + "KB.");
            }
            // Recylable한 Bitmap Dawable로 변환한다.
            thumbnail = new RecyclableBitmapDrawable(thumbSource);
            // Starts the display count at one. The displayer or the next rebind of the cell
            // decrements it and releases the bitmap.
            thumbnail.setIsDisplayed(true);

            // 생성된 썸네일을 UI 쓰레드에서 표시한다.
            VideoThumbnailDisplayer displayer = new VideoThumbnailDisplayer(thumbnail, mCell, mMediaStoreId);
            // Views may be changed only on the UI thread, so the displayer is posted there.
            mRunningActivity.runOnUiThread(displayer);
        }
    }

    /**
     * Computes an integer downsampling factor from the bounds of the first pass and the cell size
     * taken from dimension resources. Each axis ratio is 1 unless the source is larger than the
     * target on that axis, and the smaller ratio is returned. For example, a 512x384 source with a
     * 128x128 target gives widthRatio 4 and heightRatio 3, so the result is 3.
     */
    private int calculateInSampleSize(BitmapFactory.Options decodingOptions) {
        int widthRatio = 1;
        int heightRatio = 1;
        Resources resources = mRunningActivity.getResources();
        int originalWidth = decodingOptions.outWidth;
        int originalHeight = decodingOptions.outHeight;

        int requestedWidth = (int) resources.getDimension(R.dimen.local_video_thumb_width);
        int requestedHeight = (int) resources.getDimension(R.dimen.local_video_thumb_height);

        if (originalWidth > requestedWidth) {
            widthRatio = originalWidth / requestedWidth;
        }

        if (originalHeight > requestedHeight) {
            heightRatio = originalHeight / requestedHeight;
        }

        // 두 비율 중 작은 값을 사용한다.
        int inSampleSize;
        // Using the smaller ratio keeps the decoded image at least as large as the target along
        // both axes.
        if (widthRatio < heightRatio) {
            inSampleSize = widthRatio;
        } else {
            inSampleSize = heightRatio;
        }

        return inSampleSize;
    }
}
