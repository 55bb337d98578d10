/*
 * Chooses the country code that selects the local database, using the device's configured country
 * and a device-to-database country map kept as text in the data directory. The constructor reads
 * the device country, starts the database locale at that value and loads the map.
 * tryInitializeDBLocale reads the device country and the map again, asks DataController whether a
 * "media" database exists for that country or for its mapped one, then stores and returns a state
 * code. addNewLocaleMap and removeLocaleMap change the map in memory and rewrite the file straight
 * away.
 */
package com.peldatia.android.dodolpop.control;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class LocaleHelper {
	/**
	 * File name under the FileManager data root; its text is entries joined by commas, each
	 * written as deviceCountry=dbCountry.
	 */
	private static final String LOCALE_SETTING_FILE = "mappedlocale.txt";
	public static final String DEFAULT_LOCALE = "US";
	
	/**
	 * Maps device country to database country. loadLocaleMapTable replaces the whole object rather
	 * than editing it.
	 */
	private HashMap<String, String> mLocaleMap = null;
	
	private Context mContext;
	
    /**
     * Set by the constructor or the setter only; tryInitializeDBLocale reads a fresh device
     * country but writes this field only to its log.
     */
    private String mCurrentDeviceLocale = null;
    private String mCurrentDbLocale = null;

	private FileManager mFileManager;
	
	/**
	 * State from the last tryInitializeDBLocale call; stays NOT_SETTED until that call or the
	 * setter runs.
	 */
	private int mLocaleSettingState = NOT_SETTED;
	public static final int NOT_SETTED = 0;
	public static final int SETTED_DEVICE_LOCALE = 200;
	public static final int SETTED_MAPPED_LOCALE = 201;
	public static final int SETTED_DEFAULT_LOCALE = 202;
	public static final int REQUARED_SERVER_SYNC = 1000;
	
	public LocaleHelper(Context context) {
		mLocaleMap = new HashMap<String, String> ();
		mContext = context;
		mFileManager = new FileManager(context);
		
		mCurrentDeviceLocale = loadDeviceLocale(context);
		mCurrentDbLocale = mCurrentDeviceLocale;
		
		loadLocaleMapTable ();
	}
	
	/**
	 * Example: the text "KR=US,JP=,=X,A=B=C,TW=CN" gives {KR=US, TW=CN}. "JP=" splits to one part
	 * because split drops trailing empty strings, "=X" has an empty key, and "A=B=C" has three
	 * parts, so all three are skipped.
	 */
	protected void loadLocaleMapTable () {
		synchronized (LocaleHelper.class) {
			// When path setup failed, the map in memory is kept as it is.
			if (mFileManager.getPathInitializeSuccess() == 0) {
				return;
			}
			
			String mapTableFileName = mFileManager.getRootPath(FileManager.PathType.PathTypeData) + "/" + LOCALE_SETTING_FILE;
			
			// A missing file empties the map, so earlier mappings in memory are dropped.
			if (mFileManager.isExistFile(mapTableFileName) == false) {
				// If map table file not exist, create new map table.
				mLocaleMap = new HashMap<String, String>();
			
				Log.i("dodolpop", "** Not exist Locale map table.");
				return;
			}
			
			byte [] maptableByte = mFileManager.requestReadFileSync(FileManager.PathType.PathTypeData, LOCALE_SETTING_FILE);
			if (maptableByte != null) {
				HashMap<String,String> newLocaleMapTable = new HashMap<String, String> ();
				
				try {
					// Parse map data from string.
					String mapTableString = new String (maptableByte, "utf-8");
					String[] maps = mapTableString.split(",");
					for (String eachLocaleMap : maps) {
						if (eachLocaleMap == null || eachLocaleMap.length() <= 0) {
							continue;
						}
						
						String [] localeMap = eachLocaleMap.split("=");
						if (localeMap == null || localeMap.length != 2 || localeMap[0].length() <= 0 || localeMap[1].length() <= 0) {
							continue;
						}
						
						newLocaleMapTable.put(localeMap[0], localeMap[1]); 
					}
					
					// The map is swapped only after the whole text is parsed; a decoding exception
					// leaves the earlier map in place.
					mLocaleMap = newLocaleMapTable;
					Log.d("dodolpop", "** mappedlocale.txt read complete:" + mLocaleMap);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Entries with a null or empty value are skipped. Order follows HashMap iteration, and an
	 * empty map writes an empty file.
	 */
	protected void saveLocaleMapTable () {
		// Locks NoticeHelper.class, not LocaleHelper.class; when called from addNewLocaleMap or
		// removeLocaleMap it runs holding both locks.
		synchronized (NoticeHelper.class) {
			if (mFileManager.getPathInitializeSuccess() == 0) {
				return;
			}
			
			StringBuilder maptableString = new StringBuilder();
			Set<String> deviceLocales = mLocaleMap.keySet();
			for (String deviceLocale : deviceLocales) {
				String mappedDBLocale = mLocaleMap.get(deviceLocale);
				if (mappedDBLocale == null || mappedDBLocale.length() <= 0) {
					continue;
				}
				
				// For not first locale map string, add comma(,).
				if (maptableString.length() > 0) {
					maptableString.append(",");
				}
				
				maptableString.append(deviceLocale);
				maptableString.append("=");
				maptableString.append(mappedDBLocale);
			}
			
			boolean writeResult = mFileManager.requestWriteFileSync(maptableString.toString().getBytes(), FileManager.PathType.PathTypeData, LOCALE_SETTING_FILE);
			if (writeResult == true) {
				Log.d("dodolpop", "** mappedlocale.txt write complete:" + maptableString.toString());
			}
		}
	}
	
	/**
	 * A second call with the same device country overwrites the earlier value, and the file is
	 * rewritten at once.
	 */
	public void addNewLocaleMap (String deviceLocale, String dbLocale) {
		synchronized (LocaleHelper.class) {
			Log.d("dodolpop", "** Add new localeMap:" + deviceLocale + "=" + dbLocale);
			
			mLocaleMap.put(deviceLocale, dbLocale);
			saveLocaleMapTable();
		}
	}
	
	/**
	 * A HashMap holds at most one entry per key, so the loop removes at most once. The file is
	 * rewritten even when the key was absent.
	 */
	public void removeLocaleMap (String deviceLocale) {
		synchronized (LocaleHelper.class) {
			while (mLocaleMap.containsKey(deviceLocale)) {
				Log.d("dodolpop", "** remove localeMap:" + deviceLocale);
				mLocaleMap.remove(deviceLocale);
			}
			
			saveLocaleMapTable();
		}
	}
	
	/**
	 * Returns null for an unmapped country. It takes no lock.
	 */
	public String getMappedDbLocale (String deviceLocale) {
		return mLocaleMap.get(deviceLocale);
	}
	
	/**
	 * Returns only the country part of the configuration locale, for example "KR", not the
	 * language.
	 */
	public String loadDeviceLocale (Context context) {
		Locale locale= context.getResources().getConfiguration().locale;
		return locale.getCountry();
	}
	
	public String getCurrentDbLocale() {
		return mCurrentDbLocale;
	}

	public void setCurrentDbLocale(String currentDbLocale) {
		Log.i("dodolpop", "** Update DBLocale:" + mCurrentDbLocale);
		this.mCurrentDbLocale = currentDbLocale;
	}
	
	/**
	 * Example: the device is "KR", there is no KR database, and the map has KR=US. If a US
	 * database exists, the database locale becomes "US" with state 201. If it does not, it falls
	 * back to "KR" with state 1000, so the server is asked for the device country's data.
	 */
	public int tryInitializeDBLocale () {
		synchronized (LocaleHelper.class) {
			String deviceLocale = loadDeviceLocale (mContext);
			loadLocaleMapTable ();
			
			if (DataController.getInstance(mContext).hasLocaleDB(deviceLocale, "media")) {
				// 1. 디바이스 로케일에 해당하는 데이터베이스가 있으면, 클라이언트 DB 로케일은 디바이스 로케일이 우선한다. 
				mCurrentDbLocale = deviceLocale;
				mLocaleSettingState = SETTED_DEVICE_LOCALE;
				Log.d("dodolpop", "Locale Initialize State:" + mLocaleSettingState + " | DBLocale:" + mCurrentDbLocale + "(Device:" + mCurrentDeviceLocale + ")");
				return mLocaleSettingState;
			} else if (getMappedDbLocale(deviceLocale) == null) {
				// 2. 맵핑되지 않은 디바이스 로케일에 대응해야 할 경우. 
				// 서버에게 데이터베이스를 요청해야 하기 때문에, 로케일은 디바이스 로케일을 먼저 매핑해 놓는다.
				mCurrentDbLocale = deviceLocale;
				mLocaleSettingState = REQUARED_SERVER_SYNC;
				Log.d("dodolpop", "Locale Initialize State:" + mLocaleSettingState + " | DBLocale:" + mCurrentDbLocale + "(Device:" + mCurrentDeviceLocale + ")");
				return mLocaleSettingState;
			} else {
				// 3. 맵핑된 디바이스 로케일에 대응해야 하는 경우. 
				
				String mappedLocale = getMappedDbLocale(deviceLocale);
				if (DataController.getInstance(mContext).hasLocaleDB(mappedLocale, "media")) {
					// 3-1. 맵핑된 데이터베이스 로케일의 DB가 있는 경우, 클라이언트 DB 로케일은 맵핑된 데이터베이스 로케일이 우선한다. 
					mCurrentDbLocale = mappedLocale;
					mLocaleSettingState = SETTED_MAPPED_LOCALE;
					Log.d("dodolpop", "Locale Initialize State:" + mLocaleSettingState + " | DBLocale:" + mCurrentDbLocale + "(Device:" + mCurrentDeviceLocale + ")");
					return mLocaleSettingState;
				} else {				
					// 3-2. 맵핑된 데이터베이스 로케일의 DB도 없는 경우, 서버에게 데이터베이스를 요청해야 하기 때문에, 로케일은 디바이스 로케일을 다시 선택한다.
					mCurrentDbLocale = deviceLocale;
					mLocaleSettingState = REQUARED_SERVER_SYNC;
					Log.d("dodolpop", "Locale Initialize State:" + mLocaleSettingState + " | DBLocale:" + mCurrentDbLocale + "(Device:" + mCurrentDeviceLocale + ")");
					return mLocaleSettingState;
				}
			}
		}
	}

	public String getCurrentDeviceLocale() {
		return mCurrentDeviceLocale;
	}

	public void setCurrentDeviceLocale(String currentDeviceLocale) {
		this.mCurrentDeviceLocale = currentDeviceLocale;
	}

	public int getLocaleSettingState() {
		return mLocaleSettingState;
	}

	public void setLocaleSettingState(int localeSettingState) {
		this.mLocaleSettingState = localeSettingState;
	}
}
