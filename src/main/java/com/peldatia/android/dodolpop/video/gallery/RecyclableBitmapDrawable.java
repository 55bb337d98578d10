/*
 * Wraps a Bitmap in a drawable that counts how many times it has been marked as displayed.
 * setIsDisplayed(true) raises the count and false lowers it. When the count drops to zero or
 * below, checkState recycles the bitmap, which frees its pixels. A loader marks it displayed once,
 * and the grid or the displayer marks it not displayed when the cell is reused for another video.
 */
package com.peldatia.android.dodolpop.video.gallery;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

//------------------------------------------------
// Recyclable Bitmap
//------------------------------------------------
public class RecyclableBitmapDrawable extends BitmapDrawable {
    private int mDisplayReferenceCount = 0;
    
    public RecyclableBitmapDrawable(Bitmap bitmap) {
        super(bitmap);
    }

    public void setIsDisplayed(boolean isDisplayed) {
        synchronized (this) {
            if (isDisplayed) {
                mDisplayReferenceCount++;
            } else {
                mDisplayReferenceCount--;
            }
        }
        // The check runs after every change. A single false after a single true, for example,
        // leaves the count at 0 and recycles the bitmap.
        checkState();
    }

    private synchronized void checkState() {
        // 더 이상 표시되지 않는 경우 비트맵을 해제한다.
        if (mDisplayReferenceCount <= 0) {
            Bitmap bitmap = getBitmap();

            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
