package com.peldatia.android.dodolpop.video.gallery;

import com.peldatia.android.dodolpop.model.Media;

public class UserVideoInfo {
    // ------------------
    // Local Variables
    // ------------------
    /**
     * Android Platform을 통해 부여된 동영상의 ID
     */
    private long mMediaStoreId = -1;
    private Media mVideo = null;
    private int mVideoPlayMinute = 0;
    private int mVideoPlaySecond = 0;
    
    //------------------
    // Constructor
    //------------------
    /**
     * 생성자
     * @param mediaStoreId Android Platform In Video 클래스에서 부여한 ID
     * @param video 해당 동영상에 대한 Media 객체
     */
    public UserVideoInfo(long mediaStoreId, Media video) {
        // Minutes and seconds are split once here. For example, a play time of 75 gives 1 and 15.
        mMediaStoreId = mediaStoreId;
        mVideo = video;
        
        // video must not be null, since its play time is read here.
        int videoPlayTime = video.getPlayTime();
        
        mVideoPlayMinute = videoPlayTime / 60;
        mVideoPlaySecond = videoPlayTime % 60;
    }

    public long getMediaStoreId() {
        return mMediaStoreId;
    }

    public Media getVideo() {
        return mVideo;
    }

    public int getVideoPlayMinute() {
        return mVideoPlayMinute;
    }

    public int getVideoPlaySecond() {
        return mVideoPlaySecond;
    }
}
