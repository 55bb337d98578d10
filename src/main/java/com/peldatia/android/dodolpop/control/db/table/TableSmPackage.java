/*
 * Holds the schema constants for the smpackage table, which SmPackageDAO reads and writes, keyed
 * by pack id plus locale. COLUMN_NAMES, DATA_TYPES and OPTIONS run in parallel over 24 columns.
 * The INDEX_ constants are positions 0 to 23 in that same order, and SmPackageDAO relies on them
 * both when building value arrays and when mapping cursor rows.
 */
package com.peldatia.android.dodolpop.control.db.table;

import com.peldatia.android.dodolpop.control.db.SQLiteConstants;

public interface TableSmPackage extends SQLiteConstants {

	/**
	 * 팩 테이블
	 */
	String TABLE_NAME = "smpackage";
	/**
	 * 테이블을 구성하는 컬럼
	 */
	String PACK_ID = "packid";
	String PACK_LOCALE = "packlocale";
	String PACK_NAME = "packname";
	String PACK_PRICE = "packprice";
	String EVENT_TYPE = "eventtype";
	String PACK_PRIORITY = "packpriority";
	String PACK_THUMB = "packthumb";
	String VIDEO_COUNT = "videocount";
	String MUSIC_COUNT = "musiccount";
	String SOUND_CLIP_COUNT = "soundclipcount";
	String WALLPAPER = "wallpaper";
	String COMMENT = "comment";
	String PACK_PROVIDER = "packprovider";
	String PACK_LAST_UPDATE = "packlastupdate";
	String PACK_ENABLE = "packenable";
	String PACK_BANNER_IMAGE_HIGH = "packbannerimagehigh";
	String PACK_BANNER_IMAGE_LOW = "packbannerimagelow";
	String PACK_BANNER_URI = "packbanneruri";
	String PACK_THEMEPACK1_IMAGE_HIGH = "packthemepack1imagehigh";
	String PACK_THEMEPACK1_IMAGE_LOW = "packthemepack1imagelow";
	String PACK_THEMEPACK1_URI = "packthemepack1url";
	String PACK_THEMEPACK2_IMAGE_HIGH = "packthemepack2imagehigh";
	String PACK_THEMEPACK2_IMAGE_LOW = "packthemepack2imagelow";
	String PACK_THEMEPACK2_URI = "packthemepack2url";
	/**
	 * 컬럼별 인덱스
	 */
	int INDEX_PACK_ID = 0;
	/**
	 * These are the positions SmPackageDAO.generateObject reads. eventtype is 4 and packpriority
	 * is 5, matching COLUMN_NAMES even though generateObject sets priority before event type.
	 */
	int INDEX_PACK_LOCALE = 1;
	int INDEX_PACK_NAME = 2;
	int INDEX_PACK_PRICE = 3;
	int INDEX_EVENT_TYPE = 4;
	int INDEX_PACK_PRIORITY = 5;
	int INDEX_PACK_THUMB = 6;
	int INDEX_VIDEO_COUNT = 7;
	int INDEX_MUSIC_COUNT = 8;
	int INDEX_SOUND_CLIP_COUNT = 9;
	int INDEX_WALLPAPER = 10;
	/**
	 * The comment column is the one whose literal backslash-n sequences SmPackageDAO turns into
	 * line breaks when reading; name and provider only get the backtick replacement.
	 */
	int INDEX_COMMENT = 11;
	int INDEX_PACK_PROVIDER = 12;
	/**
	 * SmPackageDAO.selectLastUpdate queries this column per locale and reads it as a long.
	 */
	int INDEX_PACK_LAST_UPDATE = 13;
	/**
	 * packenable has no NOT NULL option, and only rows where it equals 1 pass SmPackageDAO's
	 * defaultWhere filter.
	 */
	int INDEX_PACK_ENABLE = 14;
	/**
	 * The banner and theme pack columns, positions 15 to 23, are all nullable according to
	 * OPTIONS.
	 */
	int INDEX_PACK_BANNER_IMAGE_HIGH = 15;
	int INDEX_PACK_BANNER_IMAGE_LOW = 16;
	int INDEX_PACK_BANNER_URI = 17;
	int INDEX_PACK_THEMEPACK1_IMAGE_HIGH = 18;
	int INDEX_PACK_THEMEPACK1_IMAGE_LOW = 19;
	int INDEX_PACK_THEMEPACK1_URI = 20;
	int INDEX_PACK_THEMEPACK2_IMAGE_HIGH = 21;
	int INDEX_PACK_THEMEPACK2_IMAGE_LOW = 22;
	int INDEX_PACK_THEMEPACK2_URI = 23;
	/**
	 * 컬럼 이름
	 */
	String[] COLUMN_NAMES = { PACK_ID, PACK_LOCALE, PACK_NAME, PACK_PRICE,
			EVENT_TYPE, PACK_PRIORITY, PACK_THUMB, VIDEO_COUNT, MUSIC_COUNT,
			SOUND_CLIP_COUNT, WALLPAPER, COMMENT, PACK_PROVIDER,
			PACK_LAST_UPDATE, PACK_ENABLE, PACK_BANNER_IMAGE_HIGH,
			PACK_BANNER_IMAGE_LOW, PACK_BANNER_URI, PACK_THEMEPACK1_IMAGE_HIGH,
			PACK_THEMEPACK1_IMAGE_LOW, PACK_THEMEPACK1_URI,
			PACK_THEMEPACK2_IMAGE_HIGH, PACK_THEMEPACK2_IMAGE_LOW,
			PACK_THEMEPACK2_URI };
	/**
	 * 각 컬럼의 타입
	 */
	String[] DATA_TYPES = { "INTEGER", "CHAR(2)", "VARCHAR(255)", "INTEGER", "INTEGER",
			"INTEGER", "VARCHAR(255)", "INTEGER", "INTEGER", "INTEGER", "VARCHAR(255)",
			"VARCHAR(255)", "VARCHAR(255)", "INTEGER", "INTEGER", "VARCHAR(255)",
			"VARCHAR(255)", "VARCHAR(255)", "VARCHAR(255)", "VARCHAR(255)", "VARCHAR(255)",
			"VARCHAR(255)", "VARCHAR(255)", "VARCHAR(255)" };
	/**
	 * 테이블 생성 시 옵션
	 */
	String[] OPTIONS = { "NOT NULL", "NOT NULL", "NOT NULL", "NOT NULL", null, null,
			"NOT NULL", "NOT NULL", "NOT NULL", "NOT NULL", "NOT NULL", "NOT NULL",
			"NOT NULL", "NOT NULL", null, null, null, null, null, null,
			null, null, null, null, };
	/**
	 * 기본키를 설정하기 위한 문자열
	 */
	String COMPOSITE_KEY = "PRIMARY KEY(packid, packlocale)";
	/**
	 * 팩의 순서를 결정하기 위한 정보
	 */
	String[] ORDER_BY = { EVENT_TYPE, PACK_PRIORITY, PACK_ID };
	/**
	 * 오름차순 정렬을 하기 위해 사용
	 */
	boolean[] IS_ASCENDING = { false, false, false };
}
