package com.peldatia.android.dodolpop.video.player;

import java.io.File;

/**
 * Class holding information for event when saving recording video
 */
public class RecordedFileSaveInfo
{
    /**
     * Name of new file
     */
    private String mNewFileName = null;

    /**
     * Path of new video file
     */
    private String mNewVideoFilePath = null;

    /**
     * Old video file
     */
    private File mOldVideoFile = null;

    /**
     * Flag signifying whether this new file name is duplicated
     */
    private boolean mIsDuplicated = false;

    /**
     * Flag signifying whether this new file name should be renamed
     */
    private boolean mIsRenameRequired = false;

    /**
     * Constructor
     *
     * @param aNewFileName New file name
     * @param aNewVideoFilePath Path of new video file
     * @param aOldVideoFile File of old video
     * @param aIsRenameRequired Whether the new file should be renamed
     * @param aIsDuplicated Whether the new file name is duplicated
     */
    public RecordedFileSaveInfo( String aNewFileName, String aNewVideoFilePath, File aOldVideoFile, boolean aIsRenameRequired, boolean aIsDuplicated )
    {
        // The parameter order is rename-required first, then duplicated. Callers passing two
        // booleans must keep that order.
        mNewFileName = aNewFileName;
        mNewVideoFilePath = aNewVideoFilePath;
        mOldVideoFile = aOldVideoFile;
        mIsDuplicated = aIsDuplicated;
        mIsRenameRequired = aIsRenameRequired;
    }

    /**
     * This is a plain holder: getters return what was stored, including null, and setters replace
     * values without checks.
     */
    public String getNewFileName()
    {
        return mNewFileName;
    }

    public void setNewFileName( String aNewFileName )
    {
        mNewFileName = aNewFileName;
    }

    public String getNewVideoFilePath()
    {
        return mNewVideoFilePath;
    }

    public void setNewVideoFilePath( String aNewVideoFilePath )
    {
        mNewVideoFilePath = aNewVideoFilePath;
    }

    /**
     * Returns the same File instance that was given to the constructor or setter.
     */
    public File getOldVideoFile()
    {
        return mOldVideoFile;
    }

    public void setOldVideoFile( File aOldVideoFile )
    {
        mOldVideoFile = aOldVideoFile;
    }

    public boolean isDuplicated()
    {
        return mIsDuplicated;
    }

    public void setIsDuplicated( boolean aIsDuplicated )
    {
        mIsDuplicated = aIsDuplicated;
    }

    public boolean isRenameRequired()
    {
        return mIsRenameRequired;
    }

    public void setIsRenameRequired( boolean aIsRenameRequired )
    {
        mIsRenameRequired = aIsRenameRequired;
    }
}
