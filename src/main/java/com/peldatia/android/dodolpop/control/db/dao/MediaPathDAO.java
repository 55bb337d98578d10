/*
 * Keeps the mapping from a resource URI to an absolute path in the mediapath table. Lookup, update
 * and delete all key on resourceuri through defaultWhere, while selectLLogicalUri goes the other
 * way, from path to URI. When no row is found, the string lookups return an empty string rather
 * than null. MediaDAO's join queries read this same table to sort media into downloaded and not
 * downloaded.
 */
package com.peldatia.android.dodolpop.control.db.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.peldatia.android.dodolpop.control.db.DatabaseDAO;
import com.peldatia.android.dodolpop.control.db.DatabaseHelper;
import com.peldatia.android.dodolpop.control.db.table.TableMediaPath;

public class MediaPathDAO extends DatabaseDAO implements TableMediaPath {

    public MediaPathDAO(DatabaseHelper dbHelper) {
        super(dbHelper, "mediapath");
    }

    /**
     * True when a row exists for the URI, even if its stored path is empty or remote.
     */
    public boolean existAbsolutePath(String resourceUri) {
        String whereClause = defaultWhere(resourceUri);
        String sql = select(tableName, whereClause);
        Cursor cursor = db.rawQuery(sql, null);
        boolean isEmpty = isEmpty(cursor);
        cursor.close();
        return !isEmpty;
    }

    /**
     * Reads the first matching row through generateObject; with no row, the empty string is
     * returned.
     */
    public String selectAbsolutePath(String resourceUri) {
        String whereClause = defaultWhere(resourceUri);
        String sql = select(tableName, whereClause);
        Cursor cursor = db.rawQuery(sql, null);
        String absolutePath = "";
        if (cursor.moveToFirst()) {
            absolutePath = (String) generateObject(cursor);
        }
        cursor.close();
        return absolutePath;
    }


    /**
     * Reverse lookup from a stored path. If several rows share the path, only the first one's URI
     * is returned; no match gives an empty string.
     */
    public String selectLLogicalUri(String absolutePath) {
        String whereClause = "absolutepath = " + DatabaseUtils.sqlEscapeString(absolutePath);
        String sql = select(tableName, whereClause);
        Cursor cursor = db.rawQuery(sql, null);
        String vuri = "";
        if(cursor.moveToFirst()) {
            vuri = cursor.getString(INDEX_RESOURCE_URI);
        }
        cursor.close();
        return vuri;
    }

    public void insertMediaPath(String resourceUri, String absolutePath) {
        Object[] objectList = new Object[] {
                resourceUri,
                absolutePath
        };
        insertObject(COLUMN_NAMES, objectList);
    }

    /**
     * Only the path is written: the single value is paired with EDITABLE_COLUMN_NAMES, and the URI
     * serves only as the key.
     */
    public void updateMediaPath(String resourceUri, String absolutePath) {
        Object[] objectList = new Object[] {
                absolutePath
        };
        String whereClause = defaultWhere(resourceUri);
        updateObject(EDITABLE_COLUMN_NAMES, objectList, whereClause);
    }

    public void deleteMediaPath(String resourceUri) {
        String whereClause = defaultWhere(resourceUri);
        deleteObjectList(whereClause);
    }

    /**
     * Returns the absolutepath column of the current row, or an empty string when the cursor is
     * empty.
     */
    @Override
    protected Object generateObject(Cursor cursor) {
        String absolutePath = "";
        if (!isEmpty(cursor)) {
            absolutePath = cursor.getString(INDEX_ABSOLUTE_PATH);
        }
        return absolutePath;
    }

    private String defaultWhere(String resourceUri) {
        return "resourceuri = " + DatabaseUtils.sqlEscapeString(resourceUri);
    }
}
