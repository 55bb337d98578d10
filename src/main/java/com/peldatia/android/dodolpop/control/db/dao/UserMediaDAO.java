/*
 * Reads and writes user-added media rows in the usermedia table and returns them as the same Media
 * type that pack content uses. Queries pass a WHERE string, or null for all rows, to the
 * DatabaseDAO helpers. generateObject maps each row and fills the Media fields the table lacks
 * with fixed values.
 */
package com.peldatia.android.dodolpop.control.db.dao;

import android.database.Cursor;

import com.peldatia.android.dodolpop.control.db.DatabaseDAO;
import com.peldatia.android.dodolpop.control.db.DatabaseHelper;
import com.peldatia.android.dodolpop.control.db.table.TableUserMedia;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;

import java.util.ArrayList;

public class UserMediaDAO extends DatabaseDAO implements TableUserMedia {

    public UserMediaDAO(DatabaseHelper openHelper) {
        super(openHelper, "usermedia");
    }

    public Media selectMediaById(Integer userMediaId) {
        // The id is concatenated unquoted, so a null id produces the text "usermediaid = null".
        String where = "usermediaid = " + userMediaId;
        return (Media) selectObject(where);
    }

    public ArrayList<Media> selectAllUserMediaList() {
        // The cast selects the single-String overload of selectObjectList and passes null as the
        // WHERE clause, which reads every row with no sort order given.
        ArrayList<Object> objectList = selectObjectList((String) null);
        return convertToMediaList(objectList);
    }

    public void insertUserMedia(Media userVideo) {
        // Seven values are matched by position against COLUMN_NAMES: id, name, artist, uri, play
        // time, width and height.
        Object[] values = {userVideo.getMediaId(),
                userVideo.getMediaName(), userVideo.getMediaArtist(),
                userVideo.getMediaUri(), userVideo.getPlayTime(),
                userVideo.getVideoWidth(), userVideo.getVideoHeight()};
        insertObject(COLUMN_NAMES, values);
    }

    @Override
    protected Object generateObject(Cursor cursor) {
        Media selectedMedia = null;
        if (!isEmpty(cursor)) {
            selectedMedia = new Media();
            selectedMedia.setMediaId(cursor.getInt(INDEX_USER_MEDIA_ID));
            // Fields with no usermedia column get constants: empty locale and thumbnail; price,
            // pack, priority and last update set to 0; product type PRODUCT_USER; contents type
            // CONTENTS_ALL; and ENABLE.
            selectedMedia.setMediaLocale("");
            selectedMedia.setMediaName(cursor.getString(INDEX_USER_MEDIA_NAME));
            selectedMedia.setMediaPrice(0);
            selectedMedia
                    .setMediaArtist(cursor.getString(INDEX_USER_MEDIA_ARTIST));
            selectedMedia.setProductType(Constants.PRODUCT_USER);
            selectedMedia.setContentsType(Constants.CONTENTS_ALL);
            selectedMedia.setBelongingPack(0);
            selectedMedia.setMediaPriority(0);
            selectedMedia.setMediaThumb("");
            selectedMedia.setMediaUri(cursor.getString(INDEX_USER_MEDIA_URI));
            selectedMedia.setPlayTime(cursor.getInt(INDEX_USER_MEDIA_PLAY_TIME));
            selectedMedia.setVideoWidth(cursor.getInt(INDEX_USER_VIDEO_WIDTH));
            selectedMedia.setVideoHeight(cursor.getInt(INDEX_USER_VIDEO_HEIGHT));
            selectedMedia.setMediaLastUpdate(0L);
            selectedMedia.setMediaEnable(Constants.ENABLE);
        }

        return selectedMedia;
    }

    private ArrayList<Media> convertToMediaList(ArrayList<Object> objectList) {
        ArrayList<Media> mediaList = new ArrayList<Media>();
        for (Object object : objectList) {
            mediaList.add((Media) object);
        }
        return mediaList;
    }
}
