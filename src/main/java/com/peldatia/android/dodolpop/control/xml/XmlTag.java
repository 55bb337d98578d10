/*
 * Holds the string constants used as XML element names and as the keys builders look up in their
 * data map. Builders often join several constants into one name, so changing a value can silently
 * change many composed names. For example, MEDIA + ID gives "mediaid" and BANNER + START +
 * PRIORITY gives "bannerstartpriority". When a builder uses the same composed string as both the
 * map key and the element name, the caller must store data under exactly that string.
 */
package com.peldatia.android.dodolpop.control.xml;

/**
 * XML 생성/파싱때 사용하는 TAG
 */
public class XmlTag {

	public static final String REQUEST = "request";
	public static final String RESPONSE = "response";
	public static final String RESULT_CODE = "resultcode";

	/**
	 * These words are also used as parts of composed names, so each value must stay lowercase with
	 * no separators to keep the joined results predictable.
	 */
	public static final String REGISTER = "register";
	public static final String FIND = "find";
	public static final String REFRESH = "refresh";
	public static final String BUY = "buy";
	public static final String REMOVE = "remove";
	public static final String UPDATE = "update";
	public static final String SIMPLE = "simple";
	public static final String LIST = "list";
	public static final String PRODUCT_TYPE = "producttype";
	public static final String CONTENTS_TYPE = "contentstype";
	public static final String DETAIL = "detail";
	public static final String PRIORITY = "priority";
	public static final String BANNER_DB_VERSION = "bannerdbversion";
	public static final String MEDIA_DB_VERSION = "mediadbversion";
	public static final String SMPACKAGE_DB_VERSION = "smpackagedbversion";
	public static final String COUNT = "count";

	/**
	 * ID is joined with entity names: MEDIA + ID is "mediaid" and PACKAGE + ID is "smpackageid".
	 */
	public static final String ID = "id";
	public static final String PROVIDER = "provider";
	public static final String INFO = "info";
	public static final String ENABLE = "enable";
	public static final String NOTIFICATION = "notification";
	public static final String PRICE = "price";
	public static final String BELONGING_PACK = "belongingpack";
	public static final String OWNED = "owned";
	public static final String STORE_ACCOUNT = "storeaccount";

	/**
	 * MEDIA is both a data-map key for Media objects or lists and a prefix, as in MEDIA + LOCALE,
	 * which gives "medialocale".
	 */
	public static final String MEDIA = "media";
	public static final String TITLE = "title";
	public static final String ARTIST = "artist";
	public static final String COMMENT = "comment";
	public static final String IMAGE_LOW = "imagelow";
	public static final String IMAGE_HIGH = "imagehigh";
	public static final String LOCALE = "locale";
	public static final String EVENT_TYPE = "eventtype";
	public static final String AUX = "aux";
	public static final String URI = "uri";
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	public static final String MUSIC = "music";
	public static final String THEMEPACK = "themepack";
	public static final String WALLPAPER = "wallpaper";
	public static final String RINGTONE = "ringtone";
	public static final String SOUND_CLIP = "soundclip";
	public static final String VIDEO = "video";
	
	/**
	 * LAST_UPDATE is appended to entity prefixes, giving keys such as "medialastupdate" and
	 * "smpackagelastupdate".
	 */
	public static final String DEVICE = "device";
	public static final String LAST_UPDATE = "lastupdate";
	
	public static final String BANNER = "banner";
	public static final String EVENT = "event";
	/**
	 * The value here is "smpackage", not "package", so every name built from PACKAGE starts with
	 * "smpackage".
	 */
	public static final String PACKAGE = "smpackage";
	/**
	 * These equal their prefix plus LOCALE. For example, BANNER_LOCALE matches BANNER + LOCALE and
	 * BANNER + "locale", so builders that spell the key differently still read the same map entry.
	 */
	public static final String BANNER_LOCALE = "bannerlocale";
	public static final String MEDIA_LOCALE = "medialocale";
	public static final String SMPACKAGE_LOCALE = "smpackagelocale";
	
	public static final String POPUP = "popup";
	public static final String ISPOPUP = "ispopup";
	public static final String THUMB = "thumb";
	
	public static final String NOTICE = "notice";
	
	public static final String MEMBER = "member";
	
	/**
	 * START and END are placed between BANNER and PRIORITY to form the priority range names for
	 * banner list requests.
	 */
	public static final String START = "start";
	public static final String END = "end";
	public static final String ENDDATE = "enddate";
	public static final String NAME = "name";
	public static final String PLAY_TIME = "playtime";

}
