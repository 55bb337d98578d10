/*
 * Syncs package, media and banner data for a locale from a server into the local database through
 * DataController, in two asynchronous steps per category. A refresh method stores the locale and
 * posts a DB-version request. handleResponse matches the reply's URL and parses it, and a version
 * handler compares the server version with the locally stored last-update value. If the server
 * version is newer, the handler posts a list request, and that reply is parsed and written to a
 * table. When the server reports the no-exist version for a locale other than "US", the refresh is
 * repeated for "US". The listener, the per-category locale fields and the job counter are shared
 * across these callbacks, and every outcome reaches the listener as updateDatabase(key, success,
 * exception).
 */
package com.peldatia.android.dodolpop.control;

import android.content.Context;
import android.util.Log;

import com.peldatia.android.dodolpop.control.xml.ElementNotFoundException;
import com.peldatia.android.dodolpop.control.xml.ResultCode;
import com.peldatia.android.dodolpop.control.xml.builder.request.FindBannerDbVersionRequestXmlBuilder;
import com.peldatia.android.dodolpop.control.xml.builder.request.FindBannerSimpleListRequestXmlBuilder;
import com.peldatia.android.dodolpop.control.xml.builder.request.FindMediaDbVersionRequestXmlBuilder;
import com.peldatia.android.dodolpop.control.xml.builder.request.FindMediaListRequestXmlBuilder;
import com.peldatia.android.dodolpop.control.xml.builder.request.FindMediaSimpleListRequestXmlBuilder;
import com.peldatia.android.dodolpop.control.xml.builder.request.FindSmPackageDbVersionRequestXmlBuilder;
import com.peldatia.android.dodolpop.control.xml.builder.request.FindSmPackageListRequestXmlBuilder;
import com.peldatia.android.dodolpop.control.xml.parser.response.FindBannerDbVersionResponseXmlParser;
import com.peldatia.android.dodolpop.control.xml.parser.response.FindBannerSimpleListResponseXmlParser;
import com.peldatia.android.dodolpop.control.xml.parser.response.FindMediaDbVersionResponseXmlParser;
import com.peldatia.android.dodolpop.control.xml.parser.response.FindMediaListResponseXmlParser;
import com.peldatia.android.dodolpop.control.xml.parser.response.FindMediaSimpleListResponseXmlParser;
import com.peldatia.android.dodolpop.control.xml.parser.response.FindSmPackageDbVersionResponseXmlParser;
import com.peldatia.android.dodolpop.control.xml.parser.response.FindSmPackageListResponseXmlParser;
import com.peldatia.android.dodolpop.model.Banner;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.model.SmPackage;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * A single instance is both the caller of HttpHelper and the receiver of its callbacks, so every
 * request it posts passes `this` and comes back through handleResponse.
 */
public class UpdateController implements HttpHelper.OnHttpResponseListener{

    private static final String TAG = "UpdateController";

    /**
     * These keys are the updateType values passed to the listener, so one listener can tell which
     * category finished.
     */
    public static final String KEY_BANNER = "banner";
    public static final String KEY_PACKAGE = "package";
    public static final String KEY_MEDIA = "media";

    /**
     * The field is volatile so the double-checked locking in getInstance never hands out a
     * reference before the constructor has finished.
     */
    private static volatile UpdateController instance;
    private Context mContext;
    private OnUpdateEventListener mUpdateEventListener;
    /**
     * Raised just before each list request is posted and lowered at the start of
     * updatePackageList, updateMediaSimpleList, updateMediaFullList and updateBannerSimpleList.
     * Version requests do not change it.
     */
    private int mCurrentUpdateJobCount;

    /**
     * The last locale requested per category is kept here because the version handlers run later
     * in a callback and read it to look up the local last-update value. A "US" fallback overwrites
     * it, so the list request that follows uses "US".
     */
    private String mRequestBannerLocale = "";
    private String mRequestPackageLocale = "";
    private String mRequestMediaLocale = "";


    /**
     * The constructor is protected so callers go through getInstance; it starts the job counter at
     * 0 through the logging setter.
     */
    protected UpdateController(Context context) {
        mContext = context;
        setCurrentUpdateJobCount(0);
    }

    /**
     * Only the context passed on the very first call is kept. Later calls return the existing
     * instance and ignore their argument.
     */
    public static UpdateController getInstance(Context context) {
        if (instance == null) {
            synchronized (UpdateController.class) {
                if (instance == null) {
                    instance = new UpdateController(context);
                }
            }
        }
        return instance;
    }



    /**
     * The method only starts the chain: it sends the version request and returns at once. The list
     * request, if any, is decided in onReceiveSmPackageDbVersion. If the XML cannot be built, the
     * method returns without sending anything and without notifying the listener.
     */
    public void refreshPackageList(String requestLocale){
        // FindSmPackageDbVersion
        FindSmPackageDbVersionRequestXmlBuilder builder = new FindSmPackageDbVersionRequestXmlBuilder();
        HttpHelper httpHelper = new HttpHelper(mContext);
        HashMap<String, String> reqeustData = new HashMap<String, String>();
        // The locale is stored before sending because the reply carries no locale that this class
        // reads back. The version handler takes it from this field.
        mRequestPackageLocale = requestLocale;
        reqeustData.put("smpackagelocale", mRequestPackageLocale);
        String requestXml;
        try {
            requestXml = builder.makeXml(reqeustData);
        } catch (ElementNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // handleResponse routes by exact string equality, so this URL must match the one it
        // rebuilds for the package-version branch.
        httpHelper.requestPostAsync(UrlBuilder.getUrlString("findSmPackageDbVersion.nhn"), requestXml, this);

    }

    /**
     * The listener field is shared by all three categories, so setting it here replaces whatever
     * listener an earlier refresh of any category installed.
     */
    public void refreshPackageList(String requestLocale, OnUpdateEventListener updateEventListener){
        setOnUpdateEventListener(updateEventListener);
        refreshPackageList(requestLocale);
    }



    /**
     * This is the media counterpart of refreshPackageList. The reply ends in
     * onReceiveMediaDbVersion, which reads mRequestMediaLocale.
     */
    public void refreshMediaList(String requestLocale){
        // FindMediaDbVersion
        FindMediaDbVersionRequestXmlBuilder builder = new FindMediaDbVersionRequestXmlBuilder();
        HttpHelper httpHelper = new HttpHelper(mContext);
        HashMap<String, String> requestData = new HashMap<String, String>();
        // The locale is stored for the later callback. A "US" fallback overwrites it.
        mRequestMediaLocale = requestLocale;
        requestData.put("medialocale", mRequestMediaLocale);
        String requestXml;
        try {
            requestXml = builder.makeXml(requestData);
        } catch (ElementNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // This URL must match the media-version URL built in handleResponse.
        httpHelper.requestPostAsync(UrlBuilder.getUrlString("findMediaDbVersion.nhn"), requestXml, this);

    }

    /**
     * This overload replaces the shared listener before starting the media chain.
     */
    public void refreshMediaList(String requestLocale, OnUpdateEventListener updateEventListener){
        setOnUpdateEventListener(updateEventListener);
        refreshMediaList(requestLocale);
    }

    /**
     * This is the banner counterpart. The reply ends in onReceiveBannerDBVersion, which reads
     * mRequestBannerLocale.
     */
    public void refreshBannerSimpleList(String requestLocale){
        FindBannerDbVersionRequestXmlBuilder builder = new FindBannerDbVersionRequestXmlBuilder();
        HttpHelper httpHelper = new HttpHelper(mContext);
        HashMap<String, String> requestData = new HashMap<String, String>();
        mRequestBannerLocale = requestLocale;
        requestData.put("bannerlocale", mRequestBannerLocale);
        String requestXml;
        try {
            requestXml = builder.makeXml(requestData);
        } catch (ElementNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // This URL must match the banner-version URL built in handleResponse.
        httpHelper.requestPostAsync(UrlBuilder.getUrlString("findBannerDbVersion.nhn"), requestXml, this);

    }

    /**
     * This overload replaces the shared listener before starting the banner chain.
     */
    public void refreshBannerSimpleList(String requestLocale, OnUpdateEventListener updateEventListener){
        setOnUpdateEventListener(updateEventListener);
        refreshBannerSimpleList(requestLocale);
    }


    @Override
    synchronized public void handleResponse(String requestUrl, String resultStr, Exception e) {
        String reqeustUrlPackageDbVersion =  UrlBuilder.getUrlString("findSmPackageDbVersion.nhn");
        String reqeustUrlMediaDbVersion = UrlBuilder.getUrlString("findMediaDbVersion.nhn");
        String reqeustUrlBannerDbVersion = UrlBuilder.getUrlString("findBannerDbVersion.nhn");

        String reqeustUrlPackageList = UrlBuilder.getUrlString("findPackageList.nhn");
        String reqeustUrlMediaSimpleList = UrlBuilder.getUrlString("findMediaSimpleList.nhn?version=1");
        String reqeustUrlMediaFullList = UrlBuilder.getUrlString("findMediaList.nhn");
        String reqeustUrlBannerSimpleList = UrlBuilder.getUrlString("findBannerSimpleList.nhn?version=1");

        // Any exception thrown while decoding, parsing or running a handler lands in the catch
        // below, is printed and is reported to the listener as a failure for that response.
        try {
            // Every branch follows one pattern. A transport error e is forwarded as a failure with
            // version 0 or a null list. Otherwise the reply is parsed, and only
            // ResultCode.REQ_SUCCESS lets the parsed value through.
            if (requestUrl.equals(reqeustUrlPackageDbVersion)) {
                if(e!= null){
                    printException(e);
                    onReceiveSmPackageDbVersion(0, e);
                }else{
                    FindSmPackageDbVersionResponseXmlParser parser = new FindSmPackageDbVersionResponseXmlParser();
                    parser.setXmlDoucment(resultStr);
                    parser.parse();
                    if(parser.resultCode == ResultCode.REQ_SUCCESS){
                        onReceiveSmPackageDbVersion(parser.smPackageDbVersion, null);
                    }else{
                        // A non-success result code becomes an exception whose message carries the
                        // code, so the listener sees a failure even though the HTTP call worked.
                        onReceiveSmPackageDbVersion(0, new Exception("ERROR: ResultCode = " + parser.resultCode));
                    }
                }
            } else if(requestUrl.equals(reqeustUrlMediaDbVersion)){
                if(e!=null){
                    printException(e);
                    onReceiveMediaDbVersion(0, e);
                }else{
                    FindMediaDbVersionResponseXmlParser parser = new FindMediaDbVersionResponseXmlParser();
                    parser.setXmlDoucment(resultStr);
                    parser.parse();
                    if(parser.resultCode == ResultCode.REQ_SUCCESS){
                        onReceiveMediaDbVersion(parser.mediaDbVersion, null);
                    }else{
                        onReceiveMediaDbVersion(0, new Exception("ERROR: ResultCode = " + parser.resultCode));
                    }
                }
            }else if(requestUrl.equals(reqeustUrlBannerDbVersion)){
                if(e != null){
                    printException(e);
                    onReceiveBannerDBVersion(0, e);
                }else{
                    FindBannerDbVersionResponseXmlParser parser = new FindBannerDbVersionResponseXmlParser();
                    parser.setXmlDoucment(resultStr);
                    parser.parse();
                    if(parser.resultCode == ResultCode.REQ_SUCCESS){
                        onReceiveBannerDBVersion(parser.bannerDbVersion, null);
                    }else{
                        onReceiveBannerDBVersion(0,new Exception("ERROR: ResultCode = " + parser.resultCode));
                    }
                }
            }else if(requestUrl.equals(reqeustUrlPackageList)){
                if(e != null){
                    printException(e);
                    updatePackageList(null, e);
                }else{
                    FindSmPackageListResponseXmlParser parser = new FindSmPackageListResponseXmlParser();
                    // The package and both media list replies are URL-decoded as ISO-8859-1 before
                    // parsing. The version replies and the banner list reply are parsed as
                    // received.
                    resultStr = URLDecoder.decode(resultStr, "ISO-8859-1");
                    parser.setXmlDoucment(resultStr);
                    parser.parse();
                    if(parser.resultCode == ResultCode.REQ_SUCCESS){
                        ArrayList<SmPackage> packageList = parser.packList;
                        updatePackageList(packageList, null);
                    }else{
                        updatePackageList(null, new Exception("ERROR: ResultCode = " + parser.resultCode));
                    }
                }
            }else if(requestUrl.equals(reqeustUrlMediaSimpleList)){
                // The timestamps logged in this branch and in updateMediaSimpleList measure the
                // time spent on receipt, parsing and table update.
                Log.d(TAG, new Date().getTime() + " Responnd Simple media list");
                if(e!=null){
                    printException(e);
                    updateMediaSimpleList(null, e);
                }else{
                    FindMediaSimpleListResponseXmlParser parser = new FindMediaSimpleListResponseXmlParser();
                    resultStr = URLDecoder.decode(resultStr, "ISO-8859-1");
                    parser.setXmlDoucment(resultStr);
                    parser.parse();
                    Log.d(TAG, new Date().getTime() + " Compltion of Parsing Simple media list");
                    if(parser.resultCode == ResultCode.REQ_SUCCESS){
                        ArrayList<Media> mediaList = parser.mediaList;
                        updateMediaSimpleList(mediaList, null);
                    }else{
                        updateMediaSimpleList(null, new Exception("ERROR: ResultCode = " + parser.resultCode));
                    }
                }
            }else if(requestUrl.equals(reqeustUrlMediaFullList)){
                // The full media list is the reply to requestFullMediaUpdate, not to any version
                // handler.
                Log.d(TAG, new Date().getTime() + " Responnd full media list");
                if(e!= null){
                    printException(e);
                    updateMediaFullList(null, e);
                }else{
                    FindMediaListResponseXmlParser parser = new FindMediaListResponseXmlParser();
                    resultStr = URLDecoder.decode(resultStr, "ISO-8859-1");
                    parser.setXmlDoucment(resultStr);
                    parser.parse();
                    Log.d(TAG, new Date().getTime() + " Compltion of Parsing full media list");
                    if(parser.resultCode == ResultCode.REQ_SUCCESS){
                        ArrayList<Media> mediaList = parser.mediaList;
                        updateMediaFullList(mediaList, null);
                    }else{
                        updateMediaFullList(null, new Exception("ERROR: ResultCode = " + parser.resultCode));
                    }
                }
            }else if(requestUrl.equals(reqeustUrlBannerSimpleList)){
                if(e != null){
                    printException(e);
                    updateBannerSimpleList(null, e);
                }else{
                    FindBannerSimpleListResponseXmlParser parser = new FindBannerSimpleListResponseXmlParser();
                    parser.setXmlDoucment(resultStr);
                    parser.parse();
                    if(parser.resultCode == ResultCode.REQ_SUCCESS){
                        ArrayList<Banner> bannerList = parser.bannerList;
                        updateBannerSimpleList(bannerList, null);
                    }else{
                        updateBannerSimpleList(null, new Exception("ERROR: ResultCode = " + parser.resultCode));
                    }
                }
            }else{
                // An unmatched URL is only logged: no listener is called and the job counter is
                // not changed.
                Log.e("dodolpop", "Can't find matching url");
            }

        }catch(Exception exception){
            printException(exception);
            // The catch repeats the URL routing so the failure reaches the same handler the branch
            // would have used. For list URLs this means the matching update method runs with a
            // null list, and that method lowers the job counter.
            if(requestUrl.equals(reqeustUrlPackageDbVersion)){
                onReceiveSmPackageDbVersion(0, exception);
            }else if(requestUrl.equals(reqeustUrlMediaDbVersion)){
                onReceiveMediaDbVersion(0, exception);
            }else if(requestUrl.equals(reqeustUrlBannerDbVersion)){
                onReceiveBannerDBVersion(0, exception);
            }else if(requestUrl.equals(reqeustUrlPackageList)){
                updatePackageList(null, exception);
            }else if(requestUrl.equals(reqeustUrlMediaSimpleList)){
                updateMediaSimpleList(null, exception);
            }else if(requestUrl.equals(reqeustUrlMediaFullList)){
                updateMediaFullList(null, exception);
            }else if(requestUrl.equals(reqeustUrlBannerSimpleList)){
                updateBannerSimpleList(null, exception);
            }
        }

    }

    /**
     * With e null, the server version decides the next step. If it equals the no-exist sentinel,
     * the "US" fallback runs. If it is newer than the local last update, a list request is sent.
     * Otherwise success is reported at once. Example: server 120 against local 100 sends a list
     * request carrying lastupdate 100, while server 100 against local 100 reports success.
     */
    private void onReceiveSmPackageDbVersion(long serverSmPackageDbVersion, Exception e){
        if(e != null){
            if(mUpdateEventListener!=null) mUpdateEventListener.updateDatabase(KEY_PACKAGE, false, e);
        }else{
            DataController dataController  = DataController.getInstance(mContext);

            long currentLocaleLastUpdate = dataController.findPackageLastUpdate(mRequestPackageLocale);
            Log.i("dodolpop", "Server PackageVersion: " + serverSmPackageDbVersion);
            // For "US" itself there is no further fallback, so a missing database counts as
            // success with nothing to load. This stops refreshPackageList("US") from calling
            // itself again.
            if(serverSmPackageDbVersion == DataController.getDbNoExistVersion()){
                if(mRequestPackageLocale.equals("US")){
                    if(mUpdateEventListener!=null) mUpdateEventListener.updateDatabase(KEY_PACKAGE, true, null);
                    return;
                }
                Log.i("dodolpop", "request Default locale DB");
                // This starts a new version request, so the listener is notified only after the
                // "US" reply is handled.
                refreshPackageList("US");
            }else{
                // data update

                Log.i("dodolpop", "Client Package Version:" + mRequestPackageLocale + ":" + currentLocaleLastUpdate);
                if(serverSmPackageDbVersion > currentLocaleLastUpdate){
                    FindSmPackageListRequestXmlBuilder builder = new FindSmPackageListRequestXmlBuilder();
                    HttpHelper httpHelper = new HttpHelper(mContext);
                    HashMap<String, String> requestData = new HashMap<String, String>();
                    // The request carries both the locale and the local last-update value, read
                    // before any table is written.
                    requestData.put("smpackagelocale", mRequestPackageLocale);
                    requestData.put("smpackagelastupdate", Long.toString(currentLocaleLastUpdate));
                    String requestXml;
                    try {
                        requestXml = builder.makeXml(requestData);
                    } catch (ElementNotFoundException e1) {
                        e1.printStackTrace();
                        return;
                    }
                    // The counter is raised only after the XML is built, so a build failure
                    // returns without raising it and without notifying the listener.
                    setCurrentUpdateJobCount(getCurrentUpdateJobCount() + 1);
                    httpHelper.requestPostAsync(UrlBuilder.getUrlString("findPackageList.nhn"), requestXml, this);
                }else{
                    if(mUpdateEventListener!=null) mUpdateEventListener.updateDatabase(KEY_PACKAGE, true, null);
                }
            }
        }
    }

    /**
     * This is the media version handler. Unlike the package and banner handlers, it also keeps a
     * device-locale map in LocaleHelper: an entry to "US" is added when falling back, and
     * removeLocaleMap is called when the server has data for the device locale itself.
     */
    private void onReceiveMediaDbVersion(long serverMediaDbVersion, Exception e){
        if(e != null){
            if(mUpdateEventListener!=null) mUpdateEventListener.updateDatabase(KEY_MEDIA, false, e);
        }else{
            DataController dataController = DataController.getInstance(mContext);
            LocaleHelper localeHelper = new LocaleHelper(mContext);
            String deviceLocale = localeHelper.loadDeviceLocale(mContext);
            long currentLocaleLastUpdate = dataController.findMediaLastUpdate(mRequestMediaLocale);
            Log.i("dodolpop", "Server MediaVersion: " + serverMediaDbVersion);
            // The sentinel check and the "US" stop condition match the package handler.
            if(serverMediaDbVersion == DataController.getDbNoExistVersion()){
                if(mRequestMediaLocale.equals("US")){
                    if(mUpdateEventListener!=null) mUpdateEventListener.updateDatabase(KEY_MEDIA, true, null);
                    return;
                }
                Log.i("dodolpop", "request Default locale DB");

                // default 연결
                localeHelper.addNewLocaleMap(deviceLocale, "US");

                // This refresh overwrites mRequestMediaLocale with "US", so the second pass
                // reaches the else branch below with "US" as the requested locale.
                refreshMediaList("US");
            }else{
                // data update
                if(mRequestMediaLocale.equalsIgnoreCase(deviceLocale)){
                    // This runs only when the server has a database for the requested locale and
                    // that locale equals the device locale, ignoring case. It pairs with the
                    // addNewLocaleMap(deviceLocale, "US") call on the fallback path.
                    localeHelper.removeLocaleMap(deviceLocale);
                }

                Log.i("dodolpop", "Client Media Version:" + mRequestMediaLocale + ":" + currentLocaleLastUpdate);
                // As with packages, a list request is sent only for a strictly greater server
                // version. Equal or older versions report success without a request.
                if(serverMediaDbVersion > currentLocaleLastUpdate){
                    FindMediaSimpleListRequestXmlBuilder builder = new FindMediaSimpleListRequestXmlBuilder();
                    HttpHelper httpHelper = new HttpHelper(mContext);
                    HashMap<String, String> reqeustData = new HashMap<String, String>();
                    reqeustData.put("medialocale", mRequestMediaLocale);
                    reqeustData.put("medialastupdate", Long.toString(currentLocaleLastUpdate));
                    String requestXml;
                    try {
                        requestXml = builder.makeXml(reqeustData);
                    } catch (ElementNotFoundException e1) {
                        e1.printStackTrace();
                        return;
                    }
                    setCurrentUpdateJobCount(getCurrentUpdateJobCount() + 1);
                    Log.d(TAG, new Date().getTime() + " Request Simple media list");
                    // This URL must match the simple-list URL in handleResponse, including
                    // "?version=1". Its reply is written by updateDatabase through
                    // updateMediaSimpleList.
                    httpHelper.requestPostAsync(UrlBuilder.getUrlString("findMediaSimpleList.nhn?version=1"), requestXml, this);
                }else{
                    if(mUpdateEventListener!=null) mUpdateEventListener.updateDatabase(KEY_MEDIA, true, null);
                }
            }
        }
    }

    /**
     * This skips the version check and asks for the full media list of dbLocale directly, sending
     * the local last-update value for that locale. It neither reads nor changes
     * mRequestMediaLocale. It replaces the shared listener, and its reply is handled by
     * updateMediaFullList.
     */
    public synchronized void requestFullMediaUpdate(String dbLocale, OnUpdateEventListener updateListener){
        DataController dataController = DataController.getInstance(mContext);

        long currentLocaleLastUpdate = dataController.findMediaLastUpdate(dbLocale);

        setOnUpdateEventListener(updateListener);
        FindMediaListRequestXmlBuilder builder = new FindMediaListRequestXmlBuilder();
        HttpHelper httpHelper = new HttpHelper(mContext);
        HashMap<String, String> reqeustData = new HashMap<String, String>();

        reqeustData.put("medialocale", dbLocale);
        reqeustData.put("medialastupdate", Long.toString(currentLocaleLastUpdate));
        String requestXml;
        try {
            requestXml = builder.makeXml(reqeustData);
        } catch (ElementNotFoundException e1) {
            e1.printStackTrace();
            return;
        }
        // The counter is raised only once the XML is built, matching the version handlers, and the
        // reply lowers it again in updateMediaFullList.
        setCurrentUpdateJobCount(getCurrentUpdateJobCount() + 1);
        Log.d(TAG, new Date().getTime() + " Request Simple media list");
        httpHelper.requestPostAsync(UrlBuilder.getUrlString("findMediaList.nhn"), requestXml, this);


    }

    /**
     * This is the banner version handler, with the same three outcomes as the package handler:
     * "US" fallback, list request, or immediate success. Here mRequestBannerLocale picks the local
     * last-update value.
     */
    private synchronized void onReceiveBannerDBVersion(long serverBannerDbVersion, Exception e){
        if(e != null){
            if(mUpdateEventListener!=null) mUpdateEventListener.updateDatabase(KEY_BANNER, false, e);
        }else{
            DataController dataController = DataController.getInstance(mContext);
            long currentLocaleLastUpdate = dataController.findBannerLastUpdate(mRequestBannerLocale);
            Log.i("dodolpop", "Server BannerVersion: " + serverBannerDbVersion);
            if(serverBannerDbVersion == DataController.getDbNoExistVersion()){
                // A missing "US" banner database ends the chain with success, which prevents
                // endless fallback.
                if(mRequestBannerLocale.equals("US")){
                    if(mUpdateEventListener!=null) mUpdateEventListener.updateDatabase(KEY_BANNER, true, null);
                    return;
                }
                Log.i("dodolpop", "request Default locale DB");
                refreshBannerSimpleList("US");
            }else{
                // data update

                Log.i("dodolpop", "Client Banner Version:" + mRequestBannerLocale + ":" + currentLocaleLastUpdate);
                if(serverBannerDbVersion > currentLocaleLastUpdate){
                    FindBannerSimpleListRequestXmlBuilder builder = new FindBannerSimpleListRequestXmlBuilder();
                    HttpHelper httpHelper = new HttpHelper(mContext);
                    HashMap<String, String> requestData = new HashMap<String, String>();
                    requestData.put("bannerlocale", mRequestBannerLocale);
                    requestData.put("bannerlastupdate", Long.toString(currentLocaleLastUpdate));
                    String requestXml;
                    try {
                        requestXml = builder.makeXml(requestData);
                    } catch (ElementNotFoundException e1) {
                        e1.printStackTrace();
                        return;
                    }
                    setCurrentUpdateJobCount(getCurrentUpdateJobCount() + 1);
                    // This URL must match the banner simple-list URL in handleResponse, including
                    // "?version=1".
                    httpHelper.requestPostAsync(UrlBuilder.getUrlString("findBannerSimpleList.nhn?version=1"), requestXml, this);
                }else{
                    if(mUpdateEventListener!=null) mUpdateEventListener.updateDatabase(KEY_BANNER, true, null);
                }
            }
        }
    }




    /**
     * The counter is lowered before anything else, so it drops on failure as well as on success.
     * On success the parsed list goes to updatePackTable and the listener hears success only after
     * that call returns.
     */
    private void updatePackageList(ArrayList<SmPackage> packList, Exception e){
        setCurrentUpdateJobCount(getCurrentUpdateJobCount() - 1);

        if(e != null){
            if(mUpdateEventListener!=null) mUpdateEventListener.updateDatabase(KEY_PACKAGE, false, e);
        }else{
            DataController dataController = DataController.getInstance(mContext);

            dataController.updatePackTable(packList);
            if(mUpdateEventListener!=null) mUpdateEventListener.updateDatabase(KEY_PACKAGE, true, null);


        }
    }

    /**
     * The counter is lowered first, then the parsed list is written through updateSimpleMediaTable
     * before success is reported under KEY_MEDIA.
     */
    private void updateMediaSimpleList(ArrayList<Media> mediaList, Exception e){
        setCurrentUpdateJobCount(getCurrentUpdateJobCount() - 1);

        if(e != null){

            if(mUpdateEventListener!=null) mUpdateEventListener.updateDatabase(KEY_MEDIA, false, e);
        }else{
            DataController dataController = DataController.getInstance(mContext);
            dataController.updateSimpleMediaTable(mediaList);
            Log.d(TAG, new Date().getTime() + " Completion of Updating Simple media list");

            if(mUpdateEventListener!=null) mUpdateEventListener.updateDatabase(KEY_MEDIA, true, null);

        }
    }

    /**
     * This handles the reply to requestFullMediaUpdate. It lowers the counter, writes through
     * updateMediaTable and reports under KEY_MEDIA, the same key the simple-list path uses.
     */
    private void updateMediaFullList(ArrayList<Media> mediaList, Exception e){
        setCurrentUpdateJobCount(getCurrentUpdateJobCount() - 1);

        if(e != null){

            if(mUpdateEventListener!=null) mUpdateEventListener.updateDatabase(KEY_MEDIA, false, e);
        }else{
            DataController dataController = DataController.getInstance(mContext);
            dataController.updateMediaTable(mediaList);

            Log.d(TAG, new Date().getTime() + " Completion of Updating Full media list");

            if(mUpdateEventListener!=null) mUpdateEventListener.updateDatabase(KEY_MEDIA, true, null);

        }
    }

    /**
     * The counter is lowered first, then the list is written through updateSimpleBannerTable
     * before success is reported under KEY_BANNER.
     */
    private void updateBannerSimpleList(ArrayList<Banner> bannerList, Exception e){
        setCurrentUpdateJobCount(getCurrentUpdateJobCount() - 1);

        if(e != null){

            if(mUpdateEventListener!=null) mUpdateEventListener.updateDatabase(KEY_BANNER, false, e);
        }else{
            DataController dataController = DataController.getInstance(mContext);
            dataController.updateSimpleBannerTable(bannerList);
            if(mUpdateEventListener!=null) mUpdateEventListener.updateDatabase(KEY_BANNER, true, null);

        }
    }






    /**
     * A null argument is ignored, so callers can pass an exception that may be absent.
     */
    public void printException(Exception e){
        if(e != null) e.printStackTrace();
    }


    /**
     * updateType is one of the KEY_ constants. In every call made by this class, result is false
     * exactly when exception is non-null. True with null also covers the cases where nothing newer
     * existed or the "US" database was missing.
     */
    public interface OnUpdateEventListener{
        public void updateDatabase(String updateType, boolean result, Exception exception);
    }



    /**
     * This class is a plain holder of public fields. It is an inner, non-static class, so an
     * instance can only be created through an UpdateController.
     */
    protected class UpdateDetailInfoJob{
        public long requestId;
        public String requestUrl;
        public OnUpdateEventListener updateEventListener;
        public boolean isCanceled;
        public boolean isRunning;
        public Object partialObject;
    }

    public OnUpdateEventListener getOnUpdateEventListener() {
        return mUpdateEventListener;
    }

    /**
     * There is one listener for all categories, so setting it affects any chain still running.
     */
    public void setOnUpdateEventListener(OnUpdateEventListener updateEventListener) {
        this.mUpdateEventListener = updateEventListener;
    }

    public int getCurrentUpdateJobCount() {
        return mCurrentUpdateJobCount;
    }

    /**
     * Every change is logged with its new value. The raise-before-post and lower-on-reply steps in
     * this class all go through this setter.
     */
    public void setCurrentUpdateJobCount(int currentUpdateJobCount) {
        this.mCurrentUpdateJobCount = currentUpdateJobCount;
        Log.d("dodolpop", "current job count:" + currentUpdateJobCount);
    }
}
