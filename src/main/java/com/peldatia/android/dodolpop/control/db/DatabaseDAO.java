/*
 * Base class for table-specific data access classes. Each subclass fixes a table name and turns
 * one cursor row into an object through generateObject. This class builds the SQL text with the
 * inherited Queries builders and runs it on one writable SQLiteDatabase. Writes go through execSQL
 * and return nothing; reads run rawQuery, walk the cursor row by row and hand each position to
 * generateObject. The transaction methods pass straight to the shared database, so a caller
 * batching writes calls beginTransaction, then setTransactionSuccessful, then endTransaction, in
 * that order.
 */
package com.peldatia.android.dodolpop.control.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public abstract class DatabaseDAO extends Queries {
	//----------------------------------------------------------------------------------------------
	protected SQLiteDatabase db;
	protected String tableName;
	
	
	//----------------------------------------------------------------------------------------------
	public DatabaseDAO(DatabaseHelper dbHelper, String tableName) {
		// The database is opened once, at construction, and every query method of the object uses
		// it.
		this.db = dbHelper.getWritableDatabase();
		this.tableName = tableName;
	}
	
	
	//----------------------------------------------------------------------------------------------
	public void beginTransaction() {
		db.beginTransaction();
	}
	
	//----------------------------------------------------------------------------------------------
	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}
	
	//----------------------------------------------------------------------------------------------
	public void endTransaction() {
		db.endTransaction();
	}
	
	//----------------------------------------------------------------------------------------------
	protected boolean isEmpty(Cursor cursor) {
		// Checks the whole result's row count, not the current cursor position; subclasses call it
		// inside generateObject to decide whether to fill the object.
		return (cursor.getCount() == 0);
	}
	
	//----------------------------------------------------------------------------------------------
	protected void insertObject(String[] columnNames, Object[] objects) {
		String query = insert(tableName, columnNames, objects);
		db.execSQL(query);
	}
	
	//----------------------------------------------------------------------------------------------
	protected void updateObject(String[] columnNames, Object[] objects, String where) {
		String query = update(tableName, columnNames, objects, where);
		db.execSQL(query);
	}
	
	//----------------------------------------------------------------------------------------------
	protected Object selectObject(String where) {
		Object object = null;
		
		ArrayList<Object> queryResult = selectObjectList(where);
		// Exactly one match is required: zero rows and two or more rows both yield null, so a
		// caller cannot tell an absent row from a duplicated one.
		if(queryResult.size() == 1) {
			object = queryResult.get(0);
		}
		
		return object;
	}
	
	//----------------------------------------------------------------------------------------------
	protected ArrayList<Object> selectObjectList(String where) {
		ArrayList<Object> objectList = new ArrayList<Object>();
		
		String query = select(tableName, where);
		Cursor cursor = db.rawQuery(query, null);
		
		int end = cursor.getCount();
		// moveToFirst places the cursor on the first row before generateObject reads it, and the
		// loop advances once per pass, so pass i reads row i; on an empty result the loop body
		// never runs.
		cursor.moveToFirst();
		
		for(int i=0; i<end; i++) {
			Object object = generateObject(cursor);
			objectList.add(object);
			cursor.moveToNext();
		}
		cursor.close();
		
		return objectList;
	}
	
	//----------------------------------------------------------------------------------------------
	protected ArrayList<Object> selectObjectList(String where, String[] orderByConditions, boolean[] ascOrDesc) {
		ArrayList<Object> objectList = new ArrayList<Object>();
		
		// Unlike the plain select, this form leaves the WHERE part without a semicolon so that the
		// ORDER BY clause can follow it.
		String query = select(tableName, where, orderByConditions, ascOrDesc);
		Cursor cursor = db.rawQuery(query, null);
		
		int end = cursor.getCount();
		cursor.moveToFirst();
		
		for(int i=0; i<end; i++) {
			Object object = generateObject(cursor);
			objectList.add(object);
			cursor.moveToNext();
		}
		cursor.close();
		
		return objectList;
	}
	
	//----------------------------------------------------------------------------------------------
	protected void deleteObjectList(String where) {
		String query = delete(tableName, where);
		db.execSQL(query);
	}
	
	
	//----------------------------------------------------------------------------------------------
	abstract protected Object generateObject(Cursor cursor);
}
