/*
 * Reads music entries from the Android MediaStore audio tables into a list of AudioInfo objects
 * held by this instance, optionally keeping only titles that match a LIKE pattern. The
 * three-argument loadSongList clears that list, then queries external storage and then internal
 * storage through the Uri overload, which appends rows. Each query is sorted by title on its own,
 * so external rows come before internal rows. getAudioInfo then pulls one column out of the
 * collected list as strings.
 */
package com.peldatia.android.dodolpop.control;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;

/**
 *
 * 로컬 디바이스에서 오디오 파일들을 읽어들이는 작업을 수행하는 헬퍼 클래스<br>
 *
 */
public class MediaFinder {
	
	/**
	 * Column order matters: loadSongList reads index 0 as the path, 1 as the title, 2 as the
	 * artist and 3 as the album, so any column array passed in must keep this order.
	 */
	private static final String[] INTERNAL_COLUMNS = new String[] { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM };	
	private static final String[] EXTERNAL_COLUMNS = new String[] { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM };

	/**
	 * Holds one MediaStore row. It is an inner class, so each instance is created through an
	 * enclosing MediaFinder, as loadSongList does.
	 */
	public class AudioInfo {

		private String fullPath;
		private String title;
		private String artist;
		private String album;

		public String getFullPath() {
			return fullPath;
		}

		public void setFullPath(String fullPath) {
			this.fullPath = fullPath;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getArtist() {
			return artist;
		}

		public void setArtist(String artist) {
			this.artist = artist;
		}

		public String getAlbum() {
			return album;
		}

		public void setAlbum(String album) {
			this.album = album;
		}
	}

	private Context mContext;
	private ArrayList<AudioInfo> mAudioInfos;
	
	public MediaFinder(Context context) {
		this.setContext(context);
		this.setAudioInfos(new ArrayList<AudioInfo>());
	}
	
	/**
	 * Walks the collected rows in load order and adds the matching field of each, so the result is
	 * as long as the list. An unknown column name gives an empty list. A null column with a
	 * non-empty list throws NullPointerException from equals.
	 */
	public ArrayList<String> getAudioInfo(String targetColumn) {
		ArrayList<String> retList = new ArrayList<String>();
		for (AudioInfo audioInfo : mAudioInfos) {
			if (targetColumn.equals(MediaStore.Audio.Media.DATA)) {
				retList.add(audioInfo.fullPath);
			}
			if (targetColumn.equals(MediaStore.Audio.Media.TITLE)) {
				retList.add(audioInfo.title);
			}
			if (targetColumn.equals(MediaStore.Audio.Media.ARTIST)) {
				retList.add(audioInfo.artist);
			}
			if (targetColumn.equals(MediaStore.Audio.Media.ALBUM)) {
				retList.add(audioInfo.album);
			}
		}
		
		return retList;
	}
	
	public MediaFinder loadSongList(String[] filter, boolean bLoadInternal,	boolean bLoadExternal) {
		// Clearing here makes each call replace earlier results, while the Uri overload only
		// appends.
		this.mAudioInfos.clear();
		if (bLoadExternal) {
			loadSongList(filter,	MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, EXTERNAL_COLUMNS);
		}
		if (bLoadInternal) {
			loadSongList(filter,MediaStore.Audio.Media.INTERNAL_CONTENT_URI,INTERNAL_COLUMNS);
		}
		return this;
	}
	
	/**
	 * 디바이스의 오디오 파일 리스트를 취득한다.</br>
	 * @param filter : 제목 필터 in String Array
	 * @param targetStoragePosition : android.provider.MediaStore.Audio.Media.*에 정의된 상수
	 * @param column : android.provider.MediaStore.Audio.Media의 COLUMN_NAME
	 * @result : 취득한 파일 리스트를 반환한다.
	 * **/
	public MediaFinder loadSongList(String[] filter, Uri targetStoragePosition, String[] column) {

		Cursor localContent = null;
		// Only rows flagged as music are returned, so ringtones, alarms and notifications are left
		// out.
		String condition = "is_music == 1"; // 음악 이외 셋팅은 완전히 무시한다
		String[] conditionArgs = null;
		
		if (filter != null && filter.length > 0) {
			// The single placeholder is bound from filter, so the pattern's own % wildcards decide
			// the match. For example, "%love%" matches any title containing "love".
			condition += " AND title LIKE ?"; // 이퀄 대신에 LIKE 연산자 사용하기.
			conditionArgs = filter;
		}
		
		try {
			// Rows come back sorted by title with the locale's collation, ascending.
			localContent = this.getContext().getContentResolver().query(
					targetStoragePosition, column, condition, conditionArgs,
					MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC");
			if (localContent != null) {
				// On an empty cursor moveToFirst leaves it after the last row, so the loop body
				// never runs.
				localContent.moveToFirst();
				while (!localContent.isAfterLast()) {
					// Rows with a null or empty path are skipped, so every stored AudioInfo has a
					// usable path.
					if (localContent.getString(0) != null && localContent.getString(0).length() > 0) {
						AudioInfo audioInfo = new AudioInfo();
						audioInfo.setFullPath(localContent.getString(0));
						audioInfo.setTitle(localContent.getString(1));
						audioInfo.setArtist(localContent.getString(2));
						audioInfo.setAlbum(localContent.getString(3));
						this.getAudioInfos().add(audioInfo);
					}
					localContent.moveToNext();
				}
			}
		} catch (Exception ex) {
			// Query or read failures are only logged. Rows added before the failure stay in the
			// list, and the method still returns this.
			Log.d("dodolpop", "load local song list fail: " + ex.toString());
		} finally {
			// The cursor is closed on both success and failure.
			if (localContent != null){
				localContent.close();
			}
		}
		
		return this;
	}

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

	public ArrayList<AudioInfo> getAudioInfos() {
		return mAudioInfos;
	}

	public void setAudioInfos(ArrayList<AudioInfo> mAudioInfos) {
		this.mAudioInfos = mAudioInfos;
	}
}
