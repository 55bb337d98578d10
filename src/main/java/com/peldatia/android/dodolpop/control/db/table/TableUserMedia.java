/*
 * Defines the schema of the "usermedia" table as three arrays that are aligned by position:
 * COLUMN_NAMES, DATA_TYPES and OPTIONS. Entry i in each array describes the same column, and the
 * INDEX_ constants give each column's position in those arrays.
 */
package com.peldatia.android.dodolpop.control.db.table;

import com.peldatia.android.dodolpop.control.db.SQLiteConstants;

/**
 * Media information and status table definition.
 * ***/
public interface TableUserMedia extends SQLiteConstants {
	/**
	 * Table Information.
	 * **/
	public static final String TABLE_NAME = "usermedia";
	/**
	 * Columns Information.
	 * **/
	public static final String USER_MEDIA_ID = "usermediaid";
	public static final String USER_MEDIA_NAME = "usermedianame";
	public static final String USER_MEDIA_ARTIST = "usermediaartist";
	public static final String USER_MEDIA_URI = "usermediauri";
	public static final String USER_MEDIA_PLAY_TIME = "usermediaplaytime";
	public static final String USER_VIDEO_WIDTH = "uservideowidth";
	public static final String USER_VIDEO_HEIGHT = "uservideoheight";
	/**
	 * Column names array.
	 * 
	 * @see SQLiteConstants
	 * **/
	public static final String[] COLUMN_NAMES = { USER_MEDIA_ID,
			USER_MEDIA_NAME, USER_MEDIA_ARTIST, USER_MEDIA_URI,
			USER_MEDIA_PLAY_TIME, USER_VIDEO_WIDTH, USER_VIDEO_HEIGHT };
	/**
	 * data types and constraints.
	 * 
	 * @see SQLiteConstants
	 * **/
	public static final String[] DATA_TYPES = { "INTEGER", "VARCHAR(255)",
			"VARCHAR(255)", "VARCHAR(255)", "INTEGER", "INTEGER", "INTEGER" };
	/**
	 * Entry i applies to column i of COLUMN_NAMES. Every one of the seven columns is NOT NULL, and
	 * only usermediaid is also the primary key.
	 */
	public static final String[] OPTIONS = { "NOT NULL PRIMARY KEY", "NOT NULL",
			"NOT NULL", "NOT NULL", "NOT NULL", "NOT NULL", "NOT NULL" };
	/**
	 * Table column constants.
	 * **/
	public static final int INDEX_USER_MEDIA_ID = 0;
	/**
	 * Each index must match the column's position in COLUMN_NAMES. For example,
	 * INDEX_USER_MEDIA_URI = 3 selects "usermediauri" with type "VARCHAR(255)" and option "NOT
	 * NULL". Adding a column means extending all three arrays and adding a new index in the same
	 * order.
	 */
	public static final int INDEX_USER_MEDIA_NAME = 1;
	public static final int INDEX_USER_MEDIA_ARTIST = 2;
	public static final int INDEX_USER_MEDIA_URI = 3;
	public static final int INDEX_USER_MEDIA_PLAY_TIME = 4;
	public static final int INDEX_USER_VIDEO_WIDTH = 5;
	public static final int INDEX_USER_VIDEO_HEIGHT = 6;
}
