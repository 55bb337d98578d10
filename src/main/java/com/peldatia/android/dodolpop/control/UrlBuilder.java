/*
 * Composes request and share URLs for the service by joining a root address, read from the mutable
 * static DEF_SERVICE_TYPE, with fixed endpoint names and query templates. getUrlString and getUrl
 * only concatenate the root and an endpoint. The build* methods also append a formatted query
 * whose action value is one of the API_* names; UrlSchemeHandler matches those same names against
 * a link's host. Every method reads DEF_SERVICE_TYPE at call time, so assigning it redirects all
 * later calls, while strings built earlier keep the old root. Of the values inserted, only the
 * alarm name is URL-encoded.
 */
package com.peldatia.android.dodolpop.control;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * 주의 1 >> 멤버변수 SM_LOCAL , SM_REAL , SM_ALPHA값 변경하면 됨.
 * 주의 2 >>  DEF_SERVICE_TYPE 값은 local운영 , sandbox 운영여부만 대충 설정해두면 됨.
 */
public class UrlBuilder {
    /**
     * Alternative roots; they take effect only when assigned to DEF_SERVICE_TYPE, which every
     * builder below reads.
     */
    public static final String SM_LOCAL = "http://10.75.9.112:8080/";
    public static final String SM_LOCAL2 = "http://10.75.13.21/";

    public static final String SM_REAL = "http://api.service.example/";

    public static final String SM_ALPHA = "";
    public static final String SM_DEV = "http://api.dev-service.example/";

    public static final String TRANS_SERVER_URI_REAL = "https://relay.example/send?";
    public static final String TRANS_SERVER_URI_DEV = "https://relay-test.example/send?";
    /**
     * The chosen relay address ends in "?", so callers append query parameters directly after it.
     */
    public static final String TRANS_SERVER_URI = TRANS_SERVER_URI_REAL;
    
    /**
     * local 운영될 떄 SM_LOCAL, 미검증 서버 운영될 떄 SM_ALPHA 로 바꾸면 됨.
     */
    public static String DEF_SERVICE_TYPE = SM_REAL;

    /**
     * Returns whichever root is currently assigned; the roots defined here end in "/", so endpoint
     * names are appended with no separator.
     */
    public static String getAPIRootUrl() {
        return DEF_SERVICE_TYPE;
    }

    public static String getResourcePrefixUrl() {
        // Built fresh on each call from the current root plus the "resource/" folder.
        return DEF_SERVICE_TYPE + "resource/";
    }

    // media list
    public static final String REQ_MEDIA_LIST = "findMediaList.nhn";

    // package list
    public static final String REQ_PACKAGE_LIST = "findPackageList.nhn";

    // banner
    public static final String REQ_GET_BANNER_SIMPLE_LIST = "findBannerSimpleList.nhn?version=1";
    /**
     * These endpoints already carry "?version=1", so any further parameter must be joined with
     * "&", not a second "?".
     */
    public static final String REQ_GET_BANNER_LIST = "findBannerList.nhn?version=1";
    public static final String REQ_GET_BANNER_DETAIL = "findBannerDetail.nhn?version=1";

    // media list
    public static final String REQ_GET_MEDIA_SIMPLE_LIST = "findMediaSimpleList.nhn?version=1";
    public static final String REQ_GET_MEDIA_DETAIL_LIST = "findMediaDetailList.nhn?version=1";

    public static final String REQ_FIND_MEDIA_DB_VERSION = "findMediaDbVersion.nhn";
    public static final String REQ_FIND_SMPACKAGE_DB_VERSION = "findSmPackageDbVersion.nhn";
    public static final String REQ_FIND_BANNER_DB_VERSION = "findBannerDbVersion.nhn";

    public static final String REQ_GET_LATEST_VERSION = "appversion.nhn";

    public static final String REQ_GET_EVENT = "findEvent.nhn";

    public static final String REQ_SHARE = "share.nhn";

    public static final String REQ_BUY_MEDIA = "buyMedia.nhn";
    public static final String REQ_BUY_PACKAGE = "buyPackage.nhn";
    public static final String REQ_REMOVE_MEDIA = "removeMedia.nhn";
    public static final String REQ_REMOVE_PACKAGE = "removePackage.nhn";

    public static final String REQ_REGISTER_MEMBER = "registerMember.nhn";
    public static final String REQ_REFRESH_MEMBER = "refreshMember.nhn";
    public static final String REQ_FIND_MEMBER = "findMember.nhn";

    // GA count log
    public static final String REQ_COUNT_LOG = "countlog.nhn";

    /**
     * Uses the current root, so getUrlString(REQ_SHARE) returns that root followed by "share.nhn".
     */
    public static String getUrlString(String parameter) {
        return getUrlString(DEF_SERVICE_TYPE, parameter);
    }

    /**
     * Plain concatenation with no check for a doubled or missing slash; the parameter may already
     * contain a query string.
     */
    private static String getUrlString(String smRoot, String parameter) {
        StringBuilder builder = new StringBuilder();
        builder.append(smRoot);
        builder.append(parameter);

        return builder.toString();
    }

    public static URL getUrl(String parameter) throws MalformedURLException {
        return getUrl(DEF_SERVICE_TYPE, parameter);
    }

    /**
     * The URL constructor throws MalformedURLException when the joined text has no known protocol;
     * the exception goes straight to the caller.
     */
    public static URL getUrl(String smRoot, String parameter) throws MalformedURLException {
        String urlString = getUrlString(smRoot, parameter);

        URL url = null;

        url = new URL(urlString);

        return url;
    }

    /**
     * These become the action value in share and event queries, and are the host names
     * UrlSchemeHandler dispatches on.
     */
    public final static String API_SHARE_ALARM = "sharealarm";
    public final static String API_SHARE_MEDIA = "sharemedia";
    public final static String API_SHARE_PACKAGE = "sharepackage";
    public final static String API_DEFAULT     = "default";
    public final static String API_EVENT_LIST = "eventlist";

    /**
     * Fills the version= field of every query template below.
     */
    private final static int URL_SCHEME_VERSION = 1;
    /**
     * Each template starts with "?" because it follows an endpoint name that has no query yet;
     * placeholders are action, version, then the specific values in order.
     */
    private final static String FORM_SHARE_ALARM = "?action=%s&version=%d&alarmname=%s&time=%d&repeat=%d";
    private final static String FORM_SHARE_MEDIA = "?action=%s&version=%d&mediaid=%d";
    private final static String FORM_SHARE_PACKAGE = "?action=%s&version=%d&packageid=%d";
    private final static String FORM_DEFAULT   = "?action=%s&version=%d";
    private final static String FORM_EVENT   = "?action=%s&version=%d&locale=%s";

    /**
     * With name "Wake up", time 1000 and repeat 2, this yields the root plus
     * "share.nhn?action=sharealarm&version=1&alarmname=Wake+up&time=1000&repeat=2".
     */
    public static String buildShareAlarmUrl(String name, Long time, int repeat) {
        String url = "";

        StringBuilder builder = new StringBuilder();
        builder.append(DEF_SERVICE_TYPE);
        builder.append(REQ_SHARE);
        try {
            // URLEncoder turns spaces into "+" and non-ASCII characters into percent-escaped UTF-8
            // bytes, so the name cannot break the query.
            String encodedName = URLEncoder.encode(name, "utf-8");
            String param = String.format(FORM_SHARE_ALARM, API_SHARE_ALARM, URL_SCHEME_VERSION,
                    encodedName, time, repeat);
            builder.append(param);
            url = builder.toString();
        } catch ( UnsupportedEncodingException e ) {
            // On this exception, url keeps its initial empty value, so no partial URL is returned.
            e.printStackTrace();
        }
        return url;
    }

    /**
     * The id goes in as a decimal number: 42 gives
     * "share.nhn?action=sharemedia&version=1&mediaid=42" after the root.
     */
    public static String buildShareMediaUrl(Integer id) {
        String url = "";

        StringBuilder builder = new StringBuilder();
        builder.append(DEF_SERVICE_TYPE);
        builder.append(REQ_SHARE);
        builder.append(String.format(FORM_SHARE_MEDIA, API_SHARE_MEDIA, URL_SCHEME_VERSION, id));
        url = builder.toString();

        return url;
    }

    /**
     * Same shape as the media share, with packageid in place of mediaid.
     */
    public static String buildSharePackageUrl(Integer id) {
        String url = "";
        StringBuilder builder = new StringBuilder();
        builder.append(DEF_SERVICE_TYPE);
        builder.append(REQ_SHARE);
        builder.append(String.format(FORM_SHARE_PACKAGE, API_SHARE_PACKAGE, URL_SCHEME_VERSION, id));
        url = builder.toString();

        return url;
    }

    /**
     * Carries only action and version, so the link's host maps to the default handler.
     */
    public static String buildShareDefault() {
        String url = "";
        StringBuilder builder = new StringBuilder();
        builder.append(DEF_SERVICE_TYPE);
        builder.append(REQ_SHARE);
        builder.append(String.format(FORM_DEFAULT, API_DEFAULT, URL_SCHEME_VERSION));
        url = builder.toString();

        return url;
    }

    /**
     * Uses the event endpoint rather than share.nhn; locale is inserted as given, so "KR" gives
     * "findEvent.nhn?action=eventlist&version=1&locale=KR".
     */
    public static String buildEventListUrl(String locale) {
        String url = "";
        StringBuilder builder = new StringBuilder();
        builder.append(DEF_SERVICE_TYPE);
        builder.append(REQ_GET_EVENT);
        builder.append(String.format(FORM_EVENT, API_EVENT_LIST, URL_SCHEME_VERSION, locale));
        url = builder.toString();

        return url;
    }
    
    /**
     * The first %s is the locale folder and the second is the page name.
     */
    public static final String FORM_RESOURCE_SNSGUIDE="snsguide/%s/%s.html";
    
    public static String buildSNSGuideUrl(String lang, Locale locale) {
        String url = "";
        // Locale.toString joins language and country with "_", so Korean in Korea gives "ko_KR"
        // and the path becomes "snsguide/ko_KR/<lang>.html" directly under the root, without the
        // "resource/" folder.
        String lang_country = locale.toString();
        String builder = DEF_SERVICE_TYPE + String.format(FORM_RESOURCE_SNSGUIDE, lang_country, lang);
        url = builder.toString();
        // Logs each built address at debug level.
        Log.d("dodolpop", "snsguide : " + url );

        return url;
    }
    
    public static final String FORM_RESOURCE_SNSGUIDE_LDPI="snsguide_ldpi/%s/%s.html";
    /**
     * Identical to buildSNSGuideUrl except that the page is taken from the snsguide_ldpi folder.
     */
    public static String buildSNSGuideUrlLDPI(String lang, Locale locale) {
        String url = "";
        String lang_country = locale.toString();
        String builder = DEF_SERVICE_TYPE + String.format(FORM_RESOURCE_SNSGUIDE_LDPI, lang_country, lang);
        url = builder.toString();
        Log.d("dodolpop", "snsguide : " + url );

        return url;
    }
}
