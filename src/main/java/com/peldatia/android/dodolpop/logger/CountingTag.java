/*
 * Names the tags whose getString text serves both as SharedPreferences keys and as request
 * parameter names. It also holds the preference file name, the version number sent with each
 * report and the cap on recent-ID list length.
 */
package com.peldatia.android.dodolpop.logger;

public enum CountingTag {
    ID_UUID,
    TIMESTAMP,
    VERSIONTAG,
    COUNT_ONSTART,
    COUNT_CURRENT_TOTAL_ALARM,
    COUNT_CURRENT_ON_ALARM,
    COUNT_CREATE_USER_EDITED_SOUND,
    ID_RINGTONE_LASTEST_SETTED,
    ID_NOTISOUND_LASTEST_SETTED,
    ID_SMS_LASTEST_SETTED,
    ID_PACKAGE_LASTEST_SETTED;
    
    private static final String prefName = "COUNT_PREF";
    private static final int VERSION = 1;
    /**
     * addCount keeps at most this many IDs in each recent-ID list.
     */
    private static final int maxLastestSettedCount = 3;
    
    public static int getVersion() {
        return VERSION;
    }
    public static String getPreferenceName () {
        return prefName;
    }
    public static int getMaxLastestSettedCount () {
        return maxLastestSettedCount;
    }
    
    /**
     * Every constant has its own branch, so the empty string comes back only for a null tag. The
     * returned text, not the constant name, is the key on disk and on the wire, so changing a
     * string orphans the values already stored under the old one.
     */
    public static String getString (CountingTag tag) {
        String retString = "";

        if (tag == ID_UUID) {
            retString = "uuid";
        }
        if (tag == TIMESTAMP) {
            retString = "timestamp";
        }
        if (tag == VERSIONTAG) {
            retString = "version";
        }
        if (tag == COUNT_ONSTART) {
            retString = "count_onstart";
        }
        if (tag == COUNT_CURRENT_TOTAL_ALARM) {
            retString = "count_current_total_alarm";
        }
        if (tag == COUNT_CURRENT_ON_ALARM) {
            retString = "count_current_on_alarm";
        }
        if (tag == COUNT_CREATE_USER_EDITED_SOUND) {
            retString = "count_create_user_editing_sound";
        }
        if (tag == ID_RINGTONE_LASTEST_SETTED) {
            retString = "id_ringtone_lastest_setted";
        }
        if (tag == ID_NOTISOUND_LASTEST_SETTED) {
            retString = "id_notisound_lastest_setted";
        }
        if (tag == ID_SMS_LASTEST_SETTED) {
            retString = "id_sms_lastest_setted";
        }
        if (tag == ID_PACKAGE_LASTEST_SETTED) {
            retString = "id_package_lastest_setted";
        }

        return retString;
    }    
}
