package com.peldatia.android.dodolpop.control;

import android.content.Context;
import android.util.Log;

import com.peldatia.android.dodolpop.control.xml.ElementNotFoundException;
import com.peldatia.android.dodolpop.control.xml.ParseFailedException;
import com.peldatia.android.dodolpop.control.xml.ResultCode;
import com.peldatia.android.dodolpop.control.xml.builder.request.FindBannerDetailRequestXmlBuilder;
import com.peldatia.android.dodolpop.control.xml.parser.response.FindBannerDetailResponseXmlParser;
import com.peldatia.android.dodolpop.model.Banner;
import com.peldatia.android.dodolpop.model.Constants;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Banner detail information request agent class.
 * 
 * 이 클래스는 불완전한 Banner 정보를 보완하기 위해 개별적으로 비동기적으로 Banner 정보를 요청하는 역할을 수행함.
 *
 */
public class BannerController implements HttpHelper.OnHttpResponseListener {
	/**
	 * volatile is required for the double-checked locking in getInstance, so other threads see a
	 * fully constructed instance.
	 */
	private static volatile BannerController instance = null;
	
	private ArrayList<RequestPartialBannerJob> mRequestWaitList = null;
	private RequestPartialBannerJob mRequestingJob = null;
	
	private Context mContext = null;
	private HttpHelper mHttpHelper = null;
	
	/**
	 * Creates BannerController instance.
	 * 
	 * @param context Application context.
	 * @see #getInstance(Context)
	 */
	private BannerController(Context context) {
		mRequestWaitList = new ArrayList<RequestPartialBannerJob>();
		
		// Kept for the singleton's lifetime. Only the first caller's context is used and later
		// ones are ignored.
		mContext = context;
		mHttpHelper = new HttpHelper(context);
	}

	/**
	 * Get single instance of this class.
	 * 
	 * @param context Application context
	 * @return {@link BannerController} instance.
	 */
	public static BannerController getInstance(Context context) {
		if(instance == null) {
			synchronized (BannerController.class) {
				if(instance == null) {
					instance = new BannerController(context);
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Requests full banner information asynchronously.
	 * 
	 * The requester must implement and send {@link OnResponseFullBannerInfoListener}.
	 * As soon as a server retrieved the banner information completely,
	 * the completion handler in this object will be called.
	 * 
	 * @param partialBanner Banner to be retrieved.
	 * @param updateListener Listener notified when the request finishes
	 */
	public void requestFullBannerInfoUpdate(Banner partialBanner, OnResponseFullBannerInfoListener updateListener) {
		// Complete banners are ignored and their listener is never called.
		if(isPartialBannerInfo(partialBanner)) {
			RequestPartialBannerJob job = new RequestPartialBannerJob(partialBanner, updateListener);
			mRequestWaitList.add(job);
			
			// Jobs run one at a time in FIFO order. A new request starts the chain only when the
			// HTTP helper has nothing queued; otherwise handleResponse picks it up after the
			// current job.
			if(isRequestRunning() == false) {
				requestFullBannerInfo();
			}
		}
	}
	
	/**
	 * Checks whether the given banner is incompleted or not.
	 * 
	 * It is used to check whether retrieving full banner information is required or not.
	 * Calling this method before upper call can prevent sending useless server request.
	 * 
	 * @param banner Target banner.
	 * @return Returns <b>true</b> if the target banner is partially retrieved, otherwise <b>false</b>
	 */
	public boolean isPartialBannerInfo(Banner banner) {
		boolean bPartialBanner = false;
		String imageUri = null;
		
		if(banner == null) {
			Log.e("dodolpop", "Invalid argument for the method, isPartialMediaInfo() - media is null.");
			bPartialBanner = false;
		} else {
			// DPI buckets 1-3 check the low image and 4-6 the high image. Any other bucket reports
			// not partial, so no request is sent.
			switch(Util.getScreenDPI(mContext)) {
			case Constants.DENSITY_LDPI:
			case Constants.DENSITY_MDPI:
			case Constants.DENSITY_HDPI:
				imageUri = banner.getBannerImageLow();
				break;
			case Constants.DENSITY_XHDPI:
			case Constants.DENSITY_XXHDPI:
			case Constants.DENSITY_XXXHDPI:
				imageUri = banner.getBannerImageHigh();
				break;
			default:
				return bPartialBanner;
			}
			
			if(imageUri == null) {
				bPartialBanner = true;
			} else if(imageUri.equals("NO_IMAGE")) {
				bPartialBanner = true;
			}
		}
		
		return bPartialBanner;
	}
	
	/**
	 * The synchronized helper method for checking whether the request executor is running.
	 * 
	 * @return Returns <b>true</b> when the executor is running, otherwise <b>false</b>
	 */
	private synchronized boolean isRequestRunning() {
		// "Running" is judged by the HTTP helper's queue, not by mRequestingJob.
		int currentHttpQueueCount = mHttpHelper.getQueueCount();
		return (currentHttpQueueCount > 0) ? true : false;
	}
	
	/**
	 * The synchronized helper method who issues a request to server.
	 */
	private synchronized void requestFullBannerInfo() {
		if(mRequestWaitList.size() == 0) {
			Log.d("dodolpop", "Banner request queue is empty.");
			return;
		}
		
		mRequestingJob = mRequestWaitList.remove(0);
		if(mRequestingJob == null) {
			Log.e("dodolpop", "A null banner was requested.");
			return;
		}
		
		FindBannerDetailRequestXmlBuilder xmlBuilder = new FindBannerDetailRequestXmlBuilder();
		HashMap<String, Object> xmlParam = new HashMap<String, Object>();
		String xmlString = null;
		
		xmlParam.put("bannerid", mRequestingJob.partialBanner.getBannerId().toString());
		xmlParam.put("bannerlocale", mRequestingJob.partialBanner.getBannerLocale());

		try {
			xmlString = xmlBuilder.makeXml(xmlParam);
		} catch (ElementNotFoundException e) {
			Log.e("dodolpop", "Fail to build XML in requestFullBannerInfo()");
			// Build failures go through handleResponse, so the job's listener still gets the error
			// and the next queued job starts.
			handleResponse(null, null, e);
			return;
		}
		
		if(xmlString == null) {
			Log.e("dodolpop", "Fail to build XML in requestFullBannerInfo()");
			handleResponse(null, null, new Exception("Built XML is null."));
			return;
		}
		
		URL requestUrl = null;
		try {
			requestUrl = UrlBuilder.getUrl("findBannerDetail.nhn?version=1");
		} catch (MalformedURLException e) {
			Log.e("dodolpop", "Fail to build URL in requestFullBannerInfo()");
			handleResponse(null, null, e);
			return;
		}
		
		if(requestUrl == null) {
			Log.e("dodolpop", "Fail to build URL in requestFullBannerInfo()");
			handleResponse(null, null, new Exception("Built URL is null."));
			return;
		}
		
		mHttpHelper.requestPostAsync(requestUrl.toString(), xmlString, this);
	}

	/**
	 * Banner detail 정보 요청에 대한 Server 응답 핸들 메소드(Callback)
	 */
	@Override
	public void handleResponse(String requestUrl, String resultStr, Exception e) {
		FindBannerDetailResponseXmlParser xmlParser;
		Banner bannerDetailInfo;
		
		// Every other path finishes the current job and then requests the next one, which keeps
		// the queue draining.
		if(mRequestingJob == null) {
			Log.e("dodolpop", "The banner request information was lost.");
			return;
		}
		
		if(e != null) {
			finishRequesingJob(mRequestingJob.partialBanner, e);
			requestFullBannerInfo();
			return;
		}
		
		if(resultStr == null) {
			finishRequesingJob(mRequestingJob.partialBanner, new Exception("No result on handle banner response."));
			requestFullBannerInfo();
			return;
		}
		
		xmlParser = new FindBannerDetailResponseXmlParser();
		xmlParser.setXmlDoucment(resultStr);
		try {
			xmlParser.parse();
		} catch (ParseFailedException pfe) {
			finishRequesingJob(mRequestingJob.partialBanner, pfe);
			requestFullBannerInfo();
			return;
		}
		
		// 서버 에러 발생
		if(xmlParser.resultCode != ResultCode.REQ_SUCCESS) {
			finishRequesingJob(mRequestingJob.partialBanner, new Exception("Fail to parse: " + xmlParser.resultCode));
			requestFullBannerInfo();
			return;
		}
		
		// 응답받은 정보 이상
		bannerDetailInfo = xmlParser.banner;
		if(bannerDetailInfo == null) {
			finishRequesingJob(mRequestingJob.partialBanner, new Exception("Banner detail is null."));
			requestFullBannerInfo();
			return;
		}
		
		// Stored before the listener runs, so the listener already sees the updated data.
		DataController.getInstance(mContext).updateBannerInfo(bannerDetailInfo);
		finishRequesingJob(bannerDetailInfo, null);
		requestFullBannerInfo();
	}
	
	/**
	 * Banner detail 정보 요청에 대한 Server 응답 핸들링 이후처리 메소드
	 * @param respondedBanner 서버로부터 받은 획득한 banner
	 * @param e 에러발생시 error
	 */
	private void finishRequesingJob(Banner respondedBanner, Exception e) {
		// On success the listener gets the detail banner. On failure it gets the original partial
		// banner and the error.
		if(e == null) {
			Log.d("dodolpop", "Banner request succeeded.");
		} else {
			if(e.getMessage() != null) {
				Log.e("dodolpop", e.getMessage());
			}
		}
		
		if(mRequestingJob != null) {
			if(mRequestingJob.updateListener != null) {
				mRequestingJob.updateListener.onResponseFullBannerInfo(respondedBanner, e);
			}
			
			// Clearing this marks no job in flight. A late response then stops at the lost-job
			// check.
			mRequestingJob = null;
		}
	}
	
	/**
	 * 일부분만 있는 banner정보를 full 정보로 update하기 위해 필요한 정보를 관리하는 private class.
	 *
	 */
	private class RequestPartialBannerJob {
		public Banner partialBanner = null;
		public OnResponseFullBannerInfoListener updateListener = null;
		
		public RequestPartialBannerJob(Banner partialBanner, OnResponseFullBannerInfoListener updateListener) {
			this.partialBanner = partialBanner;
			this.updateListener = updateListener;
		}
	}
}
