/*
 * Builds Media objects for locally stored files and for newly created items, and writes edited
 * files to the media path. loadAllLocalMediaInfo scans the local user media folder, reads each
 * file's title and artist with SongMetadataReader and registers each file's absolute path with
 * DataController under its file name. findMedia repeats that scan and matches by file name. The
 * generate methods fill a Media object through one private builder that swaps each null argument
 * for a default value. The file callbacks required by FileManager do nothing.
 */
package com.peldatia.android.dodolpop.control;

import android.app.Activity;
import android.content.Context;

import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.ringdroid.SongMetadataReader;

import java.io.File;
import java.util.ArrayList;

public class LocalMediaManager implements FileManager.OnFileEventListener{
	
	private static volatile LocalMediaManager instance;
	
	/**
	 * A regex splitting sizes such as "1280x720" or "640X480" at the x, in either case.
	 */
	private final String RESOLUTION_SEPARATOR = "(x|X)";
	private final int WIDTH = 0;
	private final int HEIGHT = 1;
	private final int MAX_WIDTH = 1280;
	private final int MAX_HEIGHT = 720;
	
	private Context mContext;
	private FileManager mFileManager;
	private DataController mDataController;
	
	
	/**
	 * Protected, so the single shared instance normally comes from getInstance.
	 */
	protected LocalMediaManager(Context context){
		mContext = context;
		mFileManager = new FileManager(mContext);
		mDataController = DataController.getInstance(mContext);
	}
	
	public static LocalMediaManager getInstance(Context context){
		if(instance == null){
			synchronized (LocalMediaManager.class){
				if(instance == null){
					instance = new LocalMediaManager(context);
				}
			}	
		}
		return instance;
	}
	
	public void saveEditingFile(String fileName, byte[] data){
		if(mFileManager.getPathInitializeSuccess() != 0){
			// The write is asynchronous, and its result goes to onCompleteFileWriteEvent, which
			// does nothing.
			mFileManager.requestWriteFile(data, FileManager.PathType.PathTypeMedia, fileName, this);
		}		
	}
	
	/**
	 * loads media information for every file in the local user media path.
	 * @param activity for receiving DB handler of SongMetadataReader.
	 * @return list of local media
	 */
	public ArrayList<Media> loadAllLocalMediaInfo(Activity activity){
		ArrayList<Media> retMediaList = new ArrayList<Media>();

		File localMediaPath = new File(mFileManager.getRootPath(FileManager.PathType.PathTypeLocalUserMedia));
		
		//Media dataPath에 있는 모든 미디어 파일을 읽어서 List에 추가
		//현재 미디어 관련 URI는 저장된 파일명과 동일할 것임
		if(mFileManager.getPathInitializeSuccess() != 0){
			File[] files = localMediaPath.listFiles();
			if(files != null){
				for(File file : files){
					SongMetadataReader mdReader = new SongMetadataReader(activity, file.getAbsolutePath());
					
					Media tmp = new Media();
					// Local files get media id -1, product type 6700, price 0 and an empty
					// thumbnail, since none of these is read from the file.
					tmp.setMediaId(new Integer(-1));
					tmp.setMediaArtist(mdReader.mArtist);
					tmp.setContentsType(Constants.CONTENTS_ALL);
					tmp.setProductType(6700);
					tmp.setMediaName(mdReader.mTitle);
					tmp.setMediaPrice(0);
					tmp.setMediaThumb("");
					tmp.setBelongingPack(new Integer(0));
					tmp.setMediaLocale(Util.initCurrentLocale(mContext));
					// The media URI is just the file name, which is also the key findMedia
					// compares against.
					tmp.setMediaUri(Util.getFilenameFromUri(file.getAbsolutePath()));
					tmp.setMediaLastUpdate(0L);
					tmp.setMediaEnable(Constants.ENABLE);
					
					retMediaList.add(tmp);
					
	 				// Every scan also records the file's absolute path in DataController under
	 				// that same file name.
	 				mDataController.updateAbsolutePath(Util.getFilenameFromUri(file.getAbsolutePath()), file.getAbsolutePath());
				}
			}
		}

		
		return retMediaList;
	}
	
	/**
	 * get media from local storage which has same filename with the given media uri.
	 * @param mediaUri Destination media uri needed to search
	 * @return Media information, null if media is not found 
	 */
	public Media findMedia(String mediaUri, Activity activity){
		// The whole folder is scanned again, metadata and path updates included, on every call.
		ArrayList<Media> localMedias = loadAllLocalMediaInfo(activity);
		
		for(Media media : localMedias){
			// The given URI is first reduced to its file name, so a full path and a bare name for
			// the same file both match.
			if(media.getMediaUri().equals(Util.getFilenameFromUri(mediaUri))){
				return media;
			}
		}
		
		return null;
	}
	
	public Media generateMediaObject(final String fileName, final String fileUri, final int productType, final int contentsType){
		// Play time, width and height are passed as null, so they come out as 0, 1 and 1.
		return generateMediaObject(fileName, productType, contentsType, fileUri, null, null, null);
	}
	
	public Media generateVideoObject(String mediaPath, int videoWidth, int videoHeight){
		String mediaName = "";
		
		// The media name is empty and the play time is 0.
		return generateMediaObject(mediaName, Constants.PRODUCT_RINGTONE, Constants.CONTENTS_VIDEO, mediaPath, 0, videoWidth, videoHeight);
	}
	
	public Media generateVideoObject(String mediaName, String mediaPath, int playTime, String videoSize) throws Exception{
		// Example: "1920x1080" gives width 1920, which is over 1280, so an exception is thrown. A
		// value without an x leaves no second part and fails at the height index, and non-numeric
		// parts fail in parseInt.
		String[] sizes = videoSize.split(RESOLUTION_SEPARATOR);
		
		int width = Integer.parseInt(sizes[WIDTH]);
		int height = Integer.parseInt(sizes[HEIGHT]);
		
		if(width > MAX_WIDTH || height > MAX_HEIGHT){
			throw new Exception();
		}
		
		return generateMediaObject(mediaName, Constants.PRODUCT_RINGTONE, Constants.CONTENTS_VIDEO, mediaPath, playTime, width, height);
	}
	
	/**
	 * Every null argument gets a default: an empty name and URI, UNKNOWN product and contents
	 * type, a play time of 0 and a width and height of 1. The media id is always -1.
	 */
	private Media generateMediaObject(final String mediaName, final Integer productType, final Integer contentsType, final String mediaUri, final Integer playTime, final Integer videoWidth, final Integer videoHeight){
		String mnTmp = (mediaName == null) ? "" : mediaName;
		int ptTmp = (productType == null) ? Constants.PRODUCT_UNKNOWN : productType;
		int ctTmp = (contentsType == null) ? Constants.CONTENTS_UNKNOWN : contentsType;
		String muTmp = (mediaUri == null) ? "" : mediaUri;
		int prTmp = (playTime == null) ? 0 : playTime;
		int vwTmp = (videoWidth == null) ? 1 : videoWidth;
		int vhTmp = (videoHeight == null) ? 1 : videoHeight;
		
		Media retObject = new Media();
		retObject.setMediaId(-1);
		retObject.setMediaName(mnTmp);
		retObject.setProductType(ptTmp);
		retObject.setContentsType(ctTmp);
		retObject.setMediaUri(muTmp);
		retObject.setPlayTime(prTmp);
		retObject.setVideoWidth(vwTmp);
		retObject.setVideoHeight(vhTmp);
		
		return retObject;
		
		
	}
	

	
	@Override
	public void onCompleteFileWriteEvent(FileManager.PathType pathType, String fileName,
			FileManager.FileEventResult eventResult) {
		
		
	}

	@Override
	public void onCompleteFileReadEvent(byte[] data, FileManager.PathType pathType,
			String fileName, FileManager.FileEventResult eventResult) {
		
		
	}
	
}
