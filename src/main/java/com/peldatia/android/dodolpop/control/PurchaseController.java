/*
 * Records package and media purchases and removals on the locally held member, then posts each
 * change to the server as XML. handleResponse receives every reply, picks a parser by matching the
 * request URL, and on an accepted result code replaces the local member with the server's copy.
 * Ownership queries are passed straight through to DataController. A separate in-app billing path
 * runs in order: purchaseMediaUnit, then onIabSetupFinished, then the purchase flow, then
 * onIabPurchaseFinished. The activity's result has to be forwarded through handleActivityResult
 * while that flow is running.
 */
package com.peldatia.android.dodolpop.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.peldatia.android.dodolpop.billing.inapp.IabHelper;
import com.peldatia.android.dodolpop.billing.inapp.IabResult;
import com.peldatia.android.dodolpop.billing.inapp.Purchase;
import com.peldatia.android.dodolpop.control.xml.ElementNotFoundException;
import com.peldatia.android.dodolpop.control.xml.builder.request.BuyMediaRequestXmlBuilder;
import com.peldatia.android.dodolpop.control.xml.builder.request.BuyPackageRequestXmlBuilder;
import com.peldatia.android.dodolpop.control.xml.builder.request.RemoveMediaRequestXmlBuilder;
import com.peldatia.android.dodolpop.control.xml.builder.request.RemovePackageRequestXmlBuilder;
import com.peldatia.android.dodolpop.control.xml.parser.response.BuyMediaResponseXmlParser;
import com.peldatia.android.dodolpop.control.xml.parser.response.BuyPackageResponseXmlParser;
import com.peldatia.android.dodolpop.control.xml.parser.response.RemoveMediaResponseXmlParser;
import com.peldatia.android.dodolpop.control.xml.parser.response.RemovePackageResponseXmlParser;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.model.Member;
import com.peldatia.android.dodolpop.model.SmPackage;

import java.util.ArrayList;
import java.util.HashMap;

public class PurchaseController implements HttpHelper.OnHttpResponseListener, IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener {
	/**
	 * Volatile so that the double-checked locking in getInstance never hands another thread a
	 * partly constructed instance.
	 */
	private static volatile PurchaseController instance = null;

	private RemoteMediaManager mRemoteMediaManager;
	private DataController mDataController;
	private Context mContext;

	/**
	 * Kept between purchaseMediaUnit and the asynchronous setup callback, because
	 * onIabSetupFinished receives only an IabResult.
	 */
	private Activity activity;	// for in-app purchase
	private Media media;		// for in-app purchase
	private IabHelper iabHelper;
	/**
	 * Passed to the purchase flow so that IabHelper.handleActivityResult can recognise the
	 * matching activity result.
	 */
	private final int REQUEST_CODE_IN_APP_BILLING = 10001;

	/**
	 * Only one listener is held, and each requestBuyMedia call overwrites it, so every buy-media
	 * response reaches the most recently registered listener.
	 */
	private OnBuyMediaSuccessListener mOnBuyMediaSuccessListener;

	public interface OnBuyMediaSuccessListener {
		void onBuyMedia(Media smMedia, boolean success);
	}

	public PurchaseController(Context context)
	{
		mContext = context;
		mRemoteMediaManager = new RemoteMediaManager(context);
		mDataController = DataController.getInstance(context);
	}

	/**
	 * The context is used only by the first call that creates the instance; contexts passed in
	 * later calls are ignored.
	 */
	public static PurchaseController getInstance(Context context)
	{
		if (instance == null) {
			synchronized(PurchaseController.class){
				if (instance == null) {
					instance = new PurchaseController(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Marks the package and every media item found for its id and locale as owned on the local
	 * member before the server replies; a null package is only logged.
	 */
	public void requestBuyPackage(SmPackage pack) {

		if (pack != null){
			// send buy package to http
			AccountController accController = AccountController.getInstance(mContext);
			BuyPackageRequestXmlBuilder builder = new BuyPackageRequestXmlBuilder();
			HttpHelper httpHelper = new HttpHelper(mContext);
			DataController dataController = DataController.getInstance(mContext);

			Member member = accController.getMember();
			// Unlike the other three requests, this one writes the last-update counter back
			// unchanged.
			member.setMemberLastUpdate(member.getMemberLastUpdate());
			member.addOwnedPack(pack.getPackId().toString());
			ArrayList<Media> medias = dataController.findMediaListByPack(pack.getPackId(), pack.getPackLocale());

			for (Media media : medias)
			{
				member.addOwnedMedia(media.getMediaId().toString());
			}
			
			accController.setMember(member);

			RemoteMediaManager rmm = RemoteMediaManager.getInstance(mContext);
			if (pack != null) {
				// Updates the package's media paths through the shared RemoteMediaManager, not the
				// instance created in the constructor.
				rmm.updateSmPackageMediaPathOn(pack);
			}

			// The XML builder reads its inputs from this map under the keys "smpackage" and
			// "member".
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("smpackage", pack);
			map.put("member", member);

			String resultXml;
			try {
				// If building fails the method returns without posting, but the ownership changes
				// already stored through setMember remain in place.
				resultXml = builder.makeXml(map);
			} catch (ElementNotFoundException e) {
				e.printStackTrace();
				return;
			}

			String urlString = UrlBuilder.getUrlString("buyPackage.nhn");
			// The reply arrives in handleResponse carrying this same URL, which is how that method
			// picks the buy-package parser.
			httpHelper.requestPostAsync(urlString, resultXml, this);

		} else {
			Log.e("dodolpop", "package is null");
		}
	}

	/**
	 * Raises the member's last-update counter by one (for example 5 becomes 6) and adds the media
	 * id before posting; the listener is told the outcome in handleResponse.
	 */
	public void requestBuyMedia(Media media, OnBuyMediaSuccessListener listener) {
		// send buy media to http
		AccountController accController = AccountController.getInstance(mContext);
		BuyMediaRequestXmlBuilder builder = new BuyMediaRequestXmlBuilder();
		HttpHelper httpHelper = new HttpHelper(mContext);

		mOnBuyMediaSuccessListener = listener;

		Member member = accController.getMember();
		member.setMemberLastUpdate(member.getMemberLastUpdate() + 1);
		member.addOwnedMedia(media.getMediaId().toString());

		accController.setMember(member);

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("media", media);
		map.put("member", member);

		String resultXml;
		try {
			resultXml = builder.makeXml(map);
		} catch (ElementNotFoundException e) {
			e.printStackTrace();
			return;
		}

		String urlString = UrlBuilder.getUrlString("buyMedia.nhn");
		httpHelper.requestPostAsync(urlString, resultXml, this);
	}

	/**
	 * Removes the package id from the member, raises the counter by one and posts; the ids of the
	 * package's media are not removed here.
	 */
	public void requestRemovePackage(SmPackage pack) {
		// send remove package to http
		AccountController accController = AccountController.getInstance(mContext);
		RemovePackageRequestXmlBuilder builder = new RemovePackageRequestXmlBuilder();
		HttpHelper httpHelper = new HttpHelper(mContext);

		Member member = accController.getMember();
		member.setMemberLastUpdate(member.getMemberLastUpdate() + 1);
		member.removeOwnedPack(pack.getPackId().toString());

		accController.setMember(member);

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("smpackage", pack);
		map.put("member", member);

		String resultXml;
		try {
			resultXml = builder.makeXml(map);
		} catch (ElementNotFoundException e) {
			e.printStackTrace();
			return;
		}

		String urlString = UrlBuilder.getUrlString("removePackage.nhn");
		httpHelper.requestPostAsync(urlString, resultXml, this);
	}

	/**
	 * Mirrors requestRemovePackage for a single media id; the counter is raised by one before the
	 * request is built.
	 */
	public void requestRemoveMedia(Media media) {
		// send remove media to http
		AccountController accController = AccountController.getInstance(mContext);
		RemoveMediaRequestXmlBuilder builder = new RemoveMediaRequestXmlBuilder();
		HttpHelper httpHelper = new HttpHelper(mContext);

		Member member = accController.getMember();
		member.setMemberLastUpdate(member.getMemberLastUpdate() + 1);
		member.removeOwnedMedia(media.getMediaId().toString());

		accController.setMember(member);

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("media", media);
		map.put("member", member);

		String resultXml;
		try {
			resultXml = builder.makeXml(map);
		} catch (ElementNotFoundException e) {
			e.printStackTrace();
			return;
		}

		String urlString = UrlBuilder.getUrlString("removeMedia.nhn");
		httpHelper.requestPostAsync(urlString, resultXml, this);
	}

	/**
	 * Requests are told apart only by comparing requestUrl with the URLs built in the request
	 * methods; the exception argument is not read, and the parser is given resultStr as is.
	 */
	@Override
	public void handleResponse(String requestUrl, String resultStr, Exception e) {

		if (UrlBuilder.getUrlString("buyPackage.nhn").equals(requestUrl)) {
			BuyPackageResponseXmlParser parser = new BuyPackageResponseXmlParser();
			parser.setXmlDoucment(resultStr);
			try {
				parser.parse();

				// Buying a package accepts 201 or 207, while the other three requests accept only
				// 201; on any other code the raw reply is logged and the locally updated member is
				// kept.
				if (parser.resultCode != 201 && parser.resultCode != 207) {
					Log.d("dodolpop", "ERROR:" + resultStr);
				} else {
					Member member = parser.member;
					if (member == null) {

						Log.d("dodolpop", "ERROR:" + resultStr);

					} else {
						AccountController accController = AccountController.getInstance(mContext);
						accController.setMember(member);
					}
				}
			} catch (Exception e1) {
				handleException(e1);
			}

		} else if (UrlBuilder.getUrlString("buyMedia.nhn").equals(requestUrl)) {

			BuyMediaResponseXmlParser parser = new BuyMediaResponseXmlParser();
			parser.setXmlDoucment(resultStr);

			try {
				parser.parse();

				if (parser.resultCode != 201) {
					Log.d("dodolpop", "ERROR:" + resultStr);
				} else {
					Member member = parser.member;
					if (member == null) {
						Log.d("dodolpop", "ERROR:" + resultStr);
					} else {
						AccountController accController = AccountController.getInstance(mContext);
						accController.setMember(member);
						// Success is reported only when the code is 201 and the reply contains a
						// member; a non-201 code or a missing member notifies the listener of
						// nothing.
						if (mOnBuyMediaSuccessListener != null) {
							mOnBuyMediaSuccessListener.onBuyMedia(parser.media, true);
						}
					}
				}
			} catch (Exception e1) {
				// On a parse failure the listener receives false together with whatever
				// parser.media holds at that point.
				if (mOnBuyMediaSuccessListener != null) {
					mOnBuyMediaSuccessListener.onBuyMedia(parser.media, false);
				}
				handleException(e1);
			}

		} else if (UrlBuilder.getUrlString("removePackage.nhn").equals(requestUrl)) {

			RemovePackageResponseXmlParser parser = new RemovePackageResponseXmlParser();
			parser.setXmlDoucment(resultStr);

			try {
				parser.parse();

				if (parser.resultCode != 201) {
					Log.d("dodolpop", "ERROR:" + resultStr);
				} else {
					Member member = parser.member;
					if (member == null) {
						Log.d("dodolpop", "ERROR:" + resultStr);
					} else {
						AccountController accController = AccountController.getInstance(mContext);
						accController.setMember(member);
					}
				}
			} catch (Exception e1) {
				handleException(e1);
			}

		} else if (UrlBuilder.getUrlString("removeMedia.nhn").equals(requestUrl)) {

			RemoveMediaResponseXmlParser parser = new RemoveMediaResponseXmlParser();
			parser.setXmlDoucment(resultStr);

			try {
				parser.parse();

				if (parser.resultCode != 201) {
					Log.d("dodolpop", "ERROR:" + resultStr);
				} else {
					Member member = parser.member;
					if (member == null) {
						Log.d("dodolpop", "ERROR:" + resultStr);
					} else {
						AccountController accController = AccountController.getInstance(mContext);
						accController.setMember(member);
					}
				}
			} catch (Exception e1) {
				handleException(e1);
			}
		}
	}

	/**
	 * Ownership is answered by DataController, not by the member object held in AccountController.
	 */
	public boolean isOwnedPackage(SmPackage pack) {
		return mDataController.isOwnedPack(pack.getPackId());
	}

	public boolean isOwnedPackageById(Integer packId) {
		return mDataController.isOwnedPack(packId);
	}

	public boolean isOwnedMedia(Media media) {
		return mDataController.isOwnedMedia(media.getMediaId());
	}

	public boolean isOwnedMediaById(Integer mediaId) {
		return mDataController.isOwnedMedia(mediaId);
	}

	/**
	 * Returns DataController's full local media list for the locale.
	 */
	public ArrayList<Media> findAllOwnedMediaList(String dbLocale) {
		return mDataController.findAllLocalMediaList(dbLocale);
	}

	public ArrayList<Media> findOwnedMediaListByProductType(int productType, String dbLocale) {
		return mDataController.findOwnedMediaListByProductType(productType, dbLocale);
	}

	public ArrayList<Media> findOwnedMediaListByContentsType(int contentsType, String dbLocale) {
		return mDataController.findOwnedMediaListByContentsType(contentsType, dbLocale);
	}

	////////////////////////////////////////////////////
	// handle exception
	////////////////////////////////////////////////////

	private void handleException(Exception error) {
		// Errors are only printed, so the caller ends without updating the member and without
		// notifying anyone.
		error.printStackTrace();
	}

	/**
	 * Creates a new IabHelper on each call and stores the activity and media that the setup
	 * callback needs.
	 */
	public void purchaseMediaUnit(Activity activity, Media media) {

		this.activity = activity;
		this.media = media;

		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		iabHelper = new IabHelper(mContext, base64EncodedPublicKey);
		// Setup completes asynchronously; the result arrives in onIabSetupFinished.
		iabHelper.startSetup(this);	// -> onIabSetupFinished
	}

	/**
	 * Must be called only while a helper exists, that is after purchaseMediaUnit and before
	 * destroyIabHelper runs.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return iabHelper.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onIabSetupFinished(IabResult result) {

		// On a failed setup the helper is disposed and no listener is notified.
		if (result.isFailure())
		{
			destroyIabHelper();
		}
		else
		{
			// The product id is "media" followed by the media id (id 42 gives "media42"), launched
			// as a subscription flow with request code 10001.
			iabHelper.launchSubscriptionPurchaseFlow(activity, "media" + media.getMediaId(), REQUEST_CODE_IN_APP_BILLING, this);
		}
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

		Log.e("==========1123=========", "====================");

		// The result and the Purchase are not examined; the helper is disposed whatever the
		// outcome.
		destroyIabHelper();
	}

	private void destroyIabHelper() {
		// Guarded so that repeated calls do nothing once the helper has been cleared to null.
		if(iabHelper != null){
			iabHelper.dispose();
		}
		iabHelper = null;
	}
}
