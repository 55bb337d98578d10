package com.peldatia.android.dodolpop.video.gallery;

//----------------------------------------------------------------------
// Video를 위한 Thumbnail을 불러들이기 위한 클래스들
//----------------------------------------------------------------------

/**
 * Grid Adapter에서 Video thumbnail을 로딩하고자 할때 전달되는 이벤트를 수신하는 인터페이스
 * @see VideoGridAdapter
 */
public interface OnThumbnailLoadingRequestListener {
    /**
     * Receives a thumbnail task from the adapter. The implementer chooses the thread that runs it.
     */
    void onThumbnailLoadingRequest(Runnable thumbnailLoadingTask) ;
}
