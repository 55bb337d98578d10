/*
 * Stores and reads pack rows of the smpackage table, where each row is keyed by pack id plus
 * locale. Each query method builds a WHERE clause by string concatenation, quoting the locale with
 * DatabaseUtils.sqlEscapeString, and passes it to helpers inherited from DatabaseDAO.
 * generateObject is the row mapper that turns a cursor row back into an SmPackage through the
 * INDEX_ constants. Lookups that go through defaultWhere see only rows with packenable = 1, while
 * hasPack and getTotalPackCount see every row. Insert and update send their values by position, so
 * their arrays must follow COLUMN_NAMES order.
 */
package com.peldatia.android.dodolpop.control.db.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.peldatia.android.dodolpop.control.db.DatabaseDAO;
import com.peldatia.android.dodolpop.control.db.DatabaseHelper;
import com.peldatia.android.dodolpop.control.db.table.TableSmPackage;
import com.peldatia.android.dodolpop.model.SmPackage;

import java.util.ArrayList;

public class SmPackageDAO extends DatabaseDAO implements TableSmPackage {

    public SmPackageDAO(DatabaseHelper openHelper) {
        super(openHelper, TABLE_NAME);
    }

    // 해당하는 팩이 있는지 여부를 반환
    public boolean hasPack(Integer packId, String packLocale) {
        // The id is concatenated as is, while the locale is wrapped in single quotes with any
        // inner quote doubled; for example, id 3 and "ko" give "packid = 3 AND packlocale = 'ko'".
        // Unlike defaultWhere, this does not check packenable, so a disabled pack still counts as
        // present.
        String where = PACK_ID + " = " + packId + " AND " + PACK_LOCALE + " = " + DatabaseUtils.sqlEscapeString(packLocale);
        String sql = select(tableName, where);
        Cursor cursor = db.rawQuery(sql, null);
        boolean isEmpty = isEmpty(cursor);
        cursor.close();
        return !isEmpty;
    }

    // 가장 최근에 팩이 업데이트가 들어온 시간
    public long selectLastUpdate(String packLocale) {
        long result = -1; // -1은 에러일 경우

        // Only the locale is filtered here, so disabled packs also count toward the latest update
        // value.
        String where = PACK_LOCALE + " = " + DatabaseUtils.sqlEscapeString(packLocale);
        String sql = selectMax(tableName, PACK_LAST_UPDATE, where);
        Cursor cursor = db.rawQuery(sql, null);
        // The result stays -1 when the cursor is null or has no rows; otherwise the first column
        // of the first row is read as a long.
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                result = cursor.getLong(0);
                cursor.close();
            }
        }

        return result;
    }

    /**
     * The id is combined with defaultWhere, so a pack whose packenable is not 1 is not found here
     * even though hasPack returns true for it.
     */
    public SmPackage selectPackById(Integer packId, String packLocale) {
        String where = PACK_ID + " = " + packId + " AND "
                + defaultWhere(packLocale);
        return (SmPackage) selectObject(where);
    }

    /**
     * Returns the enabled packs of one locale, sorted by ORDER_BY (eventtype, then packpriority,
     * then packid) with the matching IS_ASCENDING flag applied to each key in turn.
     */
    public ArrayList<SmPackage> selectAllPackList(String packLocale) {
        String where = defaultWhere(packLocale);
        ArrayList<Object> objectList = selectObjectList(where, ORDER_BY,
                IS_ASCENDING);
        return convertToPackList(objectList);
    }

    public void insertPack(SmPackage smPackage) {
        // The 24 values follow COLUMN_NAMES position by position (id, locale, name, price,
        // eventtype, priority and so on). Adding or moving a column means changing this array, the
        // one in updatePack, the INDEX_ constants, DATA_TYPES and OPTIONS together.
        Object[] values = {smPackage.getPackId(),
                smPackage.getPackLocale(), smPackage.getPackName(),
                smPackage.getPackPrice(), smPackage.getEventType(),
                smPackage.getPackPriority(), smPackage.getPackThumb(),
                smPackage.getVideoCount(), smPackage.getMusicCount(),
                smPackage.getSoundClipCount(), smPackage.getWallpaper(),
                smPackage.getComment(), smPackage.getPackProvider(),
                smPackage.getPackLastUpdate(), smPackage.getPackEnable(),
                smPackage.getPackBannerImageHigh(),
                smPackage.getPackBannerImageLow(),
                smPackage.getPackBannerUri(),
                smPackage.getPackThemePack1ImageHigh(),
                smPackage.getPackThemePack1ImageLow(),
                smPackage.getPackThemePack1Uri(),
                smPackage.getPackThemePack2ImageHigh(),
                smPackage.getPackThemePack2ImageLow(),
                smPackage.getPackThemePack2Uri()};
        insertObject(COLUMN_NAMES, values);
    }

    public void updatePack(SmPackage smPackage) {
        Object[] values = {smPackage.getPackId(),
                smPackage.getPackLocale(), smPackage.getPackName(),
                smPackage.getPackPrice(), smPackage.getEventType(),
                smPackage.getPackPriority(), smPackage.getPackThumb(),
                smPackage.getVideoCount(), smPackage.getMusicCount(),
                smPackage.getSoundClipCount(), smPackage.getWallpaper(),
                smPackage.getComment(), smPackage.getPackProvider(),
                smPackage.getPackLastUpdate(), smPackage.getPackEnable(),
                smPackage.getPackBannerImageHigh(),
                smPackage.getPackBannerImageLow(),
                smPackage.getPackBannerUri(),
                smPackage.getPackThemePack1ImageHigh(),
                smPackage.getPackThemePack1ImageLow(),
                smPackage.getPackThemePack1Uri(),
                smPackage.getPackThemePack2ImageHigh(),
                smPackage.getPackThemePack2ImageLow(),
                smPackage.getPackThemePack2Uri()};
        // The key columns are written too, but with the same id and locale this WHERE matches, so
        // the row keeps its key.
        String where = PACK_ID + " = " + smPackage.getPackId() + " AND "
                + PACK_LOCALE + " = " + DatabaseUtils.sqlEscapeString(smPackage.getPackLocale());
        updateObject(COLUMN_NAMES, values, where);
    }

    @Override
    protected Object generateObject(Cursor cursor) {
        // Stays null for an empty cursor. Otherwise the row the cursor points at is read on the
        // assumption that its columns come in COLUMN_NAMES order, because the INDEX_ constants are
        // positions, not names.
        SmPackage selectedPack = null;
        if (!isEmpty(cursor)) {
            selectedPack = new SmPackage();
            selectedPack.setPackId(cursor.getInt(INDEX_PACK_ID));
            selectedPack.setPackLocale(cursor.getString(INDEX_PACK_LOCALE));
            // Backticks are turned back into apostrophes here and for comment and provider.
            // replace is called directly on these values, whose columns the schema declares NOT
            // NULL.
            selectedPack.setPackName(cursor.getString(INDEX_PACK_NAME)
                    .replace("`", "'"));
            selectedPack.setPackPrice(cursor.getInt(INDEX_PACK_PRICE));
            selectedPack.setPackPriority(cursor.getInt(INDEX_PACK_PRIORITY));
            selectedPack.setEventType(cursor.getInt(INDEX_EVENT_TYPE));
            selectedPack.setPackThumb(cursor.getString(INDEX_PACK_THUMB));
            selectedPack.setVideoCount(cursor.getInt(INDEX_VIDEO_COUNT));
            selectedPack.setMusicCount(cursor.getInt(INDEX_MUSIC_COUNT));
            selectedPack.setSoundClipCount(cursor
                    .getInt(INDEX_SOUND_CLIP_COUNT));
            selectedPack.setWallpaper(cursor.getString(INDEX_WALLPAPER));
            // The regex matches a literal backslash followed by n, and the replacement produces a
            // real line break, so a stored comment holding the four characters a, backslash, n, b
            // comes out as the two lines "a" and "b".
            selectedPack.setComment(cursor.getString(INDEX_COMMENT).replace(
                    "`", "'").replaceAll("\\\\n", "\\\n"));
            selectedPack.setPackProvider(cursor.getString(INDEX_PACK_PROVIDER)
                    .replace("`", "'"));
            selectedPack.setPackLastUpdate(cursor.getLong(INDEX_PACK_LAST_UPDATE));
            selectedPack.setPackEnable(cursor.getInt(INDEX_PACK_ENABLE));
            selectedPack.setPackBannerImageHigh(cursor
                    .getString(INDEX_PACK_BANNER_IMAGE_HIGH));
            selectedPack.setPackBannerImageLow(cursor
                    .getString(INDEX_PACK_BANNER_IMAGE_LOW));
            selectedPack.setPackBannerUri(cursor
                    .getString(INDEX_PACK_BANNER_URI));
            selectedPack.setPackThemePack1ImageHigh(cursor
                    .getString(INDEX_PACK_THEMEPACK1_IMAGE_HIGH));
            selectedPack.setPackThemePack1ImageLow(cursor
                    .getString(INDEX_PACK_THEMEPACK1_IMAGE_LOW));
            selectedPack.setPackThemePack1Uri(cursor
                    .getString(INDEX_PACK_THEMEPACK1_URI));
            selectedPack.setPackThemePack2ImageHigh(cursor
                    .getString(INDEX_PACK_THEMEPACK2_IMAGE_HIGH));
            selectedPack.setPackThemePack2ImageLow(cursor
                    .getString(INDEX_PACK_THEMEPACK2_IMAGE_LOW));
            selectedPack.setPackThemePack2Uri(cursor
                    .getString(INDEX_PACK_THEMEPACK2_URI));
        }

        return selectedPack;
    }

    /**
     * This is the filter shared by the enabled-only lookups; for locale "ko" it gives "packlocale
     * = 'ko' AND packenable = 1". A row whose packenable is NULL does not match either.
     */
    private String defaultWhere(String packLocale) {
        return PACK_LOCALE + " = " + DatabaseUtils.sqlEscapeString(packLocale) + " AND "
                + PACK_ENABLE + " = " + 1;
    }

    /**
     * Copies the elements into a new list, casting each one; any element that is not an SmPackage
     * throws ClassCastException.
     */
    private ArrayList<SmPackage> convertToPackList(ArrayList<Object> objectList) {
        ArrayList<SmPackage> packList = new ArrayList<SmPackage>();
        for (Object object : objectList) {
            packList.add((SmPackage) object);
        }
        return packList;
    }

    /**
     * Counts rows of every locale, enabled or not; because packid is NOT NULL, count(packid)
     * equals the row count. Returns -1 only when the cursor is null or has no rows.
     */
    public long getTotalPackCount() {
        long result = -1; // -1은 에러일 경우
        String sql = "SELECT count(" + PACK_ID + ") FROM " + TABLE_NAME;
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor != null) {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                result = cursor.getLong(0);
                cursor.close();
            }
        }

        return result;
    }
}
