/*
 * Maps each PathType to a storage directory and offers reading, writing and copying of files in
 * those directories. The constructor runs initializePaths, which creates the media, user-media,
 * data, cache, notification and ringtone directories and stores their absolute paths in static
 * strings that getRootPath hands out. Reads and writes run either on the caller's thread (the Sync
 * methods) or as FileEvent objects placed in a static queue. A worker thread running queueRunner
 * drains that queue in FIFO order and reports each result to the event's OnFileEventListener. Copy
 * helpers stream assets, content URIs or plain files into these directories through copyFile and
 * closeQuietly.
 */
package com.peldatia.android.dodolpop.control;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.peldatia.android.dodolpop.video.VideoConstants;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FileManager implements VideoConstants {
	private Context context;

	/**
	 * Upper bound that makeFilePathUnique applies to the whole path: root, separator, base name
	 * and extension together.
	 */
	private static int FILENAME_MAX_LENGTH = 250;

	// 패스 초기화 성공 여부
	public final static int FILE_PATH_INIT_FAIL			= 0;
	public final static int FILE_PATH_INIT_SUCCESS		= 1;
	/**
	 * Set by the constructor from the outcome of initializePaths, so callers can check it before
	 * trusting the path strings.
	 */
	private int pathInitializeSuccess = FILE_PATH_INIT_FAIL;
	
	/**
	 * Static, so all instances share them, and the last initializePaths run wins. Each one stays
	 * empty until its directory is confirmed to exist.
	 */
	private static String PATH_MEDIA = "";
	private static String PATH_LOCAL_USER_MEDIA = "";
	private static String PATH_DATA = "";
	private static String PATH_CACHE = "";
	private static String PATH_SD_MEDIA_NOTIFICATION = "";
	private static String PATH_SD_MEDIA_RINGTONE = "";

	/**
	 * Shared by every instance and used as the lock for itself and for fileEventWorking, so adding
	 * an event, taking one and changing the flag never interleave.
	 */
	private static ArrayList<FileEvent> fileEventQueue = new ArrayList<FileManager.FileEvent>();
	private Thread fileEventThread;
	/**
	 * True from the moment a worker is started until that worker finds the queue empty. It is read
	 * and written only while holding the fileEventQueue lock.
	 */
	private boolean fileEventWorking = false;

	public FileManager(Context context) {
		this.context = context;
		// The worker is created here but not started; queueFileEvent starts it on the first queued
		// event.
		fileEventThread = new Thread(queueRunner);

		try {
			initializePaths();
			pathInitializeSuccess = FILE_PATH_INIT_SUCCESS;
			
		} catch (Exception e) {
			e.printStackTrace();
			pathInitializeSuccess = FILE_PATH_INIT_FAIL;
			Log.e("dodolpop", "[DODOLPOP] Can't initialize application media path.");
		}
	}
	public static boolean isInstalledExternalStorage(Context _context) {
		String sExtDevState = Environment.getExternalStorageState();

		// True only when the state is exactly MEDIA_MOUNTED; a read-only mount or any other state
		// returns false and is logged.
		if (sExtDevState.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			Log.d("dodolpop", "ext storage:" + sExtDevState);
			return false;
		}
	}

	/**
	 * Throws as soon as a required media, user-media, data or cache directory cannot be obtained,
	 * so later paths in the sequence stay unset. The public notification and ringtone directories
	 * never throw; they are just left empty when they cannot be created.
	 */
	private void initializePaths() throws Exception {
		// Devices flagged by ApplicationConfigHelper keep media under the public Android/dodolpop folder.
		if(!ApplicationConfigHelper.isRequiredNewMediaPathDevice()) {
			// 1. ExternalPrivate Storage Path Area (media)
			File file_taget = context.getExternalFilesDir("media");
			// getExternalFilesDir returns null when shared storage is not available, so this
			// aborts initialisation.
			if(file_taget == null){
				throw new IOException();
			}
			if(!file_taget.exists()){
				file_taget.mkdirs();
			}
			// The result of mkdirs is not checked directly; existence is re-tested instead, which
			// also covers a directory that another process created in the meantime.
			if(file_taget.exists()){
				PATH_MEDIA = file_taget.getAbsolutePath();
			}
		
			// 2. ExternalPrivate Storage Path Area (usermedia)
			file_taget = context.getExternalFilesDir("usermedia");
			if(file_taget == null){
				throw new IOException();
			}
			if(!file_taget.exists()){
				file_taget.mkdirs();
			}
			if(file_taget.exists()){
				PATH_LOCAL_USER_MEDIA = file_taget.getAbsolutePath();
			}
		}
		else if(ApplicationConfigHelper.isRequiredNewMediaPathDevice()) {
			// 1. External Public Storage Path Area (media)
			File file_taget = Environment.getExternalStoragePublicDirectory("Android/dodolpop/media");
			if(file_taget == null){
				throw new IOException();
			}
			if(!file_taget.exists()){
				file_taget.mkdirs();
			}
			if(file_taget.exists()){
				PATH_MEDIA = file_taget.getAbsolutePath();
			}

			// 2. External Public Storage Path Area (usermedia)
			file_taget = Environment.getExternalStoragePublicDirectory("Android/dodolpop/usermedia");
			if(file_taget == null){
				throw new IOException();
			}
			if(!file_taget.exists()){
				file_taget.mkdirs();
			}
			if(file_taget.exists()){
				PATH_LOCAL_USER_MEDIA = file_taget.getAbsolutePath();
			}
		}

		// SD Media Public Path
		String publicPathLocalRingTone = "";
		
		// Notification and ringtone directories sit under the external storage root in
		// media/audio, outside the app's private area, so other apps can see them.
		String externalStorgePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		String publicPath = externalStorgePath;

		publicPath += "/media/audio/";
		
		File file_public_notification = new File(publicPath + "notifications");

		if (!file_public_notification.exists()) {
			file_public_notification.mkdirs();
		}

		if (file_public_notification.exists()) {
			PATH_SD_MEDIA_NOTIFICATION = file_public_notification.getAbsolutePath();
		}
		File file_public_ringtone = new File(publicPath + publicPathLocalRingTone + "ringtones");

		if (!file_public_ringtone.exists()) {
			file_public_ringtone.mkdirs();
		}

		if (file_public_ringtone.exists()) {
			PATH_SD_MEDIA_RINGTONE = file_public_ringtone.getAbsolutePath();
		}

		// 3. ExternalPrivate Storage Path Area (data)
		File file_data = context.getExternalFilesDir("data");
		if(file_data == null){
			throw new IOException();
		}
		if(!file_data.exists()){
			file_data.mkdirs();
		}
		if(file_data.exists()){
			PATH_DATA = file_data.getAbsolutePath();
		}

		// 4. ExternalPrivate Storage Path Area (cache)
		File file_cache = context.getExternalCacheDir();
		if(file_cache == null){
			throw new IOException();
		}
		if(!file_cache.exists()){
			// mkdir creates only the last level of the path, unlike the mkdirs calls used for the
			// other directories.
			file_cache.mkdir();
		}
		if(file_cache.exists()){
			PATH_CACHE = file_cache.getAbsolutePath();
		}
	}

	/**
	 * Joins the root and the name with "/"; an empty fileName yields the root directory followed
	 * by a trailing slash.
	 */
	public String getFilePath(PathType pathType, String fileName) {
		String rootPath = getRootPath(pathType);

		return rootPath + "/" + fileName;
	}

	public String makeFilePathUnique(PathType pathType, String fileName) {
		String tempFileName = Util.getFileNameWithoutExtension(fileName);
		String tempFileExtension = Util.getExtensionFromFilename(fileName);
		String appendString = "";

		StringBuilder path = new StringBuilder(getRootPath(pathType));

		// Example: a 40-character root and a 4-character extension leave 250 - 4 - 40 - 1 = 205
		// characters. A 210-character name is cut to 204 characters plus "~", so the full path is
		// exactly 250 characters.
		int maxFileNameLength = FILENAME_MAX_LENGTH
				- tempFileExtension.length() - path.length()
				- "/".length();
		if (tempFileName.length() >= maxFileNameLength) {
			tempFileName = tempFileName.substring(0, maxFileNameLength - 1);
			tempFileName += "~";
		}

		// presume that path contains NO file separator at the end.
		path.append("/");
		path.append(tempFileName);

		File file = new File(path.toString() + tempFileExtension);
		int count = 1;
		// Tries the plain name first, then _01, _02 and so on. If _99 is also taken, count reaches
		// 100 and null is returned, so at most 100 candidates are checked.
		while (file.exists()) {

			if (count >= 100) {
				Log.e("dodolpop", "Can't create unique file");
				return null;
			}
			appendString = String.format("_%02d", count);
			file = new File(path.toString() + appendString + tempFileExtension);
			++count;
		}

		// appendString holds the last suffix tried, which is the first one that did not exist, or
		// an empty string if the plain name was free.
		path.append(appendString);
		path.append(tempFileExtension);

		return path.toString();
	}

	public String getRootPath(PathType pathType) {

		String rootPath = null;

		switch (pathType) {

		case PathTypeData:
			rootPath = PATH_DATA;
			break;

		case PathTypeMedia:
			rootPath = PATH_MEDIA;
			break;
		
		case PathTypeLocalUserMedia:
			rootPath = PATH_LOCAL_USER_MEDIA;
			break;
		
		case PathTypeCache:
			rootPath = PATH_CACHE;
			break;

		case PathTypeSDMediaNotification:
			rootPath = PATH_SD_MEDIA_NOTIFICATION;
			break;
		case PathTypeSDMediaRingtone:
			rootPath = PATH_SD_MEDIA_RINGTONE;
			break;
			
		// Both Gingerbread cases ask the context again for the private external directories,
		// ignoring the public-directory choice made in initializePaths. They return null when
		// storage is unavailable.
		case PathTypeGingerbreadMediaOldRoot:
			File file = context.getExternalFilesDir("media");
			if(file != null){
				rootPath = file.getAbsolutePath();
			} else {
				rootPath = null;
			}
			break;
		
		case PathTypeGingerbreadUserMediaOldRoot:
			file = context.getExternalFilesDir("usermedia");
			if(file != null){
				rootPath = file.getAbsolutePath();
			} else {
				rootPath = null;
			}
			break;
		}

		return rootPath;
	}

	public boolean isExistFile(PathType pathType, String fileName) {
		File file = new File(getRootPath(pathType) + "/" + fileName);

		return file.exists();
	}

	public boolean isExistFile(String fullPath) {
		File file = new File(fullPath);

		return file.exists();
	}

	/**
	 * Returns at once. The write happens on the worker thread, which also calls
	 * listener.onCompleteFileWriteEvent; listener may be null.
	 */
	public void requestWriteFile(byte[] data, PathType pathType,
			String fileName, OnFileEventListener listener) {
		FileEvent fileEvent = new FileEvent();

		fileEvent.data = data;
		fileEvent.pathType = pathType;
		fileEvent.fileName = fileName;
		fileEvent.eventListener = listener;
		fileEvent.eventType = FileEventType.FILE_EVENT_WRITE;

		queueFileEvent(fileEvent);
	}

	private void queueFileEvent(FileEvent fileEvent) {
		synchronized (fileEventQueue) {
			fileEventQueue.add(fileEvent);

			// Starts a worker only when none has run yet or the last one has found the queue
			// empty or ended. A working worker will drain this event itself.
			if (fileEventThread.getState() == Thread.State.NEW) {
				fileEventWorking = true;
				fileEventThread.start();
			} else if (!fileEventWorking || fileEventThread.getState() == Thread.State.TERMINATED) {
				fileEventWorking = true;
				fileEventThread = new Thread(queueRunner);
				fileEventThread.start();
			}
		}
	}

	/**
	 * Writes on the calling thread, replacing any existing file. It returns true only if both the
	 * write and the close succeed; any failure is printed and reported as false.
	 */
	public boolean requestWriteFileSync(byte[] data, PathType pathType,
			String fileName) {

		boolean result = false;

		FileEvent fileEvent = new FileEvent();

		fileEvent.data = data;
		fileEvent.pathType = pathType;
		fileEvent.fileName = fileName;
		fileEvent.eventType = FileEventType.FILE_EVENT_WRITE;

		String fullPath = getRootPath(fileEvent.pathType) + "/"
				+ fileEvent.fileName;

		FileOutputStream fileStream = null;

		try {

			fileStream = new FileOutputStream(fullPath);

			if (fileStream != null) {
				fileStream.write(fileEvent.data);
				result = true;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (IOException e) {
					result = false;
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * The read runs on the worker thread. An empty file is reported as FILE_EVENT_ERROR, because
	 * success requires at least one byte.
	 */
	public void requestReadFile(PathType pathType, String fileName,
			OnFileEventListener listener) {
		FileEvent fileEvent = new FileEvent();

		fileEvent.pathType = pathType;
		fileEvent.fileName = fileName;
		fileEvent.eventListener = listener;
		fileEvent.eventType = FileEventType.FILE_EVENT_READ;

		queueFileEvent(fileEvent);
	}

	/**
	 * The buffer is sized from File.length before opening. A missing file has length 0, and
	 * opening it then throws FileNotFoundException, so null is returned; an existing empty file
	 * returns a zero-length array instead.
	 */
	public byte[] requestReadFileSync(PathType pathType, String fileName) {
		byte[] result = null;

		FileEvent fileEvent = new FileEvent();

		fileEvent.pathType = pathType;
		fileEvent.fileName = fileName;
		fileEvent.eventListener = null;
		fileEvent.eventType = FileEventType.FILE_EVENT_READ;

		String fullPath = getRootPath(fileEvent.pathType) + "/"
				+ fileEvent.fileName;
		FileInputStream fos = null;

		try {
			File file = new File(fullPath);
			long size = file.length();
			if(size > Integer.MAX_VALUE) {
				throw new IOException("File is too large!");
			}

			result = new byte[(int) size];

			fos = new FileInputStream(fullPath);

			if (fos != null) {
				int offset = 0;
				int numRead = 0;
				// Keeps reading until the buffer is full or read returns -1. If the file shrinks
				// in the meantime, the bytes after the end are left as zero.
				while (offset < result.length
						&& (numRead = fos.read(result, offset, result.length
								- offset)) >= 0) {
					offset += numRead;
				}
			}

		} catch (FileNotFoundException e) {
			result = null;
			e.printStackTrace();
		} catch (IOException e) {
			result = null;
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					result = null;
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	// Copy Asset File to sd card path
	// Don't Call this method in UI thread
	public void copyAssets(String targetPathRoot) {
		AssetManager assetManager = context.getAssets();
		String[] files = null;

		try {
			files = assetManager.list("");
		} catch (IOException e) {
			Log.e("tag", "Failed to get asset file list.", e);
		}

		for (String filename : files) {
			InputStream in = null;
			OutputStream out = null;
			try {
				in = assetManager.open(filename);
				out = new FileOutputStream(targetPathRoot + "/" + filename);
				copyFile(in, out);
				// The explicit closes flush on success; closeQuietly in the finally block covers
				// the exception path, where these closes are skipped.
				in.close();
				out.flush();
				out.close();
			} catch (IOException e) {
				Log.e("tag", "Failed to copy asset file: " + filename, e);
			} finally {
				closeQuietly(in);
				closeQuietly(out);
			}
		}

	}

	// Copy Asset File to sd card path
	// Don't Call this method in UI thread
	public void copyAssets(String targetPathRoot, String assetFileName) {
		AssetManager assets = context.getAssets();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = assets.open(assetFileName);
			out = new FileOutputStream(targetPathRoot + "/" + assetFileName);
			copyFile(in, out);
			in.close();
			out.flush();
			out.close();
		} catch (IOException e) {
			Log.e("tag", "Failed to copy asset file: " + assetFileName, e);
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * Copies the content behind the URI in path into the media directory under cacheName, deleting
	 * any previous copy first. newPath is returned even when opening or copying fails, so callers
	 * should check that the file exists.
	 */
	public String copySmPackageRawToLocal(String path, String cacheName) {
		String newPath = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			newPath = getRootPath(PathType.PathTypeMedia) + "/" + cacheName;
			File oldFile = new File(newPath);
			if (oldFile.exists()) {
				oldFile.delete();
			}
			in = context.getContentResolver().openInputStream(Uri.parse(path));
			out = new FileOutputStream(newPath);
			copyFile(in, out);
			in.close();
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
		return newPath;
	}
	
	public String copyRingtoneToSDMedia(String srcPath, String fileName) {
		String newPath = getRootPath(PathType.PathTypeSDMediaRingtone) + "/"
				+ fileName;
		InputStream in = null;
		OutputStream out = null;
		try {
			// Sources that Util recognises as content or SmPackage raw URIs are opened through the
			// ContentResolver; anything else is treated as a file-system path.
			if (Util.isContentUri(srcPath) == true || Util.isSmPackageRawUri(srcPath)) {
				in = context.getContentResolver().openInputStream(
						Uri.parse(srcPath));
			} else {
				in = new FileInputStream(srcPath);
			}
			out = new FileOutputStream(newPath);
			copyFile(in, out);
			in.close();
			out.flush();
			out.close();
		} catch (IOException e) {
			Log.e("tag", "Failed to copy file: " + e);
			newPath = null;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}

		return newPath;
	}

	/**
	 * Same flow as copyRingtoneToSDMedia, but the target is the public notifications directory.
	 */
	public String copyNotificationToSDMedia(String srcPath, String fileName) {
		String newPath = getRootPath(PathType.PathTypeSDMediaNotification)
				+ "/" + fileName;
		InputStream in = null;
		OutputStream out = null;
		try {
			if (Util.isContentUri(srcPath) == true || Util.isSmPackageRawUri(srcPath)) {
				in = context.getContentResolver().openInputStream(
						Uri.parse(srcPath));
			} else {
				in = new FileInputStream(srcPath);
			}
			out = new FileOutputStream(newPath);
			copyFile(in, out);
			in.close();
			out.flush();
			out.close();
		} catch (IOException e) {
			Log.e("tag", "Failed to copy file: " + e);
			newPath = null;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}

		return newPath;
	}
	
	public void requireRescanMediaAtSDCard() {
	} 
	
	/**
	 * Copies in 1 KB chunks until end of stream. Neither stream is closed here; the caller owns
	 * both.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Accepts null and streams that are already closed; close errors are printed and swallowed so
	 * cleanup in finally blocks cannot throw.
	 */
	private void closeQuietly(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false for a null path, a missing file or a failed delete, and true only when an
	 * existing file was removed.
	 */
	public boolean deleteFile(String absolutePath) {
		boolean ret = false;
		if (absolutePath != null) {
			File file = new File(absolutePath);
			if (file.exists()) {
				ret = file.delete();
			}
		}
		return ret;
	}

	/**
	 * Builds the name from the current local time to the second, plus extension exactly as given,
	 * so the caller must include any dot. Two calls within the same second return the same name.
	 */
	public String generateFileName(String extension) {

		long nowTime = System.currentTimeMillis();
		Date date = new Date(nowTime);
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		String strNow = sdfNow.format(date);

		return strNow + extension;
	}

	public int getPathInitializeSuccess() {
		return pathInitializeSuccess;
	}

	/**
	 * Lets callers override the result recorded by the constructor.
	 */
	public void setPathInitializeSuccess(int pathInitializeSuccess) {
		this.pathInitializeSuccess = pathInitializeSuccess;
	}
	
	/**
	 * get file name from file path
	 */
	public String getFileNameFromPath(String filePath) {
		
		String fileName = null;
		
		// Example: "/a/b/song.mp3" gives "song", "/a/README" gives null because there is no dot,
		// and ".hidden" gives an empty string.
		if (filePath != null && filePath.length() != 0) {
			
			File tempFile = new File(filePath);
			String tempName = tempFile.getName();
			
			if (tempName != null && tempName.length() != 0) {
				int end = tempName.lastIndexOf('.');
				if (end != -1) {
					fileName = tempName.substring(0, end);
				}
			}
		}
		return fileName;
		
	}
	
	/**
	 * get file extension from file path
	 */
	public String getFileExtensionFromPath(String filePath, boolean isDot) {
		
		String fileExtension = null;
		
		if (filePath != null && filePath.length() != 0) {
			
			File tempFile = new File(filePath);
			String tempName = tempFile.getName();
			
			if (tempName != null && tempName.length() != 0) {
				
				int start = tempName.lastIndexOf('.');
				
				if (start != -1) {
					
					// With isDot true, "clip.mp4" gives ".mp4"; with false it gives "mp4". A name
					// without a dot gives null either way.
					if (!isDot) {
						start += 1;
					}
					
					fileExtension = tempName.substring(start);
				}
				
			}
		}
		
		return fileExtension;
		
	}
	
	/**
	 * Overwrites copiedPath. Returns true only when every chunk and both explicit closes
	 * succeeded; any exception is printed and yields false.
	 */
	public boolean copyFile(String originalPath, String copiedPath) {
		boolean copyResult = false;
		
		File originalFile = new File(originalPath);
		File copiedFile = new File(copiedPath);
		
		FileInputStream fis = null;
		FileOutputStream fos = null;
		
		try {
			
			fis = new FileInputStream(originalFile);
			fos = new FileOutputStream(copiedFile);
			
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			
			int readCount = 0;
			readCount = fis.read(buffer, 0, bufferSize);
			
			while (readCount != -1) {
				
				fos.write(buffer, 0, readCount);
				readCount = fis.read(buffer, 0, bufferSize);
				
			}
			
			fos.close();
			fis.close();
			
			copyResult = true;
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fis);
			closeQuietly(fos);
		}
		
		return copyResult;
	}
	
	/**
	 * Returns the first file in the user-media directory whose name before the last dot is
	 * "user_video_ringtone". Files without an extension never match. If several extensions exist,
	 * the winner depends on listFiles order. Returns null when nothing matches or the directory
	 * cannot be listed.
	 */
	public String getUserVideoRingtoneFilePath() {
		String userVideoRingtoneFilePath = null;
		
		String userMediaDirectoryPath = getFilePath(PathType.PathTypeLocalUserMedia, "");
		File userMediaDirectory = new File(userMediaDirectoryPath);
		File[] userMediaFiles = userMediaDirectory.listFiles();
		
		if (userMediaFiles != null) {
			for (File userMediaFile : userMediaFiles) {
				String userMediaFileName = getFileNameFromPath(userMediaFile.getPath());
				if (userMediaFileName != null && userMediaFileName.equals("user_video_ringtone")) {
					userVideoRingtoneFilePath = userMediaFile.getPath();
					break;
				}
			}
		} else {
			userVideoRingtoneFilePath = null;
		}
		
		return userVideoRingtoneFilePath;
	}

	private enum FileEventType {
		FILE_EVENT_WRITE, FILE_EVENT_READ,
	}

	/**
	 * Passed to the listener. The READ_COMPLETE and WRITE_COMPLETE values are used only on
	 * success; every failure, including an empty read, is FILE_EVENT_ERROR.
	 */
	public enum FileEventResult {
		FILE_EVENT_WRITE_COMPLETE,
		FILE_EVENT_READ_COMPLETE,
		FILE_EVENT_ERROR,
	}

	public enum PathType {
		PathTypeData,
		PathTypeMedia,
		PathTypeLocalUserMedia,
		PathTypeCache,
		PathTypeSDMediaNotification,
		PathTypeSDMediaRingtone,
		PathTypeGingerbreadMediaOldRoot,
		PathTypeGingerbreadUserMediaOldRoot
	}

	/**
	 * One queued request. data is used only by writes, and eventListener may be null, in which
	 * case the result is dropped.
	 */
	private class FileEvent {
		public PathType pathType;
		public FileEventType eventType;
		public OnFileEventListener eventListener;
		public String fileName;
		public byte[] data;
	}

	private Runnable queueRunner = new Runnable() {

		@Override
		public void run() {
			// Locks on the Runnable itself, so a replacement worker started while the previous one
			// is still leaving this block waits for it to finish instead of running beside it.
			synchronized (this) {

				while (true) {

					FileEvent fileEvent;
					synchronized (fileEventQueue) {
						// The flag is cleared in the same locked block as the empty check. An
						// event added after this point therefore always finds fileEventWorking
						// false and starts a new worker.
						if (fileEventQueue.size() == 0) {
							fileEventWorking = false;
							break;
						}
						// Takes the oldest event and then releases the lock, so callers can keep
						// queueing while the disk I/O below runs.
						fileEvent = fileEventQueue.remove(0);
					}
					FileEventResult result = FileEventResult.FILE_EVENT_ERROR;

					if (fileEvent.eventType == FileEventType.FILE_EVENT_WRITE) {

						boolean isSuccess = writeFile(fileEvent);
						if (isSuccess) {
							result = FileEventResult.FILE_EVENT_WRITE_COMPLETE;
						}

						if (fileEvent.eventListener != null) {
							fileEvent.eventListener.onCompleteFileWriteEvent(
									fileEvent.pathType, fileEvent.fileName,
									result);
						}

					} else if (fileEvent.eventType == FileEventType.FILE_EVENT_READ) {

						byte[] data = readFile(fileEvent);

						if (data != null && data.length > 0) {
							result = FileEventResult.FILE_EVENT_READ_COMPLETE;
						}

						if (fileEvent.eventListener != null) {
							fileEvent.eventListener.onCompleteFileReadEvent(
									data, fileEvent.pathType,
									fileEvent.fileName, result);
						}
					}
				}
			}

		}

		// Same steps as requestWriteFileSync, run on the worker thread for queued events.
		public boolean writeFile(FileEvent fileEvent) {
			boolean result = false;
			String fullPath = getRootPath(fileEvent.pathType) + "/"
					+ fileEvent.fileName;
			FileOutputStream fileStream = null;

			try {

				fileStream = new FileOutputStream(fullPath);

				if (fileStream != null) {
					fileStream.write(fileEvent.data);
					result = true;
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fileStream != null) {
					try {
						fileStream.close();
					} catch (IOException e) {
						result = false;
						e.printStackTrace();

					}
				}
			}

			return result;
		}

		// Same steps as requestReadFileSync: null on any I/O failure, and a zero-length array for
		// an existing empty file.
		public byte[] readFile(FileEvent fileEvent) {
			byte[] result = null;
			String fullPath = getRootPath(fileEvent.pathType) + "/"
					+ fileEvent.fileName;
			FileInputStream fis = null;

			try {
				File file = new File(fullPath);
				long size = file.length();
				if(size > Integer.MAX_VALUE) {
					throw new IOException("File is too large!");
				}

				result = new byte[(int) size];
				fis = new FileInputStream(fullPath);

				if (fis != null) {
					int offset = 0;
					int numRead = 0;
					while (offset < result.length
							&& (numRead = fis.read(result, offset, result.length
									- offset)) >= 0) {
						offset += numRead;
					}
				}

			} catch (FileNotFoundException e) {
				result = null;
				e.printStackTrace();
			} catch (IOException e) {
				result = null;
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						result = null;
						e.printStackTrace();
					}
				}
			}

			return result;
		}
	};

	/**
	 * Both callbacks are invoked on the worker thread, not the thread that queued the request, so
	 * UI work must be posted back by the implementer.
	 */
	public interface OnFileEventListener {
		public abstract void onCompleteFileWriteEvent(
				PathType pathType,
				String fileName,
				FileEventResult result);

		public abstract void onCompleteFileReadEvent(
				byte[] data,
				PathType pathType,
				String fileName,
				FileEventResult result);
	}
}
