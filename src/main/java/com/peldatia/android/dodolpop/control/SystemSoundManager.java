package com.peldatia.android.dodolpop.control;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;

import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.alarm.Alarm;
import com.peldatia.android.dodolpop.alarm.Alarms;
import com.peldatia.android.dodolpop.logger.CountingLogHelper;
import com.peldatia.android.dodolpop.logger.CountingTag;
import com.peldatia.android.dodolpop.logger.FlurryLogger;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.model.SmPackage;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;

/**
 * 시스템 알람, 알림음, 벨톤의 제어 및 관리 기능
 */
public class SystemSoundManager extends Observable {

	// 변경된 객체 타입 정의용 상수
	public static final int ACTION_PACKAGE_SET_STATUS_CHANGED = 1011;
	public static final int ACTION_MEDIA_SET_STATUS_CHANGED = 1012;

	// sigleton 객체 관리용 변수
	private static volatile SystemSoundManager instance;
	private Context mContext;
	private Activity mUiActivity;
	
	// SharedPreference 관련 정의 
	private static final String KEY_CURRENT_PACKAGE_ID = "key_set_smpackge_id";	// 현재 세팅된 package의 id값을 저장하기 위한 preference
	private static final String KEY_CURRENT_MEDIA_OF = "key_set_media";			// 현재 세팅된 미디어의 정보를 저장하기 위한 preference
	private static final String KEY_CURRENT_DODOL_POP = "key_current_dodol_pop"; // Preference name -> 현재 설정된 RingtoneUri를 이전에 설치된 도톨팝과 같은지 확인하기위함.

	public static final int PURPOSE_RINGTONE = 0;		// 전화벨의 용도 정의
	public static final int PURPOSE_NOTIFICATION = 1;	// 알림음의 용도 정의
	public static final int PURPOSE_SMS = 2;			// SMS 메시지의 용도 정의
	public static final int PURPOSE_ALARM = 3;			// 알람의 용도 정의
	public static final int PURPOSE_MUSIC = 4;			// 음악의 용도 정의
	public static final int PURPOSE_BY_PRODUCT_TYPE = 5; // Product type에 의한 용도
	/**
	 * Entry i equals purpose i; the literal 0 is PURPOSE_RINGTONE.
	 */
	public static final int[] PURPOSES = {
			0, PURPOSE_NOTIFICATION, PURPOSE_SMS, PURPOSE_ALARM,
			PURPOSE_MUSIC, PURPOSE_BY_PRODUCT_TYPE};

	// 미디어 정보가 별도로 등록되는 경우 각각의 값들을 지정할 column id들
	private static final String COLUMN_MEDIA_ID = "id";
	private static final String COLUMN_MEDIA_LOCALE = "locale";
	private static final String COLUMN_MEDIA_NAME = "name";
	private static final String COLUMN_MEDIA_PRICE = "price";
	private static final String COLUMN_MEDIA_ARTIST = "artist";
	private static final String COLUMN_PRODUCT_TYPE = "productType";
	private static final String COLUMN_CONTENTS_TYPE = "contentsType";
	private static final String COLUMN_BELONGING_PACK = "belongingPack";
	private static final String COLUMN_MEDIA_THUMB = "mediaThumb";
	private static final String COLUMN_MEDIA_URI = "mediaUri";
	private static final String COLUMN_PLAY_TIME = "playTime";
	private static final String COLUMN_VIDEO_WIDTH = "videoWidth";
	private static final String COLUMN_VIDEO_HEIGHT = "videoHeight";
	private static final String COLUMN_MEDIA_LASTUPDATE = "mediaLastUpdate";

	private int mCurrentSmPackageCache = -1;	// 자신의 스마트폰에 설정되어 있는 smpackage의 id를 저장할 변수 캐쉬
	private SparseArray<Media> mCurrentMediaCache = new SparseArray<Media>();		// 각 용도별 미디어 정보를 저장할 캐쉬
	private SparseArray<Uri> mCurrentSoundUriCache = new SparseArray<Uri>();	    	// 각 용도별 현재 알림음의 미디어 uri를 저장할 캐시
	private SparseArray<Ringtone> mCurrentRingtoneCache = new SparseArray<Ringtone>();	// 각 용도별 현재 알람음의 정보를 가진 ringtone 객체를 저장할 캐시
    /**
     * Holds the uri string last set by this class, for purposes 0 and 1 only.
     */
    private SparseArray<String> mDodolSettingCache = new SparseArray<String>();
    
    /**
	 * SystemSoundManger 생성자.
	 * 
	 * @param context Activity의 context
	 */
	private SystemSoundManager(Context context) {
		mContext = context;
	}

	/**
	 * 활성화된 SystemSoundManager 객체를 반환한다.
	 * 
	 * @param context Activity의 context
	 */
	public static SystemSoundManager getInstance(Context context) {
		// The context from the first call is kept for the whole life of the singleton. Contexts
		// passed later are ignored.
		if (instance == null)
			synchronized (DataController.class) {
				if (instance == null)
					instance = new SystemSoundManager(context);
			}
		return instance;
	}

	/**
	 * 현재 핸드폰에 적용되어 있는 smpackage의 id를 반환한다.
	 * 
	 * @return id. 현재 세팅된 package가 없으면 -1을 반환한다.
	 */
	public Integer getCurrentSmPackageId() {
		// -1 means both "none set" and "not loaded", so with no pack the preference is read on
		// every call.
		if (mCurrentSmPackageCache == -1)
			mCurrentSmPackageCache = mContext.getSharedPreferences(
					"dodolpop_pref", 0).getInt(KEY_CURRENT_PACKAGE_ID, -1);

		return mCurrentSmPackageCache;
	}

	/**
	 * 현재 스마트폰의 스마트팩을 설정한다.
	 * 
	 * @param smPackage
	 */
	public void setCurrentSmPackage(SmPackage smPackage) {
		// 프리퍼런스에 세팅된 스마트팩 정보를저장
		SharedPreferences pref = mContext.getSharedPreferences("dodolpop_pref", 0);
		SharedPreferences.Editor ed = pref.edit();
		// A null pack is stored as -1, the same value getCurrentSmPackageId returns for none.
		ed.putInt(KEY_CURRENT_PACKAGE_ID, smPackage == null ? -1 : smPackage.getPackId());
		ed.commit();

		mCurrentSmPackageCache = smPackage == null ? -1 : smPackage.getPackId();

		// update된 값으로 화면 갱신
		notifySettingChanged();
		
		// 스마트 패키지가 변경되면 패키지의 id값을 저장한다.
		if(smPackage != null)
		    CountingLogHelper.getInstance(mContext).addCount(CountingTag.ID_PACKAGE_LASTEST_SETTED, smPackage.getPackId());
	}

	/**
	 * 현재 세팅된 알람, 알림음, 벨톤의 정보를 구해온다.
	 * 
	 * @param purpose 현재 세팅된 정보를 구할 값
	 * @return Media 정보
	 */
	public Media getCurrentMedia(int purpose) {
		// Each purpose is loaded from preferences at most once. Later saves replace the cached
		// entry directly.
		Media ret = mCurrentMediaCache.get(purpose);
		if (ret == null) {
			// 캐쉬에 세팅된 값이 없는 경우 preference에서 읽어온다.
			SharedPreferences pref = mContext.getSharedPreferences("dodolpop_pref", 0);

			ret = new Media();

			// Keys are the prefix plus purpose plus field, e.g. purpose 1 and "name" give
			// "key_set_media1name". They must match saveSystemSoundPreference. An id of -1 means
			// nothing was saved.
			ret.setMediaId(pref.getInt(KEY_CURRENT_MEDIA_OF + purpose + "id", -1));
			ret.setMediaLocale(pref.getString(KEY_CURRENT_MEDIA_OF + purpose + "locale", ""));
			ret.setMediaName(pref.getString(KEY_CURRENT_MEDIA_OF + purpose + "name", ""));
			ret.setMediaPrice(pref.getInt(KEY_CURRENT_MEDIA_OF + purpose + "price", 0));
			ret.setMediaArtist(pref.getString(KEY_CURRENT_MEDIA_OF + purpose + "artist", ""));
			ret.setProductType(pref.getInt(KEY_CURRENT_MEDIA_OF + purpose + "productType", Constants.PRODUCT_UNKNOWN));
			ret.setContentsType(pref.getInt(KEY_CURRENT_MEDIA_OF + purpose + "contentsType", Constants.CONTENTS_UNKNOWN));
			ret.setBelongingPack(pref.getInt(KEY_CURRENT_MEDIA_OF + purpose + "belongingPack", 0));
			ret.setMediaThumb(pref.getString(KEY_CURRENT_MEDIA_OF + purpose + "mediaThumb", ""));
			ret.setMediaUri(pref.getString(KEY_CURRENT_MEDIA_OF + purpose + "mediaUri", ""));
			ret.setPlayTime(pref.getInt(KEY_CURRENT_MEDIA_OF + purpose + "playTime", 0));
			ret.setVideoWidth(pref.getInt(KEY_CURRENT_MEDIA_OF + purpose + "videoWidth", 0));
			ret.setVideoHeight(pref.getInt(KEY_CURRENT_MEDIA_OF + purpose + "videoHeight", 0));
			ret.setMediaLastUpdate(pref.getLong(KEY_CURRENT_MEDIA_OF + purpose + "mediaLastUpdate", 0));

			mCurrentMediaCache.put(purpose, ret);
		}
		
		// Alarm, Notification 에 한해서는 실제로 세팅 된 상태인지 체크하여 무음으로 세팅된 경우 Meida 객체를 새로 만들어 Return 함
		if (purpose == SystemSoundManager.PURPOSE_RINGTONE || purpose == SystemSoundManager.PURPOSE_NOTIFICATION) {
			
			// RingtoneType
			int ringtoneType = RingtoneManager.TYPE_RINGTONE;
			if (purpose == SystemSoundManager.PURPOSE_NOTIFICATION) {
				ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
			}
			
			// 현재 세팅된 값의 uri 가져옴
			Uri actualUri = getActualRingtoneUri(mContext, ringtoneType);
			
			// 무음으로 세팅된 경우 흐린 상태로 표시하기 위한 객체 만듬
			if (actualUri == null) {
				// The cached entry is left untouched, so this check runs even on a cache hit and
				// follows changes made outside the app. The placeholder has id -1 and the silent
				// label, and keeps the stored uri so callers can still match the media.
				Media silentMedia = new Media();
				silentMedia.setMediaId(-1);
				silentMedia.setMediaName(mContext.getResources().getString(R.string.setting_bar_silent));
				silentMedia.setMediaUri(ret.getMediaUri());
				
				return silentMedia;
			}
		}
		
		return ret;
	}

	/**
	 * sound 용도별로 해당되는 ringtonemanager의 type을 구해준다.
	 * 
	 * @param purpose 용도값
	 * @return RingtoneManager Type
	 */
	private int findRingtoneManagerType(int purpose) {
		// SMS shares the notification type. Music and unknown purposes fall back to TYPE_RINGTONE.
		// TYPE_ALL is returned only for PURPOSE_BY_PRODUCT_TYPE, and callers treat it as failure.
		int mediaType = RingtoneManager.TYPE_RINGTONE;

		switch (purpose) {
		case PURPOSE_RINGTONE:
			mediaType = RingtoneManager.TYPE_RINGTONE;
			break;
		case PURPOSE_NOTIFICATION:
			mediaType = RingtoneManager.TYPE_NOTIFICATION;
			break;
		case PURPOSE_SMS:
			mediaType = RingtoneManager.TYPE_NOTIFICATION;
			break;
		case PURPOSE_ALARM:
			mediaType = RingtoneManager.TYPE_ALARM;
			break;
		case PURPOSE_BY_PRODUCT_TYPE:
			mediaType = RingtoneManager.TYPE_ALL;
			break;
		}

		return mediaType;
	}

	/**
	 * 미디어 객체에서 실제 실행 가능한 파일의 경로를 추출해낸다.
	 * 
	 * @param media 미디어 객체
	 * @return 미디어 object의 실제 경로
	 */
	private String findActualPath(Media media) {
		// Content uris are returned unchanged. Other uris are resolved through RemoteMediaManager.
		// Null media or a null uri gives null, which callers treat as failure.
		if (media == null || media.getMediaUri() == null)
			return null;

		// 이미 실제 파일이 있는 경로가 세팅되어있으면 그대로 반환
		if (Util.isContentUri(media.getMediaUri())) {
			return media.getMediaUri();
		}

		return RemoteMediaManager.getInstance(mContext).getAbsoluteMediaPath(media.getMediaUri());
	}

	/**
	 * 특정 용도로 미디어를 설정한다. (UI 에서 호출)
	 * 
	 * @param media 설정할 미디어
	 * @param purpose 용도
	 * @return 설정 성공 여부 반환. boolean true 설정 성공, false 설정 실패
	 */
	public synchronized boolean setSystemSound(Activity activity, Media media, int purpose) {
		
		// 메인스레드에서 Activity 의 setChange, notifyObservers 호출하기 위해 
		// mActivity 에 메인스레드에서 유효한 ui Activiy set 하여 오픈 API 로 작업후 multi thread 에서 mActivity null 세팅하여
		// 다중스레드에서 mUiActivity 가 같이 다를수 있는 상황을 synchronized 로 지정 (중첩호출 불가능하도록 지정함)
		mUiActivity = activity;
		
		// mUiActivity is set only for this call. The lock stops another caller from replacing it
		// before notifySmPackageChanged and notifySettingChanged have posted.
		boolean result = setSystemSound(media, purpose);
		
		mUiActivity = null;
			
		return result;
		
	}
	
	/**
	 * 특정 용도로 미디어를 설정한다.
	 * 
	 * @param media 설정할 미디어
	 * @param purpose 용도
	 * @return 설정 성공 여부 반환. boolean true 설정 성공, false 설정 실패
	 */
	public boolean setSystemSound(Media media, int purpose) {
		
		// The order is: resolve purpose, map type, find path, register, store the uri, save
		// preferences, detach the pack, write to the system, verify, notify, log. Steps that have
		// run are not undone when a later step returns false.
		int mediaType;
		String fileUri;

		// product type에 의한 용도지정 유형인 경우 product type을 이용해서 용도를 재설정한다.
		if (purpose == PURPOSE_BY_PRODUCT_TYPE)
			purpose = getPurposeByProductType(media, purpose);

		// 용도별 ringtonemanager의 type을 구해온다.
		mediaType = findRingtoneManagerType(purpose);
		if (mediaType == RingtoneManager.TYPE_ALL) {
			// TYPE_ALL의 경우는 invalid 한 상태이다. fail 처리.
			return false;
		}

		// 설정된 미디어를 실행해줄 파일의 uri를 구해온다.
		fileUri = findActualPath(media);
		if (fileUri == null) {
			// 실행가능한 파일이 없는 invalid한 상태이다. fail처리.
			return false;
		}

		// local에 저장된 파일을 미디어에 등록하고 ringtone으로 세팅가능한 uri를 추출한다.
		Uri mediaObjectUri = registerMediaOnSystem(media, purpose);
		if (mediaObjectUri == null) {
			return false;
		}
		
        // 설정된 RingtoneUri을 저장하여 이후 도돌팝 설정이 유지되는지 확인한다.
    	if ( purpose == PURPOSE_RINGTONE || purpose == PURPOSE_NOTIFICATION ) {// 전화벨과 알림음 모두
			SharedPreferences pref = mContext.getSharedPreferences("dodolpop_pref", 0);
			SharedPreferences.Editor ed = pref.edit();
			// The key is the prefix plus the purpose, e.g. "key_current_dodol_pop0" for ringtone.
			// isDodolSetting reads the same key, and the cache is updated so it does not return an
			// older value.
			ed.putString(KEY_CURRENT_DODOL_POP+purpose, mediaObjectUri.toString());
			ed.commit();
			
			mDodolSettingCache.put(purpose, mediaObjectUri.toString());
        }
  
		// 설정값을 preference로 저장한다.
		saveSystemSoundPreference(media, purpose);

		// 새로운 소리를 적용한경우 현재 설정된 스마트팩과 더이상 일치하지 않게 될 수 있다.
		// 만약 스마트팩을 설정하고 소리를 설정한 경우 스마트팩은 해제시키고 설정바에 적용을 안한다.
		Integer currentSmartPackId = getCurrentSmPackageId();
		if (currentSmartPackId != null) {
			DataController dataController = DataController.getInstance(mContext);
			if (dataController == null) {
				Log.e("dodolpop", "cannot get DataController");
			} else {
				SmPackage pack = dataController.findPackById(currentSmartPackId, media.getMediaLocale());
				if (pack != null) {
					// The current pack is cleared only when it is found and the media does not
					// belong to it.
					if (currentSmartPackId.intValue() != media.getBelongingPack()) {
						setCurrentSmPackage(null);
						notifySmPackageChanged();
					}
				}
			}
		}
		
		// 본 SDK는 SMS 전용 소리를 지원하지 않기 때문에 설정바 적용은 하지 않는다.
		if ( purpose != PURPOSE_SMS ) {
			// 설정된 Sound를 시스템 설정바에 적용한다.
			RingtoneManager.setActualDefaultRingtoneUri(mContext,
					mediaType,
					mediaObjectUri);
			
			// Reading back after the write confirms the system accepted it. A null here fails the
			// call even though preferences were already saved.
			Uri actualUri = getActualRingtoneUri(mContext, mediaType);
			if (actualUri == null) {
				return false;
			}
		}

		// 설정 완료되었음을 옵저버에 전달한다. 각각의 화면으로 변경 사항 전달
		notifySettingChanged();
		
		// Local 의 경우를 고려해 id 값이 올라가지 않으므로 id 값을 bundle 로 저장한다.
		if ( purpose == PURPOSE_RINGTONE) {
			CountingLogHelper.getInstance(mContext).addCount(CountingTag.ID_RINGTONE_LASTEST_SETTED, media.getMediaId());
			// Id -1 marks media set from a local file, so only its content type is logged.
			if (media.getMediaId() == -1) {
				FlurryLogger.sendLog("SetLocalRingtone", "MediaContentType", media.getContentsType()+"");
			} else {
				FlurryLogger.sendLog("SetRingtone", "MediaId", media.getMediaId()+"", "MediaName", media.getMediaName(), "MediaLocale", media.getMediaLocale(), "MediaContentType", media.getContentsType()+"");
			}
		} else if ( purpose == PURPOSE_NOTIFICATION) {
			CountingLogHelper.getInstance(mContext).addCount(CountingTag.ID_NOTISOUND_LASTEST_SETTED, media.getMediaId());
			if (media.getMediaId() == -1) {
				FlurryLogger.sendLog("SetLocalNotification", "MediaContentType", media.getContentsType()+"");
			} else {
				FlurryLogger.sendLog("SetNotification", "MediaId", media.getMediaId()+"", "MediaName", media.getMediaName(), "MediaLocale", media.getMediaLocale(), "MediaContentType", media.getContentsType()+"");
			}
		}
		
		return true;
	}

	/**
	 * 스마트 패키지 변경 시 Activity 에서 처리에 필요
	 */
	private void notifySmPackageChanged() {
		// mActivity 가 null인 경우 현재 ui thread 에서 호출처리된 경우임 
		// mActivity 가 not null인 경우 백그라운드 tread 에서 호출된 경우임
		// setChange, notifyObservers() 메인스레드에서만 호출해야함..
		if (mUiActivity != null) {
			// Observers must run on the main thread. runOnUiThread runs the block at once when
			// already on it, and posts it otherwise.
			mUiActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// update된 값으로 화면 갱신 
					setChanged();
					notifyObservers(SystemSoundManager.ACTION_PACKAGE_SET_STATUS_CHANGED);
				}
			});
		} else {
			// update된 값으로 화면 갱신 
			setChanged();
			notifyObservers(SystemSoundManager.ACTION_PACKAGE_SET_STATUS_CHANGED);
		}
	}

	private void notifySettingChanged() {
		// mActivity 가 null인 경우 현재 ui thread 에서 호출된 경우임
		// mActivity 가 not null인 경우 백그라운드 tread 에서 호출된 경우임
		if (mUiActivity != null) {
			mUiActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setChanged();
					notifyObservers();
				}

			});
		} else {
			setChanged();
			notifyObservers();
		}
	}

	/**
	 * 미디어를 안드로이드 시스템에 등록한다. (그러지 않으면 alarm, ringtone, notification 의 card song으로 설정되지 않음)
	 * 
	 * @param media 미디어 객체
	 * @param purpose 미디어를 등록할 용도
	 */
	public Uri registerMediaOnSystem(Media media, int purpose) {
		// The purpose is resolved again here because this method can be called directly with
		// PURPOSE_BY_PRODUCT_TYPE.
		Uri newUri = null;

		// product type에 의한 용도지정 유형인 경우 product type을 이용해서 용도를 재설정한다.
		if (purpose == PURPOSE_BY_PRODUCT_TYPE)
			purpose = getPurposeByProductType(media, purpose);

		// 용도별 ringtonemanager의 type을 구해온다.
		int mediaType = findRingtoneManagerType(purpose);
		if (mediaType == RingtoneManager.TYPE_ALL) {
			// TYPE_ALL의 경우는 invalid 한 상태이다. fail 처리.
			return null;
		}

		if (media == null)
			return null;

		// 미디어에서 파일의 실제 경로를 추출한다.
		String rawFileUrl = findActualPath(media);
		if (rawFileUrl == null) {
			return null;
		}

		// 기본제공 raw resource인 경우
		if (Util.isSmPackageRawUri(rawFileUrl)) {
			// local로 복사한다.
			FileManager fileMan = new FileManager(mContext);
			if (fileMan.getPathInitializeSuccess() == 0)
				return null;
			// Built-in raw sounds are copied to a local file named from purpose and id, e.g.
			// purpose 0 and id 12 give "currentSet0id12". The passed media's uri is overwritten.
			// If the copy fails it becomes null, and the raw path is still used below.
			media.setMediaUri(fileMan.copySmPackageRawToLocal(rawFileUrl,
					"currentSet" + purpose + "id" + media.getMediaId()));

			// 정상적으로 local로 복사가 되어 원격경로가 생성되었으면 원격 경로를 업데이트 한다.
			if (media.getMediaUri() != null)
				rawFileUrl = media.getMediaUri();
		}

		// 실제 경로로부터 uri를 생성한다.
		Uri fileUrl = Uri.parse(rawFileUrl);
		if (fileUrl == null)
			return null;
		// 등록하지 않는 경우에는 파일 경로의 uri를 그대로 반환한다.
		newUri = fileUrl;

		// data, id만 추출한다.
		String[] projection = { MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media._ID };

		String whereClause = null;
		// Alarm uses no filter, so the whole external audio table is scanned. Rows are looked up
		// only in external storage.
		switch (mediaType) {
		case RingtoneManager.TYPE_NOTIFICATION:
			whereClause = MediaStore.Audio.Media.IS_NOTIFICATION + " = 1";
			break;
		case RingtoneManager.TYPE_RINGTONE:
			whereClause = MediaStore.Audio.Media.IS_RINGTONE + " = 1";
			break;
		case RingtoneManager.TYPE_ALARM:
			whereClause = null;
			break;
		}

		ContentResolver resolver = mContext.getContentResolver();
		Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				projection,
				whereClause,
				null,
				null);

		String uri = null;
		Uri ret = null;

		// 현재 파일이 이미 등록되어 있는 상태인지 파일명을 비교하며 검색한다.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));

					// The match is an exact string comparison against the stored DATA path, so a
					// content uri string never matches. The result is the base uri plus "/" plus
					// _ID, e.g. ".../media/42".
					if (rawFileUrl.equals(filePath)) {
						Uri baseUri = MediaStore.Audio.Media.getContentUriForPath(filePath);
						if (baseUri == null) {
							return null;
						}
						uri = baseUri.toString();
						long id =
								cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
						ret = Uri.parse(uri + "/" + id);
						cursor.close();
						return ret;
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		// 해당 파일이 등록되어 있지 않은 상태이면 등록을 시도한다.
		if (media.getContentsType() == Constants.CONTENTS_VIDEO
				|| media.getMediaId() != -1) {
			File file = new File(rawFileUrl);
			String absolutePath = file.getAbsolutePath();

			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.DATA, absolutePath);
			values.put(MediaStore.Audio.Media.TITLE, media.getMediaName());
			if (media.getContentsType() == Constants.CONTENTS_VIDEO) {
				values.put(MediaStore.Audio.Media.MIME_TYPE, "video/*");
			} else {
				values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
			}

			switch (mediaType) {
			case RingtoneManager.TYPE_NOTIFICATION:
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
				break;
			// Ringtone and alarm rows are both flagged IS_ALARM and IS_RINGTONE.
			case RingtoneManager.TYPE_RINGTONE:
			case RingtoneManager.TYPE_ALARM:
				values.put(MediaStore.Audio.Media.IS_ALARM, true);
				values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				break;
			}

			Uri base = MediaStore.Audio.Media.getContentUriForPath(absolutePath);
			newUri = resolver.insert(base, values);

			// db에서 filepath를 검색해본다 (등록을 해도 같은 id 로 다시 등록이되지 않고 등록되어있는 미디어의 uri가
			// return 되는 경우가 있음)
			if (newUri == null) {
				// A failed insert can mean a row for this path already exists. The table is
				// searched again with no flag filter, so the row is found whatever flags it has.
				cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						projection,
						null,
						null,
						null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
							if (rawFileUrl.equals(filePath)) {
								Uri baseUri = MediaStore.Audio.Media.getContentUriForPath(filePath);
								if (baseUri == null) {
									return null;
								}
								uri = baseUri.toString();
								long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
								ret = Uri.parse(uri + "/" + id);
								cursor.close();
								return ret;
							}
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			}
		}
		return newUri;
	}

	/**
	 * 미디어를 안드로이드 시스템에 등록한다. (그러지 않으면 alarm, ringtone, notification 의 card song으로
	 * 설정되지 않음)
	 * 
	 * @param media 미디어 객체
	 * @param purposes 미디어를 등록할 용도들
	 */
	public Uri registerLocalMediaOnSystem(Media media, int[] purposes) {
		Uri newUri = null;

		if (media == null) {
			return null;
		}

		// Any exception, including one from delete or insert, makes the method return null.
		try {

			// 미디어에서 파일의 실제 경로를 추출한다.
			String rawFileUrl = findActualPath(media);

			if (rawFileUrl == null) {
				return null;
			}

			// 실제 경로로부터 uri를 생성한다.
			Uri fileUrl = Uri.parse(rawFileUrl);

			File file = new File(rawFileUrl);
			String absolutePath = file.getAbsolutePath();

			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.DATA, absolutePath);
			values.put(MediaStore.Audio.Media.TITLE, media.getMediaName());

			if (media.getContentsType() == Constants.CONTENTS_VIDEO)
				values.put(MediaStore.Audio.Media.MIME_TYPE, "video/*");
			else
				values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");

			for (int purpose : purposes) {
				switch (purpose) {
				case PURPOSE_RINGTONE:
					values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					break;
				case PURPOSE_NOTIFICATION:
					values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
					break;
				case PURPOSE_ALARM:
					values.put(MediaStore.Audio.Media.IS_ALARM, true);
					break;
				case PURPOSE_MUSIC:
					values.put(MediaStore.Audio.Media.IS_MUSIC, true);
					break;
				}

			}

			Uri new_uri = MediaStore.Audio.Media.getContentUriForPath(absolutePath);
			ContentResolver mCr = mContext.getContentResolver();
			// Any row for the same path is removed first, so the inserted row carries only the
			// flags for the purposes given here. SMS and product-type purposes add no flag. An
			// empty array inserts a row with no flags.
			mCr.delete(new_uri,
					MediaStore.MediaColumns.DATA + "=" + DatabaseUtils.sqlEscapeString(absolutePath),
					null);

			newUri = mCr.insert(new_uri, values);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return newUri;
	}

	/**
	 * 전달된 Media의 정보를 preference에 저장한다.
	 * 
	 * @param media 정보를 저장할 미디어 object
	 * @param purpose 미디어의 용도.
	 */
	void saveSystemSoundPreference(Media media, int purpose) {
		// 설정된 미디어 정보를 프리퍼런스에 저장한다.
		SharedPreferences pref = mContext.getSharedPreferences("dodolpop_pref", 0);
		// Null fields are skipped, not removed, so the key keeps whatever an earlier save wrote. A
		// stored record can therefore mix fields from two different media.
		SharedPreferences.Editor ed = pref.edit();

		if (media.getMediaId() != null)
			ed.putInt(KEY_CURRENT_MEDIA_OF + purpose + "id", media.getMediaId());
		if (media.getMediaLocale() != null)
			ed.putString(KEY_CURRENT_MEDIA_OF + purpose + "locale",
					media.getMediaLocale());
		if (media.getMediaName() != null)
			ed.putString(KEY_CURRENT_MEDIA_OF + purpose + "name",
					media.getMediaName());
		ed.putInt(KEY_CURRENT_MEDIA_OF + purpose + "price",
				media.getMediaPrice());
		if (media.getMediaArtist() != null)
			ed.putString(KEY_CURRENT_MEDIA_OF + purpose + "artist",
					media.getMediaArtist());
		ed.putInt(KEY_CURRENT_MEDIA_OF + purpose + "productType",
				media.getProductType());
		ed.putInt(KEY_CURRENT_MEDIA_OF + purpose + "contentsType",
				media.getContentsType());
		if (media.getBelongingPack() != null)
			ed.putInt(KEY_CURRENT_MEDIA_OF + purpose + "belongingPack",
					media.getBelongingPack());
		if (media.getMediaThumb() != null)
			ed.putString(KEY_CURRENT_MEDIA_OF + purpose + "mediaThumb",
					media.getMediaThumb());
		if (media.getMediaUri() != null)
			ed.putString(KEY_CURRENT_MEDIA_OF + purpose + "mediaUri",
					media.getMediaUri());
		ed.putInt(KEY_CURRENT_MEDIA_OF + purpose + "playTime",
				media.getPlayTime());
		ed.putInt(KEY_CURRENT_MEDIA_OF + purpose + "videoWidth",
				media.getVideoWidth());
		ed.putInt(KEY_CURRENT_MEDIA_OF + purpose + "videoHeight",
				media.getVideoHeight());
		ed.putLong(KEY_CURRENT_MEDIA_OF + purpose + "mediaLastUpdate",
				media.getMediaLastUpdate());
		ed.commit();

		if (mCurrentMediaCache != null) {
			// The caller's Media object itself is cached. Later changes to it show up in
			// getCurrentMedia without another save.
			mCurrentMediaCache.put(purpose, media);
		}

	}

	/**
	 * 기본적으로 전달된 purpose 값을 product type에 의해서 변경한다.
	 * 
	 * @param media
	 * @param purpose
	 * @return
	 */
	public int getPurposeByProductType(Media media, int purpose) {
		// Product type 8002 maps to ringtone and 8003 to notification. Any other value leaves the
		// purpose unchanged, so PURPOSE_BY_PRODUCT_TYPE later maps to TYPE_ALL and fails.
		int ret = purpose;
		if (media == null)
			return ret;

		switch (media.getProductType()) {
		case Constants.PRODUCT_RINGTONE:
			ret = PURPOSE_RINGTONE;
			break;
		case Constants.PRODUCT_NOTIFICATION:
			ret = PURPOSE_NOTIFICATION;
			break;
		}

		return ret;
	}

	/**
	 * 현재핸드폰에 등록되어 있는 미디어의 사용 용도를 체크해서 반환한다
	 */
	public ArrayList<Integer> getPurposeByPath(String path) {
		if (path == null)
			return new ArrayList<Integer>();

		ArrayList<Integer> ret = new ArrayList<Integer>();
		// Stored ringtone and notification uris are in local form, so they are resolved before
		// comparing. Alarm uris are compared as they are, and ALARM is added at most once.
		RemoteMediaManager rmm = RemoteMediaManager.getInstance(mContext);

		// uri 값이 local이기 때문에 remote로 변환해서 체크해야 함.
		if (rmm.getAbsoluteMediaPath(getCurrentMedia(PURPOSE_RINGTONE).getMediaUri()).equals(
				path)) {
			ret.add(PURPOSE_RINGTONE);
		}
		if (rmm.getAbsoluteMediaPath(getCurrentMedia(PURPOSE_NOTIFICATION).getMediaUri()).equals(
				path)) {
			ret.add(PURPOSE_NOTIFICATION);
		}

		// 알람은 무제한 등록이 가능하므로 등록되어 있는 알람을 모두 읽어온다
		Cursor cursor = Alarms.getAlarmsCursor(mContext.getContentResolver());
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			do {
				Alarm alarm = new Alarm(cursor);
				if (alarm != null && alarm.mediaUri != null) {
					if (alarm.mediaUri.toString().equals(path)) {
						ret.add(PURPOSE_ALARM);
						break;
					}
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();

		return ret;
	}

	/**
	 * 현재 핸드폰에 설정되어 있는 미디어의 세팅을 변경한다. 특정 미디어가 추가적인 미디어 다운로드 등을 통해서
	 * 업데이트 된 경우 세팅된 미디어의 정보들을 변경한다.
	 */
	public void updateCurrentMediaStatus() {
		// Stored ringtone and notification media that still resolve to a remote path are replaced
		// by a record of what the system has now, with id -1 and belongingPack -1.
		boolean changed = false;
		RemoteMediaManager rmm = RemoteMediaManager.getInstance(mContext);

		// Ringtone 객체 캐시를 초기화한다.
		mCurrentRingtoneCache = new SparseArray<Ringtone>();

		Media sm = getCurrentMedia(PURPOSE_RINGTONE);
		if (sm != null && sm.getMediaUri() != null
				&& Util.isRemotePath(rmm.getAbsoluteMediaPath(sm.getMediaUri()))) {
			// 현재 시스템에 등록된 폰 호출 음의 정보를 복구한다.
			Media newMedia = new Media();
			newMedia.setMediaId(-1); // SM 패키지에서 선택된 상태가 아님.
			newMedia.setContentsType(Constants.CONTENTS_MUSIC);
			newMedia.setProductType(Constants.PRODUCT_RINGTONE);
			Uri ringtoneUri = getActualRingtoneUri(mContext,
					RingtoneManager.TYPE_RINGTONE);
			if (ringtoneUri == null)
				newMedia.setMediaUri(null);
			else
				newMedia.setMediaUri(ringtoneUri.toString());
			newMedia.setBelongingPack(-1);
			newMedia.setPlayTime(0);
			newMedia.setVideoWidth(0);
			newMedia.setVideoHeight(0);
			newMedia.setMediaThumb("");
			// When the system reports no ringtone, the new media carries a null uri.
			// saveSystemSoundPreference skips null fields, so the stored uri keeps its old value
			// while the cache holds the null one.
			saveSystemSoundPreference(newMedia, PURPOSE_RINGTONE);
			changed = true;
		}

		sm = getCurrentMedia(PURPOSE_NOTIFICATION);
		if (sm != null && sm.getMediaUri() != null
				&& Util.isRemotePath(rmm.getAbsoluteMediaPath(sm.getMediaUri()))) {
			// 현재 시스템에 등록된 알림음의 정보를 복구한다.
			Media newMedia = new Media();
			newMedia.setMediaId(-1); // SM 패키지에서 선택된 상태가 아님.
			newMedia.setContentsType(Constants.CONTENTS_SOUND_CLIP);
			newMedia.setProductType(Constants.PRODUCT_NOTIFICATION);
			Uri notificationUri = getActualRingtoneUri(mContext,
					RingtoneManager.TYPE_NOTIFICATION);
			newMedia.setMediaUri(notificationUri == null ? null
					: notificationUri.toString());
			newMedia.setBelongingPack(-1);
			newMedia.setPlayTime(0);
			newMedia.setVideoWidth(0);
			newMedia.setVideoHeight(0);
			newMedia.setMediaThumb("");
			saveSystemSoundPreference(newMedia, PURPOSE_NOTIFICATION);
			changed = true;
		}

		// 설정이 변경된 경우 화면 변경처리를 한다.
		if (changed) {
			setChanged();
			notifyObservers();
		}
	}

	/**
	 * 현재 셋팅된 소리를 반환한다.
	 * 
	 * @param context
	 * @param ringtoneType 전화 관련 종류.
	 * @return Ringtone
	 * @see android.media.RingtoneManager
	 */
	public Ringtone getCurrentSound(Context context, int ringtoneType) {
		// Both caches are keyed by RingtoneManager type, not by purpose. A cached Ringtone is
		// reused only while the system uri is unchanged.
		Uri actualUri = getActualRingtoneUri(context, ringtoneType);
		if (actualUri == null) {
			return null;
		}

		Uri previousUri = mCurrentSoundUriCache.get(ringtoneType);

		// reload이 필요하지 않은 경우 이전에 사용된 캐시 객체를 반환한다.
		// (미디어는 용량이 크기 때문에 계속된 메모리 로딩을 피하기 위함)
		if (previousUri != null && previousUri.equals(actualUri)) {
			Ringtone ringtone = mCurrentRingtoneCache.get(ringtoneType);
			if (ringtone == null) // Default playing sound 가 변경된 경우 다시 로딩시도
				ringtone = getRingtone(context, ringtoneType, actualUri);
			return ringtone;
		}

		mCurrentSoundUriCache.put(ringtoneType, actualUri);

		return getRingtone(context, ringtoneType, actualUri);
	}

	/**
	 * 미디어의 uri를 통해서 ringtone object를 추출한다.
	 * 
	 * @param context
	 * @param ringtoneType
	 * @param actualUri
	 * @return
	 */
	private Ringtone getRingtone(Context context,
			int ringtoneType,
			Uri actualUri) {
		Ringtone ret;
		try {
			ret = RingtoneManager.getRingtone(context, actualUri);
			if (ret != null) {
				// Stopping makes sure the returned or cached Ringtone is not left playing.
				ret.stop();
				mCurrentRingtoneCache.put(ringtoneType, ret);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}

	/**
	 * 현재 RingtoneManager 에서 Actual 로 설정되어 있는 Sound URI 와 preference 에 저장 되어 있는 Dodol Pop 에
	 * 의해 설정된 Sound URI 를 비교한다.
	 * 
	 * @param purpose
	 *            0(Ringtone), 1(Notification)
	 * @return Default 값이 SystemSoundManager 에 의해 설정 된 값이면 true값을 Return, 아니면 (pref
	 *         value 와 actualUri 값이 다르면) false를 리턴한다.
	 */
	public boolean isDodolSetting(int purpose) {
		// purpose uses the values 0 and 1, the same keys setSystemSound writes.
		// The result is true only when both the stored and the current uri are present and their
		// strings are equal.
		boolean isDodolApplied = false;

		int ringtoneType = RingtoneManager.TYPE_ALL;
		switch (purpose) {
		case PURPOSE_RINGTONE:
			ringtoneType = RingtoneManager.TYPE_RINGTONE;
			break;
		case PURPOSE_NOTIFICATION:
			ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
			break;
		default:
			return isDodolApplied;
		}

		// 이전에 저장된 설정값을 가져온다.
        String prevSoundUriStr = null;
    	// A null is cached when the preference is missing. SparseArray.get cannot tell that apart
    	// from no entry, so the preference is read again on every call until setSystemSound writes
    	// one.
    	if ( mDodolSettingCache.get(purpose) == null ) {
    		SharedPreferences pref = mContext.getSharedPreferences("dodolpop_pref", 0);
	        prevSoundUriStr = pref.getString(KEY_CURRENT_DODOL_POP + purpose, null);
	        mDodolSettingCache.put(purpose, prevSoundUriStr);
    	}
    	else {
    		prevSoundUriStr = mDodolSettingCache.get(purpose);
    	}
        
        Uri actualUri = getActualRingtoneUri(mContext, ringtoneType);
        
        String currentSoundUriStr = null;
        
		if (actualUri == null) {
			Log.i("dodolpop", "actualUri: null");
		} else {
			currentSoundUriStr = actualUri.toString();
			Log.i("dodolpop", "actualUri: "+currentSoundUriStr);

	        // ** 앞선 전과타입 Dodolpop과, 현 시점에 RingtoneManager 설정된 Dodolpop 비교용
			if ( prevSoundUriStr != null && currentSoundUriStr != null ) {
				isDodolApplied = prevSoundUriStr.equals(currentSoundUriStr);
	        }
	        else {
	        	isDodolApplied = false;
	    	}
		}
		
        
		return isDodolApplied;
	}
	
	// 단말기에서 설정된 소리(Ringtone, Notification, Alarm)의 uri를 가져온다.
	public Uri getActualRingtoneUri(Context context, int ringtoneType) {
		Uri uri = null;
		
		try {
			// This reads through mContext; the context argument is not used. A SQLiteException
			// gives null, the same result as a silent setting.
			uri = RingtoneManager.getActualDefaultRingtoneUri(mContext, ringtoneType);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		
		return uri;
	}
	
	public Uri getContentUriByPath(String filePath) {
		ContentResolver ctRes = mContext.getContentResolver();
		
		// String.valueOf turns a null path into the text "null". Only the first matching row's id
		// is used.
		final String where = MediaStore.MediaColumns.DATA + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(filePath));
		Cursor cursor = ctRes.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, null, null);

		long id = -1;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
			}

			cursor.close();
		}

		Uri path = null;
		if (id != -1) {
			String uri = MediaStore.Audio.Media.getContentUriForPath(filePath).toString();

			path = Uri.parse(uri + "/" + id);
		}
		return path;
	}

	public boolean unregisterMediaOnSystem(String absoluteFilePath) {
		if (absoluteFilePath == null) {
			return false;
		}

		String where = MediaStore.Audio.Media.DATA + " = " + DatabaseUtils.sqlEscapeString(absoluteFilePath);
		return unregisterMedia(where);
	}

	public boolean unregisterMediaOnSystem(Uri contentUri) {
		if (contentUri == null) {
			return false;
		}

		String uri = contentUri.toString();
		int lastSlash = uri.lastIndexOf("/");
		if (lastSlash != -1) {
			// The id is taken from the last path segment. A non-numeric tail throws
			// NumberFormatException.
			long id = Long.parseLong(uri.substring(lastSlash + 1));

			if (id != -1) {
				String where = MediaStore.Audio.Media._ID + " = '" + id + "'";
				return unregisterMedia(where);
			}
		}
		return false;
	}

	private boolean unregisterMedia(String where) {
		ContentResolver ctRes = mContext.getContentResolver();
		// This is true only when exactly one row was deleted. Zero or several rows both give
		// false.
		return ctRes.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where, null) == 1;		// 1 == delete successfully
	}

	/**
	 * 설정되어 있는 기본 음원을 삭제할 때, 기본 음원을 설정해 주기 위해서... 제일 처음 나오는 음원을 선택함
	 */
	public void setDefaultRingtone(int defaultSoundType) {
		// Values other than the four types become TYPE_ALL, which the second switch ignores, so
		// nothing is changed.
		int type = RingtoneManager.TYPE_ALL;
		switch (defaultSoundType) {
			case RingtoneManager.TYPE_ALL:
			case RingtoneManager.TYPE_RINGTONE:
			case RingtoneManager.TYPE_NOTIFICATION:
			case RingtoneManager.TYPE_ALARM:
				type = defaultSoundType;
		}

		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
			case RingtoneManager.TYPE_NOTIFICATION:
			case RingtoneManager.TYPE_ALARM: {
				Uri defaultRingtone = getDefaultRingtoneUri(type);

				if (defaultRingtone != null) {
					RingtoneManager.setActualDefaultRingtoneUri(mContext,
							type,
							defaultRingtone);
				}
				break;
			}
		}
	}

	public Uri getDefaultRingtoneUri(int type) {
		String whereClause = "";
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			whereClause = MediaStore.Audio.Media.IS_RINGTONE + " = 1";
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			whereClause = MediaStore.Audio.Media.IS_NOTIFICATION + " = 1";
			break;
		case RingtoneManager.TYPE_ALARM:
			whereClause = MediaStore.Audio.Media.IS_ALARM + " = 1";
			break;
		}

		ContentResolver resolver = mContext.getContentResolver();
		// The default is the internal-storage row with the lowest _ID that has the matching flag.
		Cursor cursor = resolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
				null,
				whereClause,
				null,
				MediaStore.Audio.Media._ID + " ASC");

		Uri defaultUri = null;

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
				String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
				Uri baseUri = MediaStore.Audio.Media.getContentUriForPath(filePath);
				String uri = baseUri.toString();
				defaultUri = Uri.parse(uri + "/" + id);
			}

			cursor.close();
		}
		return defaultUri;
	}

	public boolean unregisterMediaOnSystem(String absoluteFilePath, boolean isVideo) {
		if (absoluteFilePath == null) {
			return false;
		}

		String where;
		Uri contentUri;
		if (isVideo) {
			where = MediaStore.Video.Media.DATA + " = " + DatabaseUtils.sqlEscapeString(absoluteFilePath);
			contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		} else {
			where = MediaStore.Audio.Media.DATA + " = " + DatabaseUtils.sqlEscapeString(absoluteFilePath);
			contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		}

		return unregisterMedia(where, contentUri);
	}

	public boolean unregisterMediaOnSystem(Uri contentUri, boolean isVideo) {
		if (contentUri == null) {
			return false;
		}

		String uri = contentUri.toString();
		int lastSlash = uri.lastIndexOf("/");
		if (lastSlash != -1) {
			long id = Long.parseLong(uri.substring(lastSlash + 1));

			if (id != -1) {
				// 비디오 여부에 따라 삭제할 대상 uri를 정한다.
				String where;
				Uri uriSite;
				if (isVideo) {
					where = MediaStore.Audio.Media._ID + " = '" + id + "'";
					uriSite = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else {
					where = MediaStore.Audio.Media._ID + " = '" + id + "'";
					uriSite = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}

				return unregisterMedia(where, uriSite);
			}
		}

		return false;
	}

	private boolean unregisterMedia(String where, Uri uriSite) {
		ContentResolver ctRes = mContext.getContentResolver();
		return ctRes.delete(uriSite, where, null) == 1;		// 1 == delete successfully
	}
}
