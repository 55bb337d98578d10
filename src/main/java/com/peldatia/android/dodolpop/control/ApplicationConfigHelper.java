package com.peldatia.android.dodolpop.control;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.peldatia.android.dodolpop.alarm.Alarm;
import com.peldatia.android.dodolpop.alarm.Alarms;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;

import java.io.File;
import java.util.ArrayList;

/**
 * Helper class for determining whether installation is required or not.
 * 
 */
public class ApplicationConfigHelper {
	/**
	 * Model-name prefixes matched with startsWith in isRequiredNewMediaPathDevice. Each one counts
	 * only together with one exact release string.
	 */
	public static final String VEGA_RACER_S = "IM-A760";
	public static final String VEGA_RACER_K1 = "IM-A770";
	public static final String VEGA_RACER_K2 = "IM-A775";
	public static final String VEGA_RACER_L = "IM-A780";
	private static final String GALAXY_S2 = "SHW-M250";
	
	
	
	/**
	 * All keys live in the "dodolpop_pref" file, which every method here opens in private mode
	 * (0).
	 */
	private static String KEY_FIRST_RUN = "KEY_FIRST_RUN";
	private static String KEY_MEDIA_PATH_MIGRATION = "KEY_MEDIA_PATH_MIGRATION";
	private static String KEY_APP_VERSION = "KEY_APP_VERSION";
	/**
	 * Holds the string form of the URI that default alarms play. It is written by
	 * installDefaultMedia, updateDefaultAlarm and moveMediaPaths.
	 */
	public static String KEY_DEFAULT_ALARM_URL = "KEY_DEFAULT_ALARM_URL";
	
	/**
	 * Checks whether the application runs first on this device or not.
	 * 
	 * It is used to copy default media/alarms.
	 * Default contents are bundled in the app and some resources are placed to
	 * SD card if this routine returns <b>true</b>.
	 * 
	 * @param context - Application context.
	 * @return Returns <b>true</b> if this is the first run, <b>otherwise false</b>.
	 */
	public static boolean isFirstRun(Context context) {
		SharedPreferences pref = context.getSharedPreferences("dodolpop_pref", 0);
		// A missing key counts as a first run, so a fresh install or cleared data returns true
		// until installDefaultMedia commits false.
		return pref.getBoolean(KEY_FIRST_RUN, true);
	}
	
	/**
	 * Checks whether current version is latest version installed to this device or not.
	 * 
	 * @return Always returns <b>true</b>.
	 */	
	public static boolean isLastVersion() {
		return true;
	}
	
	/**
	 * Gets latest version name saved in local storage.
	 * 
	 * @return Always returns an empty string.
	 */
	public static String getLastVersion() {
		return "";
	}
	
	/**
	 * Installs the default media/alarm to the device.
	 * 
	 * If the application runs for the first time on this phone, it installs
	 * default media/alarm (one media and two alarms) to this phone automatically.
	 * 
	 * @param context - Application context.
	 */
	public static void installDefaultMedia(Context context) {
		// The flag is cleared only inside the path-initialized branch. If storage paths fail to
		// initialize, the whole install is tried again on the next call.
		if (isFirstRun(context)) {
			Uri alarmContentUri = null;
			String urlStr = null;
			FileManager fileManager = new FileManager(context);
			
			if (fileManager.getPathInitializeSuccess() != 0) {
				// copy asset to path
				String paths = fileManager.getRootPath(FileManager.PathType.PathTypeMedia);
				fileManager.copyAssets(paths, "dodolpop default_alarm_v2.mp4");
				String filePath = fileManager.getFilePath(FileManager.PathType.PathTypeMedia, "dodolpop default_alarm_v2.mp4");

				// register media on system
				if (fileManager.isExistFile(FileManager.PathType.PathTypeMedia, "dodolpop default_alarm_v2.mp4")) {
			    	Media media = LocalMediaManager.getInstance(context).generateMediaObject("Dodol alarm", filePath, Constants.PRODUCT_RINGTONE, Constants.CONTENTS_VIDEO);
			    	alarmContentUri = SystemSoundManager.getInstance(context).registerMediaOnSystem(media, SystemSoundManager.PURPOSE_ALARM);
			    	// If system registration gives no usable URI, the alarms fall back to the
			    	// system default alarm ringtone instead of the bundled file.
			    	if (!isValidUri(alarmContentUri)) {
			    		//Un-safe alarm operation; using default system ringtone
			    		alarmContentUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
			    		// urlStr becomes the alarms' local media path. On this fallback it holds
			    		// the ringtone URI, not a file path.
			    		urlStr = alarmContentUri != null ? alarmContentUri.toString() : null;
			    	} else {
			    		// register alarm in dodolpop
				    	File file = new File(filePath);
			    		Uri contentUri = Uri.fromFile(file);
				    	if (contentUri != null) {
				    		urlStr = contentUri.toString();
				    	} else {
				    		alarmContentUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
				    		urlStr = alarmContentUri.toString();
				    	}
			    	}
				}
				
				SharedPreferences pref = context.getSharedPreferences("dodolpop_pref", 0);
				
				SharedPreferences.Editor prefEditor = pref.edit();
				// Default alarms are added only when some URI was obtained. The first-run flag is
				// cleared either way, so a missing asset is not retried.
				if (isValidUri(alarmContentUri)) {
					prefEditor.putString(KEY_DEFAULT_ALARM_URL, alarmContentUri.toString());
					
					registerAlarm(context, 7, 30, 62, "Good morning!", alarmContentUri, urlStr);	// 7:30 AM
					registerAlarm(context, 9, 0, 65, "Good morning!", alarmContentUri, urlStr);		//   9:00 AM
				}
				prefEditor.putBoolean(KEY_FIRST_RUN, false);
				// The URL and the cleared flag go in one synchronous commit, so both are stored
				// together.
				prefEditor.commit();
			}
		}
	}

	/**
	 * A URI is usable only when it is non-null and its string form is non-empty.
	 */
	private static boolean isValidUri(Uri uri) {
		if (uri == null) {
			return false;
		}
		if (uri.toString().length() == 0) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Checks whether the device has the old default alarm file or not.
	 * 
	 * Returns <b>false</b> if the old file does not exist or
	 * the app was not initialized correctly.
	 * 
	 * @param context - Application context
	 * @return Returns <b>true</b> if the device has the old default alarm file, otherwise false
	 * @see #updateDefaultAlarm(Context)
	 */
	public static boolean hasOldDefaultAlarm(Context context) {
		// Detects the file name used before "_v2". Returns false whenever storage paths failed to
		// initialize.
		boolean bOld = false;
		FileManager fileManager = new FileManager(context);
		
		if (fileManager.getPathInitializeSuccess() == 0) {
			bOld = false;
		} else {
			String oldFilePath = fileManager.getFilePath(FileManager.PathType.PathTypeMedia, "dodolpop default_alarm.mp4");
			File file = new File(oldFilePath);
			if (file.exists()) {
				bOld = true;
			}
		}
		
		return bOld;
	}
	

	/**
	 * Replaces the old default alarm with the new one.
	 * 
	 * Copies the new default alarm media, registers it on the system, points
	 * every alarm that used the old file to the new media and deletes the old file.
	 * 
	 * Returns immediately when dodolpop finds any error.
	 * 
	 * @param context - Application context.
	 * @see #hasOldDefaultAlarm(Context)
	 */
	public static void updateDefaultAlarm(Context context) {
		// Order matters: copy the new asset, register it, save its URL, repoint the alarms, and
		// delete the old file last. No alarm is left pointing at a removed file.
		FileManager fileManager = new FileManager(context);
		
		if (fileManager.getPathInitializeSuccess() == 0) {
			return;
		}
		
		// check whether the old default file exists or not
		String oldPath = fileManager.getFilePath(FileManager.PathType.PathTypeMedia, "dodolpop default_alarm.mp4");
		File file = new File(oldPath);
		if (!file.exists()) {
			return;
		}
		
		// copy asset to path
		String paths = fileManager.getRootPath(FileManager.PathType.PathTypeMedia);
		fileManager.copyAssets(paths, "dodolpop default_alarm_v2.mp4");
		
		Uri alarmContentUri = null;
		String filePath = null;
		
		filePath = fileManager.getFilePath(FileManager.PathType.PathTypeMedia, "dodolpop default_alarm_v2.mp4");
		
		// register media on system
		if (filePath != null && fileManager.isExistFile(FileManager.PathType.PathTypeMedia, "dodolpop default_alarm_v2.mp4")) {
	    	Media media = LocalMediaManager.getInstance(context).generateMediaObject("Dodol alarm", filePath, Constants.PRODUCT_RINGTONE, Constants.CONTENTS_VIDEO);
	    	alarmContentUri = SystemSoundManager.getInstance(context).registerMediaOnSystem(media, SystemSoundManager.PURPOSE_ALARM);
	    	if (alarmContentUri != null) {
	    		SharedPreferences pref = context.getSharedPreferences("dodolpop_pref", 0);
	    		
	    		SharedPreferences.Editor prefEditor = pref.edit();
	    		prefEditor.putString(KEY_DEFAULT_ALARM_URL, alarmContentUri.toString());
	    		prefEditor.commit();
	    	}
		}
		
		// If registration failed, nothing is changed and the old file stays. hasOldDefaultAlarm
		// then still returns true, so the update can run again.
		if (alarmContentUri == null || filePath == null) {
			return;
		}
		
		Cursor cursor = null;
		cursor = Alarms.getAlarmsCursor(context.getContentResolver());
		if (cursor == null) {
			return;
		}

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				Alarm alarm = new Alarm(cursor);
				// Matching is exact string equality with the old absolute path. Alarms whose
				// stored path is written differently are left alone.
				if (alarm != null && alarm.localMediaPath != null && alarm.localMediaPath.equals(oldPath)) {
					alarm.mediaUri = alarmContentUri;
					alarm.localMediaPath = filePath;
					
					Alarms.setAlarm(context, alarm);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		if (file.delete()) {
			Log.d("dodolpop", "old alarm deleted");
		}
	}
	
	/**
	 * Adds an alarm (not activated) that plays the given media.
	 * It is used when initializing dodolpop.
	 *
	 * @param context
	 * @param hour
	 * @param minutes
	 * @param daysOfWeek
	 * @param label Alarm name
	 * @param alarmContentUri Alarm URI
	 * @param localMediaPath Alarm local uri
	 */
	private static void registerAlarm(Context context, int hour, int minutes, int daysOfWeek, String label, Uri alarmContentUri, String localMediaPath) {
		Alarm alarm = new Alarm();
		
		alarm.id = -1;

		alarm.hour = hour;
		alarm.minutes = minutes;
		alarm.daysOfWeek = new Alarm.DaysOfWeek(daysOfWeek);
		
		// Default alarms are created disabled and always vibrate.
		alarm.enabled = false;
		alarm.vibrate = true;		// default set: vibrate
		alarm.label = label;
		alarm.mediaUri = alarmContentUri;
		alarm.mediaId = -1;
		alarm.volume = -1;
		alarm.event = 1;
		// Matches the content type passed to generateMediaObject for the bundled default alarm.
		alarm.contentsType = Constants.CONTENTS_VIDEO;
		alarm.localMediaPath = localMediaPath;
		
		Alarms.addAlarm(context, alarm);
	}

	/*
	 * 미디어 검색위치가 변경되어, 전에 쓰던 미디어를 지원하기 위해 위치를 변경한다.
	 */
	public static boolean hasOldMediaPath(Context context) {
		// Migration flag: 0 means not finished and a positive value means finished. Any other
		// value returns false with no change.
		boolean ret = false;
		if (isRequiredNewMediaPathDevice()) {
			SharedPreferences pref = context.getSharedPreferences("dodolpop_pref", 0);
			int migrationComplete = pref.getInt(KEY_MEDIA_PATH_MIGRATION, 0);
			if (migrationComplete > 0) {
				return false;
			} else {
				if (migrationComplete == 0) {
					FileManager fileManager = new FileManager(context);
					if (fileManager.getPathInitializeSuccess() != 0) {
						String oldPath = fileManager.getRootPath(FileManager.PathType.PathTypeGingerbreadMediaOldRoot);
						String oldPathUser = fileManager.getRootPath(FileManager.PathType.PathTypeGingerbreadUserMediaOldRoot);
						if (oldPath != null && oldPathUser != null) {
							File oldPathDir = new File(oldPath);
							
							File oldPathUserDir = new File(oldPathUser);
							if (oldPathDir.exists() || oldPathUserDir.exists()) {
								ret = true;
							} else {
								// Neither old directory exists, so the check is marked finished
								// and later calls skip the file system.
								SharedPreferences.Editor editor = pref.edit();
								editor.putInt(KEY_MEDIA_PATH_MIGRATION, 1);
								editor.commit();
							}
						}
					}
				}
			}
		}
		
		return ret;
	}

	/*
	 * 미디어 검색위치가 변경되어, 전에 쓰던 미디어를 지원하기 위해 위치를 변경한다.
	 */
	public static synchronized void moveMediaPaths(Context context) {
		if (isRequiredNewMediaPathDevice()) {
			FileManager fileManager = new FileManager(context);
			if (fileManager.getPathInitializeSuccess() == 0) {
				return;
			}
			
			String oldPath = fileManager.getRootPath(FileManager.PathType.PathTypeGingerbreadMediaOldRoot);

			String oldPathUser = fileManager.getRootPath(FileManager.PathType.PathTypeGingerbreadUserMediaOldRoot);
			File oldPathDir = null;
			if (null != oldPath && oldPath.length() > 0)
				oldPathDir = new File(oldPath);
			
			File oldPathUserDir = null;
			if (null != oldPathUser && oldPathUser.length() > 0)
				oldPathUserDir = new File(oldPathUser);
			
			Log.i("dodolpop", "[DODOLPOP] Media path is older. Start migration...");
			
			RemoteMediaManager remoteMediaManager = RemoteMediaManager.getInstance(context);
			LocalMediaManager localMediaManager = LocalMediaManager.getInstance(context);
			SystemSoundManager systemSoundManager = SystemSoundManager.getInstance(context);

			// move oldMediaPath
			if (oldPathDir != null && oldPathDir.exists()) {
				File[] files = oldPathDir.listFiles();
				for (File file: files) {
					String fileName = Util.getFilenameFromUri(file.getAbsolutePath());
					File newFile = new File(fileManager.getRootPath(FileManager.PathType.PathTypeMedia) + "/" + fileName);
					// renameTo only moves within one file system. A failed move is logged and the
					// file stays put, and the later delete of a non-empty directory does nothing.
					if (!file.renameTo(newFile)) {
						Log.e("dodolpop", "Migration fail: " + file.getAbsolutePath());
					} else {
						// Looked up by the old path. A File object keeps its path after renameTo,
						// so this still names the pre-move location.
						String logicalId = remoteMediaManager.getLogicalUriFromAbsolutePath(file.getAbsolutePath());
						if (null != logicalId && logicalId.length() > 0) {
							remoteMediaManager.updateAbsolutePath(logicalId, newFile.getAbsolutePath());
							Log.d("dodolpop", "DB update result" + logicalId + "->" + remoteMediaManager.getAbsoluteMediaPath(logicalId));
						}
					}
				}
				oldPathDir.delete();
			}
			
			if (oldPathUserDir != null && oldPathUserDir.exists()) {
				File[] files = oldPathUserDir.listFiles();
				for (File file : files) {
					String fileName = Util.getFilenameFromUri(file.getAbsolutePath());
					// User files go to the local user media root and are registered by file name
					// without extension.
					File newFile = new File(fileManager.getRootPath(FileManager.PathType.PathTypeLocalUserMedia) + "/" + fileName);
					if (!file.renameTo(newFile)) {
						Log.e("dodolpop", "Migration fail: " + file.getAbsolutePath());
					} else {
						// register file to MediaStore
						String mediaName = Util.getFileNameWithoutExtension(Util.getFilenameFromUri(newFile.getAbsolutePath()));
						String urlNew = newFile.getAbsolutePath();
						Media media = localMediaManager.generateMediaObject(mediaName, urlNew, Constants.PRODUCT_USER, Constants.CONTENTS_MUSIC);
						systemSoundManager.registerLocalMediaOnSystem(media, new int[] {SystemSoundManager.PURPOSE_RINGTONE, SystemSoundManager.PURPOSE_NOTIFICATION, SystemSoundManager.PURPOSE_MUSIC});
					}
				}
				oldPathUserDir.delete();
			}
			
			// delete original alarm and insert again
			// alarm changed
			Uri alarmContentUri = null;
			String filePath = null;
			
			filePath = fileManager.getFilePath(FileManager.PathType.PathTypeMedia, "dodolpop default_alarm_v2.mp4");
			// Unlike installDefaultMedia, the asset is copied only when the file is missing.
			if (!fileManager.isExistFile(FileManager.PathType.PathTypeMedia, "dodolpop default_alarm_v2.mp4")) {
				// if file is not exist, copy from asset
				String paths = fileManager.getRootPath(FileManager.PathType.PathTypeMedia);
				fileManager.copyAssets(paths, "dodolpop default_alarm_v2.mp4");
			}
			
			// register media on system
			if (fileManager.isExistFile(FileManager.PathType.PathTypeMedia, "dodolpop default_alarm_v2.mp4")) {
		    	Media media = LocalMediaManager.getInstance(context).generateMediaObject("Dodol alarm", filePath, Constants.PRODUCT_RINGTONE, Constants.CONTENTS_VIDEO);
		    	alarmContentUri = SystemSoundManager.getInstance(context).registerMediaOnSystem(media, SystemSoundManager.PURPOSE_ALARM);
		    	if (!isValidUri(alarmContentUri)) {
		    		//Un-safe alarm operation; using default system ringtone
		    		alarmContentUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
		    	}
			}
			
			SharedPreferences pref = context.getSharedPreferences("dodolpop_pref", 0);

			Log.d("dodolpop", "Default alarm migration: old :" + pref.getString(KEY_DEFAULT_ALARM_URL, ""));
			SharedPreferences.Editor prefEditor = pref.edit();
			// The stored URL is replaced only by a valid URI; otherwise the previous value is
			// kept.
			if (isValidUri(alarmContentUri)) {
				prefEditor.putString(KEY_DEFAULT_ALARM_URL, alarmContentUri.toString());
			}
			prefEditor.commit();
			Log.d("dodolpop", "Default alarm migration: new :" + pref.getString(KEY_DEFAULT_ALARM_URL, ""));

			Cursor cursor = Alarms.getAlarmsCursor(context.getContentResolver());
			if (cursor != null) {
				ArrayList<Alarm> alarms = new ArrayList<Alarm>();
				if (cursor.moveToFirst()) {
					do {
						// An exception on one row skips only that row.
						try {
							// Columns are read by position, so these indexes must follow the
							// column order returned by Alarms.getAlarmsCursor.
							String mediaPath = cursor.getString(16);
							String defaultAlarmFile = oldPathDir.getAbsolutePath();
							int id = cursor.getInt(0);
							// Every alarm whose path lies under the old media root is rebuilt to
							// play the default alarm media.
							if (mediaPath.startsWith(defaultAlarmFile)) {
								Alarm alarm = new Alarm();
								alarm.id = id;
								
								alarm.hour = cursor.getInt(1);
								alarm.minutes = cursor.getInt(2);
								alarm.daysOfWeek = new Alarm.DaysOfWeek(cursor.getInt(3));
								
								alarm.enabled = cursor.getInt(6) == 1 ? true : false;
								alarm.vibrate = true;		// default set: vibrate
								alarm.label = cursor.getString(8);
								alarm.mediaUri = alarmContentUri;
								alarm.mediaId = cursor.getInt(11);
								alarm.volume = cursor.getInt(4);
								alarm.event = cursor.getInt(12);
								alarm.contentsType = cursor.getInt(13);
								alarm.localMediaPath = filePath;
								alarms.add(alarm);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
				
				// Rewrites happen after the cursor is closed. Each alarm is deleted and added
				// again carrying its old id.
				for (Alarm entry : alarms) {
					Alarms.deleteAlarm(context, entry.id);
					Alarms.addAlarm(context, entry);
				}
			}
			
			// now let the media scanner rescan external storage
			Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"+Environment.getExternalStorageDirectory()));
			context.sendBroadcast(intent);
			
			// mark as finished
			SharedPreferences.Editor editor = pref.edit();
			// Set only after every step. If the process dies earlier, hasOldMediaPath still
			// reports true and the migration runs again.
			editor.putInt(KEY_MEDIA_PATH_MIGRATION, 1);
			editor.commit();
			
			Log.i("dodolpop", "[DODOLPOP] Migration completed...");
		}
	}

	/*
	 * 미디어 검색위치가 변경되어, 전에 쓰던 미디어를 지원하기 위해 위치를 변경한다.
	 */
	public static boolean isRequiredNewMediaPathDevice() {
		// True for every SDK level up to 10. Above 10 it is true only for the listed model
		// prefixes on exact release "4.0.3" (GALAXY_S2) or "4.0.4" (VEGA_RACER_*). An SDK of 0 or
		// a null model or release gives false.
		boolean ret;
		int deviceSdkVersion = Build.VERSION.SDK_INT;
		String deviceModel = Build.MODEL;
		String deviceVersion = Build.VERSION.RELEASE;

		if (deviceSdkVersion == 0 || deviceModel == null || deviceVersion == null) {
			ret = false;
		} else if (deviceSdkVersion > 10) {
			if (deviceModel.startsWith(GALAXY_S2) && deviceVersion.equals("4.0.3"))
				ret = true;
			else if (deviceModel.startsWith(VEGA_RACER_S) && deviceVersion.equals("4.0.4"))
				ret = true;
			else if (deviceModel.startsWith(VEGA_RACER_K1) && deviceVersion.equals("4.0.4"))
				ret = true;
			else if (deviceModel.startsWith(VEGA_RACER_K2) && deviceVersion.equals("4.0.4"))
				ret = true;
			else if (deviceModel.startsWith(VEGA_RACER_L) && deviceVersion.equals("4.0.4"))
				ret = true;
			else
				ret = false;
		} else {
			ret = true;
		}
		
		return ret;
	}
}
