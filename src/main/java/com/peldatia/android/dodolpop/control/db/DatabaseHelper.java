/*
 * Creates and migrates the local SQLite database file. SQLiteOpenHelper calls onCreate when the
 * file has no schema, and onUpgrade when the stored version is below DATABASE_VERSION. Both use a
 * Queries instance to build CREATE and DROP statements from the column, type and option arrays
 * that each table interface supplies. An upgrade from below 40 to 40 or later keeps existing rows
 * by adding columns and creating the banner table; any other upgrade to a higher version drops all
 * seven tables and rebuilds them empty.
 */
package com.peldatia.android.dodolpop.control.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.peldatia.android.dodolpop.control.db.table.TableBanner;
import com.peldatia.android.dodolpop.control.db.table.TableDbVersion;
import com.peldatia.android.dodolpop.control.db.table.TableMedia;
import com.peldatia.android.dodolpop.control.db.table.TableMediaPath;
import com.peldatia.android.dodolpop.control.db.table.TableMember;
import com.peldatia.android.dodolpop.control.db.table.TableSmPackage;
import com.peldatia.android.dodolpop.control.db.table.TableUserMedia;

public class DatabaseHelper extends SQLiteOpenHelper {
    //------------------------------------------------------------------------------------------------
    private static final String DATABASE_NAME = "soundmaster.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that hold an older
     * file, and onUpgrade has special handling only for the step across 40.
     */
    private static final int DATABASE_VERSION = 40;

    private Queries queries;

    //------------------------------------------------------------------------------------------------
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Queries is instantiated directly; its protected builder methods are reachable here
        // because this class sits in the same package.
        queries = new Queries();
    }

    //------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(SQLiteDatabase db) {
        // A composite key is appended as a separate table constraint after the column list; tables
        // given null get no such constraint and depend only on their per-column options.
        db.execSQL(queries.createTable("smpackage",
                TableSmPackage.COLUMN_NAMES,
                TableSmPackage.DATA_TYPES,
                TableSmPackage.OPTIONS,
                "PRIMARY KEY(packid, packlocale)"));

        db.execSQL(queries.createTable("media",
                TableMedia.COLUMN_NAMES,
                TableMedia.DATA_TYPES,
                TableMedia.OPTION,
                "PRIMARY KEY(mediaid, medialocale)"));

        db.execSQL(queries.createTable("member",
                TableMember.COLUMN_NAMES,
                TableMember.DATA_TYPES,
                TableMember.OPTIONS,
                null));

        db.execSQL(queries.createTable("dbversions",
                TableDbVersion.COLUMN_NAMES,
                TableDbVersion.DATA_TYPES,
                TableDbVersion.OPTIONS,
                "PRIMARY KEY(dbname, dblocale)"));

        db.execSQL(queries.createTable("usermedia",
                TableUserMedia.COLUMN_NAMES,
                TableUserMedia.DATA_TYPES,
                TableUserMedia.OPTIONS,
                null));

        db.execSQL(queries.createTable("mediapath",
                TableMediaPath.COLUMN_NAMES,
                TableMediaPath.DATA_TYPES,
                TableMediaPath.OPTIONS,
                null));

        db.execSQL(queries.createTable("banner",
                TableBanner.COLUMN_NAMES,
                TableBanner.DATA_TYPES,
                TableBanner.OPTIONS,
                null));
    }

    //------------------------------------------------------------------------------------------------
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: a file at version 39 opened with version 40 takes this branch. Its smpackage
        // rows are kept, it gains nine VARCHAR(255) columns that start out null, and the banner
        // table is created.
        if (oldVersion < 40 && newVersion >= 40) {
            db.execSQL("ALTER TABLE smpackage ADD COLUMN packbannerimagehigh VARCHAR(255)");
            db.execSQL("ALTER TABLE smpackage ADD COLUMN packbannerimagelow VARCHAR(255)");
            db.execSQL("ALTER TABLE smpackage ADD COLUMN packbanneruri VARCHAR(255)");
            db.execSQL("ALTER TABLE smpackage ADD COLUMN packthemepack1imagehigh VARCHAR(255)");
            db.execSQL("ALTER TABLE smpackage ADD COLUMN packthemepack1imagelow VARCHAR(255)");
            db.execSQL("ALTER TABLE smpackage ADD COLUMN packthemepack1url VARCHAR(255)");
            db.execSQL("ALTER TABLE smpackage ADD COLUMN packthemepack2imagehigh VARCHAR(255)");
            db.execSQL("ALTER TABLE smpackage ADD COLUMN packthemepack2imagelow VARCHAR(255)");
            db.execSQL("ALTER TABLE smpackage ADD COLUMN packthemepack2url VARCHAR(255)");
            db.execSQL(queries.createTable("banner",
                    TableBanner.COLUMN_NAMES,
                    TableBanner.DATA_TYPES,
                    TableBanner.OPTIONS,
                    null));
        } else {
            // While DATABASE_VERSION is 40, any oldVersion below it already took the branch above,
            // so this branch drops nothing; it only acts once the constant is raised past 40. Then
            // every file at 40 or later loses all its data.
            if (oldVersion < newVersion) {
                db.execSQL(queries.dropTable("smpackage"));
                db.execSQL(queries.dropTable("media"));
                db.execSQL(queries.dropTable("member"));
                db.execSQL(queries.dropTable("dbversions"));
                db.execSQL(queries.dropTable("usermedia"));
                db.execSQL(queries.dropTable("mediapath"));
                db.execSQL(queries.dropTable("banner"));
                // The drops use IF EXISTS, so a table missing from the old file does not stop the
                // rebuild, and onCreate then recreates every table empty.
                onCreate(db);
            }
        }
    }

}
