/*
 * Keeps one version number for each pair of database name and locale in the dbversions table.
 * existDbversion lets a caller choose between insertDbversion for a new pair and updateDbversion
 * for a known one. selectDbversion reads the stored number, and a missing pair comes back as 0
 * through generateObject.
 */
package com.peldatia.android.dodolpop.control.db.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.peldatia.android.dodolpop.control.db.DatabaseDAO;
import com.peldatia.android.dodolpop.control.db.DatabaseHelper;
import com.peldatia.android.dodolpop.control.db.table.TableDbVersion;

public class DbversionsDAO extends DatabaseDAO implements TableDbVersion {
	//----------------------------------------------------------------------------------------------
	public DbversionsDAO(DatabaseHelper dbHelper) {
		super(dbHelper, "dbversions");
	}
	
	//----------------------------------------------------------------------------------------------
	public boolean existDbversion(String dbName, String dbLocale) {
		String where = defaultWhere(dbName, dbLocale);
		
		String query = select(tableName, where);
		Cursor cursor = db.rawQuery(query, null);
		boolean empty = isEmpty(cursor);
		cursor.close();
		
		return !empty;
	}
	
	//----------------------------------------------------------------------------------------------
	public long selectDbversion(String dbName, String dbLocale) {
		String where = defaultWhere(dbName, dbLocale);
		
		String query = select(tableName, where);
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();
		// generateObject reads the row under the cursor, which moveToFirst made the first row, and
		// returns 0 when nothing matched.
		long dbVersion = (Long) generateObject(cursor);
		cursor.close();
		
		return dbVersion;
	}
	
	//----------------------------------------------------------------------------------------------
	public void insertDbversion(String dbName, String dbLocale, long dbVersion) {
		// The order follows TableDbVersion.COLUMN_NAMES, which insertObject pairs with the values
		// by position; the long is written as a quoted text literal.
		Object[] values = {
				dbName,
				dbLocale,
				dbVersion
		};
		
		insertObject(COLUMN_NAMES, values);
	}
	
	//----------------------------------------------------------------------------------------------
	public void updateDbversion(String dbName, String dbLocale, long dbVersion) {
		Object[] values = {
				dbName,
				dbLocale,
				dbVersion
		};
		Log.d("dodolpop", dbName + "/" + dbLocale);
		// The key columns are rewritten with the same values they are matched on, and if the pair
		// has no row, nothing changes.
		updateObject(COLUMN_NAMES, values, defaultWhere(dbName, dbLocale));
	}
	
	//----------------------------------------------------------------------------------------------
	@Override
	protected Object generateObject(Cursor cursor) {
		Long dbVersion = (long) 0;
		
		if(!isEmpty(cursor)) {
			dbVersion = cursor.getLong(INDEX_DB_VERSION);
		}
		
		return dbVersion;
	}
	
	
	//----------------------------------------------------------------------------------------------
	private String defaultWhere(String dbName, String dbLocale) {
		// String.valueOf turns a null name or locale into the text null, which sqlEscapeString
		// then quotes as 'null'.
		return "dbname = " + DatabaseUtils.sqlEscapeString(String.valueOf(dbName))
				+ " AND dblocale = " + DatabaseUtils.sqlEscapeString(String.valueOf(dbLocale));
	}
}
