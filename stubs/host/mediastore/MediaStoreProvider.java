/*
 * Stand-in for the phone's media store (the "media" content provider), which Robolectric lacks.
 * Host only: compiled with the tests and the start, never with the app.
 *
 * One SQLite table of files, as the phone keeps it, served through the URIs the app uses:
 *   content://media/<volume>/audio/media[/<id>]   audio rows
 *   content://media/<volume>/video/media[/<id>]   video rows
 *   content://media/<volume>/file[/<id>]          all rows
 * <volume> is internal, external or external_primary (external_primary is external).
 * A row's volume comes from its _data path: under the phone's external storage it is external,
 * elsewhere internal. Under Robolectric, MediaStore.*.getContentUriForPath names "internal" for
 * every path (it knows only /storage/...), so only queries of a whole table sort by volume;
 * inserts, updates and deletes act on the one table, as the app's rows are told apart by path or
 * _id. Install with MediaStoreProvider.install().
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    static final int TYPE_NONE = 0, TYPE_AUDIO = 2, TYPE_VIDEO = 3;

    private SQLiteDatabase db;

    /** Registers a fresh, empty media store for authority "media" in this Robolectric run. */
    public static MediaStoreProvider install() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " volume_name TEXT, media_type INTEGER DEFAULT 0, _data TEXT,"
                        + " _display_name TEXT, title TEXT, artist TEXT, album TEXT, mime_type TEXT,"
                        + " _size INTEGER, duration INTEGER, resolution TEXT, width INTEGER, height INTEGER,"
                        + " date_added INTEGER, date_modified INTEGER,"
                        + " is_music INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0,"
                        + " is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** The parts of a media URI: volume, media type (-1 for all files) and row id (-1 for all). */
    private static final class Target {
        String volume;
        int type = -1;
        long id = -1;
    }

    private static Target parse(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 2) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Target target = new Target();
        target.volume = path.get(0).equals("internal") ? "internal" : "external";
        int idAt;
        if (path.get(1).equals("file")) {
            idAt = 2;
        } else if (path.size() >= 3 && path.get(2).equals("media")
                && (path.get(1).equals("audio") || path.get(1).equals("video"))) {
            target.type = path.get(1).equals("audio") ? TYPE_AUDIO : TYPE_VIDEO;
            idAt = 3;
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (path.size() > idAt) {
            target.id = Long.parseLong(path.get(idAt));
        }
        return target;
    }

    private static List<String> args(Target target, boolean byVolume, String[] selectionArgs) {
        List<String> args = new ArrayList<String>();
        if (target.type >= 0) args.add(String.valueOf(target.type));
        if (target.id < 0 && byVolume) args.add(target.volume);
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        return args;
    }

    private static String whereOf(Target target, boolean byVolume, String selection) {
        StringBuilder where = new StringBuilder("1");
        if (target.type >= 0) where.append(" AND media_type = ?");
        if (target.id >= 0) where.append(" AND _id = ").append(target.id);
        else if (byVolume) where.append(" AND volume_name = ?");
        if (selection != null && selection.length() > 0) where.append(" AND (").append(selection).append(")");
        return where.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Target target = parse(uri);
        Cursor cursor = db.query("files", projection, whereOf(target, true, selection),
                args(target, true, selectionArgs).toArray(new String[0]), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target target = parse(uri);
        ContentValues row = new ContentValues(values);
        String data = row.getAsString("_data");
        int type = target.type >= 0 ? target.type : typeOf(row.getAsString("mime_type"));
        row.put("media_type", type);
        row.put("volume_name", data != null && isExternal(data) ? "external" : target.volume);
        if (data != null) {
            File file = new File(data);
            if (!row.containsKey("_display_name")) row.put("_display_name", file.getName());
            if (!row.containsKey("title")) {
                String name = file.getName();
                row.put("title", name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
            }
            if (!row.containsKey("_size")) row.put("_size", file.length());
        }
        row.put("date_added", System.currentTimeMillis() / 1000);
        long id = db.insert("files", null, row);
        if (id < 0) {
            return null;
        }
        String base = row.getAsString("volume_name") + (type == TYPE_AUDIO ? "/audio/media"
                : type == TYPE_VIDEO ? "/video/media" : "/file");
        Uri result = ContentUris.withAppendedId(Uri.parse("content://media/" + base), id);
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = parse(uri);
        int count = db.update("files", values, whereOf(target, false, selection),
                args(target, false, selectionArgs).toArray(new String[0]));
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = parse(uri);
        int count = db.delete("files", whereOf(target, false, selection),
                args(target, false, selectionArgs).toArray(new String[0]));
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        Target target = parse(uri);
        if (target.id < 0) {
            return null;
        }
        Cursor cursor = db.query("files", new String[]{"mime_type"}, "_id = " + target.id, null, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static int typeOf(String mime) {
        if (mime == null) return TYPE_NONE;
        return mime.startsWith("audio/") ? TYPE_AUDIO : mime.startsWith("video/") ? TYPE_VIDEO : TYPE_NONE;
    }

    private boolean isExternal(String path) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File own = getContext().getExternalFilesDir(null);
        return path.startsWith(root + "/")
                || (own != null && path.startsWith(own.getAbsolutePath().split("/Android/")[0] + "/"));
    }
}
