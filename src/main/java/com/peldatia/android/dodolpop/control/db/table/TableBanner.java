/*
 * Holds the column names, positions, SQL types and creation options for the banner table, whose
 * rows are keyed by banner id plus locale. COLUMN_NAMES, DATA_TYPES and OPTIONS are parallel
 * arrays of ten entries each. Each INDEX_ constant is the position of its column in COLUMN_NAMES,
 * so all four must change together.
 */
package com.peldatia.android.dodolpop.control.db.table;

import com.peldatia.android.dodolpop.control.db.SQLiteConstants;

public interface TableBanner extends SQLiteConstants {

    /**
     * 배너 테이블
     */
    String TABLE_NAME = "banner";
    /**
     * 테이블을 구성하는 컬럼
     */
    String BANNER_ID = "bannerid";
    String BANNER_LOCALE = "bannerlocale";
    String BANNER_PRIORITY = "bannerpriority";
    String BANNER_PRODUCTTYPE = "bannerproducttype";
    String BANNER_CONTENTSTYPE = "bannercontentstype";
    String BANNER_IMAGE_HIGH = "bannerimagehigh";
    String BANNER_IMAGE_LOW = "bannerimagelow";
    String BANNER_URI = "banneruri";
    String BANNER_LASTUPDATE = "bannerlastupdate";
    String BANNER_ENABLE = "bannerenable";
    /**
     * 컬럼별 인덱스
     */
    int INDEX_BANNER_ID = 0;
    /**
     * These index values are cursor positions and are valid only when a query returns its columns
     * in COLUMN_NAMES order.
     */
    int INDEX_BANNER_LOCALE = 1;
    int INDEX_BANNER_PRIORITY = 2;
    int INDEX_BANNER_PRODUCTTYPE = 3;
    int INDEX_BANNER_CONTENTSTYPE = 4;
    int INDEX_BANNER_IMAGE_HIGH = 5;
    int INDEX_BANNER_IMAGE_LOW = 6;
    int INDEX_BANNER_URI = 7;
    int INDEX_BANNER_LASTUPDATE = 8;
    int INDEX_BANNER_ENABLE = 9;
    /**
     * 컬럼 이름
     */
    String[] COLUMN_NAMES = {BANNER_ID, BANNER_LOCALE, BANNER_PRIORITY,
            BANNER_PRODUCTTYPE, BANNER_CONTENTSTYPE, BANNER_IMAGE_HIGH,
            BANNER_IMAGE_LOW, BANNER_URI, BANNER_LASTUPDATE, BANNER_ENABLE};
    /**
     * 각 컬럼의 타입
     */
    String[] DATA_TYPES = {"INTEGER", "CHAR(2)", "INTEGER", "INTEGER", "INTEGER",
            "VARCHAR(255)", "VARCHAR(255)", "VARCHAR(255)", "INTEGER", "INTEGER"};
    /**
     * 테이블 생성 시 옵션
     */
    String[] OPTIONS = {"NOT NULL", "NOT NULL", "NOT NULL", null, null, null,
            null, null, null, null};
    /**
     * banner table의 기본키를 설정하기 위한 문자열
     */
    String COMPOSITE_KEY = "PRIMARY KEY(bannerid, bannerlocale)";
    /**
     * bannerimagehigh가 없을 경우 적용되는 기본 값
     */
    String DEFAULT_BANNER_IMAGE = "NO_IMAGE";
    /**
     * banneruri가 없을 경우 적용되는 기본 값
     */
    String DEFAULT_BANNER_URI = "NO_URI";
    /**
     * 배너의 순서를 결정하기 위한 정보
     */
    String[] ORDER_BY = {BANNER_PRIORITY, BANNER_ID};
    /**
     * There is one flag per ORDER_BY entry, applied to bannerpriority and then bannerid; both keys
     * use the same direction.
     */
    boolean[] IS_ASCENDING = {false, false};
}
