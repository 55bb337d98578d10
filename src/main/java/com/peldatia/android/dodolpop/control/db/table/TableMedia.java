/*
 * Holds the schema constants for the media table, whose rows are keyed by media id plus locale.
 * COLUMN_NAMES, DATA_TYPES and OPTION each hold sixteen entries in the same order. The INDEX_
 * constants give the matching positions 0 to 15 for reading cursor rows.
 */
package com.peldatia.android.dodolpop.control.db.table;

import com.peldatia.android.dodolpop.control.db.SQLiteConstants;

public interface TableMedia extends SQLiteConstants {

    /**
     * 미디어 테이블
     */
    String TABLE_NAME = "media";
    /**
     * 테이블을 구성하는 컬럼
     */
    String MEDIA_ID = "mediaid";
    String MEDIA_LOCALE = "medialocale";
    String MEDIA_NAME = "medianame";
    String MEDIA_PRICE = "mediaprice";
    String MEDIA_ARTIST = "mediaartist";
    String PRODUCT_TYPE = "producttype";
    String CONTENTS_TYPE = "contentstype";
    String BELONGING_PACK = "belongingpack";
    String MEDIA_PRIORITY = "mediapriority";
    String MEDIA_THUMB = "mediathumb";
    String MEDIA_URI = "mediauri";
    String PLAY_TIME = "playtime";
    String VIDEO_WIDTH = "videowidth";
    String VIDEO_HEIGHT = "videoheight";
    String MEDIA_LAST_UPDATE = "medialastupdate";
    String MEDIA_ENABLE = "mediaenable";
    /**
     * 컬럼별 인덱스
     */
    int INDEX_MEDIA_ID = 0;
    /**
     * Each index equals the position of its name in COLUMN_NAMES, so inserting a column in the
     * middle shifts every later index.
     */
    int INDEX_MEDIA_LOCALE = 1;
    int INDEX_MEDIA_NAME = 2;
    int INDEX_MEDIA_PRICE = 3;
    int INDEX_MEDIA_ARTIST = 4;
    int INDEX_PRODUCT_TYPE = 5;
    int INDEX_CONTENTS_TYPE = 6;
    int INDEX_BELONGING_PACK = 7;
    int INDEX_MEDIA_PRIORITY = 8;
    int INDEX_MEDIA_THUMB = 9;
    int INDEX_MEDIA_URI = 10;
    int INDEX_PLAY_TIME = 11;
    int INDEX_VIDEO_WIDTH = 12;
    int INDEX_VIDEO_HEIGHT = 13;
    int INDEX_MEDIA_LAST_UPDATE = 14;
    int INDEX_MEDIA_ENABLE = 15;
    /**
     * 컬럼 이름
     */
    String[] COLUMN_NAMES = {MEDIA_ID, MEDIA_LOCALE, MEDIA_NAME, MEDIA_PRICE,
            MEDIA_ARTIST, PRODUCT_TYPE, CONTENTS_TYPE, BELONGING_PACK,
            MEDIA_PRIORITY, MEDIA_THUMB, MEDIA_URI, PLAY_TIME, VIDEO_WIDTH,
            VIDEO_HEIGHT, MEDIA_LAST_UPDATE, MEDIA_ENABLE};
    /**
     * 각 컬럼의 타입
     */
    String[] DATA_TYPES = {"INTEGER", "CHAR(2)", "VARCHAR(255)", "INTEGER", "VARCHAR(255)",
            "INTEGER", "INTEGER", "INTEGER", "INTEGER", "VARCHAR(255)", "VARCHAR(255)", "INTEGER",
            "INTEGER", "INTEGER", "INTEGER", "INTEGER"};
    /**
     * 테이블 생성 시 옵션
     */
    String[] OPTION = {"NOT NULL", "NOT NULL", "NOT NULL", "NOT NULL", "NOT NULL",
            "NOT NULL", "NOT NULL", null, null, "NOT NULL", "NOT NULL", "NOT NULL",
            null, null, "NOT NULL", null};
    /**
     * 기본키를 설정하기 위한 문자열
     */
    String COMPOSITE_KEY = "PRIMARY KEY(mediaid, medialocale)";
    /**
     * Fixed fallback values for price, name, artist, thumbnail, play time and video size. In
     * OPTION, name, artist, thumbnail and play time are NOT NULL, while width and height may be
     * null.
     */
    int DEFAULT_MEDIA_PRICE = 0;
    String DEFAULT_MEDIA_NAME = "NO_NAME";
    String DEFAULT_MEDIA_ARTIST = "NO_ARTIST";
    String DEFAULT_MEDIA_THUMB = "NO_THUMB";
    int DEFAULT_MEDIA_PLAY_TIME = 0;
    int DEFAULT_MEDIA_WIDTH = 0;
    int DEFAULT_MEDIA_HEIGHT = 0;
    /**
     * Media sort by mediapriority and then mediaid, and IS_ASCENDING gives one direction flag per
     * key in the same order.
     */
    String[] ORDER_BY = {MEDIA_PRIORITY, MEDIA_ID};
    boolean[] IS_ASCENDING = {false, false};
}
