/*
 * Holds the schema constants for the member table: six parallel entries in COLUMN_NAMES,
 * DATA_TYPES and OPTIONS. Here storeaccount is a single-column primary key, not a composite key.
 */
package com.peldatia.android.dodolpop.control.db.table;

import com.peldatia.android.dodolpop.control.db.SQLiteConstants;

public interface TableMember extends SQLiteConstants {

    /**
     * 회원 테이블
     */
    String TABLE_NAME = "member";
    /**
     * 테이블을 구성하는 컬럼
     */
    String STORE_ACCOUNT = "storeaccount";
    String DEVICE_ID = "deviceid";
    String AUX_ID = "auxid";
    String OWNED_PACK = "ownedpack";
    String OWNED_MEDIA = "ownedmedia";
    String MEMBER_LAST_UPDATE = "memberlastupdate";
    /**
     * 컬럼별 인덱스
     */
    int INDEX_STORE_ACCOUNT = 0;
    /**
     * Indices follow COLUMN_NAMES order. auxid, ownedpack and ownedmedia carry no NOT NULL option,
     * so reading them may give null.
     */
    int INDEX_DEVICE_ID = 1;
    int INDEX_AUX_ID = 2;
    int INDEX_OWNED_PACK = 3;
    int INDEX_OWNED_MEDIA = 4;
    int INDEX_MEMBER_LAST_UPDATE = 5;
    /**
     * 컬럼 이름
     */
    String[] COLUMN_NAMES = {STORE_ACCOUNT, DEVICE_ID, AUX_ID, OWNED_PACK, OWNED_MEDIA, MEMBER_LAST_UPDATE};
    /**
     * 각 컬럼의 타입
     */
    String[] DATA_TYPES = {"VARCHAR(255)", "VARCHAR(255)", "VARCHAR(255)", "VARCHAR", "VARCHAR", "INTEGER"};
    /**
     * 테이블 생성 시 옵션
     */
    String[] OPTIONS = {"NOT NULL PRIMARY KEY", "NOT NULL", null, null, null, "NOT NULL"};
}
