/*
 * Static helpers over the Flurry analytics agent: they open and close a session with a fixed key,
 * toggle location reporting, and log named events with optional string parameters. The String
 * constants are event names and parameter keys that callers pass to sendLog. Parameters arrive as
 * alternating varargs, which makeParamMap pairs into a map, trimming each value to at most
 * MAX_VALUE_BYTE_LENGTH bytes without cutting through a code point.
 */
package com.peldatia.android.dodolpop.logger;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryLogger {
	private static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";
	/**
	 * Limit on the encoded length of a parameter value; makeParamMap trims longer values to fit.
	 */
	private static final int MAX_VALUE_BYTE_LENGTH = 256;
	
	/*
	 * category
	 */
	public static final String OnStart = "OnStart";
	public static final String Set = "Set";
	public static final String Share = "Share";
	public static final String Show = "Show";
	
	public static final String KEY_MEDIA_ID = "MediaId";
	public static final String KEY_MEDIA_LOCALE = "MediaLocale";
	public static final String KEY_MEDIA_CONTENT_TYPE = "MediaContentType";
	public static final String KEY_MEDIA_PRODUCT_TYPE = "MediaProductType";
	public static final String KEY_MEDIA_NAME = "MediaName";
	public static final String KEY_PACKAGE_ID = "PackageId";
	public static final String KEY_PACKAGE_LOCALE = "PackageLocale";
	public static final String KEY_PACKAGE_NAME = "PackageName";
	public static final String RunListBanner = "RunListBanner";
	public static final String RunPackageBanner = "RunPackageBanner";
	public static final String KEY_BANNER_ID = "BannerId";
	public static final String KEY_BANNER_TYPE = "BannerType";
	public static final String KEY_BANNER_LOCALE = "BannerLocale";	
	public static final String KEY_THEME_URL = "ThemeUrl";
	public static final String Banner = "Banner";
	public static final String KEY_BANNER_URL = "ThemeUrl";
	public static final String KEY_PROMOTION_URI = "PromotionUri";
	public static final String RunPromotion = "RunPromotion";	
	public static final String RunPackageTheme = "RunPackageTheme";
	public static final String RunRecordingAudio = "RunRecordingAudio";
	public static final String RunRecordingVideo = "RunRecordingVideo";
	public static final String RunSearch = "RunSearch";
	public static final String SaveRecordingVideo = "SaveRecordingVideo";
	public static final String SaveEditedLocalAudio = "SaveEditedLocalAudio";
	
	public static final String GotoDownloadPackage = "GotoDonwloadPackage";
	public static final String OpenRingtoneMakerFragement = "OpenRingtoneMakerFragement";
	public static final String OpenNotificationFragement = "OpenNotificationFragement";
	public static final String OpenRingtoneFragement = "OpenRingtoneFragement";
	public static final String OpenPackageFragement = "OpenPackageFragement";
	public static final String Audio = "Audio";
	public static final String Video = "Video";
	public static final String Local = "Local";
	public static final String Recording = "Recording";
	public static final String Edited = "Edited";
	public static final String Promotion = "Promotion";
	public static final String Download = "Download";
	/*
	 * ringtone / sms / noti 
	 */
	public static final String FromLocal = "FromLocal";
	public static final String Alarm = "Alarm";
	public static final String Ringtone = "Ringtone";
	public static final String Notification = "Notification";
	public static final String SMS = "SMS";
	public static final String Package = "Package";	
	public static final String App = "App";
	
	/**
	 * Forwards the flag to FlurryAgent's location-reporting switch.
	 */
	public static void setReportLocale (boolean isReporting) {
		FlurryAgent.setReportLocation(isReporting);
	}
	/*
	 * 프로그램 시작 세션에 대한 log를 남기기 위해 호출해야하는 함수
	 * 매 시작마다 호출되면 됨
	 */
	public static void startSession (Context context) {
		FlurryAgent.onStartSession(context, FLURRY_KEY);
	}
	/*
	 * 프로그램 종료 세션에 대한 log를 남기기 위해 호출해야하는 함수
	 * 매 종료마다 호출되면 됨
	 */
	public static void endSession (Context context) {
		FlurryAgent.onEndSession(context);
	}
	
	/**
	 * Reads the varargs as key, value, key, value and so on. Fewer than two entries returns null,
	 * and a trailing key with no value after it is dropped.
	 */
	private static Map<String, String> makeParamMap (String... keyandParams) {
		Map<String, String> paramMap = null;

		String mapKey = null;
		String mapParam = null;
		
		if (keyandParams != null && keyandParams.length >= 2) {
			paramMap = new HashMap<String, String> ();
			for (int i = 0; i < keyandParams.length; ++i) {
				if (i % 2 == 0) {
					mapKey = keyandParams[i];
				} else if (i % 2 == 1) {
					mapParam = keyandParams[i];
					// getBytes uses the platform default charset, so the limit counts encoded
					// bytes, not characters.
					if (mapParam.getBytes().length > MAX_VALUE_BYTE_LENGTH) {
						int end = mapParam.length();
						// Steps back one code point at a time so that a surrogate pair is never
						// split. For example, 130 two-byte characters (260 bytes) shrink to 128
						// characters (256 bytes).
						while (end > 0 && mapParam.substring(0, end).getBytes().length > MAX_VALUE_BYTE_LENGTH) {
							end = mapParam.offsetByCodePoints(end, -1);
						}
						mapParam = mapParam.substring(0, end);
					}
				}
				// The entry is put once both halves are set, then both are reset, so each value
				// pairs with the key just before it.
				if (mapKey != null && mapParam != null) {
					paramMap.put(mapKey, mapParam);
					Log.d("FlurryLog", "Add Map Key: " + mapKey + "/" + "Param: " + mapParam);
					mapKey = null;
					mapParam = null;
				}
			}
		}
		
		return paramMap;
	}
	
	/**
	 * With fewer than two parameters, the map passed on is null.
	 */
	public static void sendLog (String eventName, String... keyandParams) {
		FlurryAgent.logEvent(eventName, makeParamMap (keyandParams));
		Log.d("FlurryLog", "SendLog:" + eventName);
	}

	
	/**
	 * Logs the event with no parameter map.
	 */
	public static void sendLog (String eventName) {
		FlurryAgent.logEvent(eventName);
		Log.d("FlurryLog", "SendLog:" + eventName);
	}
}
