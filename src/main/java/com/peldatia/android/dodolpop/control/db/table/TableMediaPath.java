package com.peldatia.android.dodolpop.control.db.table;

import com.peldatia.android.dodolpop.control.db.SQLiteConstants;

/**
 * Maps a resource URI to an absolute path. resourceuri alone is the primary key, so each URI has
 * at most one path.
 */
public interface TableMediaPath extends SQLiteConstants {

    /**
     * 미디어 경로 테이블
     */
    String TABLE_NAME = "mediapath";
    /**
     * 테이블을 구성하는 컬럼
     */
    String RESOURCE_URI = "resourceuri";
    String ABSOLUTE_PATH = "absolutepath";
    /**
     * 컬럼별 인덱스
     */
    int INDEX_RESOURCE_URI = 0;
    int INDEX_ABSOLUTE_PATH = 1;
    /**
     * 컬럼 이름
     */
    String[] COLUMN_NAMES = {RESOURCE_URI, ABSOLUTE_PATH};
    /**
     * Excludes resourceuri, the primary key, leaving only absolutepath.
     */
    String[] EDITABLE_COLUMN_NAMES = {ABSOLUTE_PATH};
    /**
     * 각 컬럼의 타입
     */
    String[] DATA_TYPES = {"VARCHAR(255)", "VARCHAR(255)"};
    /**
     * 테이블 생성 시 옵션
     */
    String[] OPTIONS = {"NOT NULL PRIMARY KEY", "NOT NULL"};
}
