/*
 * Gathers shared constants: bundle and preference keys, counter defaults, type codes for products,
 * contents, list items and events, density levels, time and angle factors, day and month names,
 * alpha values and file names. Numeric families use separate ranges: 6500s for additional
 * features, 6700s for contents, 6900s for events, 8000s for products and 9100s for list items.
 * Small ranges starting at 0 are reused for flags, densities and alarm states. None of these
 * members depends on another class, so the values can be read from anywhere.
 */
package com.peldatia.android.dodolpop.model;

public class Constants {
    /**
     * Popup Counter RelatedKey
     */
    public static final String  BANNER_CLICK                   = "bannerCounterClick";
    public static final String  BANNER_LAUNCH_APP              = "bannerCounterLaunchApp";
    public static final String  BANNER_CLOSE                   = "bannerCounterClose";


    public static final String  EXTRA_RINGER_MODE_CHANGED      = "ringerModeChanged";
    public static final String  EXTRA_INCOMING_NUMBER          = "incomingNumber";

    /**
     * for popup default counts
     */
    public static final int     BANNER_COUNT_CLICK_DEFAULT     = 1;
    public static final int     BANNER_COUNT_LAUNCH_APP_DEFAULT= 5;
    public static final int     BANNER_COUNT_CLOSE_DEFAULT     = 2;

    /**
     * default value
     */
    public static final int     DEFAULT_VALUE_INT              = -1;
    
    public static final String  DEFAULT_VALUE_STRING           = "";

    /**
     * for banner
     */

    public static final String  LINE_PACKAGE                   = "jp.naver.line.android";

    public static final int     LISTITEM_TYPE_LIST_PACKAGE     = 9105;
    public static final int     LISTITEM_TYPE_LIST_BANNER      = 9120;
    public static final int     LISTITEM_TYPE_THUMBNAIL_BANNER = 9121;
    /**
     * Each prefix ends in "id=", so a package id is appended directly. The first gives a market
     * URI and the second the matching web address on the same store.
     */
    public static final String  MARKET_PREFIX                  = "market://details?id=";
    public static final String  MARKET_WEB_PREFIX              = "https://play.google.com/store/apps/details?id=";
    /**
     * Placed before an e-mail address to form a mailto URI.
     */
    public static final String  MAIL_PREFIX                    = "mailto:";


    /**
     * dodolpop data default settings
     */
    public static final String  APP_NAME                       = "dodolpop";
    public static final String  TAG                            = "dodolpop";

    /**
     * The 1 and 0 stored in the int enable fields of the model classes; Media starts every item at
     * ENABLE.
     */
    public static final int     ENABLE                         = 1;
    public static final int     DISABLE                        = 0;

    /**
     * density
     */
    public static final int     DENSITY_UNKNOWN                = 0;
    public static final int     DENSITY_LDPI                   = 1;
    public static final int     DENSITY_MDPI                   = 2;
    public static final int     DENSITY_HDPI                   = 3;
    public static final int     DENSITY_XHDPI                  = 4;
    public static final int     DENSITY_XXHDPI                 = 5;
    public static final int     DENSITY_XXXHDPI                = 6;

    /**
     * bundleKeys
     */
    public static final String  PREFERENCE_NAME                = "dodolpop_pref";

    public static final String  PACKAGE_ID                     = "packageId";

    public static final String  MEDIA_ID                       = "mediaId";
    public static final String  RESULT_VIDEO_MEDIA_ID          = "resultMediaId";
    public static final String  SMPACKAPP_PREFIX               = "com.peldatia.android.dodolpop.smpackage";
    public static final String  IS_FOR_ALARM                   = "forAlarm";

    public static final String LOCAL_VIDEO_PLAY_TIME           = "localVideoPlayTime";
    public static final String LOCAL_VIDEO_NAME                = "localVideoName";
    public static final String LOCAL_VIDEO_MEDIA_URI           = "localVideoMediaUri";
    public static final int REQUEST_PICK_VIDEO                = 0x04;



    /**
     * product types
     */
    public static final int     PRODUCT_UNKNOWN                = 8000;
    public static final int     PRODUCT_PACKAGE                = 8001;
    public static final int     PRODUCT_RINGTONE               = 8002;
    public static final int     PRODUCT_NOTIFICATION           = 8003;
    public static final int     PRODUCT_USER                   = 8004;


    /**
     * ringtone media contents type
     */
    public static final int     CONTENTS_UNKNOWN               = 6700;
    public static final int     CONTENTS_MUSIC                 = 6702;
    public static final int     CONTENTS_VIDEO                 = 6701;
    public static final int     CONTENTS_SOUND_CLIP            = 6703;
    public static final int     CONTENTS_ALL                   = 6799;

    /**
     * ringtone media additional feature
     */
    public static final int     LISTITEM_ADDITIONAL_FEATURE_NONE   = 6500;
    public static final int     LISTITEM_ADDITIONAL_FEATURE_SEARCH = 6501;

    /**
     * ringtone media event type
     */
    public static final int EVENT_NONE    = 6900;
    public static final int EVENT_NEW     = 6901;
    public static final int EVENT_HOT     = 6902;



    /**
     * type of ringtone contents list
     */
    public static final int     LISTITEM_TYPE_MUSIC_MEDIA      = 9101;
    public static final int     LISTITEM_TYPE_VIDEO_MEDIA      = 9102;
    public static final int     LISTITEM_TYPE_USER_MUSIC_MEDIA = 9103;
    public static final int     LISTITEM_TYPE_THUMBNAIL_PACKAGE= 9104;
    public static final int     LISTITEM_TYPE_ALARM_MUSIC_MEDIA = 9130;
    public static final int     LISTITEM_TYPE_ALARM_VIDEO_MEDIA = 9131;
    public static final int     LISTITEM_TYPE_MYBOX_MUSIC_MEDIA = 9132;
    public static final int     LISTITEM_TYPE_MYBOX_VIDEO_MEDIA = 9133;

    /**
     * bundleKeys for media state
     */
    public static final String  MEDIA                          = "media";
    public static final String  CALL_STATE                     = "callState";
    public static final String  ALARM_STATE                    = "alarmState";
    public static final String  ALARM_TIME                     = "alarmTime";

    public static final String  RINGTONE_MODE_CHANGED          = "ringtoneModeChanged";
    public static final String  EXTRA_RING_VOLUME_BACKUP       = "ringVolumeBackup";

    public static final int     ALARM_STATE_OFF                = 0;
    public static final int     ALARM_STATE_ON                 = 1;
    public static final int     ALARM_STATE_INTERRUPT_CALL     = 2;
    public static final int     ALARM_STATE_INTERRUPTED_BY_CALL= 3;


    /**
     * Conversion factors for time: two minutes is 2 * 60 * 1000 = 120000 milliseconds.
     */
    public static final int     SECOND_IN_MILL                 = 1000;
    public static final int     MINUTE_IN_SECOND               = 60;
    public static final int     ROTATION_IN_DEGREE             = 360;

    /**
     * Multiplying degrees by PI / 180 gives radians: 90 degrees gives about 1.5708. The value is
     * held at float precision.
     */
    public static final float   INVERSE_RADIAN_IN_DEGREE       = (float) (Math.PI / 180);


    /**
     * Adding this -1 turns a one-based position into a zero-based index, so position 3 becomes
     * index 2.
     */
    public static final int     REVISION_FOR_ARRAY_INDEX       = -1;
    
    /**
     * Separator for Member's owned-id lists. It must stay one character, because Member checks
     * only the first char when trimming the ends and builds a regex character class from it.
     */
    public static final String  SEPARATOR_OWNED_INFO = ",";
    
    /**
     * Sunday is at index 0, so a one-based day number such as java.util.Calendar's, where Sunday
     * is 1, needs one subtracted. Months start with January at 0, which matches Calendar.MONTH.
     */
    public static final String[] DAYS_OF_WEEK        = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    public static final String[] MONTHS              = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    
    /**
     * Alpha values on an 8-bit scale: 0x80 is 128 of a maximum 0xFF, or 255, so it is about half.
     * Unlike the other members, these two are not final.
     */
    public static int HALF_TRANSPARENT = 0x80;
    public static int NOT_TRANSPARENT  = 0xFF;
    
    public static final String  DODOL_ALARM_FILENAME_PREV      = "dodolpop default_alarm.mp4";
    public static final String  DODOL_ALARM_FILENAME           = "dodolpop default_alarm_v2.mp4";

    
}
