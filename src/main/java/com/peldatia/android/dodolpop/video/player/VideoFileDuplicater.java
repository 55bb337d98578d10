package com.peldatia.android.dodolpop.video.player;

import android.content.Context;
import android.util.Log;

import com.peldatia.android.dodolpop.control.FileManager;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.video.VideoConstants;

/**
 * Class to perform a duplication of video file
 */
public class VideoFileDuplicater extends Thread implements VideoConstants
{
    /**
     * Context which has created this instance
     */
    private Context mContext = null;

    /**
     * Listener to be called when this duplication is completed
     */
    private OnVideoFileDuplicationFinishListener mListener = null;

    /**
     * Purpose of the video
     */
    private int mPurpose = -1;

    /**
     * Holder of Video with path of original file.
     * After duplication, path of it is replaced to the new one
     */
    private Media mVideo = null;

    /**
     * Constructor
     *
     * @param aContext Context which has created this instance
     * @param aListener Listener to be called when this duplication is completed
     * @param aPurpose Purpose of the video
     * @param aVideo Holder of Video with path of original file. After duplication, path of it is replaced to the new one
     */
    public VideoFileDuplicater( Context aContext, OnVideoFileDuplicationFinishListener aListener, int aPurpose, Media aVideo )
    {
        mContext = aContext;
        mListener = aListener;
        mPurpose = aPurpose;
        mVideo = aVideo;
    }

    /**
     * (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    public void run()
    {
        // Thread.run with no Runnable does nothing. All the work below runs on this worker thread,
        // so the listener is called off the UI thread.
        super.run();

        FileManager fileManager = new FileManager( mContext );
        SystemSoundManager ssm = SystemSoundManager.getInstance( mContext );

        // The extension is appended directly to the prefix, so it must already carry any separator
        // the file name needs.
        String videoExtension = fileManager.getFileExtensionFromPath( mVideo.getMediaUri(), true );
        // For a null or empty extension the method only logs and ends, and the listener is not
        // called.
        if ( videoExtension == null )
        {
            Log.e( "dodolpop", "Fail to get the extension of the original video file." );
        }
        else
        {
            // Error handling if the extension string pattern is not matched
            if ( videoExtension.length() == 0 )
            {
                Log.e( "dodolpop", "Fail to get the extension of the original video file." );
            }
            else
            {
                // Set the prefix of a new file name according to the purpose of the video
                String fileNamePrefix = "";
                String newVideoPath = "";
                String userOldRingtonePath = null;

                // Only purposes 0 and 3 are handled. Any other value returns without copying and
                // without calling the listener.
                switch ( mPurpose )
                {
                case SystemSoundManager.PURPOSE_RINGTONE:
                    // Path for the user's ringtone video
                    fileNamePrefix = "user_video_ringtone";

                    // Because there is only one ringtone video for the user,
                    // delete the old one when a new one is set
                    userOldRingtonePath = fileManager.getUserVideoRingtoneFilePath();
                    // The old ringtone is unregistered and deleted only after the copy succeeds,
                    // so a failed copy leaves the existing ringtone file in place. A new ringtone
                    // with the same extension is copied over the old file instead.

                    // The name is fixed, so every new ringtone takes the same path.
                    newVideoPath = fileManager.getFilePath( FileManager.PathType.PathTypeLocalUserMedia, fileNamePrefix + videoExtension );
                    break;
                case SystemSoundManager.PURPOSE_ALARM:
                    // Path for the user's alarm video, made unique by a time stamp
                    fileNamePrefix = "user_video_alarm_";

                    // Appending milliseconds gives names like user_video_alarm_<millis> plus the
                    // extension. Two copies in the same millisecond would get the same name.
                    fileNamePrefix += System.currentTimeMillis();
                    newVideoPath = fileManager.getFilePath( FileManager.PathType.PathTypeLocalUserMedia, fileNamePrefix + videoExtension );
                    break;
                default:
                    return;
                }

                // Save the duplication of file to the user's space
                if ( !newVideoPath.equals( mVideo.getMediaUri() ) && fileManager.copyFile( mVideo.getMediaUri(), newVideoPath ) == false )
                {
                    // On failure only a log line is written, and the listener is not called.
                    Log.e( "dodolpop", "Fail to copy the file." );
                }
                else
                {
                    // Substitute the path of new video into the holder which has the path of the original file
                    mVideo.setMediaUri( newVideoPath );

                    if ( userOldRingtonePath != null )
                    {
                        ssm.unregisterMediaOnSystem( userOldRingtonePath );
                        if ( !userOldRingtonePath.equals( newVideoPath ) )
                        {
                            fileManager.deleteFile( userOldRingtonePath );
                        }
                    }

                    // Call the listener after update
                    if ( mListener != null )
                    {
                        // The listener receives the same Media object passed to the constructor,
                        // now holding the new path.
                        mListener.onVideoFileDuplicationFinish( mVideo );
                    }
                }
            }
        }
    }
}
