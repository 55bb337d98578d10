/*
 * Returns Media records from DataController at once, and in the background fetches full details
 * from the server for records whose stored info is partial (null or "NO_NAME" name). Partial
 * records become jobs in two wait lists. The find and update methods use the request list;
 * loadAllPartailMedia uses the polling list and names this controller as the listener.
 * requestFullMediaInfo moves up to 100 jobs into the in-flight list, taking request jobs first,
 * and builds an XML body for one asynchronous POST. handleResponse saves the returned media,
 * notifies matching listeners and clears the in-flight batch. It then calls requestFullMediaInfo
 * again, so batches keep going until both wait lists are empty. Callers start a new chain only
 * when the HttpHelper queue is empty.
 */
package com.peldatia.android.dodolpop.control;

import android.content.Context;
import android.util.Log;

import com.peldatia.android.dodolpop.control.xml.ElementNotFoundException;
import com.peldatia.android.dodolpop.control.xml.ParseFailedException;
import com.peldatia.android.dodolpop.control.xml.ResultCode;
import com.peldatia.android.dodolpop.control.xml.builder.request.FindMediaDetailListRequestXmlBuilder;
import com.peldatia.android.dodolpop.control.xml.parser.response.FindMediaDetailListResponseXmlParser;
import com.peldatia.android.dodolpop.model.Media;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Also a listener itself, so polling jobs queued by loadAllPartailMedia have a callback that logs
 * failures.
 */
public class MediaController implements HttpHelper.OnHttpResponseListener, OnResponseFullMediaInfoListener {
	private static final String TAG = "MediaController";
	
	private static volatile MediaController instance = null;
	/**
	 * Lazy singleton; the Context from the first call is kept for the life of the instance.
	 */
	public static synchronized MediaController getInstance(Context context)
	{
		if (instance == null) {
			instance = new MediaController (context);
		}
		return instance;
	}
	
	private DataController mDataController;
	
	private Context mContext;
	private HttpHelper mHttpHelper;
	
	/**
	 * Upper bound on the number of jobs packed into one server request.
	 */
	private static final int REQUEST_ITEM_COUNT = 100;
	
	/**
	 * Jobs queued with priority 0, taken only after the request list is drained within a batch.
	 */
	private ArrayList<RequestPartialMediaJob> mPollingWaitList;
	/**
	 * Jobs queued with priority 1 by the find and update methods; they fill each batch first.
	 */
	private ArrayList<RequestPartialMediaJob> mRequestWaitList;
	/**
	 * Jobs in the current POST; handleResponse matches results against this list before it is
	 * cleared.
	 */
	private ArrayList<RequestPartialMediaJob> mRequestingList;
	
	public MediaController (Context context) {
		mDataController = DataController.getInstance(context);
		mContext = context;
		
		mHttpHelper = new HttpHelper(context);
		
		mPollingWaitList = new ArrayList<RequestPartialMediaJob> ();
		mRequestWaitList = new ArrayList<RequestPartialMediaJob> ();
		mRequestingList = new ArrayList<MediaController.RequestPartialMediaJob> ();
	}

	/**
	 * Queues every record DataController returns as partial, without checking isPartialMediaInfo.
	 */
	public synchronized void loadAllPartailMedia (String appLocale) {
		ArrayList<Media> entireMediaList = mDataController.findAllPartialMedia(appLocale);
		
		Log.d(TAG, "Load partial media info: " + entireMediaList.size());
		
		for (Media media : entireMediaList) {
			registerFullMediaInfoRequest(media, 0, this);
		}
		
		if (isRequestRunning() == false) {
			requestFullMediaInfo();
		}
	}
	
	/**
	 * True while HttpHelper has queued work, taken to mean a batch chain is already running.
	 */
	public synchronized boolean isRequestRunning() {
		int currentHttpQueueCount = mHttpHelper.getQueueCount();
		return (currentHttpQueueCount > 0);
	}
	
	/**
	 * The HTTP queue count is read first, then every job in all three lists gets the same
	 * cancellation exception, so listeners see a failure rather than silence.
	 */
	public synchronized void cancelAllRequest() {
		int currentHttpQueueCount = mHttpHelper.getQueueCount();

		Exception canceledResult = new Exception ("Request of full media info is canceled from Application.");
		int cancelCount = 0;
		
		// 큐에 쌓인 것 마저 처리.
		for (RequestPartialMediaJob updateJob : mRequestWaitList) {
			if (updateJob.updateListner != null) {
				updateJob.updateListner.onResponseFullMediaInfo(updateJob.partialMedia, canceledResult);
			}
			
			cancelCount++;
		}
		mRequestWaitList.clear();

		for (RequestPartialMediaJob updateJob : mPollingWaitList) {
			if (updateJob.updateListner != null) {
				updateJob.updateListner.onResponseFullMediaInfo(updateJob.partialMedia, canceledResult);
			}
			
			cancelCount++;
		}
		mPollingWaitList.clear();
		
		for (RequestPartialMediaJob updateJob : mRequestingList) {
			if (updateJob.updateListner != null) {
				updateJob.updateListner.onResponseFullMediaInfo(updateJob.partialMedia, canceledResult);
			}
			
			cancelCount++;
		}
		mRequestingList.clear();
		
		// The HTTP queue is cancelled only if it had work before the listener callbacks ran.
		if (currentHttpQueueCount > 0) {
			// Http 쓰레드 큐 취소.
			mHttpHelper.cancelAllRequest();
		}
		
		Log.d(TAG, "** MediaController: cancel " + cancelCount + " requests.");
	}

	/**
	 * A media id of -1 counts as downloaded. Otherwise the media counts as downloaded unless
	 * RemoteMediaManager resolves its URI to a remote path.
	 */
	public synchronized boolean isDownloaded (Media media) {
		if (media.getMediaId().intValue() != -1) {
			String mediaPath = RemoteMediaManager.getInstance(mContext).getAbsoluteMediaPath(media.getMediaUri());
			if (Util.isRemotePath(mediaPath) == true) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * May return the partial record; the listener gets the full record later. A null record is not
	 * queued, because isPartialMediaInfo returns false for null.
	 */
	public Media findMediaById (Integer mediaId, String mediaLocale, OnResponseFullMediaInfoListener updateListener) {
		Media media = mDataController.findMediaById(mediaId, mediaLocale);
		
		if (isPartialMediaInfo(media)) {
			registerFullMediaInfoRequest(media, 1, updateListener);
			
			// HTTP 쓰레드가 이미 가동 중이면, 알아서 가동된다.
			// 요청이 없으면, 가동 해 줌.
			if (isRequestRunning() == false) {
				requestFullMediaInfo();
			}
		}
		
		return media;
	}

	/**
	 * Checks the local database first. If a full record is already saved, the listener is called
	 * at once with it and no request is made.
	 */
	public void requestFullMediaInfoUpdate (Media partialMedia, OnResponseFullMediaInfoListener updateListener) {
		if (isPartialMediaInfo(partialMedia) == true) {

			// 임시로 만들어진 경우,
			Media locallyRawInfo = mDataController.findMediaById(partialMedia.getMediaId(), partialMedia.getMediaLocale());
			if (locallyRawInfo != null && isPartialMediaInfo(locallyRawInfo) == false) {
				Log.d(TAG, "Already full-info saved.");
				
				if (updateListener != null) {
					updateListener.onResponseFullMediaInfo(locallyRawInfo, null);
				}
				return;
			}
			
			registerFullMediaInfoRequest(partialMedia, 1, updateListener);
			
			if (isRequestRunning () == false) {
				requestFullMediaInfo();
			}
		}
	}
	
	public void requestFullMediaInfoListUpdate (ArrayList<Media> partialMediaList, OnResponseFullMediaInfoListener updateListener) {
		for (Media partailMedia : partialMediaList) {
			if (isPartialMediaInfo(partailMedia) == true) {
				registerFullMediaInfoRequest(partailMedia, 1, updateListener);
			}
		}
		
		// This may run when nothing was queued; requestFullMediaInfo returns early when both wait
		// lists are empty.
		if (isRequestRunning () == false) {
			requestFullMediaInfo();
		}
	}
	
	/**
	 * Same pattern as the other find methods: query locally, queue each partial record at priority
	 * 1 with the caller's listener, and start a batch if HTTP is idle.
	 */
	public ArrayList<Media> findMediaListByProductType (int productType, String mediaLocale, OnResponseFullMediaInfoListener updateListener) {
		ArrayList<Media> mediaList = mDataController.findMediaListByProductType(productType, mediaLocale);
		
		for (Media media : mediaList) {
			if (isPartialMediaInfo(media)) {
				registerFullMediaInfoRequest(media, 1, updateListener);
			}
		}
		
		if (isRequestRunning () == false) {
			requestFullMediaInfo();
		}
		
		return mediaList;
	}
	
	public ArrayList<Media> findMediaListByContentsType (int contentsType, String mediaLocale, OnResponseFullMediaInfoListener updateListener) {
		ArrayList<Media> mediaList = mDataController.findMediaListByContentsType(contentsType, mediaLocale);
		
		for (Media media : mediaList) {
			if (isPartialMediaInfo(media)) {
				registerFullMediaInfoRequest(media, 1, updateListener);
			}
		}
		
		if (isRequestRunning () == false) {
			requestFullMediaInfo();
		}
		
		return mediaList;
	}
	
	public ArrayList<Media> findMediaListByTypes(int productType, int contentsType, String mediaLocale, OnResponseFullMediaInfoListener updateListener) {
		ArrayList<Media> mediaList = mDataController.findMediaListByTypes(productType, contentsType, mediaLocale);
		
		for (Media media : mediaList) {
			if (isPartialMediaInfo(media)) {
				registerFullMediaInfoRequest(media, 1, updateListener);
			}
		}
		
		if (isRequestRunning () == false) {
			requestFullMediaInfo();
		}
		
		return mediaList;
	}
	
	public ArrayList<Media> findMediaListByPack (Integer packId, String mediaLocale, OnResponseFullMediaInfoListener updateListener) {
		ArrayList<Media> mediaList = mDataController.findMediaListByPack(packId, mediaLocale);
		
		for (Media media : mediaList) {
			if (isPartialMediaInfo(media)) {
				registerFullMediaInfoRequest(media, 1, updateListener);
			}
		}
		
		if (isRequestRunning () == false) {
			requestFullMediaInfo();
		}
		
		return mediaList;
	}
	
	public ArrayList<Media> findMediaListInPackByProductType (int productType, Integer belongingPack, String mediaLocale, OnResponseFullMediaInfoListener updateListener) {
		ArrayList<Media> mediaList = mDataController.findMediaListInPackByProductType(productType, belongingPack, mediaLocale);
		for (Media media : mediaList) {
			if (isPartialMediaInfo(media)) {
				registerFullMediaInfoRequest(media, 1, updateListener);
			}
		}
		
		if (isRequestRunning () == false) {
			requestFullMediaInfo();
		}
		
		return mediaList;
	}
	
	public ArrayList<Media> findMediaListInPackByContentsType (int contentsType, Integer belongingPack, String mediaLocale, OnResponseFullMediaInfoListener updateListener) {
		ArrayList<Media> mediaList = mDataController.findMediaListInPackByContentsType(contentsType, belongingPack, mediaLocale);
		
		for (Media media : mediaList) {
			if (isPartialMediaInfo(media)) {
				registerFullMediaInfoRequest(media, 1, updateListener);
			}
		}
		
		if (isRequestRunning () == false) {
			requestFullMediaInfo();
		}
		
		return mediaList;
	}

	public ArrayList<Media> findAllOwnedMediaList (String mediaLocale, OnResponseFullMediaInfoListener updateListener) {
		ArrayList<Media> mediaList = mDataController.findAllOwnedMediaList(mediaLocale);
		
		for (Media media : mediaList) {
			if (isPartialMediaInfo(media)) {
				registerFullMediaInfoRequest(media, 1, updateListener);
			}
		}
		
		if (isRequestRunning () == false) {
			requestFullMediaInfo();
		}
		
		return mediaList;
	}

	public ArrayList<Media> findOwnedMediaListByProductType (int productType, String mediaLocale, OnResponseFullMediaInfoListener updateListener) {
		ArrayList<Media> mediaList = mDataController.findOwnedMediaListByProductType(productType, mediaLocale);
		
		for (Media media : mediaList) {
			if (isPartialMediaInfo(media)) {
				registerFullMediaInfoRequest(media, 1, updateListener);
			}
		}
		
		if (isRequestRunning () == false) {
			requestFullMediaInfo();
		}
		
		return mediaList;
	}

	public ArrayList<Media> findOwnedMediaListByContentsType (int contentsType, String mediaLocale, OnResponseFullMediaInfoListener updateListener) {
		ArrayList<Media> mediaList = mDataController.findOwnedMediaListByContentsType(contentsType, mediaLocale);
		
		for (Media media : mediaList) {
			if (isPartialMediaInfo(media)) {
				registerFullMediaInfoRequest(media, 1, updateListener);
			}
		}
		
		if (isRequestRunning () == false) {
			requestFullMediaInfo();
		}
		
		return mediaList;
	}

	public boolean isOwnedMedia(Integer mediaId) {
		return mDataController.isOwnedMedia(mediaId);
	}

	/**
	 * A null name or the literal "NO_NAME" marks a record as partial. Null media is logged and
	 * reported as not partial.
	 */
	public boolean isPartialMediaInfo (Media media) {
		boolean result = false;
		
		if (media == null) {
			Log.e("dodolpop", "Invalid argument for the method, isPartialMediaInfo() - media is null.");
		} else if (media.getMediaName() == null) {
			result = true;
		} else if (media.getMediaName().equals("NO_NAME")) {
			result = true;
		} 
		
		return result;
	}
	
	/**
	 * Priority 0 or below goes to the polling list; anything higher goes to the request list.
	 */
	private void registerFullMediaInfoRequest (Media partialMedia, int priority, OnResponseFullMediaInfoListener updateListner) {
		RequestPartialMediaJob newRequest = new RequestPartialMediaJob(); 
		newRequest.partialMedia = partialMedia;
		newRequest.updateListner = updateListner;
		
		if (priority <= 0) {
			mPollingWaitList.add(newRequest);
		} else {
			mRequestWaitList.add(newRequest);
		}
	}

	/**
	 * Example: with 30 request jobs and 150 polling jobs, the batch takes all 30 plus 70 polling
	 * jobs, 100 in total, and leaves 80 polling jobs. PrioritySum ends at 30, so the log shows
	 * 0.3.
	 */
	private synchronized void requestFullMediaInfo () {
		
		Log.d(TAG, "Request full MediaInfo: Remain job Count:" + mPollingWaitList.size() + "/" + mRequestWaitList.size());
		if (mRequestWaitList.size() == 0 && mPollingWaitList.size() == 0) {
			Log.d(TAG, "Empty queue");
			return;
		}
		
		int totalRequestMediaCount = REQUEST_ITEM_COUNT;

		// Fill media info.
		int mediaCount = 0;
		int PrioritySum = 0;
		while (mediaCount < totalRequestMediaCount && mRequestWaitList.size() > 0) {
			RequestPartialMediaJob job = mRequestWaitList.get(0);
			mRequestingList.add(job);
			mRequestWaitList.remove(0);

			PrioritySum++;
			mediaCount++;
		}
		while (mediaCount < totalRequestMediaCount && mPollingWaitList.size() > 0) {
			RequestPartialMediaJob job = mPollingWaitList.get(0);
			mRequestingList.add(job);
			mPollingWaitList.remove(0);
			
			PrioritySum += 0;
			mediaCount++;
		}
		
		// 미디어 정보를 만들기 위해 임시 저장. 
		ArrayList<Media> updateTargetMedias = new ArrayList<Media> ();
		// The body lists every job now in mRequestingList, which is the batch just moved.
		for (RequestPartialMediaJob eachJob : mRequestingList) {
			updateTargetMedias.add(eachJob.partialMedia);
		}
		
		// 요청할 xml을 생성한다.
		FindMediaDetailListRequestXmlBuilder requestUrlBuilder = new FindMediaDetailListRequestXmlBuilder();
		HashMap<String, Object> xmlParams = new HashMap<String, Object> ();
		xmlParams.put("count", "" + mediaCount);
		xmlParams.put("media", updateTargetMedias);
		
		String xmlString = null;
		try {
			xmlString = requestUrlBuilder.makeXml(xmlParams);
		} catch (ElementNotFoundException e) {
			Log.e(TAG, "Xml build fail.");
			// Build failures go through handleResponse as errors, so the batch listeners are
			// failed and the next batch is tried.
			handleResponse(null, null, e);
			return;
		}
		if (xmlString == null) {
			Log.e(TAG, "Xml build fail.");
			handleResponse(null, null, new Exception ("Xml build result is null."));
			return;
		}
		
		// Generate request URL.
		URL requestUrl = null;
		try {
			requestUrl = UrlBuilder.getUrl("findMediaDetailList.nhn?version=1");
		} catch (MalformedURLException e) {
			Log.e(TAG, "Url build fail");
			handleResponse(null, null, e);
			return;
		}
		if (requestUrl == null) {
			Log.e(TAG, "Url build fail");
			handleResponse(null, null, new Exception ("Url build fail."));
			return;
		}

		Log.d(TAG, "Request:(" + mRequestingList.size() + ") max priority:" + PrioritySum / (float) updateTargetMedias.size());
		// Returns right away; the reply or error comes back through handleResponse.
		mHttpHelper.requestPostAsync(requestUrl.toString(), xmlString, this);
		
	}
	
	/**
	 * With an error, each in-flight listener is told. On success the listeners were already called
	 * in handleResponse, so only the list is cleared.
	 */
	private synchronized void clearRequestingQueue (Exception error) {
		if (error != null) {
			for (RequestPartialMediaJob eachJob : mRequestingList) {
				if (eachJob.updateListner != null) {
					eachJob.updateListner.onResponseFullMediaInfo(eachJob.partialMedia, error);
				}
			}
			Log.d(TAG, "Respond Error:(" + mRequestingList.size() + ")");
		} else {
			Log.d(TAG, "Respond OK:(" + mRequestingList.size() + ")");
		}
		 
		mRequestingList.clear();
	}
	
	@Override
	public void handleResponse(String requestUrl, String resultStr, Exception error) {
		if (error != null) {
			// Error 메시지를 디스패치 시키고, 대기 큐는 취소하지 않고 다시 요청하기. 
			Log.e(TAG, "Request error exception");
			clearRequestingQueue(error);
			requestFullMediaInfo ();
			return;
		}
		
		if (resultStr == null) {
			// Error 메시지를 디스패치 시키고, 대기 큐는 취소하지 않고 다시 요청하기. 
			Log.e(TAG, "No result.");
			clearRequestingQueue(new Exception ("No Respond result."));
			requestFullMediaInfo ();
			return;
		}

		// XML parsing.
		FindMediaDetailListResponseXmlParser xmlParser;
		try {
			xmlParser = new FindMediaDetailListResponseXmlParser();
			xmlParser.setXmlDoucment(resultStr);
			xmlParser.parse();
			
			// 에러 발생. 
			if (xmlParser.resultCode != ResultCode.REQ_SUCCESS) {
				Log.e(TAG, "Request error: " + xmlParser.resultCode);
				
				// Error 메시지를 디스패치 시키고, 대기 큐는 취소하지 않고 다시 요청하기. 
				clearRequestingQueue(new Exception ("Request error: " + xmlParser.resultCode));
				requestFullMediaInfo ();
				return;
			}
			
			ArrayList<Media> mediaDetailList = xmlParser.mediaList;
			if (mediaDetailList == null) {
				// Error 메시지를 디스패치 시키고, 대기 큐는 취소하지 않고 다시 요청하기. 
				Log.e(TAG, "Media detail list is null");
				
				clearRequestingQueue(new Exception ("Media detail list is null"));
				requestFullMediaInfo ();
				return;
			}
			
			// The table is updated before listeners run, so a listener that reads from
			// DataController sees the new data.
			mDataController.updateMediaTable(mediaDetailList);
			
			// Update to each request listener. 
			for (Media fullMediaInfo : mediaDetailList) {
				// Jobs match on both media id and locale. Every job for the same media is
				// notified, and a job with no match in the reply gets no callback on success.
				for (RequestPartialMediaJob eachJob : mRequestingList) {
					if (eachJob.partialMedia.getMediaId().intValue() == fullMediaInfo.getMediaId().intValue()
							&& eachJob.partialMedia.getMediaLocale().equals(fullMediaInfo.getMediaLocale()) ) {

						if (eachJob.updateListner != null) {
							eachJob.updateListner.onResponseFullMediaInfo(fullMediaInfo, null);
						}
						
					}
				}
			}
		} catch (ParseFailedException e1) {
			Log.e(TAG, "parseFail exception");

			// Error 메시지를 디스패치 시키고, 대기 큐는 취소하지 않고 다시 요청하기. 
			clearRequestingQueue(e1);
			requestFullMediaInfo ();
			return;
		}

		// 에러 발생하지 않음 -> 요청 중인 큐를 비우고, 남아있는 것이 있으면 다시 요청하기.
		clearRequestingQueue(null);
		requestFullMediaInfo ();
	}
	
	@Override
	public void onResponseFullMediaInfo(Media fullInfo, Exception exception) {
		if (exception != null) {
			Log.d(TAG, "Polling error");
		}
	}
	
	/**
	 * Pairs a partial record with the listener to call when its full info arrives or the request
	 * fails; the listener may be null.
	 */
	protected class RequestPartialMediaJob {
		public Media partialMedia;
		public OnResponseFullMediaInfoListener updateListner;
	}
}
