/*
 * Keeps the app's member record in step with a server and with the SmPackage apps installed on the
 * device. syncAccount loads the locally saved member and posts a findMember request.
 * handleResponse then drives the chain by request URL: a found member is refreshed, while an
 * unknown one is registered and then refreshed, and a successful refresh is saved locally. Before
 * each refresh, mergeOwnedPackWithLocal adds the ids of installed SmPackages and their media to
 * the member's comma-separated owned lists. The single instance caches the current member in
 * mMember, and each setMember call writes it through DataController.
 */
package com.peldatia.android.dodolpop.control;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.peldatia.android.dodolpop.control.xml.ElementNotFoundException;
import com.peldatia.android.dodolpop.control.xml.builder.request.FindMemberRequestXmlBuilder;
import com.peldatia.android.dodolpop.control.xml.builder.request.RefreshMemberRequestXmlBuilder;
import com.peldatia.android.dodolpop.control.xml.builder.request.RegisterMemberRequestXmlBuilder;
import com.peldatia.android.dodolpop.control.xml.parser.response.FindMemberResponseXmlParser;
import com.peldatia.android.dodolpop.control.xml.parser.response.RefreshMemberResponseXmlParser;
import com.peldatia.android.dodolpop.control.xml.parser.response.RegisterMemberResponseXmlParser;
import com.peldatia.android.dodolpop.logger.CountingLogHelper;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.model.Member;
import com.peldatia.android.dodolpop.model.SmPackage;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AccountController implements HttpHelper.OnHttpResponseListener
{

  /**
   * volatile so that the double-checked lock in getInstance publishes a fully built controller to
   * other threads.
   */
  private static volatile AccountController instance;
  
  private Context mContext;
  private DataController mDataController;
  private Member mMember = null;
  /**
   * Email of the first Google account; syncAccount replaces a null value with the device id.
   */
  private String mStoreAccount;
  private String mDeviceId;
  /**
   * Locale passed to the local database when packs and their media are looked up during a merge;
   * syncAccount sets it.
   */
  private String mSyncDBLocale;

  /**
   * Reached only through getInstance; the context given on the first call is kept for the
   * controller's lifetime.
   */
  private AccountController( Context context )
  {
    mContext = context;
    
    mStoreAccount = getEmail( mContext );

    // The device id is the UUID loaded by CountingLogHelper, and it also serves as the store
    // account when there is no Google account.
    mDeviceId = getUUID();

    mDataController = DataController.getInstance( context );
  }
  
  /**
   * The unsynchronized check skips the lock once the instance exists. The second check inside the
   * lock stops two threads that both saw null from building two instances. Context arguments on
   * later calls are ignored.
   */
  public static AccountController getInstance( Context context )
  {
    if( instance == null )
    { 
      synchronized( AccountController.class )
      {
        if( instance == null )
        {
          instance = new AccountController( context );
        }
      }
    }
    
    return instance;
  }

  /**
   * Returns the name of the first account of type com.google, or null when there is no account
   * manager, no account list or no account.
   */
  private String getEmail( Context context )
  {
    String email = null;

    AccountManager accountManager = AccountManager.get( context );

    if( null == accountManager )
    {
      return null;
    }

    Account[] accounts = accountManager.getAccountsByType( "com.google" );

    if( null == accounts )
    {
      return null;
    }

    Account account = null;

    if( accounts.length > 0 )
    {
      account = accounts[0];
    }

    if( null == account )
    {
      return null;
    }

    email = account.name;

    return email;
  }

  private String getUUID()
  {
    String strUUID = CountingLogHelper.getInstance( mContext ).loadUUID();

    return strUUID;
  }
  
  /**
   * If any string argument is null, a blank Member with no fields set is returned instead.
   */
  private Member createMember( String storeAccount, String DeviceId, 
      String OwnedPack, String OwnedMedia, String MemberId, 
      long MemberLastUpdate )
  {
    Member newMember = null;
    if( storeAccount == null ||
        DeviceId == null ||
        OwnedPack == null ||
        OwnedMedia == null ||
        MemberId == null )
    {
      newMember = new Member();
    }
    else
    {
      newMember = new Member();
      newMember.setStoreAccount( storeAccount );
      newMember.setDeviceId( DeviceId );
      newMember.setOwnedPack( OwnedPack );
      newMember.setOwnedMedia( OwnedMedia );
      newMember.setAuxId( MemberId );
      newMember.setMemberLastUpdate( MemberLastUpdate );
    }
    
    return newMember;
  }
  
  /**
   * Only sends the findMember request; the reply is handled later, asynchronously, in
   * handleResponse.
   */
  public void syncAccount( String dbLocale )
  {
    mMember = mDataController.findMember();
    if( mMember != null )
    {
      mMember = mergeOwnedPackWithLocal(mMember);
    }
    mSyncDBLocale = dbLocale;

    if( mStoreAccount == null )
    {
      mStoreAccount = mDeviceId;
    }

    FindMemberRequestXmlBuilder builder = new FindMemberRequestXmlBuilder();

    String xmlRequest;

    HashMap<String, Member> targetData = new HashMap<String, Member>();

    Member tmpMember = null;
    
    // A missing local member, or one saved under a different store account, is dropped. The server
    // is then queried with a blank member holding only the account and device id, and mMember
    // stays null so that onResponseFindMember treats the reply as new.
    if( mMember == null || !mMember.getStoreAccount().equals( mStoreAccount ) )
    {
      mMember = null;
      tmpMember = new Member();
      tmpMember = createMember( mStoreAccount, mDeviceId, "", "", "", 0 );
      targetData.put( "member", tmpMember );
    }
    else
    {
      targetData.put( "member", mMember );
    }    
    
    try
    {
      xmlRequest = builder.makeXml( targetData );
    }
    catch( ElementNotFoundException e )
    {
      e.printStackTrace();
      return;
    }

    HttpHelper httpHelper = new HttpHelper( mContext );
    // Passing this as the listener routes the reply to handleResponse, which recognises it by this
    // same URL.
    httpHelper.requestPostAsync( UrlBuilder.getUrlString( "findMember.nhn" ), xmlRequest, this );
  }
  
  /**
   * member is null only when the server answered findMember with code 210.
   */
  private void onResponseFindMember(Member member)
  {
    if( member != null )
    {
      // mMember is null when syncAccount discarded the local record, so the server record is
      // refreshed without any comparison.
      if( mMember == null )
      {
    	  sendRefreshMemberRequest(member);
      }
      else
      {
    	// 서버 memberInfo가 자신의 것과 다를경우 로컬 정보로 갱신
            if( !member.getOwnedMedia().equals(mMember.getOwnedMedia()) 
            	 || !member.getOwnedPack().equals(mMember.getOwnedPack()) )
        {
    		sendRefreshMemberRequest(member);
        }
      }
    }
    else
    {        
      // the server has no data for this device, so register a new member
      RegisterMemberRequestXmlBuilder builder =
          new RegisterMemberRequestXmlBuilder();

      HashMap<String, Member> targetData = new HashMap<String, Member>();
      // The new member becomes mMember before registration is confirmed; it is saved locally only
      // when the refresh path calls setMember.
      mMember = createMember( mStoreAccount, mDeviceId, "", "", "", 0 );
      Log.d("dodolpop", "Register / " + mMember.getOwnedMedia());
      targetData.put( "member", mMember );

      String xmlRequest;
      try
      {
        xmlRequest = builder.makeXml( targetData );
      }
      catch( ElementNotFoundException e )
      {
        e.printStackTrace();
        return;
      }

      HttpHelper httpHelper = new HttpHelper( mContext );
      httpHelper.requestPostAsync( UrlBuilder.getUrlString( "registerMember.nhn" ), xmlRequest, this );
    }
  }
  
  /**
   * Merges installed packs into the given member, saves the result locally and in memory through
   * setMember, then posts it to refreshMember.nhn, so the local save comes before the server's
   * reply.
   */
  private void sendRefreshMemberRequest(Member member)
  {
	  // Send request to make common state data
      Log.d("dodolpop", "Account Refresh / " + member.getOwnedMedia() );
      Member mergedMember = mergeOwnedPackWithLocal(member);
      Log.d("dodolpop", "OwnedMedia Scanned :: " + mergedMember.getOwnedMedia() );
      setMember(mergedMember);
      RefreshMemberRequestXmlBuilder builder = new RefreshMemberRequestXmlBuilder();

      String xmlRequest;

      HashMap<String, Member> targetData = new HashMap<String, Member>();
      targetData.put( "member", mergedMember );

      try
      {
        xmlRequest = builder.makeXml( targetData );
        Log.d("dodolpop", mergedMember.getOwnedPack());
        Log.d("dodolpop", mergedMember.getOwnedMedia());
      }
      catch( ElementNotFoundException e )
      {
        e.printStackTrace();
        return;
      }

      HttpHelper httpHelper = new HttpHelper( mContext );
      httpHelper.requestPostAsync( UrlBuilder.getUrlString( "refreshMember.nhn" ), xmlRequest, this );
  }
  
  /**
   * Falls back from the cached member to the saved record, and then to a blank member; the blank
   * member is cached in mMember but not saved.
   */
  public Member getMember()
  {
    if( mMember == null )
    {
      mMember = mDataController.findMember();
      if( mMember == null )
      {
        mMember = createMember( mStoreAccount, mDeviceId, "", "", "", 0 );
      }
    }
    
    return mMember;
  }
  
  /**
   * Adds to the member's owned packs and media every installed SmPackage that the local database
   * knows for mSyncDBLocale. It mutates and returns the same Member; a null argument yields a new
   * blank member instead.
   */
  private Member mergeOwnedPackWithLocal(Member newMember)
  {  
    if( newMember == null )
    {
        newMember = createMember( mStoreAccount, mDeviceId, "", "", "", 0 );
        return newMember;
    }
    else
    {
        // Locking the member object keeps two merges of the same Member from interleaving their
        // reads and writes of the owned lists.
        synchronized(newMember)
        {
            // Splitting ",3,7" gives "", "3" and "7"; empty ids are skipped in every comparison
            // and when the strings are rebuilt below.
            ArrayList<String> ownedPackIds = new ArrayList<String>(Arrays.asList(newMember.getOwnedPack().split( "," )));
            ArrayList<String> ownedMediaIds = new ArrayList<String>(Arrays.asList(newMember.getOwnedMedia().split( "," )));

            Log.d("dodolpop", "Synch With Local SmPackages" );

            RemoteMediaManager rmm = RemoteMediaManager.getInstance(mContext);

            // find SmPackages installed on the device
            String packageName;
            List<ResolveInfo> appInfo = null;
            ActivityInfo activityInfo;

            PackageManager pm = mContext.getPackageManager();

            if( pm != null )
            {
                try
                {
                    // Installed apps are found through their launcher activities; a pack with
                    // several launcher activities appears more than once, and the havePack check
                    // absorbs the repeats.
                    Intent mainIntent = new Intent( Intent.ACTION_MAIN, null );
                    mainIntent.addCategory( Intent.CATEGORY_LAUNCHER );
                    appInfo = pm.queryIntentActivities( mainIntent, 0 );
                }
                catch( Exception e )
                {
                    // If the package query throws, the member is returned without merging.
                    e.printStackTrace();
                    return newMember;
                }

                if( appInfo != null )
                {
                    if( appInfo.size() == 0 )
                    {
                        Log.e( "dodolpop", "Cannot get installed packages" );
                    }

                    for( ResolveInfo pi : appInfo )
                    {
                        activityInfo = pi.activityInfo;
                        if( activityInfo != null )
                        {
                            packageName = activityInfo.packageName;
                            if( packageName != null )
                            {
                                if( packageName.startsWith( "com.peldatia.android.dodolpop.smpackage" ) )
                                {
                                    // The text after the package prefix is the pack id: a suffix
                                    // of 12 gives pack id "12", which is parsed as an int for the
                                    // database lookup.
                                    String packId = packageName.substring("com.peldatia.android.dodolpop.smpackage".length());
                                    SmPackage smPack = mDataController.findPackById( Integer.parseInt( packId ), mSyncDBLocale );
                                    if( smPack != null )
                                    {
                                        boolean havePack = false;
                                        for (String id : ownedPackIds) {
                                            if (id != null && !id.equals("")) {
                                                if (id.equals(packId)) {
                                                    havePack = true;
                                                    break;
                                                }
                                            }
                                        }
                                        // A newly found pack also adds each of its media ids that
                                        // is not yet owned; the media of a pack already listed are
                                        // not checked again.
                                        if (havePack == false) {
                                            ownedPackIds.add(packId);        
                                            ArrayList<Media> mediaList = mDataController.findMediaListByPack(Integer.parseInt(packId), mSyncDBLocale);
                                            Log.d("dodolpop", "media count " + mediaList.size());
                                            for (Media media : mediaList) {
                                                boolean haveMedia = false;
                                                for (String id : ownedMediaIds) {
                                                    if (id != null && !id.equals("")) {
                                                        if (id.equals(media.getMediaId().toString())) {
                                                            haveMedia = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (haveMedia == false ) {
                                                    Integer mediaId = media.getMediaId();   
                                                    if (mediaId != null ) {
                                                        ownedMediaIds.add(media.getMediaId().toString());
                                                    }
                                                }
                                            }
                                        }        
                                        // The media path update runs for every installed pack
                                        // found in the database, whether it was newly added or
                                        // already owned.
                                        if( rmm != null && smPack != null )
                                        {
                                            rmm.updateSmPackageMediaPathOn( smPack );
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            Log.w( "dodolpop", "activityInfo null" );
                        }
                    }
      
                    // The strings are rebuilt with a comma before every id, so owned packs "3"
                    // plus installed pack 12 give ",3,12". They are rewritten only when the
                    // package query returned a list.
                    String ownedPackIdStr = "";
                    for (String id : ownedPackIds) {
                        if (id != null && !id.equals("")) {
                            ownedPackIdStr += "," + id;
                        }
                    }
                    String ownedMediaIdStr = "";
                    for (String id : ownedMediaIds) {
                        if (id != null && !id.equals("")) {
                            ownedMediaIdStr += "," + id;
                        }
                    }
                    Log.d("dodolpop", "own pack " + ownedPackIdStr );
                    Log.d("dodolpop", "ownMedia " + ownedMediaIdStr );
                    newMember.setOwnedPack( ownedPackIdStr );
                    newMember.setOwnedMedia( ownedMediaIdStr );
                }
            }

            return newMember;
        }
    }
  }

  /**
   * An exception from the request is rethrown so that the single catch below logs it like a parse
   * failure; nothing else happens on error.
   */
  @Override
  public void handleResponse( String requestUrl, String resultStr, Exception e )
  {
    try
    {
      if( e != null )
      {
        throw e;
      }
      
      // Get response state data
      if( requestUrl.equals(UrlBuilder.getUrlString( "findMember.nhn" )) )
      {
        FindMemberResponseXmlParser parser = new FindMemberResponseXmlParser();

        // The body is URL-decoded as ISO-8859-1 before it is parsed.
        String decodeResult = URLDecoder.decode(resultStr, "ISO-8859-1");

        parser.setXmlDoucment( decodeResult );

        parser.parse();
        
        // Code 201 means the server knows the member, and 210 means it does not, which triggers
        // registration; any other code ends the chain.
        if( parser.resultCode == 201 ) onResponseFindMember(parser.member);        
        else if( parser.resultCode == 210 ) onResponseFindMember(null);        
      }
      else if( requestUrl.equals(UrlBuilder.getUrlString( "registerMember.nhn" )) )
      { 
        RegisterMemberResponseXmlParser parser = new RegisterMemberResponseXmlParser();
        String decodeResult = URLDecoder.decode(resultStr, "ISO-8859-1");

        parser.setXmlDoucment( decodeResult );
        parser.parse();
        
        // A newly registered member is refreshed at once, so the installed packs are merged and
        // sent.
        if( parser.resultCode == 201 )
        {
          sendRefreshMemberRequest(parser.member);  
        }
        else
        {
          Log.d("dodolpop", "register " + parser.resultCode );
        }
      }
      else if( requestUrl.equals(UrlBuilder.getUrlString( "refreshMember.nhn" )) )
      {        
        RefreshMemberResponseXmlParser parser = new RefreshMemberResponseXmlParser();
        String decodeResult = URLDecoder.decode(resultStr, "ISO-8859-1");

        parser.setXmlDoucment( decodeResult );
        parser.parse();
        
        // Only a successful refresh replaces the stored member with the server's copy.
        if( parser.resultCode == 201 )
        {
          setMember(parser.member);
          Log.d("dodolpop", "refreshed " + parser.member.getOwnedMedia());
        }
      }
    }
    catch( Exception exception )
    {
      exception.printStackTrace();
    }
  }
  
  /**
   * Saves the member to DataController before updating the cache; a null argument is replaced by a
   * blank member for the current account and device.
   */
  public void setMember(Member newMember)
  {
      if( newMember == null )
      {
          newMember = createMember( mStoreAccount, mDeviceId, "", "", "", 0 );
      }
      
      mDataController.saveMember( newMember );
      mMember = newMember;     
  }

}
