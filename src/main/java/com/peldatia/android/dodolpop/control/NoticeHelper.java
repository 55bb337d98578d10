package com.peldatia.android.dodolpop.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.peldatia.android.dodolpop.control.xml.ParseFailedException;
import com.peldatia.android.dodolpop.control.xml.parser.NoticeListXmlParser;
import com.peldatia.android.dodolpop.model.NoticeModel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;

/**
 * 공지사항 리스팅, 수신과 상태관리
 */
public class NoticeHelper {	
	
	/**
	 * The list URL is root + "notices/" + locale + "/noticelist.xml", e.g. "KR" gives
	 * <root>notices/KR/noticelist.xml.
	 */
	private static final String NOTICE_LIST_FILE = "noticelist.xml";
	private static final String NOTICE_FOLDER = "notices/";	
	private static final String KEY_NOTICE_LAST_CHECKTIME = "KEY_NOTICE_LAST_CHECKTIME";
	
	private ArrayList<NoticeModel> mNoticeList;
	private FileManager mFileManager;
	private Context mContext;
	private OnNoticeListDownloadEventListener mNoticeListDownloadEventListener;
	private OnNoticeDownloadEventListener mNoticeDownloadEventListener;
	private Date mLastReadTime;
	
	/**
	 * 원격에서 공지사항 리스트를 조회하는 함수
	 * 
	 * @param deviceLocale 단말기의 Locale
	 * @param listener 파일이 전부 다운로드 된 이후에 호출할 리스너 객체
	 */
	public void requestRemoteNoticeList(String deviceLocale, OnNoticeListDownloadEventListener listener){
		this.mNoticeListDownloadEventListener = listener;
		// Every locale except "KR" maps to "US". A null locale throws NullPointerException.
		deviceLocale = deviceLocale.equals("KR") ? deviceLocale : "US";
		NoticeDownloader t = new NoticeDownloader();
		
		// The second argument is the local file name. onNoticeUpdateEvent uses it to choose the
		// handler.
		t.execute(UrlBuilder.getAPIRootUrl() + NOTICE_FOLDER + deviceLocale +"/"+NOTICE_LIST_FILE,
				NOTICE_LIST_FILE);
	}
	
	private static volatile NoticeHelper instance;
	
	public static NoticeHelper getInstance(Context context) {
		
		// The Context given on the first call is kept. The constructor is public, so other
		// instances can exist with their own state.
		if (instance == null) {
			synchronized (NoticeHelper.class) {
				if (instance == null) {
					instance = new NoticeHelper(context);
				}
			}
		}
		
		return instance;
	}
	
	
	public NoticeHelper(Context context) {
		this.mFileManager = new FileManager(context);
		this.mContext = context;
		this.mNoticeList = new ArrayList<NoticeModel>();
		
		// If no time was ever saved, this is 0 (the epoch), so every active popup notice with an
		// up-date counts as new.
		loadCheckTimeFromPref();
	}
	
	
	private class NoticeDownloader extends AsyncTask<String, Integer, String>{
		
		@Override
		protected String doInBackground(String... sParam) {
			InputStream input = null;
			OutputStream output = null;
			try {
				// sParam[0] is the remote URL and sParam[1] the file name inside the data path.
				URL url = new URL(sParam[0]);
				String fileName = sParam[1];
				
				URLConnection conection = url.openConnection();
				conection.connect();
				// this will be useful so that you can show a typical 0-100% progress bar
				int fileLength = conection.getContentLength();
	
				// download the file
				input = new BufferedInputStream(url.openStream());
				FileManager.PathType pathType = FileManager.PathType.PathTypeData;
				String filePath = mFileManager.getFilePath(pathType, fileName);
				File outFile = new File(filePath);
				// Any previous copy is removed before writing.
				if(outFile.exists()){
				    outFile.delete();
				}
	
				output = new FileOutputStream(
						filePath);
	
				byte data[] = new byte[1024];
				long total = 0;
				int count;
				// When cancelled, the loop stops early. AsyncTask then calls onCancelled instead
				// of onPostExecute, so no listener is notified.
				while ((count = input.read(data)) != -1 && !isCancelled()) {
					// Progress is a percentage, e.g. 512 of 2048 bytes gives 25.
					total += count;
					// publishing the progress....
					publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}
	
				output.flush();
				output.close();
				input.close();
				
				return filePath;
	
			} catch (Exception e) {
				// Any failure returns null, which onPostExecute reports as a failed download.
				Log.e("dodolpop", "NoticeList.xml is loaded fail.");
				return null;
			} finally {
				try {
					if (output != null) output.close();
				} catch (Exception e) {
				}
				try {
					if (input != null) input.close();
				} catch (Exception e) {
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if(result == null)
			    onNoticeUpdateEvent(false, null);
			else
			    onNoticeUpdateEvent(true, result);
		}
	}
	
	/**
	 * Failure is reported only to the list listener. A file named noticelist.xml is parsed as the
	 * list, and any other file is delivered as raw notice text.
	 */
	void onNoticeUpdateEvent(boolean isComplete, String xmlStringPath){
	    if(!isComplete){ //if failed
	        mNoticeListDownloadEventListener.onNoticeDownloadEvent(false, null);
	    }else{ //if succeed
	        if(Util.getFilenameFromUri(xmlStringPath).equals(NOTICE_LIST_FILE)){ // if noticelist.xml is downloaded
	            handleNoticeList(xmlStringPath);
	        }else{
	            handleNotice(xmlStringPath); // noticelist.xml 이 아닌 다른 파일이 다운로드 되었을때
	        }
	    }
	}
	
	/**
	 * 원격에서 리스트 파일을 다운로드 받은 이후. 파일을 파싱하고 리스트 콜백을 호출하는 메소드
	 */
	private void handleNoticeList(String xmlStringPath){
	    // The read happens only when FileManager path setup succeeded. Otherwise no callback fires
	    // at all.
	    if(mFileManager.getPathInitializeSuccess() != 0){
            mFileManager.requestReadFile(FileManager.PathType.PathTypeData, Util.getFilenameFromUri(xmlStringPath), new FileManager.OnFileEventListener() {
                @Override
                public void onCompleteFileWriteEvent(FileManager.PathType type, String contentUri,
                        FileManager.FileEventResult result) {
                } // NoticeList 다운로드만 받음

                @Override
                public void onCompleteFileReadEvent(byte[] bytes, FileManager.PathType type, String contentUri,
                        FileManager.FileEventResult result) {
                    if (result == FileManager.FileEventResult.FILE_EVENT_READ_COMPLETE) {
                        NoticeListXmlParser parser = new NoticeListXmlParser();
                        String s;
                        try {
                            s = new String(bytes, "utf-8");

                            parser.setXmlDoucment(s);
                            parser.parse();
                            // The previous list is kept when parsing yields no list. Parse
                            // errors are reported to the listener as a failure, and encoding
                            // errors are only printed.
                            if (parser.noticeList != null) {
                                NoticeHelper.this.mNoticeList = parser.noticeList;
                            }
                            if(mNoticeListDownloadEventListener != null){
                                mNoticeListDownloadEventListener.onNoticeDownloadEvent(true, mNoticeList);
                            }

                        } catch (ParseFailedException e) {
                            e.printStackTrace();
                            if(mNoticeListDownloadEventListener != null){
                                mNoticeListDownloadEventListener.onNoticeDownloadEvent(false, null);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }
	}
	
	private void handleNotice(String contentPath){
	    if(mFileManager.getPathInitializeSuccess() != 0){
            mFileManager.requestReadFile(FileManager.PathType.PathTypeData, Util.getFilenameFromUri(contentPath), new FileManager.OnFileEventListener() {
                @Override
                public void onCompleteFileWriteEvent(FileManager.PathType type, String contentUri,
                        FileManager.FileEventResult result) {
                    
                }

                @Override
                public void onCompleteFileReadEvent(byte[] bytes, FileManager.PathType type, String contentUri,
                        FileManager.FileEventResult result) {
                    try{
                        if (result == FileManager.FileEventResult.FILE_EVENT_READ_COMPLETE) {
                            // The whole file is decoded as UTF-8 and passed on. A failed read
                            // gives no callback.
                            String s = new String(bytes, "utf-8");
                            
                            if(mNoticeDownloadEventListener != null){
                                mNoticeDownloadEventListener.onNoticeDownloadEvent(true, s);
                            }

                        }
                    }catch(UnsupportedEncodingException e){
                        e.printStackTrace();
                    }
                }
            });
	    }
	}
	
	/*
	 * 공지사항 개별에 대한 다운로드 이벤트를 처리하기 위한 인터페이스
	 */
	public interface OnNoticeDownloadEventListener{
	    void onNoticeDownloadEvent(boolean didComplete, String contents);
	}
	
	/**
	 * 공지사항 리스트에 대한 다운로드 이벤트를 처리하기 위한 인터페이스
	 */
	public interface OnNoticeListDownloadEventListener{
	    void onNoticeDownloadEvent(boolean didComplete, ArrayList<NoticeModel> content);
	}
	
	/**
	 * 로컬 저장소에서 마지막으로 공지사항을 읽은 체크시간을 받아옴
	 */
	private void loadCheckTimeFromPref() {
		// Same preferences file and key as saveCheckTimeToPref.
		SharedPreferences pref = mContext.getSharedPreferences("dodolpop_pref", Context.MODE_PRIVATE);
		long ts = pref.getLong(KEY_NOTICE_LAST_CHECKTIME, 0);
		mLastReadTime = new Date(ts);
	}
	
	/**
	 * 로컬에 마지막으로 읽은 체크타임을 저장하는 메소드
	 */
	private void saveCheckTimeToPref(long currentTimestamp) {
		SharedPreferences pref = mContext.getSharedPreferences("dodolpop_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		editor.putLong(KEY_NOTICE_LAST_CHECKTIME, currentTimestamp);
		editor.commit();
	}
	
	/**
	 * Whether the notice has not ended yet and came up at or after the last read time (its "new" mark).
	 * 
	 * @param notice
	 * @return
	 */
	public boolean isActiveNotice(NoticeModel notice){
		boolean isActive = false;
		if(notice == null || notice.mNoticeEndDate == null){
			return false;
		}
		Date currentDate = new Date();
		// Active while the end date is now or later and it came up at or after the last read time,
		// so reading the list clears its "new" mark. A notice without an end date is never active.
		if(notice.mNoticeEndDate.getTime() >= currentDate.getTime() && notice.mNoticeUpDate != null
				&& notice.mNoticeUpDate.getTime() >= mLastReadTime.getTime()){
			isActive = true;
		}
		
		return isActive;
	}
	
	/**
	 * 현재 처리해야할 유효한 공지사항인지 판단하는 함수
	 * 팝업공지여부와, 시작-종료 데이터를 판단하여 계산한다.
	 * 
	 * @param notice
	 * @return
	 */
	public boolean isPopupNotice(NoticeModel notice){
		boolean isPopup = false;
		
		if(notice == null || notice.mIsPopup == false){
			return false;
		}
				
		boolean isActive = isActiveNotice(notice);
		if(isActive){			
			//앱의 로컬 디비에 마지막으로 확인한 텀을 읽어와야 함
			if(notice.mNoticeUpDate != null && mLastReadTime != null
					&& notice.mNoticeUpDate.getTime() >= mLastReadTime.getTime()){
				isPopup = true;
			}
		}
		
		return isPopup;
	}
	
	/**
	 * 공지사항 목록을 반환하는 메소드<br/>
	 * 반환시 이미 노출된 게시물만 골라서 보냄
	 * @return
	 */
	public ArrayList<NoticeModel> getNoticeList(){
		// Returns a new list holding only notices whose up-date is strictly before now. Notices
		// without an up-date are left out.
		ArrayList<NoticeModel> alreadyStartNoti = new ArrayList<NoticeModel>();;
		Date currentDate = new Date();
		
		if(mNoticeList != null){
			for(NoticeModel model : mNoticeList){
				//커팅 공지는 공지 업데이트 된 시각이 현재 시각보다 이전일 경우만 알려준다.
				if(model.mNoticeUpDate != null && model.mNoticeUpDate.getTime() < currentDate.getTime()){
					alreadyStartNoti.add(model);
				}
			}
		}
		
		return alreadyStartNoti;
	}
	
	public void setNoticeList(ArrayList<NoticeModel> noticeList){
		mNoticeList = noticeList;
	}
	
	/**
	 * 마지막으로 로컬단말에서 읽었던 시간스탬프를 반환
	 * @return
	 */
	public Date getLastReadTime(){
		return mLastReadTime;
	}
	
	public void setLastReadTime(Date readTime){
		mLastReadTime = readTime;
		// Stored at once with a synchronous commit. readTime must not be null.
		saveCheckTimeToPref(mLastReadTime.getTime());
	}

}
