/*
 * Reads and writes rows of the banner table, mapping each row to a Banner through generateObject
 * and the column indexes from TableBanner. Write methods build a value array in COLUMN_NAMES order
 * and pass it to the inherited insert, update or delete helpers. A row is identified by the pair
 * of locale and banner id, each quoted through DatabaseUtils.sqlEscapeString. Read methods build a
 * WHERE fragment, optionally limited to enabled rows, and cast the generic result list back to
 * Banner. The write methods are synchronized on the DAO instance; the reads are not.
 */
package com.peldatia.android.dodolpop.control.db.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.peldatia.android.dodolpop.control.db.DatabaseDAO;
import com.peldatia.android.dodolpop.control.db.DatabaseHelper;
import com.peldatia.android.dodolpop.control.db.table.TableBanner;
import com.peldatia.android.dodolpop.model.Banner;

import java.util.ArrayList;

public class BannerDAO extends DatabaseDAO implements TableBanner {
	//----------------------------------------------------------------------------------------------
	public BannerDAO(DatabaseHelper dbHelper) {
		super(dbHelper, "banner");
	}
	
	//----------------------------------------------------------------------------------------------
	public long selectLastUpdate(String locale){
		// MAX over no matching rows still returns one row, so -1 comes back only when the query
		// yields no cursor or a cursor with no rows.
		long resultValue = -1; 
		
		String defaultWhere = "bannerlocale = "+quote(locale);
		String qeury =  selectMax(tableName, "bannerlastupdate", defaultWhere);
		Cursor cursor = db.rawQuery(qeury, null);
		if (cursor!=null){
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				resultValue = cursor.getLong(0);
				cursor.close();
			}	
		}
		
		return resultValue;
	}
		
	//----------------------------------------------------------------------------------------------
	public synchronized boolean insertNewBanner (Banner banner){
		// The order must match TableBanner.COLUMN_NAMES, because insertObject pairs values with
		// column names by position.
		Object[] values = {
				banner.getBannerId(),
				banner.getBannerLocale(),
				banner.getBannerPriority(),
				banner.getBannerProductType(),
				banner.getBannerContentsType(),
				banner.getBannerImageHigh(),
				banner.getBannerImageLow(),
				banner.getBannerUri(),
				banner.getBannerLastUpdate(),
				banner.getBannerEnable()
		};
		
		insertObject(COLUMN_NAMES, values);
		
		// Always returns true; a failure in execSQL surfaces as an SQLException, not as false.
		return true;
	}
	//----------------------------------------------------------------------------------------------
	public synchronized boolean insertPartialBanner (Banner banner){
		// The image and URI columns receive the placeholder texts NO_IMAGE and NO_URI instead of
		// the banner's own values, and readers get these strings back, not null.
		Object[] values = {
				banner.getBannerId(),
				banner.getBannerLocale(),
				banner.getBannerPriority(),
				banner.getBannerProductType(),
				banner.getBannerContentsType(),
				"NO_IMAGE",
				"NO_IMAGE",
				"NO_URI",
				banner.getBannerLastUpdate(),
				banner.getBannerEnable()
		};

		insertObject(COLUMN_NAMES, values);

		return true;
	}
	
	//----------------------------------------------------------------------------------------------
	public synchronized boolean updateBanner (Banner banner){
		Object[] values = {
				banner.getBannerId(),
				banner.getBannerLocale(),
				banner.getBannerPriority(),
				banner.getBannerProductType(),
				banner.getBannerContentsType(),
				banner.getBannerImageHigh(),
				banner.getBannerImageLow(),
				banner.getBannerUri(),
				banner.getBannerLastUpdate(),
				banner.getBannerEnable()
		};
		
		// The id and locale appear both in the SET list and in the WHERE, so the matched row is
		// rewritten with the same key; a banner with no stored row changes nothing.
		String where = "bannerlocale = "+quote(banner.getBannerLocale())+" AND bannerid = "+quote(banner.getBannerId());
		updateObject(COLUMN_NAMES, values, where);
		
		return true;
	}
	//----------------------------------------------------------------------------------------------
	public synchronized boolean updatePartialBanner (Banner banner){
		// Stores the same placeholders as insertPartialBanner, overwriting any stored image and
		// URI values of the matched row.
		Object[] values = {
				banner.getBannerId(),
				banner.getBannerLocale(),
				banner.getBannerPriority(),
				banner.getBannerProductType(),
				banner.getBannerContentsType(),
				"NO_IMAGE",
				"NO_IMAGE",
				"NO_URI",
				banner.getBannerLastUpdate(),
				banner.getBannerEnable()
		};
		
		String where = "bannerlocale = "+quote(banner.getBannerLocale())+" AND bannerid = "+quote(banner.getBannerId());
		updateObject(COLUMN_NAMES, values, where);
		
		return true;
	}
	//----------------------------------------------------------------------------------------------
	public synchronized boolean deleteBanner (Banner banner){
		String where = "bannerlocale = "+quote(banner.getBannerLocale())+" AND bannerid = "+quote(banner.getBannerId());
		// Removes every row with that locale and id, whatever its other values.
		deleteObjectList(where);
		
		return true;
	}
	
	//----------------------------------------------------------------------------------------------
	public Banner selectBanner (Integer bannerId, String locale, boolean nonEnable) {
		String where = "bannerlocale = "+quote(locale)+" AND bannerid = "+quote(bannerId);
		// With nonEnable false, only rows whose bannerenable equals '1' match; true ignores the
		// flag. bannerId also goes through quote, so 7 is compared as '7'.
		if (nonEnable == false) {
			where += " AND bannerenable = '1'";
		}
		// selectObject returns null unless exactly one row matches, so duplicate rows for one
		// locale and id also give null.
		Object object = selectObject(where);
		
		if (object != null) {
			return (Banner) object;
		}
		
		return null;
	}
	
	//----------------------------------------------------------------------------------------------
	public ArrayList<Banner> selectBanners (String locale, int productType, boolean nonEnable) {
		// The type numbers are placed directly between quotes, so productType 2 gives
		// bannerproducttype = '2'.
		String where = "bannerproducttype = '"+productType+"' AND bannerlocale = "+quote(locale);
		if (nonEnable == false) {
			where += " AND bannerenable = '1'";
		}
		ArrayList<Object> objectList = selectObjectList(where);
		
		return convertToBannerList(objectList);
	}
	//----------------------------------------------------------------------------------------------
	public ArrayList<Banner> selectBanners (String locale, int productType, int contentsType, boolean nonEnable) {
		String where = "bannerproducttype = '"+productType+"' AND bannercontentstype ='"+contentsType+"' AND bannerlocale = "+quote(locale);
		if (nonEnable == false) {
			where += " AND bannerenable = '1'";
		}
		ArrayList<Object> objectList = selectObjectList(where);
		
		return convertToBannerList(objectList);
	}
	//----------------------------------------------------------------------------------------------
	public ArrayList<Banner> selectBanners(String locale, boolean nonEnable) {
		String where = "bannerlocale = "+quote(locale);
		if (nonEnable == false) {
			where += " AND bannerenable = '1'";
		}
		ArrayList<Object> objectList = selectObjectList(where);
		
		return convertToBannerList(objectList);
	}
		
	//----------------------------------------------------------------------------------------------
	@Override
	protected Object generateObject(Cursor cursor) {
		Banner banner = new Banner();
		
		// isEmpty checks the whole result, not the current row. selectObjectList calls this only
		// while rows remain, so a direct caller with an empty cursor gets a Banner whose fields
		// are left at their defaults.
		if(!isEmpty(cursor)) {
			banner.setBannerId(cursor.getInt(INDEX_BANNER_ID));
			banner.setBannerLocale(cursor.getString(INDEX_BANNER_LOCALE));
			banner.setBannerPriority(cursor.getInt(INDEX_BANNER_PRIORITY));
			banner.setBannerProductType(cursor.getInt(INDEX_BANNER_PRODUCTTYPE));
			banner.setBannerContentsType(cursor.getInt(INDEX_BANNER_CONTENTSTYPE));
			banner.setBannerImageHigh(cursor.getString(INDEX_BANNER_IMAGE_HIGH));
			banner.setBannerImageLow(cursor.getString(INDEX_BANNER_IMAGE_LOW));
			banner.setBannerUri(cursor.getString(INDEX_BANNER_URI));
			banner.setBannerLastUpdate(cursor.getInt(INDEX_BANNER_LASTUPDATE));
			banner.setBannerEnable(cursor.getInt(INDEX_BANNER_ENABLE));
		}
		
		return banner;
	}
	
	//----------------------------------------------------------------------------------------------
	private String quote(Object value) {
		// String.valueOf turns null into the text null, so a null locale is matched as the quoted
		// word 'null', not as SQL NULL; sqlEscapeString adds the surrounding quotes and doubles
		// any inner ones.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	//----------------------------------------------------------------------------------------------
	private ArrayList<Banner> convertToBannerList (ArrayList<Object> objectList) {
		ArrayList<Banner> bannerList = new ArrayList<Banner>();
		
		for (Object object : objectList) {
			// The cast holds because generateObject in this class returns a Banner for each row.
			bannerList.add((Banner) object);
		}
		
		return bannerList;
	}

	public long getTotalBannerCount() {
		// -1 remains only when there is no cursor or no row, since a count over an empty table
		// returns one row holding 0.
		long resultValue = -1;
		String qeury =  "SELECT count(bannerid) FROM banner";
		Cursor cursor = db.rawQuery(qeury, null);
		if (cursor!=null){
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				resultValue = cursor.getLong(0);
				cursor.close();
			}	
		}
		
		return resultValue;
	}
}
