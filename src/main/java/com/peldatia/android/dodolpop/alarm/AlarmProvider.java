package com.peldatia.android.dodolpop.alarm;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The alarms, in their own SQLite database: content://AUTHORITY/alarm and .../alarm/#.
 */
public class AlarmProvider extends ContentProvider {

    public static final String AUTHORITY = "com.peldatia.android.dodolpop.alarm";

    private static final int ALARMS = 1;
    private static final int ALARMS_ID = 2;
    private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURLMatcher.addURI(AUTHORITY, "alarm", ALARMS);
        sURLMatcher.addURI(AUTHORITY, "alarm/#", ALARMS_ID);
    }

    private SQLiteOpenHelper mOpenHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "alarms.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The columns stand in the order of Alarms.ALARM_QUERY_COLUMNS.
            db.execSQL("CREATE TABLE alarms (_id INTEGER PRIMARY KEY, hour INTEGER, minutes INTEGER, "
                    + "daysofweek INTEGER, volume INTEGER, alarmtime INTEGER, enabled INTEGER, "
                    + "vibrate INTEGER, message TEXT, alert TEXT, videowidth INTEGER, mediaid INTEGER, "
                    + "event INTEGER, contentstype INTEGER, videoheight INTEGER, silent INTEGER, "
                    + "localmediapath TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs,
            String sort) {
        String where = selection;
        String[] args = selectionArgs;
        if (sURLMatcher.match(url) == ALARMS_ID) {
            where = "_id=?";
            args = new String[] { url.getLastPathSegment() };
        }
        Cursor c = mOpenHelper.getReadableDatabase().query("alarms", projection, where, args, null,
                null, sort);
        c.setNotificationUri(getContext().getContentResolver(), url);
        return c;
    }

    @Override
    public String getType(Uri url) {
        return sURLMatcher.match(url) == ALARMS_ID ? "vnd.android.cursor.item/alarms"
                : "vnd.android.cursor.dir/alarms";
    }

    @Override
    public Uri insert(Uri url, ContentValues values) {
        long rowId = mOpenHelper.getWritableDatabase().insert("alarms", null, values);
        Uri newUrl = ContentUris.withAppendedId(Alarms.CONTENT_URI, rowId);
        getContext().getContentResolver().notifyChange(newUrl, null);
        return newUrl;
    }

    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
        int count = mOpenHelper.getWritableDatabase().update("alarms", values, "_id=?",
                new String[] { url.getLastPathSegment() });
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        int count = mOpenHelper.getWritableDatabase().delete("alarms", "_id=?",
                new String[] { url.getLastPathSegment() });
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }
}
