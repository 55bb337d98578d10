package com.peldatia.android.dodolpop.control;

import android.content.Context;
import android.util.Log;

import com.peldatia.android.dodolpop.control.db.DatabaseHelper;
import com.peldatia.android.dodolpop.control.db.dao.BannerDAO;
import com.peldatia.android.dodolpop.control.db.dao.MediaDAO;
import com.peldatia.android.dodolpop.control.db.dao.MediaPathDAO;
import com.peldatia.android.dodolpop.control.db.dao.MemberDAO;
import com.peldatia.android.dodolpop.control.db.dao.SmPackageDAO;
import com.peldatia.android.dodolpop.control.db.dao.UserMediaDAO;
import com.peldatia.android.dodolpop.model.Banner;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.model.Member;
import com.peldatia.android.dodolpop.model.SmPackage;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Observable;

/**
 * 모델을 조작하거나 관리하는 Controller
 * <p>
 * 데이터를 정리하는 역할을 한다.
 * 현재는 아무튼 데이터를 호출해서 가져오는 역할을 한다.
 */
public class DataController extends Observable {
    /**
     * volatile is required for the double-checked locking in getInstance. Without it, another
     * thread could see a reference to a half-constructed controller.
     */
    private static volatile DataController instance = null;

    /**
     * Passed as the argument to notifyObservers, so observers can tell which table changed.
     */
    public static final int NOTIFY_PACKAGE_LIST_UPDATED = 87;
    public static final int NOTIFY_MEDIA_LIST_UPDATED = 88;
    public static final int NOTIFY_MEMBER_INFO_UPDATED = 89;
    public static final int NOTIFY_BANNER_LIST_UPDATED = 90;

    private static final long DB_NO_EXIST_VERSION = 0L;

    private Context context;

    private SmPackageDAO packDAO;
    private MediaDAO mediaDAO;
    private UserMediaDAO userMediaDAO;
    private MemberDAO memberDAO;
    private MediaPathDAO mediaPathDAO;
    private BannerDAO bannerDAO;

    private Member mMemberCache;

    /**
     * Next id for a registered user media item, always negative. The constructor sets it to minus
     * the stored user media count, minus one. With 3 stored items it starts at -4, the next
     * registration gets -4, and the counter moves to -5.
     */
    private int nextUserMediaId;

    /**
     * Only the first call's context is used. Later calls return the existing instance and ignore
     * their argument.
     */
    public static DataController getInstance(Context context) {
        if (instance == null) {
            synchronized (DataController.class) {
                if (instance == null) {
                    instance = new DataController(context);
                }
            }
        }
        return instance;
    }

    public static long getDbNoExistVersion() {
        return DB_NO_EXIST_VERSION;
    }

    /**
     * 객체를 초기화한다.
     */
    private DataController(Context context) {
        Log.i("dodolpop", "DataController initialize");

        this.context = context;

        // All DAOs share one DatabaseHelper.
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        this.packDAO = new SmPackageDAO(dbHelper);
        this.mediaDAO = new MediaDAO(dbHelper);
        this.memberDAO = new MemberDAO(dbHelper);
        this.userMediaDAO = new UserMediaDAO(dbHelper);
        this.mediaPathDAO = new MediaPathDAO(dbHelper);
        this.bannerDAO = new BannerDAO(dbHelper);

        // 사용자 미디어 ID는 -1부터 음수로 부여된다.
        this.nextUserMediaId = -(userMediaDAO.selectAllUserMediaList().size()) - 1;
    }

    public boolean isOwnedPack(Integer packId) {
        boolean isOwned = false;
        // Loads the member lazily on first use. A missing member means nothing is owned.
        if (mMemberCache == null) {
            mMemberCache = findMember();
        }

        if (mMemberCache != null) {
            String ownedPack = mMemberCache.getOwnedPack();
            // An empty owned list is answered directly rather than going through the split.
            if (ownedPack.length() == 0) {
                return false;
            }
            isOwned = isOwnedProduct(packId, ownedPack);
        }
        return isOwned;
    }

    /**
     * 주어진 packageID에 대한 팩 하나를 찾아 돌려준다.
     *
     * @param packageId
     * @param dbLocale [필수] 연결할 DB 이름
     * @return pack
     */
    public SmPackage findPackById(Integer packageId, String dbLocale) {
        return packDAO.selectPackById(packageId, dbLocale);
    }

    /**
     * 소유 여부와 상관없이 업데이트된 팩 목록을 돌려준다.
     *
     * @param dbLocale [필수] 연결할 DB 이름
     * @return
     */
    public ArrayList<SmPackage> findAllPackList(String dbLocale) {
        return packDAO.selectAllPackList(dbLocale);
    }

    /**
     * 본인이 소유한 팩 목록을 돌려준다.
     *
     * @param dbLocale [필수] 연결할 DB 이름
     * @return
     */
    public ArrayList<SmPackage> findAllOwnedPackList(String dbLocale) {
        // The DAO's list is filtered in place, so packs not owned are dropped from it.
        ArrayList<SmPackage> packList = findAllPackList(dbLocale);
        packList = filterPackListByOwnership(packList);
        return packList;
    }

    /**
     * 패키지 정보를 업데이트한다.
     *
     * @param packList
     */
    public synchronized void updatePackTable(ArrayList<SmPackage> packList) {
        // Upsert keyed by pack id and pack locale inside one transaction. An exception is printed
        // and swallowed, and setTransactionSuccessful is skipped. Unlike the media and banner
        // updates, this method notifies no observers.
        try {
            packDAO.beginTransaction();
            for (SmPackage pack : packList) {
                if (packDAO.hasPack(pack.getPackId(), pack.getPackLocale())) {
                    packDAO.updatePack(pack);
                } else {
                    packDAO.insertPack(pack);
                }
            }
            packDAO.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            packDAO.endTransaction();
        }

        Log.d("dodolpop", "update PackCount:" + packDAO.getTotalPackCount());
    }

    /**
     * 패키지 정보의 최신 업데이트 날짜를 돌려준다.
     *
     * @param locale [필수] 연결할 DB 이름
     * @return
     */
    public long findPackageLastUpdate(String locale) {
        return packDAO.selectLastUpdate(locale);
    }

    /**
     * 미디어 정보의 최신 업데이트 날짜를 돌려준다.
     *
     * @param locale [필수] 연결할 DB 이름
     * @return
     */
    public long findMediaLastUpdate(String locale) {
        return mediaDAO.selectLastUpdate(locale);
    }

    /**
     * 배너 정보의 최신 업데이트 날짜를 돌려준다.
     *
     * @param locale [필수] 연결할 DB 이름
     * @return
     */
    public long findBannerLastUpdate(String locale) {
        return bannerDAO.selectLastUpdate(locale);
    }

    /**
     * 주어진 테이블(media, smpackage, banner)에 해당 locale의 데이터가 저장되어 있는지 체크한다.
     * 최신 업데이트 날짜가 0보다 크면 저장된 것으로 본다.
     *
     * @param locale [필수] 연결할 DB 이름
     * @param dbName [필수] 조회할 테이블 이름
     * @return
     */
    public boolean hasLocaleDB(String locale, String dbName) {
        // The table name is matched ignoring case. An unknown name is logged and answered with
        // false.
        boolean hasDB = false;

        if (dbName.equalsIgnoreCase("media")) {
            // A last-update value above zero counts as present. DB_NO_EXIST_VERSION (0) is what
            // getDbNoExistVersion exposes for comparing against.
            if (mediaDAO.selectLastUpdate(locale) > 0) {
                hasDB = true;
            } else {
                hasDB = false;
            }
        } else if (dbName.equalsIgnoreCase("smpackage")) {
            if (packDAO.selectLastUpdate(locale) > 0) {
                hasDB = true;
            } else {
                hasDB = false;
            }

        } else if (dbName.equalsIgnoreCase("banner")) {
            if (bannerDAO.selectLastUpdate(locale) > 0) {
                hasDB = true;
            } else {
                hasDB = false;
            }

        } else {
            Log.d("dodolpop", "** Wrong DBName:" + dbName);
        }
        return hasDB;
    }

    /**
     * Same ownership check as isOwnedPack, applied to the member's owned media list. It reads the
     * member straight from the DAO when no member is cached.
     */
    public boolean isOwnedMedia(Integer mediaId) {
        boolean isOwned = false;
        if (mMemberCache == null) {
            mMemberCache = memberDAO.select();
        }

        if (mMemberCache != null) {
            String ownedMedia = mMemberCache.getOwnedMedia();

            if (ownedMedia.length() == 0) {
                return false;
            }
            isOwned = isOwnedProduct(mediaId, ownedMedia);
        }
        return isOwned;
    }

    /**
     * 부분 정보만 저장된 Media 목록을 반환한다.
     * <br/>
     * DB테이블 : Media
     *
     * @param dbLocale [필수] 연결할 DB 이름
     * @return
     */

    public ArrayList<Media> findAllPartialMedia(String dbLocale) {
        return mediaDAO.selectAllPartialMedia(dbLocale);
    }

    /**
     * 실제 데이터는 Media의 Partial 정보지만 Count만 반환한다.
     *
     * @param dbLocale [필수] 연결할 DB 이름
     * @return
     */
    public int getCountPartialMedia(String dbLocale) {
        return mediaDAO.getCountPartialMedia(dbLocale);
    }

    /**
     * 주어진 mediaId에 대한 미디어 하나를 찾아 돌려준다.
     * mediaId가 0 이하이면 사용자 미디어에서 찾는다.
     *
     * @param mediaId
     * @param dbLocale [필수] 연결할 DB 이름, USER MEDIA 조회시에는 사용하지 않음
     * @return
     */
    public Media findMediaById(Integer mediaId, String dbLocale) {
        Media media;

        // Positive ids are catalog media. Zero and negative ids are looked up among user media,
        // and dbLocale is ignored for them.
        if (mediaId > 0) {
            media = mediaDAO.selectMediaById(mediaId, dbLocale);
        } else {
            media = userMediaDAO.selectMediaById(mediaId);
        }

        return media;
    }

    /**
     * 주어진 productType의 미디어 목록을 반환한다.
     *
     * @param productType
     * @param dbLocale    [필수] 연결할 DB 이름
     * @return
     */
    public ArrayList<Media> findMediaListByProductType(int productType, String dbLocale) {
        return mediaDAO.selectMediaListByProductType(productType, dbLocale);
    }

    public ArrayList<Media> findMediaListByProductTypeOrderByContentsTypeAndDownloaded(int productType, String dbLocale) {
        return mediaDAO.selectMediaListByProductTypeOrderByContentsTypeAndDownloaded(productType, dbLocale);
    }

    /**
     * 주어진 contentsType의 미디어 목록을 반환한다.
     *
     * @param contentsType
     * @param dbLocale     [필수] 연결할 DB 이름
     * @return
     */
    public ArrayList<Media> findMediaListByContentsType(int contentsType, String dbLocale) {
        return mediaDAO.selectMediaListByContentsType(contentsType, dbLocale);
    }

    /*
     * 주어진 ProductType, ContentsType에 해당되는 목록을 반환한다.
     */
    public ArrayList<Media> findMediaListByTypes(int productType, int contentsType, String dbLocale) {
        return mediaDAO.selectMediaListByTypes(productType, contentsType, dbLocale);
    }

    public ArrayList<Media> findMediaListByTypesOrderByDownloaded(int productType, int contentsType, String dbLocale) {
        return mediaDAO.selectMediaListByTypesOrderByDownloaded(productType, contentsType, dbLocale);
    }

    /**
     * 주어진 pack이 포함하는 모든 미디어 목록을 반환한다.
     *
     * @param belongingPack
     * @param dbLocale [필수] 연결할 DB 이름
     * @return
     */
    public ArrayList<Media> findMediaListByPack(Integer belongingPack, String dbLocale) {
        return mediaDAO.selectMediaInPack(belongingPack, dbLocale);
    }

    /**
     * 주어진 pack이 포함하는 모든 미디어 목록을 productType에 따라 반환한다.
     *
     * @param productType
     * @param belongingPack
     * @param dbLocale      [필수] 연결할 DB 이름
     * @return
     */
    public ArrayList<Media> findMediaListInPackByProductType(int productType, Integer belongingPack, String dbLocale) {
        return mediaDAO.selectMediaListInPackByProductType(productType, belongingPack, dbLocale);
    }

    /**
     * 주어진 pack이 포함하는 모든 미디어 목록을 contentsType에 따라 반환한다.
     *
     * @param contentsType
     * @param belongingPack
     * @param dbLocale      [필수] 연결할 DB 이름
     * @return
     */
    public ArrayList<Media> findMediaListInPackByContentsType(int contentsType, Integer belongingPack, String dbLocale) {
        return mediaDAO.selectMediaListInPackByContentsType(contentsType, belongingPack, dbLocale);
    }


    /**
     * 주어진 productType의 미디어 중 로컬에 있는 파일 목록을 반환한다.
     *
     * @param productType
     * @param dbLocale    [필수] 연결할 DB 이름
     * @return
     */
    public ArrayList<Media> findMediaListHavingLocalPathByProductType(int productType, String dbLocale) {
        return mediaDAO.selectMediaListHavingLocalPathByProductType(productType, dbLocale);
    }

    /**
     * 모든 productType중 로컬에 있는 파일 목록을 반환한다.
     *
     * @param dbLocale [필수] 연결할 DB 이름
     * @return
     */
    public ArrayList<Media> findMediaListHavingLocalPath(String dbLocale) {
        return mediaDAO.selectAllMediaListHavingLocalPath(dbLocale);
    }

    /**
     * 소유한 미디어 목록만 반환한다.
     *
     * @param dbLocale [필수] 연결할 DB 이름
     * @return
     */
    public ArrayList<Media> findAllOwnedMediaList(String dbLocale) {
        // Loads every media row for the locale, then drops the ones not owned.
        ArrayList<Media> mediaList = mediaDAO.selectAllMediaList(dbLocale);
        mediaList = filterMediaListByOwnership(mediaList);
        return mediaList;
    }

    /*
     * 소유한 미디어 목록 중 productType에 해당되는 미디어 목록을 반환한다.
     */
    public ArrayList<Media> findOwnedMediaListByProductType(int productType, String dbLocale) {
        ArrayList<Media> mediaList = findMediaListByProductType(productType, dbLocale);
        mediaList = filterMediaListByOwnership(mediaList);
        return mediaList;
    }

    /*
     * 소유한 미디어 목록 중 contentsType에 해당되는 미디어 목록을 반환한다.
     */
    public ArrayList<Media> findOwnedMediaListByContentsType(int contentsType, String dbLocale) {
        ArrayList<Media> mediaList = findMediaListByContentsType(contentsType, dbLocale);
        mediaList = filterMediaListByOwnership(mediaList);
        return mediaList;
    }

    /**
     * Media정보를 업데이트한다.
     *
     * @param mediaList
     */
    public synchronized void updateMediaTable(ArrayList<Media> mediaList) {
        try {
            mediaDAO.beginTransaction();
            for (Media media : mediaList) {
                if (mediaDAO.hasMedia(media.getMediaId(), media.getMediaLocale())) {
                    mediaDAO.updateMedia(media);
                } else {
                    mediaDAO.insertMedia(media);
                }
            }
            mediaDAO.setTransactionSuccessful();
            Log.d("dodolpop", "update MediaCount:" + mediaList.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mediaDAO.endTransaction();
        }
        // Observers are notified even when the loop threw and the transaction was not marked
        // successful. The notification is outside the try block.
        setChanged();
        notifyObservers(NOTIFY_MEDIA_LIST_UPDATED);
    }

    /**
     * 부분Media정보를 업데이트한다.
     */
    public synchronized void updateSimpleMediaTable(ArrayList<Media> mediaList) {
        try {
            mediaDAO.beginTransaction();
            for (Media media : mediaList) {
                if (mediaDAO.hasMedia(media.getMediaId(), media.getMediaLocale())) {
                    mediaDAO.updatePartialMedia(media);
                } else {
                    mediaDAO.insertPartialMedia(media);
                }
            }
            mediaDAO.setTransactionSuccessful();
            Log.d("dodolpop", "update Partial MediaCount:" + mediaList.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mediaDAO.endTransaction();
        }
        setChanged();
        notifyObservers(NOTIFY_MEDIA_LIST_UPDATED);
    }

    /**
     * 배너 정보를 업데이트한다.
     *
     * @param bannerList
     */
    public synchronized void updateBannerTable(ArrayList<Banner> bannerList) {
        try {
            bannerDAO.beginTransaction();
            for (Banner banner : bannerList) {
                // updateBannerInfo is synchronized on this same object, which this thread already
                // holds. Its insert or update joins the open banner transaction.
                updateBannerInfo(banner);
            }
            bannerDAO.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bannerDAO.endTransaction();
        }
        Log.d("dodolpop", "update BannerCount:" + bannerDAO.getTotalBannerCount());

        setChanged();
        notifyObservers(NOTIFY_BANNER_LIST_UPDATED);
    }

    /**
     * 부분 배너 정보를 업데이트한다.
     */
    public synchronized void updateSimpleBannerTable(ArrayList<Banner> bannerList) {
        try {
            bannerDAO.beginTransaction();
            for (Banner banner : bannerList) {
                // Passes withHiddenData true so a stored hidden banner is found and updated
                // instead of being inserted a second time.
                Banner targetData = findBannerById(banner.getBannerId(), banner.getBannerLocale(), true);
                if (targetData == null) {
                    bannerDAO.insertPartialBanner(banner);
                } else {
                    bannerDAO.updatePartialBanner(banner);
                }
            }
            bannerDAO.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bannerDAO.endTransaction();
        }
        Log.d("dodolpop", "update BannerCount:" + bannerDAO.getTotalBannerCount());
        setChanged();
        notifyObservers(NOTIFY_BANNER_LIST_UPDATED);
    }


    /**
     * 저장되어있는 회원정보를 반환한다.
     *
     * @return
     */
    public Member findMember() {
        // Only a non-null member is cached, so when none is stored every call queries again.
        if (mMemberCache == null) {
            mMemberCache = memberDAO.select();
        }
        return mMemberCache;
    }

    /**
     * 회원정보를 저장한다.
     *
     * @param member
     */
    public synchronized void saveMember(Member member) {
        try {
            memberDAO.beginTransaction();
            if (memberDAO.existMember()) {
                memberDAO.updateMember(member);
            } else {
                memberDAO.insertMember(member);
            }
            // The cache is replaced once the insert or update call returns, before the transaction
            // is marked successful.
            mMemberCache = member;
            memberDAO.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            memberDAO.endTransaction();
        }

        // Notifies observers whether or not the save succeeded.
        setChanged();
        notifyObservers(NOTIFY_MEMBER_INFO_UPDATED);
    }


    /**
     * 사용자 미디어목록을 반환한다.
     *
     * @return
     */
    public ArrayList<Media> findAllUserMedias() {
        return userMediaDAO.selectAllUserMediaList();
    }

    /**
     * 사용자 미디어를 저장한다.
     * ID는 자동부여 된다.
     *
     * @param userMedia
     */
    public synchronized Media registerUserMedia(Media userMedia) {
        // Post-decrement hands out the current id, then moves the counter one lower. Running under
        // the instance lock keeps two registrations from taking the same id.
        userMedia.setMediaId(nextUserMediaId--);
        // User media get a blank locale, zero price and fixed type codes. findMediaById tells them
        // apart by the sign of the id, not by these fields.
        userMedia.setMediaLocale("");
        userMedia.setMediaPrice(0);
        userMedia.setProductType(Constants.PRODUCT_USER);
        userMedia.setContentsType(Constants.CONTENTS_ALL);
        userMedia.setBelongingPack(Integer.valueOf(0));
        userMedia.setMediaThumb("");
        userMedia.setMediaLastUpdate(0L);
        userMedia.setMediaEnable(Constants.ENABLE);
        userMediaDAO.insertUserMedia(userMedia);
        return userMedia;
    }

    /**
     * 리소스 URI로 실제 파일의 FULL PATH를 구한다.
     *
     * @param resourceUri
     * @return full path
     */
    public String findAbsolutePath(String resourceUri) {
        return mediaPathDAO.selectAbsolutePath(resourceUri);
    }

    /**
     * FULL PATH로 리소스 URI를 구한다.
     *
     * @param absoluteUri
     * @return resource uri
     */
    public String findLogicalPath(String absoluteUri) {
        return mediaPathDAO.selectLLogicalUri(absoluteUri);
    }

    /**
     * 리소스 URI와 FULL PATH를 업데이트한다.
     *
     * @param resourceUri
     * @param absolutePath
     */
    public synchronized void updateAbsolutePath(String resourceUri, String absolutePath) {
        try {
            mediaPathDAO.beginTransaction();
            if (mediaPathDAO.existAbsolutePath(resourceUri)) {
                mediaPathDAO.updateMediaPath(resourceUri, absolutePath);
            } else {
                mediaPathDAO.insertMediaPath(resourceUri, absolutePath);
            }
            mediaPathDAO.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mediaPathDAO.endTransaction();
        }
    }

    /**
     * Returns false for a null map, a missing DAO, or any exception. Entries whose path is null or
     * empty are skipped, the rest are still written, and the result is then true.
     */
    public synchronized boolean updateAbsolutePath(Hashtable<String, String> localUriMappingHashtable) {
        if (localUriMappingHashtable == null) {
            Log.e("dodolpop", "localUriMappingHashtable is null");
            return false;
        }

        if (mediaPathDAO == null) {
            Log.e("dodolpop", "mediaPathDAO null");
            return false;
        }

        try {
            mediaPathDAO.beginTransaction();

            Enumeration<String> emKey = localUriMappingHashtable.keys();
            while (emKey.hasMoreElements()) {
                String resourceUri = emKey.nextElement();
                String absolutePath = localUriMappingHashtable.get(resourceUri);

                if (absolutePath == null) {
                    Log.e("dodolpop", "absolutePath null");
                    continue;
                }

                if (absolutePath.length() <= 0) {
                    Log.e("dodolpop", "absolutePath length zero");
                    continue;
                }

                if (mediaPathDAO.existAbsolutePath(resourceUri)) {
                    mediaPathDAO.updateMediaPath(resourceUri, absolutePath);
                } else {
                    mediaPathDAO.insertMediaPath(resourceUri, absolutePath);
                }
            }

            mediaPathDAO.setTransactionSuccessful();

            // The finally block still runs before this return, so endTransaction always follows
            // beginTransaction.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            mediaPathDAO.endTransaction();
        }
    }

    /**
     * Runs outside any transaction, unlike the path updates.
     */
    public synchronized void deleteAbsolutePath(String mediaUri) {
        mediaPathDAO.deleteMediaPath(mediaUri);
    }

    /**
     * 단말에 존재하는 음악정보를 뽑아내서 MEDIA형태로 반환한다.
     *
     * @param dbLocale [필수] 연결할 DB 이름
     * @return
     */

    public ArrayList<Media> findAllLocalMediaList(String dbLocale) {
        ArrayList<Media> localMediaList = new ArrayList<Media>();
        MediaFinder mediaFinder = new MediaFinder(context);
        // Scans device audio on each call through a fresh MediaFinder, using the context kept from
        // the first getInstance call.
        mediaFinder.loadSongList(null, false, true);

        ArrayList<MediaFinder.AudioInfo> audioInfos = mediaFinder.getAudioInfos();

        Iterator<MediaFinder.AudioInfo> iter = audioInfos.iterator();
        while (iter.hasNext()) {
            MediaFinder.AudioInfo audioInfo = iter.next();

            Media tempMediaBuilder = new Media();
            // Every entry built here gets id -1, so ids cannot tell these items apart. The list is
            // only returned, not stored.
            tempMediaBuilder.setMediaId(-1);
            tempMediaBuilder.setMediaLocale(dbLocale);
            tempMediaBuilder.setMediaName(audioInfo.getTitle());
            tempMediaBuilder.setMediaPrice(0);
            tempMediaBuilder.setMediaArtist(audioInfo.getArtist());
            tempMediaBuilder.setProductType(Constants.PRODUCT_UNKNOWN);
            tempMediaBuilder.setContentsType(Constants.CONTENTS_UNKNOWN);
            tempMediaBuilder.setMediaUri(audioInfo.getFullPath());

            localMediaList.add(tempMediaBuilder);
        }
        return localMediaList;
    }

    /**
     * Walks backwards so that remove(i) only shifts elements already checked. The list passed in
     * is changed in place and returned as the same object.
     */
    private ArrayList<SmPackage> filterPackListByOwnership(
            ArrayList<SmPackage> packList) {
        for (int i = packList.size() - 1; i >= 0; --i) {
            SmPackage pack = packList.get(i);
            if (isOwnedPack(pack.getPackId()) == false) {
                packList.remove(i);
            }
        }
        return packList;
    }

    /**
     * Same backward removal as the pack filter. The caller's list is changed in place and
     * returned.
     */
    private ArrayList<Media> filterMediaListByOwnership(ArrayList<Media> mediaList) {
        for (int i = mediaList.size() - 1; i >= 0; --i) {
            Media media = mediaList.get(i);
            if (isOwnedMedia(media.getMediaId()) == false) {
                mediaList.remove(i);
            }
        }
        return mediaList;
    }

    /**
     * 쉼표로 구분된 소유 목록에 productId가 있는지 확인한다.
     */
    private boolean isOwnedProduct(Integer productId, String ownedInfo) {
        // A null id is treated as not owned rather than being unboxed.
        if (productId == null) {
            return false;
        }
        boolean isOwned = false;

        // Owned ids are a comma-separated string such as "3,7,12". Asking for 7 gives true. Empty
        // tokens, as in "3,,7", are skipped. Any other token that isn't a plain integer, including
        // one with spaces, makes parseInt throw NumberFormatException.
        for (String owned : ownedInfo.split(",")) {
            if (owned.length() == 0) {
                continue;
            }
            // productId is unboxed here, so this compares int values rather than Integer
            // references. The loop does not stop at a match, so a bad token after the match still
            // throws.
            if (productId == Integer.parseInt(owned)) {
                isOwned = true;
            }
        }
        return isOwned;
    }

    /**
     * Notifies with a null argument, so observers cannot tell which data changed.
     */
    public void broadcastChanged() {
        setChanged();
        notifyObservers();
    }

    /**
     * MUST 입력정보 : BannerId, BannerLocale
     * 전달한 파라미터로 추출한 BannerInfo를 돌려준다.
     */
    public Banner findBannerById(Integer bannerId, String bannerLocale, boolean withHiddenData) {
        Banner targetBannerInfo = null;
        targetBannerInfo = bannerDAO.selectBanner(bannerId, bannerLocale, withHiddenData);

        return targetBannerInfo;
    }

    /**
     * 빈 배너목록을 돌려준다.
     */
    public ArrayList<Banner> findAllBanner() {
        // Always returns a new empty list and never reads the database.
        return new ArrayList<Banner>();
    }

    /**
     * MUST입력정보 : BannerID, bannerLocale
     * 주어진 배너정보를 업데이트한다.
     * 예전에 없던 배너정보이면 INSERT, 갱신된 배너정보면 UPDATE한다.
     */
    public synchronized void updateBannerInfo(Banner newBannerInfo) {
        // Looks up including hidden banners, so a hidden banner gets an update instead of a
        // duplicate insert.
        Banner storedBanner = findBannerById(newBannerInfo.getBannerId(),
                newBannerInfo.getBannerLocale(), true);
        if (storedBanner == null) {
            // 전혀 존재하지 않는 배너이므로 추가한다.
            bannerDAO.insertNewBanner(newBannerInfo);
        } else if (storedBanner != null) {
            // DB에 존재하는 배너이므로, 업데이트한다.
            bannerDAO.updateBanner(newBannerInfo);
        }
    }

    /**
     * MUST입력정보 : BannerID, bannerLocale
     * 주어진 배너정보를 삭제처리 한다.
     */
    public synchronized void deleteBannerInfo(Banner targetBannerInfo) {
        // Also finds hidden banners, and passes the stored row, not the argument, to deleteBanner.
        Banner storedBanner = findBannerById(targetBannerInfo.getBannerId(),
                targetBannerInfo.getBannerLocale(), true);
        if (storedBanner == null) {
            // DB에 삭제할 배너가 아예 없으면 아무런 처리도 하지 않는다.
            Log.d("dodolpop", "Delete target Banner could't find.");
        } else if (storedBanner != null) {
            // DB에 존재하는 배너이므로, 삭제처리한다.
            bannerDAO.deleteBanner(storedBanner);
        }
    }

    public ArrayList<Banner> findAllBanner(String bannerLocale, int productType, int contentType, boolean withHiddenData) {
        ArrayList<Banner> bannerList = new ArrayList<Banner>();
        // The empty list created above is replaced by the DAO's result.
        bannerList = bannerDAO.selectBanners(bannerLocale, productType, contentType, withHiddenData);

        return bannerList;
    }


    /**
     * productType에 해당하는 배너목록을 추출한다.
     *
     * @param bannerLocale
     * @param productType
     * @param withHiddenData
     */
    public ArrayList<Banner> findAllBanner(String bannerLocale, int productType, boolean withHiddenData) {
        ArrayList<Banner> bannerList = new ArrayList<Banner>();
        bannerList = bannerDAO.selectBanners(bannerLocale, productType, withHiddenData);

        return bannerList;
    }

    /**
     * 부분 Media정보가 한건이라도 있는지를 조회한다.
     *
     * @param locale
     * @return
     */
    public boolean hasPartialMediaInfo(String locale) {
        // Loads the whole partial media list just to test whether it is non-empty.
        ArrayList<Media> partialMedias = findAllPartialMedia(locale);
        return partialMedias.size() > 0;
    }

}
