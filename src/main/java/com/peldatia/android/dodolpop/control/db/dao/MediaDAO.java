/*
 * Reads and writes rows of the media table, one locale at a time, and maps each row to a Media
 * through generateObject. Simple finders build a where clause and hand it to the inherited
 * selectObject or selectObjectList. convertToMediaList then casts the results. Most finders go
 * through defaultWhere, so disabled rows stay hidden. The join queries read media together with
 * mediapath and split rows by whether their stored path is local, using Util.isRemotePath. Partial
 * rows are placeholders written with NO_NAME and zeroed fields, which selectAllPartialMedia and
 * getCountPartialMedia later find.
 */
package com.peldatia.android.dodolpop.control.db.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.peldatia.android.dodolpop.control.Util;
import com.peldatia.android.dodolpop.control.db.DatabaseDAO;
import com.peldatia.android.dodolpop.control.db.DatabaseHelper;
import com.peldatia.android.dodolpop.control.db.table.TableMedia;
import com.peldatia.android.dodolpop.model.Media;

import java.util.ArrayList;

public class MediaDAO extends DatabaseDAO implements TableMedia {

    public MediaDAO(DatabaseHelper dbHelper) {
        super(dbHelper, "media");
    }

    /**
     * True when any row matches the id and locale, enabled or not, because defaultWhere is not
     * used here. sqlEscapeString wraps the locale in single quotes and doubles any quote inside
     * it. A null mediaId becomes the text null in the clause, and the comparison then matches no
     * row.
     */
    public boolean hasMedia(Integer mediaId, String mediaLocale) {
        String whereClause = "mediaid = " + mediaId + " AND "
                + "medialocale = " + DatabaseUtils.sqlEscapeString(mediaLocale);
        String sql = select(tableName, whereClause);
        Cursor cursor = db.rawQuery(sql, null);
        boolean isEmpty = isEmpty(cursor);
        cursor.close();
        return !isEmpty;
    }

    /**
     * Newest medialastupdate among the locale's rows, enabled or not. -1 comes back only when the
     * cursor is null or has no rows.
     */
    public long selectLastUpdate(String mediaLocale) {
        long lastUpdate = -1L;
        String whereClause = "medialocale = " + DatabaseUtils.sqlEscapeString(mediaLocale);
        String sql = selectMax(tableName, "medialastupdate", whereClause);
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            lastUpdate = cursor.getLong(0);
            cursor.close();
        }
        return lastUpdate;
    }

    /**
     * Counts rows across every locale, regardless of mediaenable. count(mediaid) skips rows whose
     * mediaid is null.
     */
    public long getTotalMediaCount() {
        long totalCount = -1L;
        String sql = "SELECT count(mediaid) FROM media";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            totalCount = cursor.getLong(0);
            cursor.close();
        }
        return totalCount;
    }

    public Media selectMediaById(Integer mediaId, String mediaLocale) {
        String whereClause = "mediaid = " + mediaId + " AND " + defaultWhere(mediaLocale);
        return (Media) selectObject(whereClause);
    }

    /**
     * Finds the placeholder rows written by insertPartialMedia or updatePartialMedia, recognised
     * by the NO_NAME name. Unlike defaultWhere, this does not require mediaenable = 1.
     */
    public ArrayList<Media> selectAllPartialMedia(String mediaLocale) {
        String whereClause = "medianame = 'NO_NAME'" + " AND "
                + "medialocale = " + DatabaseUtils.sqlEscapeString(mediaLocale);
        ArrayList<Object> resultList = selectObjectList(whereClause, ORDER_BY, IS_ASCENDING);
        return convertToMediaList(resultList);
    }

    /**
     * Counts the same rows that selectAllPartialMedia returns. It binds the locale as a ? argument
     * instead of escaping it, and both forms compare against the same value.
     */
    public int getCountPartialMedia(String mediaLocale) {
        int partialMediaCount = -1;
        String sql = "SELECT count(mediaid) FROM media where ";
        String whereClause = "medianame = 'NO_NAME'" + " AND "
                + "medialocale = ?";
        sql += whereClause;
        Cursor cursor = db.rawQuery(sql, new String[] { mediaLocale });
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            partialMediaCount = cursor.getInt(0);
            cursor.close();
        }
        return partialMediaCount;
    }

    public ArrayList<Media> selectAllMediaList(String mediaLocale) {
        String whereClause = defaultWhere(mediaLocale);
        return convertToMediaList(selectObjectList(whereClause, ORDER_BY, IS_ASCENDING));
    }

    public ArrayList<Media> selectMediaListByProductType(int productType, String mediaLocale) {
        String whereClause = "producttype = " + productType + " AND " + defaultWhere(mediaLocale);
        return convertToMediaList(selectObjectList(whereClause, ORDER_BY, IS_ASCENDING));
    }

    /**
     * Returns enabled media of one product type, downloaded ones first. SQL orders by
     * contentstype, then by priority and id descending. The loop splits rows into two lists and
     * keeps that order within each, so the contentstype grouping holds only inside each half. The
     * left outer join keeps media that have no mediapath row; their path is null, so they land in
     * the not-downloaded half.
     */
    public ArrayList<Media> selectMediaListByProductTypeOrderByContentsTypeAndDownloaded(int productType, String mediaLocale) {
        ArrayList<Media> mediaList = new ArrayList<Media>();

        String sql = "select * from media left outer join mediapath on media.mediauri = mediapath.resourceuri ";
        sql += ("where media.producttype = " + productType + " and media.medialocale = ?" + " and media.mediaenable = 1");
        sql += (" order by media.contentstype asc, " + "media.mediapriority desc, " + "media.mediaid desc;");

        Cursor cursor = db.rawQuery(sql, new String[] { mediaLocale });
        // With no matching rows both lists stay unused and an empty list is returned.
        if (cursor.getCount() != 0) {
            ArrayList<Media> downloadedMedia = new ArrayList<Media>();
            ArrayList<Media> notDownloadedMedia = new ArrayList<Media>();

            cursor.moveToFirst();
            do {
                // mediapath.absolutepath of the joined row
                String temp = cursor.getString(17);
                // generateObject reads media columns by their INDEX_ constants. This works on the
                // join because select * lists media's columns before mediapath's. The same
                // ordering puts absolutepath at 17, so a column added to media would shift that
                // index.
                Media media = (Media) generateObject(cursor);
                // A row counts as downloaded only when its path is non-null, non-empty and not
                // remote. Example: rows A (remote path), B (local path) and C (no mediapath row)
                // come out in the order B, A, C.
                if (temp != null) {
                    if (temp.length() != 0) {
                        if(! Util.isRemotePath(temp)) {
                            downloadedMedia.add(media);
                        } else {
                            notDownloadedMedia.add(media);
                        }
                    } else {
                        notDownloadedMedia.add(media);
                    }
                } else {
                    notDownloadedMedia.add(media);
                }
            } while (cursor.moveToNext());

            // Downloaded entries come first, then the rest, each group keeping its SQL order.
            mediaList.addAll(downloadedMedia);
            mediaList.addAll(notDownloadedMedia);
        }

        cursor.close();
        return mediaList;
    }

    public ArrayList<Media> selectMediaListByContentsType(int contentsType, String mediaLocale) {
        String whereClause = "contentstype = " + contentsType + " AND " + defaultWhere(mediaLocale);
        return convertToMediaList(selectObjectList(whereClause, ORDER_BY, IS_ASCENDING));
    }

    public ArrayList<Media> selectMediaListByTypes(int productType, int contentsType, String mediaLocale) {
        String whereClause = "producttype = " + productType + " AND "
                + "contentstype = " + contentsType + " AND " + defaultWhere(mediaLocale);
        return convertToMediaList(selectObjectList(whereClause, ORDER_BY, IS_ASCENDING));
    }

    /**
     * Same split as the product-type variant, also narrowed to one contents type. Before the
     * split, rows are ordered only by priority and id descending.
     */
    public ArrayList<Media> selectMediaListByTypesOrderByDownloaded(int productType, int contentsType, String mediaLocale) {
        ArrayList<Media> mediaList = new ArrayList<Media>();

        String sql = "select * from media left outer join mediapath on media.mediauri = mediapath.resourceuri ";
        sql += ("where media.producttype = " + productType + " and media.contentstype = " + contentsType + " and media.medialocale = ?" + " and media.mediaenable = 1");
        sql += (" order by media.mediapriority desc, " + "media.mediaid desc;");

        Cursor cursor = db.rawQuery(sql, new String[] { mediaLocale });
        if (cursor.getCount() != 0) {
            ArrayList<Media> downloadedMedia = new ArrayList<Media>();
            ArrayList<Media> notDownloadedMedia = new ArrayList<Media>();

            cursor.moveToFirst();
            do {
                // Path from the joined mediapath row; index 17 holds only while media's columns
                // precede it in select *.
                String temp = cursor.getString(17);
                Media media = (Media) generateObject(cursor);
                if (temp != null) {
                    if (temp.length() != 0 ) {
                        if(!Util.isRemotePath(temp)) {
                            downloadedMedia.add(media);
                        } else {
                            notDownloadedMedia.add(media);
                        }
                    } else {
                        notDownloadedMedia.add(media);
                    }
                } else {
                    notDownloadedMedia.add(media);
                }
            } while (cursor.moveToNext());

            mediaList.addAll(downloadedMedia);
            mediaList.addAll(notDownloadedMedia);
        }

        cursor.close();
        return mediaList;
    }

    /**
     * Enabled media of the locale whose belongingpack equals packId, in ORDER_BY order.
     */
    public ArrayList<Media> selectMediaInPack(Integer packId, String mediaLocale) {
        String whereClause = "belongingpack = " + packId + " AND " + defaultWhere(mediaLocale);
        return convertToMediaList(selectObjectList(whereClause, ORDER_BY, IS_ASCENDING));
    }

    public ArrayList<Media> selectMediaListInPackByProductType(int productType, Integer packId, String mediaLocale) {
        String whereClause = "producttype = " + productType + " AND "
                + "belongingpack = " + packId + " AND " + defaultWhere(mediaLocale);
        return convertToMediaList(selectObjectList(whereClause, ORDER_BY, IS_ASCENDING));
    }

    public ArrayList<Media> selectMediaListInPackByContentsType(int contentsType, Integer packId, String mediaLocale) {
        String whereClause = "contentstype = " + contentsType + " AND "
                + "belongingpack = " + packId + " AND " + defaultWhere(mediaLocale);
        return convertToMediaList(selectObjectList(whereClause, ORDER_BY, IS_ASCENDING));
    }

    /**
     * The inner join drops media with no mediapath row. The loop then drops rows whose path is
     * null, empty or remote, so only media with a local path remain, in priority then id
     * descending order. A media row matched by several mediapath rows is checked once per match.
     */
    public ArrayList<Media> selectMediaListHavingLocalPathByProductType(int productType, String mediaLocale) {
        ArrayList<Media> mediaList = new ArrayList<Media>();

        String sql = "select * from media inner join mediapath on media.mediauri = mediapath.resourceuri ";
        sql += ("where media.producttype = " + productType + " and media.medialocale = ?" + " and media.mediaenable = 1");
        sql += (" order by media.mediapriority desc, " + "media.mediaid desc;");

        Cursor cursor = db.rawQuery(sql, new String[] { mediaLocale });
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                String temp = cursor.getString(17);
                if (temp != null) {
                    if (temp.length() != 0 && !Util.isRemotePath(temp)) {
                        Media media = (Media) generateObject(cursor);
                        mediaList.add(media);
                    }
                }
            } while (cursor.moveToNext());
            Log.d("dodolpop", "Get");
        }

        cursor.close();
        return mediaList;
    }

    /**
     * Same as selectMediaListHavingLocalPathByProductType, without the product type filter.
     */
    public ArrayList<Media> selectAllMediaListHavingLocalPath(String mediaLocale) {
        ArrayList<Media> mediaList = new ArrayList<Media>();

        String sql = "select * from media inner join mediapath on media.mediauri = mediapath.resourceuri ";
        sql += ("where media.medialocale = ?" + " and media.mediaenable = 1");
        sql += (" order by media.mediapriority desc, " + "media.mediaid desc;");

        Cursor cursor = db.rawQuery(sql, new String[] { mediaLocale });
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                String temp = cursor.getString(17);
                if (temp != null) {
                    if (temp.length() != 0 && !Util.isRemotePath(temp)) {
                        Media media = (Media) generateObject(cursor);
                        mediaList.add(media);
                    }
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return mediaList;
    }

    /**
     * Values are positional: each must sit at the index of its column in COLUMN_NAMES, so
     * reordering either array misaligns the insert.
     */
    public void insertMedia(Media media) {
        Object[] objectList = new Object[] {
                media.getMediaId(),
                media.getMediaLocale(),
                media.getMediaName(),
                media.getMediaPrice(),
                media.getMediaArtist(),
                media.getProductType(),
                media.getContentsType(),
                media.getBelongingPack(),
                media.getMediaPriority(),
                media.getMediaThumb(),
                media.getMediaUri(),
                media.getPlayTime(),
                media.getVideoWidth(),
                media.getVideoHeight(),
                media.getMediaLastUpdate(),
                media.getMediaEnable()
        };
        insertObject(COLUMN_NAMES, objectList);
    }

    /**
     * Writes a placeholder row that keeps id, locale, types, pack, priority, uri, last update and
     * the enable flag. It puts NO_NAME, NO_ARTIST and NO_THUMB in the text fields and 0 in price,
     * play time and video size. The NO_NAME marker is what the partial queries match.
     */
    public void insertPartialMedia(Media media) {
        Object[] objectList = new Object[] {
                media.getMediaId(),
                media.getMediaLocale(),
                "NO_NAME",
                0,
                "NO_ARTIST",
                media.getProductType(),
                media.getContentsType(),
                media.getBelongingPack(),
                media.getMediaPriority(),
                "NO_THUMB",
                media.getMediaUri(),
                0,
                0,
                0,
                media.getMediaLastUpdate(),
                media.getMediaEnable()
        };
        insertObject(COLUMN_NAMES, objectList);
    }

    /**
     * Rewrites every column of the row keyed by mediaid and medialocale. The id and locale are
     * written back with the same values used to find the row.
     */
    public void updateMedia(Media media) {
        Object[] objectList = new Object[] {
                media.getMediaId(),
                media.getMediaLocale(),
                media.getMediaName(),
                media.getMediaPrice(),
                media.getMediaArtist(),
                media.getProductType(),
                media.getContentsType(),
                media.getBelongingPack(),
                media.getMediaPriority(),
                media.getMediaThumb(),
                media.getMediaUri(),
                media.getPlayTime(),
                media.getVideoWidth(),
                media.getVideoHeight(),
                media.getMediaLastUpdate(),
                media.getMediaEnable()
        };
        String whereClause = "mediaid = " + media.getMediaId() + " AND "
                + "medialocale = " + DatabaseUtils.sqlEscapeString(media.getMediaLocale());
        updateObject(COLUMN_NAMES, objectList, whereClause);
    }

    /**
     * Turns the keyed row back into a placeholder, using the same fixed values as
     * insertPartialMedia, so the partial queries find it again.
     */
    public void updatePartialMedia(Media media) {
        Object[] objectList = new Object[] {
                media.getMediaId(),
                media.getMediaLocale(),
                "NO_NAME",
                0,
                "NO_ARTIST",
                media.getProductType(),
                media.getContentsType(),
                media.getBelongingPack(),
                media.getMediaPriority(),
                "NO_THUMB",
                media.getMediaUri(),
                0,
                0,
                0,
                media.getMediaLastUpdate(),
                media.getMediaEnable()
        };
        String whereClause = "mediaid = " + media.getMediaId() + " AND "
                + "medialocale = " + DatabaseUtils.sqlEscapeString(media.getMediaLocale());
        updateObject(COLUMN_NAMES, objectList, whereClause);
    }

    /**
     * Builds a Media from the cursor's current row, or returns null when isEmpty reports the
     * cursor empty. Backticks in name and artist become apostrophes. A null name or artist is left
     * unset on the Media.
     */
    @Override
    protected Object generateObject(Cursor cursor) {
        Media media = null;
        if (!isEmpty(cursor)) {
            media = new Media();
            media.setMediaId(cursor.getInt(INDEX_MEDIA_ID));
            media.setMediaLocale(cursor.getString(INDEX_MEDIA_LOCALE));
            if (cursor.getString(INDEX_MEDIA_NAME) != null ) {
                media.setMediaName(cursor.getString(INDEX_MEDIA_NAME).replace("`","'"));
            }
            media.setMediaPrice(cursor.getInt(INDEX_MEDIA_PRICE));
            media.setMediaPriority(cursor.getInt(INDEX_MEDIA_PRIORITY));
            if (cursor.getString(INDEX_MEDIA_ARTIST) != null) {
                media.setMediaArtist(cursor.getString(INDEX_MEDIA_ARTIST).replace("`","'"));
            }
            media.setProductType(cursor.getInt(INDEX_PRODUCT_TYPE));
            media.setContentsType(cursor.getInt(INDEX_CONTENTS_TYPE));
            media.setBelongingPack(cursor.getInt(INDEX_BELONGING_PACK));
            media.setMediaThumb(cursor.getString(INDEX_MEDIA_THUMB));
            media.setMediaUri(cursor.getString(INDEX_MEDIA_URI));
            media.setPlayTime(cursor.getInt(INDEX_PLAY_TIME));
            media.setVideoWidth(cursor.getInt(INDEX_VIDEO_WIDTH));
            media.setVideoHeight(cursor.getInt(INDEX_VIDEO_HEIGHT));
            media.setMediaLastUpdate(cursor.getLong(INDEX_MEDIA_LAST_UPDATE));
            media.setMediaEnable(cursor.getInt(INDEX_MEDIA_ENABLE));
        }
        return media;
    }

    /**
     * Matches the locale and mediaenable = 1; the finders that use it never return disabled rows.
     */
    private String defaultWhere(String mediaLocale) {
        return "medialocale = " + DatabaseUtils.sqlEscapeString(mediaLocale) + " AND " + "mediaenable = 1";
    }

    /**
     * Casts each element and keeps the order; an element that is not a Media throws
     * ClassCastException.
     */
    private ArrayList<Media> convertToMediaList(ArrayList<Object> rawList) {
        ArrayList<Media> resultMediaList = new ArrayList<Media>();
        for (Object rawObject : rawList) {
            resultMediaList.add((Media) rawObject);
        }
        return resultMediaList;
    }

}
