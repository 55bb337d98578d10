/*
 * Downloads remote media files to local storage and keeps a mapping from each media's logical
 * "media/" URI to a usable location, then answers whether a media or product is already available.
 * One instance, from getInstance, runs at most one DownloadFile task at a time. requestDownload
 * sets mIsDownloading, and the task clears it, the task reference and its listener when it
 * finishes or is cancelled. Download results and companion-package resources are recorded through
 * DataController, which getAbsoluteMediaPath consults to choose a local path or fall back to the
 * remote URL. Companion apps are found by a package name built from the package id, and their raw
 * XML resources are parsed into media and image android.resource URIs.
 */
package com.peldatia.android.dodolpop.control;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.xml.ParseFailedException;
import com.peldatia.android.dodolpop.control.xml.parser.ExternalMediaListXmlParser;
import com.peldatia.android.dodolpop.control.xml.parser.ExternalSmPackageXmlParser;
import com.peldatia.android.dodolpop.logger.FlurryLogger;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.model.Product;
import com.peldatia.android.dodolpop.model.SmPackage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;

public class RemoteMediaManager {
    /**
     * Published through double-checked locking in getInstance; volatile lets other threads see the
     * fully built instance when they skip the lock.
     */
    private static volatile RemoteMediaManager instance;
    /**
     * Replaced by each requestDownload and by DownloadFile's constructor, so later calls such as
     * isAppInstalled and removeLocalMedia use the context of the most recent download request.
     */
    private Context mContext;
    private DataController mDataController;
    private DownloadFile mDownloadTask;
    private FileManager mFileManager;
    /**
     * Keeps requestDownload from starting a second download; it is set there and cleared only in
     * the task's onPostExecute or onCancelled.
     */
    private boolean mIsDownloading = false;

    // =============================================================
    // class & interface
    // =============================================================
    public interface OnDownloadEventListener {
        /**
         * Receives throttled percentages from onProgressUpdate, in roughly 20-point steps, on the
         * UI thread.
         */
        void onDownloadProgress(int progress);

        /**
         * Called once per task when a listener is set: with the media and true on success, null
         * and false on a failed download, or the media (possibly null) and false on cancellation.
         */
        void onDownloadComplete(Media completeMedia, boolean isCompleted);
    }

    /**
     * Inner AsyncTask that downloads the first given Media into the media directory and returns
     * the saved path, or null on failure. It writes the outer mContext, mDataController,
     * mIsDownloading and mDownloadTask, but keeps its own mFileManager.
     */
    private class DownloadFile extends AsyncTask<Media, Integer, String> {
        /**
         * Next percentage at which progress is forwarded; it rises in 20-point steps and is capped
         * at 99.
         */
        private int mProgress = 0;
        private String remoteUrl;
        private OnDownloadEventListener mOnDownloadEventListener;
        private FileManager mFileManager;
        /**
         * Set on the background thread in doInBackground and read on the UI thread in the
         * progress, completion and cancellation callbacks; null means the background work has not
         * reached its first step.
         */
        private Media targetMedia;

        /**
         * Assigning the outer context and DataController here means getAbsoluteMediaPath and
         * updateAbsolutePath use this caller's context from now on.
         */
        public DownloadFile(Context context, OnDownloadEventListener onDownloadEventListener) {
            super();
            mContext = context;
            mOnDownloadEventListener = onDownloadEventListener;

            mFileManager = new FileManager(context);
            mDataController = DataController.getInstance(context);
        }

        /**
         * Forwards a value only when it reaches the threshold, then raises the threshold by 20
         * from its old value rather than from the reported one. Trace: 0 passes (threshold 20), 15
         * is dropped, 33 passes (40), 41 passes (60), 62 passes (80), 85 passes and the threshold
         * becomes 99 because 80 + 20 is not below 100, so after that only 99 or 100 pass.
         */
        protected void onProgressUpdate(Integer... progress) {
            try {
                if (targetMedia != null) {
                    if (mProgress <= progress[0]) {
                        if (mOnDownloadEventListener != null) {
                            mOnDownloadEventListener.onDownloadProgress(progress[0]);

                            if (mProgress + 20 < 100) {
                                mProgress += 20;
                            } else {
                                mProgress = 99; // skip 100% can notify success
                            }
                        }
                    }
                } else {
                    // Progress with no target media leaves nothing to report, so the task is
                    // cancelled, which routes completion to onCancelled.
                    if (isCancelled() == false) {
                        cancel(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                cancel(true);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Media... medias) {

            // An exception anywhere in the attempt ends the download with null, which is reported
            // as a failure. The loop ends by returning the saved path, null, or by cancellation.
            while (!isCancelled()) {
                InputStream input = null;
                OutputStream output = null;
                try {
                    // Only the first element of medias is used; an empty array throws here and the
                    // download ends as a failure.
                    targetMedia = medias[0];
                    remoteUrl = targetMedia.getMediaUri();
                    StringBuilder strBuilder = new StringBuilder();
                    // Logical URIs such as "media/..." are relative, so the resource prefix makes
                    // them fetchable; onCancelled rebuilds the same URL to find the file to
                    // delete.
                    strBuilder.append(UrlBuilder.getResourcePrefixUrl());
                    strBuilder.append(remoteUrl);
                    String remoteAbsoluteUrl = strBuilder.toString();
                    URL url = new URL(remoteAbsoluteUrl);
                    // This connection only supplies the content length; the bytes come from a
                    // second stream opened by url.openStream below.
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    // this will be useful so that you can show a tipical 0-100% progress bar
                    int lenghtOfFile = conn.getContentLength();

                    // download the file
                    input = new BufferedInputStream(url.openStream());

                    FileManager.PathType pathType = FileManager.PathType.PathTypeMedia;
                    // The local name comes from the absolute URL, so the same remote file always
                    // maps to the same local path and a re-download replaces it; onCancelled and
                    // removeLocalMedia derive this path the same way.
                    String strSavePath = mFileManager.getFilePath(pathType, Util.getFilenameFromUri(remoteAbsoluteUrl));
                    File file = new File(strSavePath);
                    if (file.exists()) {
                        file.delete();
                    }

                    output = new FileOutputStream(strSavePath);

                    byte data[] = new byte[1024];
                    long total = 0;
                    int count = 0;
                    // Copies in 1 KB chunks and publishes bytes so far times 100 over the header
                    // length; for example, 512000 of 1024000 bytes publishes 50.
                    while ((count = input.read(data)) != -1) {
                        // Breaking here still reaches the return below, but once cancelled
                        // AsyncTask delivers onCancelled instead of onPostExecute, and that
                        // deletes the partial file.
                        if (isCancelled()) {
                            break;
                        }

                        total += count;
                        // publishing the progress....
                        publishProgress((int) ((total * 100) / lenghtOfFile));
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();

                    return strSavePath;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    // Runs on both return paths so the streams are released even when the copy
                    // throws; errors from closing an already closed stream are swallowed.
                    if (output != null) {
                        try {
                            output.close();
                        } catch (Exception e) {
                        }
                    }
                    if (input != null) {
                        try {
                            input.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }

            return null;
        }

        /**
         * Success needs a resolved remote URI, a saved path and a target; otherwise the listener
         * gets null and false.
         */
        @Override
        protected void onPostExecute(String strLocalPath) {
            if (remoteUrl != null && strLocalPath != null && targetMedia != null && !isCancelled()) {
                // set available local path to media
                updateAbsolutePath(remoteUrl, strLocalPath);

                if (mOnDownloadEventListener != null) {
                    mOnDownloadEventListener.onDownloadComplete(targetMedia, true);
                }

                // Only notifications are copied further, into the SD notification folder; see
                // copyToSDMedia.
                copyToSDMedia(targetMedia, strLocalPath);

                // FLURRY - DOWNLOAD RINGTONE / NOTIFICATION
                if (targetMedia.getProductType() == Constants.PRODUCT_RINGTONE) {
                    FlurryLogger.sendLog("DownloadRingtone",
                            "MediaId", targetMedia.getMediaId() + "",
                            "MediaName", targetMedia.getMediaName(),
                            "MediaLocale", targetMedia.getMediaLocale(),
                            "MediaProductType", targetMedia.getProductType() + "",
                            "MediaContentType", targetMedia.getContentsType() + "");
                } else if (targetMedia.getProductType() == Constants.PRODUCT_NOTIFICATION) {
                    FlurryLogger.sendLog("DownloadNotification",
                            "MediaId", targetMedia.getMediaId() + "",
                            "MediaName", targetMedia.getMediaName(),
                            "MediaLocale", targetMedia.getMediaLocale(),
                            "MediaProductType", targetMedia.getProductType() + "",
                            "MediaContentType", targetMedia.getContentsType() + "");
                }
            } else {
                if (mOnDownloadEventListener != null) {
                    mOnDownloadEventListener.onDownloadComplete(null, false);
                }
            }

            // Clearing these lets the manager accept the next requestDownload and drops the
            // references to the finished task and its listener.
            mOnDownloadEventListener = null;
            mIsDownloading = false;
            mDownloadTask = null;
        }

        /**
         * Reached instead of onPostExecute after cancel(true), from cancelDownload or
         * onProgressUpdate; it rebuilds the save path the same way doInBackground did and deletes
         * whatever partial file exists there.
         */
        @Override
        protected void onCancelled() {
            // delete canceled download media file
            if (targetMedia != null) {
                String remoteUrl = targetMedia.getMediaUri();
                StringBuilder strBuilder = new StringBuilder();
                strBuilder.append(UrlBuilder.getResourcePrefixUrl());
                strBuilder.append(remoteUrl);
                String remoteAbsoluteUrl = strBuilder.toString();

                FileManager.PathType pathType = FileManager.PathType.PathTypeMedia;
                String strSavePath = mFileManager.getFilePath(pathType, Util.getFilenameFromUri(remoteAbsoluteUrl));
                File file = new File(strSavePath);
                if (file.exists()) {
                    file.delete();
                }
            }

            if (mOnDownloadEventListener != null) {
                // Passes the media with false, whereas a failed download passes null.
                mOnDownloadEventListener.onDownloadComplete(targetMedia, false);
                mOnDownloadEventListener = null;
            }

            // Same reset as in onPostExecute, so a new download can be requested.
            mIsDownloading = false;
            mDownloadTask = null;
        }

        // =============================================================
        // private method
        // =============================================================
        private void copyToSDMedia(Media targetMedia, String strLocalPath) {

            // Empty paths and files not on disk are skipped; only PRODUCT_NOTIFICATION media are
            // copied, under their own file name, and other types stay in the media directory.
            if (strLocalPath == null || strLocalPath.length() == 0) {
                return;
            }

            if (!mFileManager.isExistFile(strLocalPath)) {
                return;
            }

            switch (targetMedia.getProductType()) {
                // copy notification to SD card
                case Constants.PRODUCT_NOTIFICATION: {
                    mFileManager.copyNotificationToSDMedia(strLocalPath, Util.getFilenameFromUri(strLocalPath));
                    break;
                }
            }
        }
    }

    // =============================================================
    // public method
    // =============================================================
    public static RemoteMediaManager getInstance(Context context) {
        // The unsynchronized test avoids the lock after creation, and the second test inside the
        // lock keeps two threads from both constructing. Later calls ignore their context argument
        // and keep the first one.
        if (instance == null) {
            synchronized (RemoteMediaManager.class) {
                if (instance == null) {
                    instance = new RemoteMediaManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Public, so callers can also create instances beside the singleton; each has its own download
     * flag and task.
     */
    public RemoteMediaManager(Context context) {
        super();

        mDownloadTask = null;
        mContext = context;

        mDataController = DataController.getInstance(mContext);
        mFileManager = new FileManager(mContext);
    }

    /**
     * Resolves a logical "media/..." URI to where its bytes can be read: a stored
     * android.resource, content or http URI as is, or a stored file path if that file still
     * exists. In every other case it returns the resource prefix plus the logical URI. Other
     * inputs come back unchanged, and mediaUri must not be null.
     */
    public String getAbsoluteMediaPath(String mediaUri) {
        if (mediaUri.startsWith("media/")) {
            // DataController and FileManager are created lazily from mContext when missing; with
            // no context the remote URL is the fallback.
            if (mDataController == null) {
                if (mContext == null) {
                    StringBuilder strBuilder = new StringBuilder();
                    strBuilder.append(UrlBuilder.getResourcePrefixUrl());
                    strBuilder.append(mediaUri);
                    return strBuilder.toString();
                }

                mDataController = DataController.getInstance(mContext);
            }

            if (mDataController == null) {
                StringBuilder strBuilder = new StringBuilder();
                strBuilder.append(UrlBuilder.getResourcePrefixUrl());
                strBuilder.append(mediaUri);
                return strBuilder.toString();
            } else {
                // Example: for "media/a.mp3" mapped to an existing file path, that path is
                // returned; once the file is deleted the result becomes the prefix followed by
                // "media/a.mp3".
                String strAbsolutePath = mDataController.findAbsolutePath(mediaUri);

                if (strAbsolutePath == null) {
                    StringBuilder strBuilder = new StringBuilder();
                    strBuilder.append(UrlBuilder.getResourcePrefixUrl());
                    strBuilder.append(mediaUri);
                    return strBuilder.toString();
                } else if (strAbsolutePath.startsWith("media/")) {
                    StringBuilder strBuilder = new StringBuilder();
                    strBuilder.append(UrlBuilder.getResourcePrefixUrl());
                    strBuilder.append(mediaUri);
                    return strBuilder.toString();
                } else if (strAbsolutePath.startsWith("android.resource://")) {
                    return strAbsolutePath;
                } else if (strAbsolutePath.startsWith("content://")) {
                    return strAbsolutePath;
                } else if (strAbsolutePath.startsWith("http://")) {
                    return strAbsolutePath;
                } else {
                    if (mFileManager == null) {
                        if (mContext == null) {
                            StringBuilder strBuilder = new StringBuilder();
                            strBuilder.append(UrlBuilder.getResourcePrefixUrl());
                            strBuilder.append(mediaUri);
                            return strBuilder.toString();
                        }

                        mFileManager = new FileManager(mContext);
                    }

                    if (mFileManager.isExistFile(strAbsolutePath)) {
                        return strAbsolutePath;
                    } else {
                        StringBuilder strBuilder = new StringBuilder();
                        strBuilder.append(UrlBuilder.getResourcePrefixUrl());
                        strBuilder.append(mediaUri);
                        return strBuilder.toString();
                    }
                }
            }
        } else if (mediaUri.startsWith("android.resource://")) {
            return mediaUri;
        } else if (mediaUri.startsWith("content://")) {
            return mediaUri;
        } else if (mediaUri.startsWith("http://")) {
            return mediaUri;
        }

        return mediaUri;
    }

    /**
     * Counts as downloaded when the resolved location passes Util.isContentUri or
     * Util.isSmPackageRawUri, or is not accepted by Util.isRemotePath; a null media or a null or
     * empty URI gives false.
     */
    public boolean isDownloadedMedia(Media targetMedia) {
        if (targetMedia == null || targetMedia.getMediaUri() == null || targetMedia.getMediaUri().length() == 0) {
            return false;
        }

        String strRemoteUrl = targetMedia.getMediaUri();
        String strAbsoluteUrl = getAbsoluteMediaPath(strRemoteUrl);

        if (strAbsoluteUrl == null || strAbsoluteUrl.length() == 0) {
            return false;
        } else {
            if (Util.isContentUri(strAbsoluteUrl))
                return true;
            if (Util.isSmPackageRawUri(strAbsoluteUrl))
                return true;
            if (!Util.isRemotePath(strAbsoluteUrl))
                return true;
            return false;
        }
    }

    /**
     * Packages count as downloaded when their companion app is installed; media follow the
     * isDownloadedMedia rule except that the content-URI test is applied to the stored media URI
     * rather than the resolved one. A null product, package or media gives false.
     */
    public boolean isDownloadedProduct(Product product) {

        if (product == null) {
            return false;
        }

        // Package
        if (product.isSmPackage()) {

            if (product.getSmPackage() != null) {
                if (isAppInstalled(product.getSmPackage().getPackId())) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }

        }

        // Media
        else {
            if (product.getMedia() == null) {
                return false;
            }

            Media media = product.getMedia();

            if (media != null) {
                String strAbsolutePath = getAbsoluteMediaPath(media.getMediaUri());

                if (Util.isContentUri(product.getMedia().getMediaUri())) {
                    return true;
                } else if (Util.isSmPackageRawUri(strAbsolutePath)) {
                    return true;
                } else {
                    if (Util.isRemotePath(strAbsolutePath)) {
                        return false;
                    } else {
                        return true;
                    }
                }
            } else {
                return false;
            }
        }
    }

    /**
     * 다운로드 된 아이템만 리스트로 반환한다.
     * 
     * @param productList 원본 리스트
     * @return 다운로드 된 아이템만 필터링된 리스트
     */
    public ArrayList<Product> filterDownloadedProduct(ArrayList<Product> productList) {
        ArrayList<Product> result = new ArrayList<Product>();
        // Keeps the input order; null entries are dropped because isDownloadedProduct rejects
        // them.
        for (Product product : productList) {
            if (isDownloadedProduct(product)) {
                result.add(product);
            }
        }
        return result;
    }

    /**
     * A request made while mIsDownloading is set returns without starting anything and without
     * ever calling its listener.
     */
    public void requestDownload(Context context, Media targetMedia, OnDownloadEventListener onDownloadEventListener) {
        if (mIsDownloading == true) {
            return;
        }

        mIsDownloading = true;
        mContext = context;
        mDownloadTask = new DownloadFile(context, onDownloadEventListener);
        // Only targetMedia is passed, which DownloadFile reads as medias[0] on its background
        // thread.
        mDownloadTask.execute(targetMedia);
    }

    /**
     * cancel(true) also interrupts the worker thread; the copy loop checks isCancelled, and file
     * cleanup and listener notification happen in onCancelled.
     */
    public void cancelDownload() {
        if (mDownloadTask != null) {
            mDownloadTask.cancel(true);
        } else {
            Log.w("dodolpop", "nothing to cancel download");
        }
    }

    /**
     * The previous mapping is read before DataController overwrites it, because afterwards it can
     * no longer be looked up; the new logical-to-local mapping is then stored.
     */
    public void updateAbsolutePath(String strLogicalPath, String strLocalPath) {
        String strPrevLocalPath = mDataController.findAbsolutePath(strLogicalPath);
        if (Util.isRemotePath(strPrevLocalPath)) {
            if (mFileManager.isExistFile(strPrevLocalPath)) {
                mFileManager.deleteFile(strPrevLocalPath);
            }
        }
        mDataController.updateAbsolutePath(strLogicalPath, strLocalPath);
    }

    /**
     * Reverse lookup of the mapping written by updateAbsolutePath, delegated to DataController.
     */
    public String getLogicalUriFromAbsolutePath(String strLocalPath) {
        return mDataController.findLogicalPath(strLocalPath);
    }

    /**
     * Reads the companion app's raw "packageinfo" XML through its Resources and turns each
     * non-empty image name into an android.resource raw URI. Throws NameNotFoundException when the
     * app is not installed and returns null if parsing fails; the returned object is the parser's
     * own SmPackage, edited in place.
     */
    public SmPackage getExternalSmPackageInfo(Context ctx, int packageId) throws PackageManager.NameNotFoundException {

        String externalPackageName = getSmPackageClassName(packageId);
        Resources res = ctx.getPackageManager().getResourcesForApplication(externalPackageName);
        String externSmPckageXml = readXMLfromRAW(res, "packageinfo", externalPackageName);

        ExternalSmPackageXmlParser parser = new ExternalSmPackageXmlParser();
        parser.setXmlDoucment(externSmPckageXml);
        try {
            parser.parse();
        } catch (ParseFailedException e) {
            e.printStackTrace();
            return null;
        }

        SmPackage smpackage = parser.smpackage;

        if (smpackage.getPackThumb() != null && !smpackage.getPackThumb().equals("")) {
            smpackage.setPackThumb("android.resource://" + externalPackageName + "/raw/" + smpackage.getPackThumb());
        }

        if (smpackage.getWallpaper() != null && !smpackage.getWallpaper().equals("")) {
            smpackage.setWallpaper("android.resource://" + externalPackageName + "/raw/" + smpackage.getWallpaper());
        }
        
        if (smpackage.getPackBannerImageHigh() != null && !smpackage.getPackBannerImageHigh().equals("")) {
            smpackage.setPackBannerImageHigh("android.resource://" + externalPackageName + "/raw/" + smpackage.getPackBannerImageHigh());
        }
        
        if (smpackage.getPackBannerImageLow() != null && !smpackage.getPackBannerImageLow().equals("")) {
            smpackage.setPackBannerImageLow("android.resource://" + externalPackageName + "/raw/" + smpackage.getPackBannerImageLow());
        }
        
        if (smpackage.getPackThemePack1ImageHigh() != null && !smpackage.getPackThemePack1ImageHigh().equals("")) {
            smpackage.setPackThemePack1ImageHigh("android.resource://" + externalPackageName + "/raw/" + smpackage.getPackThemePack1ImageHigh());
        }
        
        if (smpackage.getPackThemePack1ImageLow() != null && !smpackage.getPackThemePack1ImageLow().equals("")) {
            smpackage.setPackThemePack1ImageLow("android.resource://" + externalPackageName + "/raw/" + smpackage.getPackThemePack1ImageLow());
        }
        
        if (smpackage.getPackThemePack2ImageHigh() != null && !smpackage.getPackThemePack2ImageHigh().equals("")) {
            smpackage.setPackThemePack2ImageHigh("android.resource://" + externalPackageName + "/raw/" + smpackage.getPackThemePack2ImageHigh());
        }
        
        if (smpackage.getPackThemePack2ImageLow() != null && !smpackage.getPackThemePack2ImageLow().equals("")) {
            smpackage.setPackThemePack2ImageLow("android.resource://" + externalPackageName + "/raw/" + smpackage.getPackThemePack2ImageLow());
        }

        return parser.smpackage;
    }

    /**
     * Same approach for the raw "medialist" XML, but every thumb and URI is prefixed without
     * checking for empty values, and any failure, including a missing app, gives null.
     */
    public ArrayList<Media> getExternalMediaList(Context ctx, SmPackage sp) {
        ArrayList<Media> mediaList = null;
        String externalPackageName = getSmPackageClassName(sp.getPackId());
        try {
            Resources res = ctx.getPackageManager().getResourcesForApplication(externalPackageName);

            String externMediaListXml = readXMLfromRAW(res, "medialist", externalPackageName);

            ExternalMediaListXmlParser parser = new ExternalMediaListXmlParser();
            parser.setXmlDoucment(externMediaListXml);
            parser.parse();
            mediaList = parser.mediaList;

            // Rewriting in place changes parser.mediaList, which is the list returned.
            for (Media m : mediaList) {
                m.setMediaThumb("android.resource://" + externalPackageName + "/raw/" + m.getMediaThumb());
                m.setMediaUri("android.resource://" + externalPackageName + "/raw/" + m.getMediaUri());
            }

            return parser.mediaList;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Points each database media of an installed package at its file inside the companion app:
     * media are matched by id between the database list and the package's medialist, and logical
     * URIs are mapped to raw URIs in one batch update. Notifications are also copied to the SD
     * notification folder when not already there.
     */
    public void updateSmPackageMediaPathOn(SmPackage smPackage) {

        SparseArray<String> packageMediaIdToLocalPathMap = new SparseArray<String>();
        Hashtable<String, String> mediaUriToLocalPathMap = new Hashtable<String, String>();

        // Nothing changes for a null package, a null or zero id, or no DataController; a missing
        // database or package list also stops before any update.
        if (smPackage == null || smPackage.getPackId() == null || smPackage.getPackId() == 0
                || mDataController == null) {
            return;
        }

        // get sm package media list from database
        ArrayList<Media> smPackageMediaList = mDataController.findMediaListByPack(smPackage.getPackId(),
                smPackage.getPackLocale());

        // get sm package media list from external package
        ArrayList<Media> externPackageMediaList = getExternalMediaList(mContext, smPackage);

        if (smPackageMediaList == null || externPackageMediaList == null) {
            return;
        }
        
        // value : media uri (android.resource://packageName/raw/fileName)
        // key : mediaId
        for (Media externalMedia : externPackageMediaList) {
            // Entries lacking a URI or id are skipped; a repeated id keeps the last entry because
            // SparseArray.put replaces the earlier one.
            Integer mediaId = externalMedia.getMediaId();
            String localPath = externalMedia.getMediaUri();

            if (externalMedia.getMediaUri() == null) {
                Log.e("dodolpop", "external media uri is null");
                continue;
            }
            if (externalMedia.getMediaUri().length() == 0) {
                Log.e("dodolpop", "external media uri length zero");
                continue;
            }
            if (externalMedia.getMediaId() == null) {
                Log.e("dodolpop", "external media id is null");
                continue;
            }
            
            packageMediaIdToLocalPathMap.put(mediaId, localPath);
        }

        for (Media currentMedia : smPackageMediaList) {

            Integer mediaId = currentMedia.getMediaId();

            if (mediaId == null) {
                Log.e("dodolpop", "mediaId is null");
                continue;
            }

            // Database media with no counterpart in the package are skipped and keep their current
            // mapping.
            String localPath = packageMediaIdToLocalPathMap.get(mediaId);
            if (localPath == null) {
                Log.e("dodolpop", "localPath is null");
                continue;
            }
            if (localPath.length() == 0) {
                Log.e("dodolpop", "localPath length zero");
                continue;
            }

            String strLogicalPath = currentMedia.getMediaUri();

            // Hashtable rejects null keys, so a media with no logical URI is only logged; the
            // notification copy below still runs for it.
            if (strLogicalPath != null) {
                mediaUriToLocalPathMap.put(strLogicalPath, localPath);
            } else {
                Log.e("dodolpop", "mediaUri is null");
            }


            // The mapping above is recorded before this switch, so it applies to every product
            // type, including ones logged as invalid.
            switch (currentMedia.getProductType()) {
            case Constants.PRODUCT_RINGTONE: {
                // do nothing
                break;
            }
            case Constants.PRODUCT_NOTIFICATION: {
                String fileName = Util.getFilenameFromUri(localPath);
                if (mFileManager == null) {
                    Log.e("dodolpop", "fileManager missing");
                    break;
                }
                if (mContext == null) {
                    Log.e("dodolpop", "RemoteMediaManager : context missing");
                    break;
                }
                if (fileName == null) {
                    Log.e("dodolpop", "RemoteMediaManager : filename null");
                    break;
                }
                if (fileName.length() == 0) {
                    Log.e("dodolpop", "RemoteMediaManager : fileName zero length");
                    break;
                }

                StringBuilder strBuilder = new StringBuilder();
                // The target is the SD notification root plus the package file's name; an existing
                // file there is left as it is.
                strBuilder.append(String.valueOf(mFileManager.getRootPath(FileManager.PathType.PathTypeSDMediaNotification)));
                strBuilder.append("/");
                strBuilder.append(fileName);
                String SdFilePath = strBuilder.toString();

                File file = new File(SdFilePath);
                if (file.exists() == false) {
                    Log.i("dodolpop", "file copy to SD: " + fileName);
                    mFileManager.copyNotificationToSDMedia(localPath, fileName);
                }

                break;
            }
            default: {
                Log.e("dodolpop", "invalid contentstype");
                break;
            }

            }
        }

        // All collected mappings are written in one call after the loop; if none matched, an empty
        // table is passed.
        mDataController.updateAbsolutePath(mediaUriToLocalPathMap);
    }

    /**
     * Counterpart of updateSmPackageMediaPathOn: for each media of the given pack and locale,
     * deleteAbsolutePath is called with its logical URI. Copies on the SD card are not removed
     * here.
     */
    public void updateSmPackageMediaPathOff(int packId, String strLocalePath) {
        ArrayList<Media> smPackageMediaList = mDataController.findMediaListByPack(packId, strLocalePath);
        for (Media m : smPackageMediaList) {
            mDataController.deleteAbsolutePath(m.getMediaUri());
        }

    }

    // =============================================================
    // private method
    // =============================================================
    private String readXMLfromRAW(Resources res, String rawFileName, String packageId) {
        // getIdentifier returns 0 when the package has no raw resource of that name;
        // openRawResource then throws, the catch logs it, and null is returned. An empty resource
        // also gives null.
        InputStream raw = null;
        String result = null;

        int rawId = res.getIdentifier(rawFileName, "raw", packageId);
        try {
            raw = res.openRawResource(rawId);
            // byte buffer into a string
            int availableSize = raw.available();
            if (availableSize > 0) {
                byte[] buffer = new byte[availableSize];
                raw.read(buffer);
                result = new String(buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (raw != null) {
                try {
                    raw.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * The companion app's package name is this prefix followed by the id; id 12 gives
     * "com.peldatia.android.dodolpop.smpackage12".
     */
    public String getSmPackageClassName(int packageId) {
        return "com.peldatia.android.dodolpop.smpackage" + packageId;
    }

    /**
     * Uses mContext, so a context must have been supplied; only whether getPackageInfo throws
     * matters, and the returned activity list is not used.
     */
    public boolean isAppInstalled(int packageId) {
        PackageManager pm = mContext.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(getSmPackageClassName(packageId), PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public void uninstallSmPackage(final Context context, final SmPackage smPackage) {
        // Uninstalling needs confirmation: yes sends ACTION_DELETE with a package: URI so the
        // system uninstaller takes over, and no just closes the dialog. If the app is absent, a
        // toast says so instead.
        if (isAppInstalled(smPackage.getPackId())) {

            DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent i = new Intent(Intent.ACTION_DELETE);
                        i.setData(Uri.parse("package:" + getSmPackageClassName(smPackage.getPackId())));
                        context.startActivity(i);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                    }
                }
            };

            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            // The title joins two string resources with a space.
            alert.setTitle(context.getResources().getString(R.string.product_package) + " "
                    + context.getResources().getString(R.string.popup_title_delete));
            alert.setMessage(R.string.popup_msg_package_delete_confirm);
            alert.setPositiveButton(android.R.string.yes, btnListener);
            alert.setNegativeButton(android.R.string.no, btnListener);
            alert.show();

        } else {
            Toast.makeText(context, context.getResources().getString(R.string.toast_not_installed_package), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the path a download of this media saves to, removes any MediaStore audio row whose
     * _data column equals it, then deletes the file and returns FileManager's result. The
     * DataController mapping is left unchanged.
     */
    public boolean removeLocalMedia(Media targetMedia) {
        FileManager.PathType pathType = FileManager.PathType.PathTypeMedia;
        String s = Util.getFilenameFromUri(targetMedia.getMediaUri());
        String filePath = mFileManager.getFilePath(pathType, s);
        ContentResolver ctReso = mContext.getContentResolver();
        // getContentUriForPath picks the internal or external audio table from the path; a null
        // URI skips the row removal.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(filePath);
        if (uri != null)
            ctReso.delete(uri, "_data=?", new String[] { filePath });
        return mFileManager.deleteFile(filePath);
    }

}
