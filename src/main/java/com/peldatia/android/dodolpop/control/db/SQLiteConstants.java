/*
 * Holds SQL fragments for column types, constraints and WHERE clauses.
 */
package com.peldatia.android.dodolpop.control.db;

public interface SQLiteConstants {
	public final static String INTEGER = "INTEGER";
	public final static String VARCHAR = "VARCHAR";
	public final static String VARCHAR_255 = VARCHAR + "(255)";
	public final static String CHAR_2 = "CHAR(2)";
	
	public final static String PRIMARY_KEY = "PRIMARY KEY";
	
	public final static String NOT_NULL = "NOT NULL";
	public final static String UNIQUE = "UNIQUE";
	/**
	 * AUTOINCREMENT, OR and AND carry their own leading space, so they can be appended directly
	 * after other text.
	 */
	public final static String AUTOINCREMENT = " AUTOINCREMENT";
	
	public final static String OR = " OR ";
	public final static String AND = " AND ";
}
