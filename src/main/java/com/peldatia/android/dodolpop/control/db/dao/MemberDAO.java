/*
 * Stores the member record in the member table: store account, device id, AuxId, owned pack, owned
 * media and last update. None of its queries filters by a key. existMember checks for any row,
 * select reads through selectObject with no where clause, and updateMember passes a null where
 * clause. The code therefore treats the table as holding a single member. Reads take columns by
 * fixed positions 0 to 5, matching the order of the insert array.
 */
package com.peldatia.android.dodolpop.control.db.dao;

import android.database.Cursor;

import com.peldatia.android.dodolpop.control.db.DatabaseDAO;
import com.peldatia.android.dodolpop.control.db.DatabaseHelper;
import com.peldatia.android.dodolpop.control.db.table.TableMember;
import com.peldatia.android.dodolpop.model.Member;

public class MemberDAO extends DatabaseDAO implements TableMember {

    public MemberDAO(DatabaseHelper dbHelper) {
        super(dbHelper, "member");
    }

    public boolean existMember() {
        String sql = select(tableName, null);
        Cursor cursor = db.rawQuery(sql, null);
        boolean isEmpty = isEmpty(cursor);
        cursor.close();
        return !isEmpty;
    }

    public Member select() {
        return (Member) selectObject(null);
    }

    /**
     * Values are positional and must follow COLUMN_NAMES; generateObject reads them back by the
     * same positions.
     */
    public void insertMember(Member member) {
        Object[] objectList = new Object[] {
                member.getStoreAccount(),
                member.getDeviceId(),
                member.getAuxId(),
                member.getOwnedPack(),
                member.getOwnedMedia(),
                member.getMemberLastUpdate()
        };
        insertObject(COLUMN_NAMES, objectList);
    }

    public void updateMember(Member member) {
        Object[] objectList = new Object[] {
                member.getStoreAccount(),
                member.getDeviceId(),
                member.getAuxId(),
                member.getOwnedPack(),
                member.getOwnedMedia(),
                member.getMemberLastUpdate()
        };
        updateObject(COLUMN_NAMES, objectList, null);
    }

    /**
     * Returns null when the cursor is empty. Otherwise it reads the six columns by literal index,
     * so a column added ahead of them would shift every read.
     */
    @Override
    protected Object generateObject(Cursor cursor) {
        Member member = null;
        if (!isEmpty(cursor)) {
            member = new Member();
            member.setStoreAccount(cursor.getString(0));
            member.setDeviceId(cursor.getString(1));
            member.setAuxId(cursor.getString(2));
            member.setOwnedPack(cursor.getString(3));
            member.setOwnedMedia(cursor.getString(4));
            member.setMemberLastUpdate(cursor.getLong(5));
        }
        return member;
    }

}
