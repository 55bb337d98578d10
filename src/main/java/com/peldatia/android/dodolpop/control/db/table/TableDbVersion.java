package com.peldatia.android.dodolpop.control.db.table;

import com.peldatia.android.dodolpop.control.db.SQLiteConstants;

/**
 * Holds one version number per database name and locale pair, per COMPOSITE_KEY. The three arrays
 * are parallel.
 */
public interface TableDbVersion extends SQLiteConstants {

    /**
     * 버전 테이블
     */
    String TABLE_NAME = "dbversions";
    /**
     * 테이블을 구성하는 컬럼
     */
    String DB_NAME = "dbname";
    String DB_LOCALE = "dblocale";
    String DB_VERSION = "dbversion";
    /**
     * 컬럼별 인덱스
     */
    int INDEX_DB_NAME = 0;
    /**
     * Positions in COLUMN_NAMES; dbversion is the third column.
     */
    int INDEX_DB_LOCALE = 1;
    int INDEX_DB_VERSION = 2;
    /**
     * 컬럼 이름
     */
    String[] COLUMN_NAMES = {DB_NAME, DB_LOCALE, DB_VERSION};
    /**
     * 각 컬럼의 타입
     */
    String[] DATA_TYPES = {"VARCHAR(255)", "VARCHAR(255)", "INTEGER"};
    /**
     * 테이블 생성 시 옵션
     */
    String[] OPTIONS = {"NOT NULL", "NOT NULL", null};
    /**
     * dbversions 기본키를 설정하기 위한 문자열
     */
    String COMPOSITE_KEY = "PRIMARY KEY(dbname, dblocale)";
}
