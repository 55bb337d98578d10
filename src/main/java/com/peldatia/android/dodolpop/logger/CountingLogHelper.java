/*
 * Keeps app usage counters and short lists of recently set media IDs in a private
 * SharedPreferences file and reports them to a server. Callers feed values through addCount.
 * sendCountInfo reads every stored value plus a per-install UUID, joins them into a key=value body
 * and posts it through HttpHelper with this object as the listener. When the post completes,
 * handleResponse calls flushCountInfo, which clears the alarm snapshots and recent-ID lists but
 * keeps the onstart and edited-sound counters. All state lives in preferences, under keys from
 * CountingTag.getString.
 */
package com.peldatia.android.dodolpop.logger;

import static com.peldatia.android.dodolpop.logger.CountingTag.getMaxLastestSettedCount;
import static com.peldatia.android.dodolpop.logger.CountingTag.getPreferenceName;
import static com.peldatia.android.dodolpop.logger.CountingTag.getString;
import static com.peldatia.android.dodolpop.logger.CountingTag.getVersion;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.util.Log;

import com.peldatia.android.dodolpop.control.HttpHelper;
import com.peldatia.android.dodolpop.control.UrlBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class CountingLogHelper implements HttpHelper.OnHttpResponseListener {
    /**
     * Lazily created shared instance; volatile so that the double-checked lock in getInstance
     * hands other threads a fully built object.
     */
    private static volatile CountingLogHelper instance;
    private HttpHelper mHttpHelper;
    private Context mContext;


    /**
     * Double-checked locking: the unsynchronized test skips the lock once the instance exists, and
     * the second test inside the lock stops two racing threads from both constructing one. Only
     * the Context from the first call is kept; later callers' contexts are ignored.
     */
    public static CountingLogHelper getInstance (final Context context) {
        if (instance == null ) {
            synchronized (CountingLogHelper.class) {
                if (instance == null) {
                    instance = new CountingLogHelper(context);
                }
            }
        }

        return instance;
    }

    /**
     * Public, so separate instances can also be built; they still share state because every value
     * lives in the same named preference file.
     */
    public CountingLogHelper (Context context) {
        mContext = context;
        mHttpHelper = new HttpHelper(context);
    }

    public static void initializeFlurry () {
    }

    /**
     * Zeroes every counter and empties every recent-ID list, including the onstart and
     * edited-sound counts that flushCountInfo keeps.
     */
    private void initCountInfo () {
        SharedPreferences pref = loadSharedPreferences();
        Editor editor = pref.edit();

        editor.putInt(getString(CountingTag.COUNT_ONSTART), 0);

        editor.putInt(getString(CountingTag.COUNT_CURRENT_TOTAL_ALARM), 0);
        editor.putInt(getString(CountingTag.COUNT_CURRENT_ON_ALARM), 0);

        editor.putInt(getString(CountingTag.COUNT_CREATE_USER_EDITED_SOUND), 0);

        editor.putString(getString(CountingTag.ID_RINGTONE_LASTEST_SETTED), "");
        editor.putString(getString(CountingTag.ID_NOTISOUND_LASTEST_SETTED), "");
        editor.putString(getString(CountingTag.ID_SMS_LASTEST_SETTED), "");
        editor.putString(getString(CountingTag.ID_PACKAGE_LASTEST_SETTED), "");

        editor.commit();
    }

    /**
     * Updates the value for one tag and commits it synchronously. The increment tags ignore data,
     * the alarm tags store it as the new value, and the recent-ID tags push it as an ID. Any other
     * tag changes nothing but still commits. Always returns 0.
     */
    public int addCount (CountingTag countTag, int data) {
        SharedPreferences pref = loadSharedPreferences();
        Editor editor = pref.edit();

        String mediaIds;
        ArrayList<String> mediaList;
        StringBuilder mediaSelectedResult;
        String[] currentMediaId;

        switch (countTag) {
        case COUNT_ONSTART:
        case COUNT_CREATE_USER_EDITED_SOUND:
            // Adds one to the stored value, starting from 0 when the key is absent.
            int currentValue = pref.getInt(getString(countTag), 0);
            currentValue = currentValue + 1;
            editor.putInt(getString(countTag), currentValue);
            break;
            
        case COUNT_CURRENT_TOTAL_ALARM:
        case COUNT_CURRENT_ON_ALARM:
            currentValue = pref.getInt(getString(countTag), 0);
            // Alarm counts are snapshots, so the passed value replaces the stored one.
            currentValue = data;
            editor.putInt(getString(countTag), currentValue);
            break;
            
        case ID_RINGTONE_LASTEST_SETTED:
        case ID_NOTISOUND_LASTEST_SETTED:
        case ID_SMS_LASTEST_SETTED:
        case ID_PACKAGE_LASTEST_SETTED:
            // Recent-ID lists are stored as one comma-joined string, newest first.
            currentMediaId = pref.getString(getString(countTag), "").split(",");
            mediaList = new ArrayList<String> ();
            if (currentMediaId != null && currentMediaId.length > 0) {
                for (int i = 0; i < currentMediaId.length; ++i) {
                    // an empty stored list splits into one empty entry
                    if (currentMediaId[i].length() > 0) {
                        mediaList.add(currentMediaId[i]);
                    }
                }
            }
            // The newest ID goes first, and duplicates are not removed, so pushing 9 onto "9,12"
            // gives "9,9,12".
            mediaList.add(0, Integer.toString(data));
            mediaSelectedResult = new StringBuilder ();
            for (int i = 0; i < mediaList.size(); ++i) {
                // Keeps only the first getMaxLastestSettedCount() entries: with stored "12,7,5"
                // and data 9, the list becomes 9,12,7,5 and the saved string is "9,12,7".
                if (i < getMaxLastestSettedCount()) {
                    if (mediaSelectedResult.length() > 0) {
                        mediaSelectedResult.append(",");
                    }
                    mediaSelectedResult.append(mediaList.get(i));
                }
            }
            mediaIds = mediaSelectedResult.toString();
            editor.putString(getString(countTag), mediaIds);
            break;

        default:
            break;            
        }
        
        editor.commit();
        return 0;
    }

    /**
     * Builds an ampersand-joined key=value body from the stored values and posts it
     * asynchronously. This instance receives the response and clears the sent values there.
     */
    public void sendCountInfo () {
        StringBuilder paramString = new StringBuilder ();
        SharedPreferences pref = loadSharedPreferences();
        long currentTime = System.currentTimeMillis();
        /*
         * ID_UUID로 처리
         */
        paramString.append(String.format("%s=%s", getString(CountingTag.ID_UUID), loadUUID ()));
        paramString.append("&");
        /*
         * 현재 시간
         * TIMESTAMP
         */
        paramString.append(String.format("%s=%d", getString(CountingTag.TIMESTAMP), currentTime));
        paramString.append("&");
        /*
         * 버전 태그
         */
        paramString.append(String.format("%s=%d", getString(CountingTag.VERSIONTAG), getVersion()));
        paramString.append("&");
        /*
         * OnStart 카운트 정보
         */
        paramString.append(String.format("%s=%d", getString(CountingTag.COUNT_ONSTART), pref.getInt(getString(CountingTag.COUNT_ONSTART), 0)));
        paramString.append("&");
        /*
         * 현재 설정 중인 알람의 총 개수 정보
         */
        paramString.append(String.format("%s=%d", getString(CountingTag.COUNT_CURRENT_TOTAL_ALARM), pref.getInt(getString(CountingTag.COUNT_CURRENT_TOTAL_ALARM), 0)));
        paramString.append("&");
        /*
         * 현재 ON 상태의 설정 중인 알람 개수 정보
         */
        paramString.append(String.format("%s=%d", getString(CountingTag.COUNT_CURRENT_ON_ALARM), pref.getInt(getString(CountingTag.COUNT_CURRENT_ON_ALARM), 0)));
        paramString.append("&");
        /*
         * User가 Edit하여 만든 Sound 개수
         */
        paramString.append(String.format("%s=%d", getString(CountingTag.COUNT_CREATE_USER_EDITED_SOUND), pref.getInt(getString(CountingTag.COUNT_CREATE_USER_EDITED_SOUND), 0)));
        /*
         * 최신 선택 벨소리 ID
         */
        String value = pref.getString(getString(CountingTag.ID_RINGTONE_LASTEST_SETTED), "");
        // Each recent-ID list is added only when it is non-empty and brings its own leading
        // separator, so the body never ends in a stray "&".
        if (value.length() > 0) {
            paramString.append("&");
            paramString.append(String.format("%s=%s", getString(CountingTag.ID_RINGTONE_LASTEST_SETTED), value));
        }
        /*
         * 최신 선택 알림음 ID
         */
        value = pref.getString(getString(CountingTag.ID_NOTISOUND_LASTEST_SETTED), "");
        if (value.length() > 0) {
            paramString.append("&");
            paramString.append(String.format("%s=%s", getString(CountingTag.ID_NOTISOUND_LASTEST_SETTED), value));
        }
        /*
         * 최신 선택 문자알림음 ID
         */
        value = pref.getString(getString(CountingTag.ID_SMS_LASTEST_SETTED), "");
        if (value.length() > 0) {
            paramString.append("&");
            paramString.append(String.format("%s=%s", getString(CountingTag.ID_SMS_LASTEST_SETTED), value));
        }
        /*
         * 최신 선택 패키지 ID
         */
        value = pref.getString(getString(CountingTag.ID_PACKAGE_LASTEST_SETTED), "");
        if (value.length() > 0) {
            paramString.append("&");
            paramString.append(String.format("%s=%s", getString(CountingTag.ID_PACKAGE_LASTEST_SETTED), value));
        }

        // Returns before the post completes; handleResponse runs when it finishes.
        mHttpHelper.requestPostAsync(UrlBuilder.getUrlString("countlog.nhn"), paramString.toString(), this);
        Log.d("dodolpop", "send log:\n" + paramString.toString());
    }

    /**
     * Resets the alarm snapshots and recent-ID lists after a report; the onstart and edited-sound
     * counters are left to keep accumulating.
     */
    public void flushCountInfo () {
        SharedPreferences pref = loadSharedPreferences();
        Editor editor = pref.edit();

        editor.putInt(getString(CountingTag.COUNT_CURRENT_TOTAL_ALARM), 0);
        editor.putInt(getString(CountingTag.COUNT_CURRENT_ON_ALARM), 0);

        editor.putString(getString(CountingTag.ID_RINGTONE_LASTEST_SETTED), "");
        editor.putString(getString(CountingTag.ID_NOTISOUND_LASTEST_SETTED), "");
        editor.putString(getString(CountingTag.ID_SMS_LASTEST_SETTED), "");
        editor.putString(getString(CountingTag.ID_PACKAGE_LASTEST_SETTED), "");

        editor.commit();
    }

    /**
     * Returns the per-install ID, creating and storing it on first use. Synchronized so that two
     * threads on this instance cannot each generate a different ID.
     */
    synchronized public String loadUUID () {
        SharedPreferences pref = loadSharedPreferences();
        String uuidString = pref.getString(getString(CountingTag.ID_UUID), null);

        if (uuidString == null) {
            flushCountInfo();
            uuidString = makeUUID ();
            Editor editor = pref.edit();

            editor.putString(getString(CountingTag.ID_UUID), uuidString);
            editor.commit();
            // Re-reads after the commit, so the value returned is the one now stored.
            uuidString = pref.getString(getString(CountingTag.ID_UUID), null);
        }
        return uuidString;
    }

    private String makeUUID () {
        String result;

        // The random UUID is turned into its 36-character hyphenated text form.
        UUID uuid = UUID.randomUUID();
        if (uuid != null) {
            result = uuid.toString();
        } else {
            // uuid 발생이 안되는 경우가 흔지 않으나 시간, 기기고유정보 등을 조합하여 사용자마다  고유한 문자열을 만들어 보자
            result = Build.SERIAL + new Date();
        }

        return result;
    }

    private SharedPreferences loadSharedPreferences()
    {
        // Every access goes through here, so all state shares the one private file named by
        // CountingTag.
        return mContext.getSharedPreferences(getPreferenceName(), Context.MODE_PRIVATE);
    }


    /**
     * Clears the reported values on every callback. requestUrl, resultStr and exception are not
     * examined, so a failed post clears them too.
     */
    @Override
    public void handleResponse(String requestUrl, String resultStr, Exception exception) {
        Log.d("dodolpop", "send log complete");
        flushCountInfo();
    }
}
