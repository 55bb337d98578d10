package com.peldatia.android.dodolpop.ringdroid;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

/**
 * Title and artist of an audio file, from the phone's media store row for that file; the file's
 * name stands for the title when the store has none.
 */
public class SongMetadataReader {
    public String mTitle;
    public String mArtist;

    public SongMetadataReader(Activity activity, String filename) {
        Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST },
                MediaStore.Audio.Media.DATA + "=?", new String[] { filename }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mTitle = cursor.getString(0);
                mArtist = cursor.getString(1);
            }
            cursor.close();
        }
        if (mTitle == null || mTitle.length() == 0) {
            String name = new File(filename).getName();
            int dot = name.lastIndexOf('.');
            mTitle = dot > 0 ? name.substring(0, dot) : name;
        }
    }
}
