/*
 * Shows one sound package and lets the user preview, apply or buy its media. onCreate initialises
 * the DB locale, then initializePackageInfo resolves the SmPackage from the "packageId" extra or
 * the saved "packageinfo" parcel and fills two media lists: ringtone-type media for the first
 * pager and notification-type media for the second. Media come from the installed package through
 * RemoteMediaManager, or else from DataController, with a server request for entries named
 * "NO_NAME". initializeView, which must run after the adapters exist, binds both pagers to
 * MediaPagerAdapter carousels. Their play clicks route back to this activity, which owns the
 * single MediaPlayer, the elapsed-time Timer and the Set/Buy actions.
 */
package com.peldatia.android.dodolpop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldatia.android.dodolpop.control.DataController;
import com.peldatia.android.dodolpop.control.DataPreparationCallBack;
import com.peldatia.android.dodolpop.control.FileManager;
import com.peldatia.android.dodolpop.control.LocaleHelper;
import com.peldatia.android.dodolpop.control.MediaController;
import com.peldatia.android.dodolpop.control.MediaPlayController;
import com.peldatia.android.dodolpop.control.OnResponseFullMediaInfoListener;
import com.peldatia.android.dodolpop.control.RemoteMediaManager;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.control.UrlBuilder;
import com.peldatia.android.dodolpop.control.Util;
import com.peldatia.android.dodolpop.logger.FlurryLogger;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.model.SmPackage;
import com.peldatia.android.dodolpop.packagedetail.OnChangeFocusItemListener;
import com.peldatia.android.dodolpop.packagedetail.OnMediaPlayEventListener;
import com.fedorvlasov.lazylist.ImageLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class PackageDetailActivity extends Activity implements View.OnClickListener, OnMediaPlayEventListener, MediaPlayController.OnAudioLoseFocusListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
      MediaPlayer.OnErrorListener, SurfaceHolder.Callback, DataPreparationCallBack, OnResponseFullMediaInfoListener, Handler.Callback
{
   /**
    * Carousel of ringtone-type media; mSecondPager holds notification-type media. Both are bound
    * in initializeView and bound again in dataPreparationFinished.
    */
   private ViewPager            mFirstPager;
   private ViewPager            mSecondPager;

   /**
    * Video output target. This activity registers itself as the holder callback in initializeView
    * and again on each video start, so surfaceDestroyed can stop playback.
    */
   private SurfaceView          videoSurface;
   /**
    * The only player. onPlayStart replaces it for each media, and onPlayStop releases it and sets
    * it to null, so null means nothing is loaded.
    */
   private MediaPlayer          mPlayer;
   /**
    * Ticks once a second while media plays; created by startPlayTimer from onPrepared and
    * cancelled by stopPlayTimer.
    */
   private Timer                mPlayTimer;

   /**
    * Tells onPlayStop whether to call stop() before release(). It is set true in onPrepared, and
    * for audio also before prepareAsync.
    */
   private boolean              mIsPlaying;
   /**
    * True when the package's app is installed. This switches media loading to content URIs, the
    * Set/Buy label, the price button, image sources and whether pager focus records a selection.
    */
   private boolean              mIsInstalled;
   /**
    * Set only by the first pager's focus listener when installed. saveAndFinish applies it as the
    * ringtone and skips it when null. mNewNotification plays the same role for notifications.
    */
   private Media                mNewRingtone         = null;
   private Media                mNewNotification     = null;
   /**
    * Play button of the media now playing; its selected state mirrors playback and is cleared when
    * play stops or audio focus is lost.
    */
   private View                 mCurrentPlayButton;

   private Intent               mIntent;
   private Context              mContext;

   private ImageLoader          mImageLoader;

   //currentSmPackage
   private SmPackage            mSoundPackage;

   /**
    * Last media passed to onPlayStart, audio included. fitVideoSizeByResolution reads its width
    * and height, so it must be assigned before that call.
    */
   private Media                mTargetVideoMedia;

   //playing view
   private RelativeLayout       mPackageInfoLayout;   //normal view
   /**
    * Playback overlay; the code shows either it or mPackageInfoLayout, and the two are switched
    * together on start, stop and focus loss.
    */
   private RelativeLayout       mPlayLayout;

   private TextView             mPlayingTitle;
   private TextView             mPlayingTime;
   /**
    * Elapsed play time. The Timer thread increments these and posts the text update to the view,
    * so the UI reads them on the main thread.
    */
   private int                  mPlayingMin;
   private int                  mPlayingSec;

   private View                 mPlayingVideoBackView;

   private MediaPagerAdapter    mFirstPagerAdapter;
   private MediaPagerAdapter    mSecondPagerAdapter;

   /**
    * Lists backing the two adapters; dataPreparationFinished replaces them with fresh
    * DataController results.
    */
   private ArrayList<Media>     mFirstPagerMediaLists;
   private ArrayList<Media>     mSecondPagerMediaLists;

   private SystemSoundManager   mSystemSoundManager;
   private RemoteMediaManager   mRemoteMediaManager;
   private DataController       mDataController;
   private LocaleHelper         mLocaleHelper;

   /**
    * Wallpaper decoded from the installed package's URI; onDestroy recycles it.
    */
   private Bitmap mWallpaper;
   /**
    * 60 * 1000 ms, so full-media requests get one minute before handleMessage cancels them.
    */
   protected static final int REQUEST_TIMEOUT = 60 * 1000;
   /**
    * What-code of the timeout message. It is removed when all responses arrive and in onDestroy,
    * so handleMessage does not fire after either.
    */
   protected static final int MSG_REQUEST_TIMEOUT = 1000;

   /**
    * Built with this activity as Handler.Callback, so delayed timeout messages arrive in
    * handleMessage.
    */
   protected Handler mHandler;
   protected ProgressDialog mSearchPrepareDialog;

   /**
    * Completion count for full-media requests. With 3 partial media, the third
    * onResponseFullMediaInfo call reaches 3 >= 3 and triggers dataPreparationFinished.
    */
   private int mNumberOfPartialMedia = 0;
   private int mNumberOfUpdatedMedia = 0;
   /**
    * True between dataPreparationStarted and dataPreparationFinished; the timeout acts only while
    * it is set. isUpdateFail records any failed response or a timeout for the closing toast.
    */
   protected boolean isUpdating      = false;
   protected boolean isUpdateFail    = false;
   
   // Banner/Theme Link
   private Bitmap mImgPackBannerLink = null; 

   /**
    * Setup order matters: managers and locale first, then package data (which builds the
    * adapters), then views, which read those adapters.
    */
   @Override
   protected void onCreate( Bundle savedInstanceState )
   {
      super.onCreate( savedInstanceState );
      mContext = this;
      setContentView( R.layout.activity_package_detail2 );

      mSystemSoundManager = SystemSoundManager.getInstance( this );
      mRemoteMediaManager = RemoteMediaManager.getInstance( this );
      mImageLoader = new ImageLoader( this );
      mDataController = DataController.getInstance( this );
      mHandler = new Handler( this );
      mLocaleHelper = new LocaleHelper( this );

      // Initialize Locale
      int localeErrorCode = mLocaleHelper.tryInitializeDBLocale();
      // Both locale failures close the screen; the return stops the rest of onCreate from touching
      // a package that was never loaded.
      if( localeErrorCode == LocaleHelper.NOT_SETTED )
      {
         Log.e( "dodolpop", "Error. No Locale Setted." );
         finish();
         return;
      }
      else if( localeErrorCode == LocaleHelper.REQUARED_SERVER_SYNC )
      {
         Log.e( "dodolpop", "Not exist DB. Required server sync" );
         finish();
         return;
      }
      Log.d( "dodolpop", "Locale Type:" + localeErrorCode + " /Locale:" + mLocaleHelper.getCurrentDbLocale() );

      mIntent = getIntent();
      // Without an intent there is no package id to resolve, so the screen closes.
      if( mIntent == null )
      {
         //invalid access. kill self
         finish();
         return;
      }

      // initializeView runs only after package info succeeded, because it dereferences
      // mSoundPackage and both adapters.
      if( initializePackageInfo( mIntent, savedInstanceState ) == true )
      {
         try
         {
            initializeView();
         }
         catch( FileNotFoundException e )
         {
            // File and IO errors are only logged and leave a partly built view; an
            // OutOfMemoryError from bitmap decoding closes the screen instead.
            e.printStackTrace();
         }
         catch( IOException e )
         {
            e.printStackTrace();
         }
         catch( OutOfMemoryError e )
         {
            e.printStackTrace();
            finish();
         }
      }

   }

   @Override
   protected void onSaveInstanceState( Bundle outState )
   {
      super.onSaveInstanceState( outState );
      // initializePackageInfo reads this parcel back under the same key on recreation and
      // refetches it if the locale has changed since.
      outState.putParcelable( "packageinfo", mSoundPackage );
   }

   @Override
   protected void onStart()
   {
      super.onStart();
      // The session must start before the event is sent; onStop ends it. The event carries package
      // id, name and current DB locale.
      FlurryLogger.startSession( this );
      // 기초 변수값 입력
      FlurryLogger.sendLog( "OnStart" + getClass().getSimpleName(), "PackageId", "" + mSoundPackage.getPackId(), "PackageName", mSoundPackage.getPackName(),
            "PackageLocale", mLocaleHelper.getCurrentDbLocale() );
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      // Rechecked on every resume: the screen closes whenever
      // FileManager.isInstalledExternalStorage returns false.
      if( !FileManager.isInstalledExternalStorage( this ) )
      {
         finish();
      }
   }

   /**
    * 패키지 정보를 초기화
    * 
    * @param intent
    * @param savedState
    * @return 초기화 성공 여부 (초기화에 실패시 false 반환)
    */
   private boolean initializePackageInfo( Intent intent, Bundle savedState )
   {
      // -1 doubles as the missing-extra default; any id <= 0 is rejected.
      int packageId = -1;
      if( null == savedState )
      {
         // Fresh launch: the id comes from the "packageId" extra and the package is looked up for
         // the current DB locale.
         packageId = intent.getIntExtra( "packageId", -1 );
         if( packageId <= 0 )
         {
            Toast.makeText( this, getResources().getString( R.string.package_detail_invalid_smpackage ), Toast.LENGTH_SHORT ).show();
            finish();
            return false;
         }
         mSoundPackage = mDataController.findPackById( packageId, mLocaleHelper.getCurrentDbLocale() );
         if( mSoundPackage == null )
         {
            finish();
            return false;
         }
      }
      else
      {
         // Recreation: the saved package is reused unless its locale differs from the DB locale.
         // In that case the same id is looked up again and the screen closes if the DB has no row
         // for it.
         mSoundPackage = savedState.getParcelable( "packageinfo" );
         // Locale Check
         if( !mSoundPackage.getPackLocale().equalsIgnoreCase( mLocaleHelper.getCurrentDbLocale() ) )
         {
            // Locale 설정이 바뀜. Re-Get Package info
            SmPackage dbPackInfo = mDataController.findPackById( mSoundPackage.getPackId(), mLocaleHelper.getCurrentDbLocale() );
            if( dbPackInfo == null )
            {
               Log.e( "dodolpop", "** DB hasn't SmPackage Info at CurrentDBLocale" );
               finish();
               return false;
            }
            mSoundPackage = dbPackInfo;
         }

         if( mSoundPackage == null )
         {
            Toast.makeText( this, getResources().getString( R.string.package_detail_invalid_smpackage ), Toast.LENGTH_SHORT ).show();
            finish();
            return false;
         }
         packageId = mSoundPackage.getPackId();
      }
      // The installed check decides every later branch, including mIsInstalled's effect on the
      // views.
      mIsInstalled = mRemoteMediaManager.isAppInstalled( packageId );
      if( mIsInstalled )
      {
         try
         {
            // For an installed package, the info read from the package itself replaces the DB
            // record. A NameNotFoundException from this lookup closes the screen with a toast.
            mSoundPackage = mRemoteMediaManager.getExternalSmPackageInfo( this, packageId );
            if( mSoundPackage == null )
            {
               Toast.makeText( this, getResources().getString( R.string.package_detail_invalid_smpackage ), Toast.LENGTH_SHORT ).show();
               finish();
               return false;
            }
            
            // 배너 Link/ 테마 Link 정보는 DB 에 있는 최신 패키지 정보로 업데이트하도록 한다.
            SmPackage recentPackage = mDataController.findPackById( mSoundPackage.getPackId(), mSoundPackage.getPackLocale() );
            if (recentPackage != null)
            {
               // 1. Banner 이미지 Link 정보 
               String packBannerImageHigh = recentPackage.getPackBannerImageHigh();
               if( null  != packBannerImageHigh)
               {
                  mSoundPackage.setPackBannerImageHigh( packBannerImageHigh );
               }
               String packBannerImageLow = recentPackage.getPackBannerImageLow();
               if( null  != packBannerImageLow)
               {
                  mSoundPackage.setPackBannerImageLow( packBannerImageLow );
               }
               String packBannerUri = recentPackage.getPackBannerUri();
               if( null  != packBannerUri)
               {
                  mSoundPackage.setPackBannerUri( packBannerUri );
               }
               
               
               // 2. Theme Pack Link 정보
               String packTheme1ImageHigh = recentPackage.getPackThemePack1ImageHigh();
               if( null  != packTheme1ImageHigh)
               {
                  mSoundPackage.setPackThemePack1ImageHigh( packTheme1ImageHigh );
               }
               String packTheme1ImageLow = recentPackage.getPackThemePack1ImageLow();
               if( null  != packTheme1ImageLow)
               {
                  mSoundPackage.setPackThemePack1ImageLow( packTheme1ImageLow );
               }
               String packThemePack1Uri = recentPackage.getPackThemePack1Uri();
               if( null  != packThemePack1Uri)
               {
                  mSoundPackage.setPackThemePack1Uri( packThemePack1Uri );
               }
               
               String packThemePack2ImageHigh = recentPackage.getPackThemePack2ImageHigh();
               if( null  != packThemePack2ImageHigh)
               {
                  mSoundPackage.setPackThemePack2ImageHigh( packThemePack2ImageHigh );
               }
               String packThemePack2ImageLow = recentPackage.getPackThemePack2ImageLow();
               if( null  != packThemePack2ImageLow)
               {
                  mSoundPackage.setPackThemePack2ImageLow( packThemePack2ImageLow );
               }
               String packThemePack2Uri = recentPackage.getPackThemePack2Uri();
               if( null  != packThemePack2Uri)
               {
                  mSoundPackage.setPackThemePack2Uri( packThemePack2Uri );
               }
            }
            
            // Installed media are split by product type: ringtone goes to the first pager and
            // notification to the second. Any other type is dropped.
            ArrayList<Media> installedMedias = mRemoteMediaManager.getExternalMediaList( this, mSoundPackage );
            mFirstPagerMediaLists = new ArrayList<Media>();
            mSecondPagerMediaLists = new ArrayList<Media>();
            for( Media m : installedMedias )
            {
               if( m.getProductType() == Constants.PRODUCT_RINGTONE ) //for videoMedia 
               {
                  mFirstPagerMediaLists.add( m );
               }
               else if( m.getProductType() == Constants.PRODUCT_NOTIFICATION ) //for audioMedia
               {
                  mSecondPagerMediaLists.add( m );
               }
            }

            // Both lists are reversed, so pager order is the opposite of what getExternalMediaList
            // returned.
            Collections.reverse( mFirstPagerMediaLists );
            Collections.reverse( mSecondPagerMediaLists );

         }
         catch( PackageManager.NameNotFoundException e1 )
         {
            e1.printStackTrace();
            Toast.makeText( this, getResources().getString( R.string.package_detail_invalid_smpackage ), Toast.LENGTH_SHORT ).show();
            finish();
            return false;
         }

      }
      else
      {
         if( mSoundPackage == null )
         {
            mFirstPagerMediaLists = new ArrayList<Media>();
            mSecondPagerMediaLists = new ArrayList<Media>();
            mSoundPackage = new SmPackage();
         }
         else if( mDataController.isOwnedPack( mSoundPackage.getPackId() ) == false )
         {

            // Not installed: both lists come from the DB for the package's own locale.
            mFirstPagerMediaLists = DataController.getInstance( this ).findMediaListInPackByProductType( Constants.PRODUCT_RINGTONE, mSoundPackage.getPackId(),
                  mSoundPackage.getPackLocale() );
            mSecondPagerMediaLists = DataController.getInstance( this ).findMediaListInPackByProductType( Constants.PRODUCT_NOTIFICATION, mSoundPackage.getPackId(),
                  mSoundPackage.getPackLocale() );

            // A set is used so a media appearing in both lists is checked and requested once, as
            // far as Media equality treats them as one.
            Set<Media> mediaSet = new HashSet<Media>();

            mediaSet.addAll( mFirstPagerMediaLists );
            mediaSet.addAll( mSecondPagerMediaLists );

            // null means a null media or a media with a null name was found. Initialization then
            // stops without building the pagers and the screen closes.
            ArrayList<Media> partialMediaList = hasPartialMedia( mediaSet );
            if( partialMediaList == null )
            {
               finish();
               return false;
            }
            else if( partialMediaList.size() != 0 )
            {
               //Request full data from server
               getFullMediaDataForSearch( partialMediaList );
            }
         } else // owned package
         {
            // Same loading and partial-media check as the branch above.
            mFirstPagerMediaLists = DataController.getInstance( this ).findMediaListInPackByProductType( Constants.PRODUCT_RINGTONE, mSoundPackage.getPackId(),
                  mSoundPackage.getPackLocale() );
            mSecondPagerMediaLists = DataController.getInstance( this ).findMediaListInPackByProductType( Constants.PRODUCT_NOTIFICATION, mSoundPackage.getPackId(),
                  mSoundPackage.getPackLocale() );

            Set<Media> mediaSet = new HashSet<Media>();

            mediaSet.addAll( mFirstPagerMediaLists );
            mediaSet.addAll( mSecondPagerMediaLists );

            // Empty result means every name is filled and no request is made; a non-empty result
            // starts the full-info request with its progress dialog.
            ArrayList<Media> partialMediaList = hasPartialMedia( mediaSet );
            if( partialMediaList == null )
            {
               finish();
               return false;
            }
            else if( partialMediaList.size() != 0 )
            {
               //Request full data from server
               getFullMediaDataForSearch( partialMediaList );
            }
         }

      }

      //init first pager media data informations
      ( (TextView) findViewById( R.id.first_pager_max_index ) ).setText( "" + mFirstPagerMediaLists.size() );
      // Adapters are created here, after the lists exist. The focus listener updates the title and
      // the 1-based index under the pager.
      mFirstPagerAdapter = new MediaPagerAdapter( this );
      mFirstPagerAdapter.setMediaList( mFirstPagerMediaLists );
      mFirstPagerAdapter.setPlayEventListener( this );
      mFirstPagerAdapter.setChangeFocusItemListener( new OnChangeFocusItemListener()
      {
         @Override
         public void onChangeFocusItem( Media media )
         {
            TextView title = (TextView) findViewById( R.id.first_pager_current_title );
            title.setSelected( true );
            String mediaName = media.getMediaName();
            // "NO_NAME" marks a partial media; it is shown as a blank title rather than the marker
            // text.
            if( mediaName.equals( "NO_NAME" ) )
               mediaName = "";
            title.setText( mediaName );
            TextView indexText = (TextView) findViewById( R.id.first_pager_current_index );
            // indexOf is 1-based for display, e.g. the third list entry shows "3".
            int index = mFirstPagerMediaLists.indexOf( media ) + 1;
            indexText.setText( "" + index );
            if( mIsInstalled ) //current package = installed
            {
               mNewRingtone = media;
            }
            // applied as ringtone when the set button is pressed
         }
      } );

      // The media type only selects the placeholder drawable in updateView: ALL and AUDIO use the
      // disc image and VIDEO the package background. The second adapter keeps its default, AUDIO.
      if( mIsInstalled )
      {
         mFirstPagerAdapter.setMediaType( MediaPagerAdapter.MEDIA_TYPE_ALL );
      }
      else
      {
         mFirstPagerAdapter.setMediaType( MediaPagerAdapter.MEDIA_TYPE_VIDEO );
      }

      //init second pager media data informations
      ( (TextView) findViewById( R.id.second_pager_max_index ) ).setText( "" + mSecondPagerMediaLists.size() );
      mSecondPagerAdapter = new MediaPagerAdapter( this );
      mSecondPagerAdapter.setMediaList( mSecondPagerMediaLists );
      mSecondPagerAdapter.setPlayEventListener( this );
      mSecondPagerAdapter.setChangeFocusItemListener( new OnChangeFocusItemListener()
      {
         @Override
         public void onChangeFocusItem( Media media )
         {
            TextView title = (TextView) findViewById( R.id.second_pager_current_title );
            title.setSelected( true );
            String mediaName = media.getMediaName();
            if( mediaName.equals( "NO_NAME" ) )
               mediaName = "";
            title.setText( mediaName );
            TextView indexText = (TextView) findViewById( R.id.second_pager_current_index );
            // Same title and index logic as the first pager; when installed, the focused media
            // becomes the pending notification sound.
            int index = mSecondPagerMediaLists.indexOf( media ) + 1;
            indexText.setText( "" + index );
            if( mIsInstalled ) //current package = installed
            {
               mNewNotification = media;
            }
         }
      } );
      return true;
   }

   @SuppressLint( "NewApi" )
   private void initializeView() throws FileNotFoundException, IOException
   {
      //텍스트 설명 부분
      TextView titleBarTitle = (TextView) findViewById( R.id.top_bar_title );
      // Installed packages show the settings title in the top bar and the package name only below
      // it.
      if( mIsInstalled )
      {
         titleBarTitle.setText( getResources().getText( R.string.package_detail_package_setting ) );
      }
      else
      {
         titleBarTitle.setText( mSoundPackage.getPackName() );
      }

      TextView txtTitle = (TextView) findViewById( R.id.txt_title );
      txtTitle.setText( mSoundPackage.getPackName() );
      txtTitle.setFocusable( true );
      txtTitle.setSelected( true );

      ImageView bgImage = (ImageView) findViewById( R.id.img_background );
      // Installed wallpapers are decoded from a content URI into mWallpaper. Otherwise ImageLoader
      // fetches the resource prefix URL plus the wallpaper path. Failures in either case only log.
      if( mIsInstalled )
      {
         try
         {
            mWallpaper = MediaStore.Images.Media.getBitmap( getContentResolver(), Uri.parse( mSoundPackage.getWallpaper() ) );
            bgImage.setImageBitmap( mWallpaper );
         }
         catch( Exception e1 )
         {
            e1.printStackTrace();
         }
      }
      else
      {
         try
         {
            mImageLoader.DisplayImage( UrlBuilder.getResourcePrefixUrl() + mSoundPackage.getWallpaper(), bgImage );
         }
         catch( Exception e1 )
         {
            e1.printStackTrace();
         }

      }
      TextView txtDescription = (TextView) findViewById( R.id.txt_description );
      // The regex matches a literal backslash followed by n, and the replacement yields a real
      // newline. So stored text "a\nb" is displayed on two lines.
      txtDescription.setText( mSoundPackage.getComment().replaceAll( "\\\\n", "\\\n" ) );
      //description text 특수기호 처리 

      ViewTreeObserver observer = txtDescription.getViewTreeObserver();
      // Line count is fixed after the first real layout. For example, height 200 and line height
      // 40 allow 5 lines. The listener removes itself only once the height is non-zero, so
      // zero-height passes are retried.
      observer.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener()
      {
         @Override
         public void onGlobalLayout()
         {
            int maxLines = txtDescription.getHeight() / txtDescription.getLineHeight();
            if( txtDescription.getHeight() != 0 )
            {
               txtDescription.setMaxLines( maxLines );
               txtDescription.getViewTreeObserver().removeGlobalOnLayoutListener( this );
            }
         }
      } );

      // The price button shares the btn_set click case, so for uninstalled packages tapping the
      // price also opens the purchase page.
      if( mIsInstalled )
      {
         findViewById( R.id.package_price_btn ).setVisibility( View.INVISIBLE );
      }
      else
      {
         findViewById( R.id.package_price_btn ).setOnClickListener( this );
         TextView packagePrice = (TextView) findViewById( R.id.package_price );
         packagePrice.setText( Util.buildLocaleCurrency( mSoundPackage.getPackPrice(), this ) );
      }

      mPackageInfoLayout = (RelativeLayout) findViewById( R.id.view_package_info );
      Button setBtn = (Button) findViewById( R.id.btn_set );
      setBtn.setOnClickListener( this );
      if( mIsInstalled )
      {
         setBtn.setText( getResources().getString( R.string.package_detail_set ) );
      }
      else
      {
         setBtn.setText( getResources().getString( R.string.package_detail_buy ) );
      }

      findViewById( R.id.btn_share ).setOnClickListener( this );
      findViewById( R.id.btn_previous ).setOnClickListener( this );

      mPlayLayout = (RelativeLayout) findViewById( R.id.view_play_layout );
      // Tapping the play overlay stops playback through onClick.
      mPlayLayout.setOnClickListener( this );
      mPlayingTitle = (TextView) findViewById( R.id.view_play_title );
      mPlayingTime = (TextView) findViewById( R.id.view_play_time );
      mPlayingVideoBackView = findViewById( R.id.view_video_back );
      videoSurface = (SurfaceView) findViewById( R.id.video_surface );
      SurfaceHolder holder = videoSurface.getHolder();
      holder.addCallback( this );
      holder.setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS ); //for old version device

      ImageView audioBgImageView = (ImageView) findViewById( R.id.audio_background );
      if( mIsInstalled )
      {
         // When installed, the audio background reuses the drawable just set on the main
         // background instead of decoding again.
         audioBgImageView.setImageDrawable( bgImage.getDrawable() );
      }
      else
      {
         mImageLoader.DisplayImage( UrlBuilder.getResourcePrefixUrl() + mSoundPackage.getWallpaper(), audioBgImageView );
      }

      mFirstPager = (ViewPager) findViewById( R.id.first_pager );
      mFirstPager.setAdapter( mFirstPagerAdapter );
      mFirstPager.setOnPageChangeListener( mFirstPagerAdapter );
      // The limit equals the media count, so pages are kept rather than destroyed and their
      // entries in the adapter's view array stay in use by updateView.
      mFirstPager.setOffscreenPageLimit( mFirstPagerAdapter.getMediaList().size() );

      mSecondPager = (ViewPager) findViewById( R.id.second_pager );
      mSecondPager.setAdapter( mSecondPagerAdapter );
      mSecondPager.setOnPageChangeListener( mSecondPagerAdapter );
      mSecondPager.setOffscreenPageLimit( mSecondPagerAdapter.getMediaList().size() );

      //레이아웃 후 가운데 아이템으로 이동하고 item 들 크기를 갱신
      mFirstPager.postDelayed( new Runnable()
      {
         @Override
         public void run()
         {
            // size / 2 picks the middle media, e.g. 5 or 4 entries give item 2. The 50 ms delay
            // lets layout give the pager a width before updateView measures positions.
            mFirstPager.setCurrentItem( mFirstPagerMediaLists.size() / 2, true );
            mFirstPagerAdapter.updateView();
         }
      }, 50 );

      mSecondPager.postDelayed( new Runnable()
      {
         @Override
         public void run()
         {
            mSecondPager.setCurrentItem( mSecondPagerMediaLists.size() / 2, true );
            mSecondPagerAdapter.updateView();
         }
      }, 50 );

      TextView firstLabelText = (TextView) findViewById( R.id.first_pager_label_text );
      firstLabelText.setSelected( true );
      TextView secondLabelText = (TextView) findViewById( R.id.second_pager_label_text );
      secondLabelText.setSelected( true );

      if( mIsInstalled )
      {
         TextView firstTitle = (TextView) findViewById( R.id.first_pager_current_title );
         // The selection colour on both titles signals that the focused media will be applied when
         // Set is pressed.
         firstTitle.setTextColor( getResources().getColor( R.color.package_detail_select_media ) );
         TextView secondTitle = (TextView) findViewById( R.id.second_pager_current_title );
         secondTitle.setTextColor( getResources().getColor( R.color.package_detail_select_media ) );
      }

      TextView textView = (TextView) findViewById( R.id.txt_video_count );
      // Each count view is optional. A missing one ends the method, which also skips the banner
      // and theme setup below.
      if( textView == null )
      {
         return;
      }
      textView.setText( "" + mSoundPackage.getVideoCount() );
      textView = (TextView) findViewById( R.id.txt_music_count );
      if( textView == null )
      {
         return;
      }
      textView.setText( "" + mSoundPackage.getMusicCount() );
      textView = (TextView) findViewById( R.id.txt_soundclip_count );
      if( textView == null )
      {
         return;
      }
      textView.setText( "" + mSoundPackage.getSoundClipCount() );
      
      
      
      // Banner/Theme Link
      ImageButton btnPackBannerLink = (ImageButton) findViewById( R.id.btn_packbannerlink );
      // Banner and theme links are wired only when all five views exist; the nesting checks each
      // in turn.
      if( btnPackBannerLink != null )
      {
         ImageView iconTheme1Link = (ImageView) findViewById( R.id.icon_themelink1 );
         if( iconTheme1Link != null )
         {
            ImageView iconTheme2Link = (ImageView) findViewById( R.id.icon_themelink2 );
            if( iconTheme2Link != null )
            {
               View theme1BtnLayout = findViewById( R.id.btn_themelink1 );
               if( theme1BtnLayout != null )
               {
                  theme1BtnLayout.setOnClickListener( this );
                  View theme2BtnLayout = findViewById( R.id.btn_themelink2 );
                  if( theme2BtnLayout != null )
                  {
                     theme2BtnLayout.setOnClickListener( this );
                     
                     String bannerImageUri = null;
                     String theme1ImageUri = null;
                     String theme2ImageUri = null;
                     DisplayMetrics outMetrics = new DisplayMetrics();
                     getWindowManager().getDefaultDisplay().getMetrics( outMetrics );
                     
                     // Screens at or below DENSITY_HIGH (240 dpi) load the low-resolution images;
                     // denser screens load the high ones.
                     if( outMetrics.densityDpi <= DisplayMetrics.DENSITY_HIGH )
                     {
                        bannerImageUri  = mSoundPackage.getPackBannerImageLow();
                        theme1ImageUri  = mSoundPackage.getPackThemePack1ImageLow();
                        theme2ImageUri  = mSoundPackage.getPackThemePack2ImageLow();
                     }
                     else if( outMetrics.densityDpi > DisplayMetrics.DENSITY_HIGH)
                     {
                        bannerImageUri = mSoundPackage.getPackBannerImageHigh();
                        theme1ImageUri  = mSoundPackage.getPackThemePack1ImageHigh();
                        theme2ImageUri  = mSoundPackage.getPackThemePack2ImageHigh();                        
                     }
                     
                     // The banner button becomes visible and clickable only when a non-empty image
                     // path exists.
                     if(bannerImageUri != null && !bannerImageUri.equals( "" ))
                     {
                        try
                        {
                         
                           mImageLoader.DisplayImage( UrlBuilder.getResourcePrefixUrl() + bannerImageUri, btnPackBannerLink );
 
                           btnPackBannerLink.setVisibility( View.VISIBLE );
                           btnPackBannerLink.setOnClickListener( this );
                        }
                        catch(Exception e)
                        {
                           e.printStackTrace();
                        }
                        
                     }
                     // 테마1
                     if( theme1ImageUri != null && !theme1ImageUri.equals( "" ))
                     {
                        try
                        {
                           mImageLoader.DisplayImage( UrlBuilder.getResourcePrefixUrl() + theme1ImageUri, iconTheme1Link );
                        }
                        catch(Exception e)
                        {
                           e.printStackTrace();
                        }
                     }

                     // 테마2
                     if( theme2ImageUri != null && !theme2ImageUri.equals( "" ))
                     {
                        try
                        {
                        mImageLoader.DisplayImage( UrlBuilder.getResourcePrefixUrl() + theme2ImageUri, iconTheme2Link );
                        theme2BtnLayout.setVisibility( View.VISIBLE );
                        }
                        catch(Exception e)
                        {
                           e.printStackTrace();
                        }
                     }

                     Log.d( "dodolpop", "Initialize view compelted!" );
                  }
               }
            }
         }
      }
   }

   @Override
   public void onClick( View view )
   {
      // Dispatches on view id for every click listener this activity registered.
      switch( view.getId() )
      {
      case R.id.btn_previous: // 나가기 버튼
         finish();
         break;
      case R.id.video_surface: // 비디오 플레이 아무곳이나 선택시 스탑 하도록
         onPlayStop( null );
         break;

      case R.id.package_price_btn: // 가격 표시 영역
      // The same button means Set when installed (save choices and close) and Buy otherwise (open
      // the store page).
      case R.id.btn_set:
         if( mIsInstalled == true )
         {
            FlurryLogger.sendLog( "SetPackage", "PackageId", "" + mSoundPackage.getPackId(), "PackageName", mSoundPackage.getPackName(),
                  "PackageLocale", mSoundPackage.getPackLocale() );
            saveAndFinish();
         }
         else
         {
            FlurryLogger.sendLog( "GotoDonwloadPackage", "PackageId", "" + mSoundPackage.getPackId(), "PackageName", mSoundPackage.getPackName(),
                  "PackageLocale", mSoundPackage.getPackLocale() );
            launchPurchasePage();
         }
         break;
      case R.id.btn_share: // 공유하기
         // Sharing sends plain text made of the formatted package message, a space and the share
         // URL, via a chooser.
         Intent send = new Intent( android.content.Intent.ACTION_SEND );
         send.setType( "text/plain" );
         String shareMsg = String.format( getResources().getString( R.string.share_message_package ), mSoundPackage.getPackName() ) + " ";
         shareMsg += UrlBuilder.buildSharePackageUrl( mSoundPackage.getPackId() );
         send.putExtra( Intent.EXTRA_TEXT, shareMsg );
         String title = getResources().getString( R.string.popup_title_share );

         Intent share = Intent.createChooser( send, title );
         FlurryLogger.sendLog( "SharePackage", "PackageId", "" + mSoundPackage.getPackId(), "PackageName", mSoundPackage.getPackName(),
               "PackageLocale", mSoundPackage.getPackLocale() );
         startActivity( share );
         break;
      case R.id.view_play_layout:
         onPlayStop( null );
         break;

      case R.id.btn_packbannerlink:
         String bannerUri = mSoundPackage.getPackBannerUri();
         // Banner and theme links open only for non-empty URIs, through ACTION_VIEW, after logging
         // the event with the link.
         if( (bannerUri != null) && (0 != bannerUri.length()) )
         {
            Intent i = new Intent( Intent.ACTION_VIEW );
            Uri bannerUrl = Uri.parse( bannerUri );
            Log.d( "dodolpop", "" + bannerUrl );
            i.setData( bannerUrl );
            FlurryLogger.sendLog( "RunPackageBanner", "PackageId", "" + mSoundPackage.getPackId(), "PackageName",
                  mSoundPackage.getPackName(), "PackageLocale", mSoundPackage.getPackLocale(), "ThemeUrl", bannerUrl.toString() );
            startActivity( i );
         }

         break;

      case R.id.btn_themelink1:
         String theme1Uri = mSoundPackage.getPackThemePack1Uri();
         if( (theme1Uri != null) && (0 != theme1Uri.length()) )
         {
            Intent i = new Intent( Intent.ACTION_VIEW );
            Uri theme1Url = Uri.parse( theme1Uri );
            Log.d( "dodolpop", "" + theme1Url );
            i.setData( theme1Url );
            FlurryLogger.sendLog( "RunPackageTheme", "PackageId", "" + mSoundPackage.getPackId(), "PackageName",
                  mSoundPackage.getPackName(), "PackageLocale", mSoundPackage.getPackLocale(), "ThemeUrl", theme1Url.toString() );
            startActivity( i );
         }

         break;

      case R.id.btn_themelink2:
         String theme2Uri = mSoundPackage.getPackThemePack2Uri();
         if( (theme2Uri != null) && (0 != theme2Uri.length()) )
         {
            Intent i = new Intent( Intent.ACTION_VIEW );
            Uri theme2Url = Uri.parse( theme2Uri );
            Log.d( "dodolpop", "" + theme2Url );
            i.setData( theme2Url );
            FlurryLogger.sendLog( "RunPackageTheme", "PackageId", "" + mSoundPackage.getPackId(), "PackageName",
                  mSoundPackage.getPackName(), "PackageLocale", mSoundPackage.getPackLocale(), "ThemeUrl", theme2Url.toString() );
            startActivity( i );
         }

         break;
      }

   }

   private void launchPurchasePage()
   {
      if( mSoundPackage == null )
      {
         Log.e( "dodolpop", "package information not found" );
      }
      else
      {
         Intent i = new Intent( Intent.ACTION_VIEW );
         Uri smPackageUrl = Uri.parse( "market://details?id=" + mRemoteMediaManager.getSmPackageClassName( mSoundPackage.getPackId() ) );
         Log.d( "dodolpop", "" + smPackageUrl );
         i.setData( smPackageUrl );
         startActivity( i );
         finish();
      }
   }

   private void saveAndFinish()
   {
      //오래 걸릴 수 있으므로 로딩 다이얼로그를 띄우고 수행함
      final ProgressDialog mProgressDialog = new ProgressDialog( this );
      mProgressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
      mProgressDialog.setMessage( getResources().getString( R.string.package_detail_progress_dialog_saving ) );
      mProgressDialog.setCancelable( false );
      mProgressDialog.show();

      Thread thread = new Thread( new Runnable()
      {
         @Override
         public void run()
         {
            // Runs off the UI thread: ringtone first, then notification, each skipped when null,
            // then the current package is recorded. Finally the dialog is dismissed, the set
            // effect plays and the screen closes.
            if( mNewRingtone != null )
            {
               mSystemSoundManager.setSystemSound( PackageDetailActivity.this, mNewRingtone, SystemSoundManager.PURPOSE_RINGTONE );
            }
            if( mNewNotification != null )
            {
               mSystemSoundManager.setSystemSound( PackageDetailActivity.this, mNewNotification, SystemSoundManager.PURPOSE_NOTIFICATION );
            }
            mSystemSoundManager.setCurrentSmPackage( mSoundPackage );

            if( mProgressDialog != null )
               mProgressDialog.dismiss();

            MediaPlayController.getInstance( mContext ).playEffectSound( MediaPlayController.EFX_SET );
            finish();
         }
      } );

      thread.start();

   }

   @Override
   protected void onStop()
   {
      super.onStop();
      FlurryLogger.endSession( this );
      // Leaving the screen stops any playback and its timer.
      onPlayStop( null );
   }

   @Override
   protected void onDestroy()
   {
      super.onDestroy();
      // Removing the timeout first keeps handleMessage from running dataPreparationFinished on a
      // destroyed activity.
      mHandler.removeMessages( MSG_REQUEST_TIMEOUT );
      if( mSearchPrepareDialog != null && mSearchPrepareDialog.isShowing() )
      {
         mSearchPrepareDialog.dismiss();
      }
      if( mImageLoader != null )
      {
         mImageLoader.clearMemoryCache();
      }
      // Both bitmaps are recycled and cleared only when set.
      if( mWallpaper != null )
      {
         mWallpaper.recycle();
         mWallpaper = null;
      }
      if(mImgPackBannerLink != null)
      {
         mImgPackBannerLink.recycle();
         mImgPackBannerLink = null;
      }
   }

   @Override
   public void onPlayStart( Media targetMedia, View playButton )
   {
      // The adapter calls onPlayStop before onPlayStart, so mPlayer is normally already null; this
      // guard covers a direct call while playing.
      if( mPlayer != null && mPlayer.isPlaying() )
      {
         mPlayer.stop();
         mPlayer = null;
      }
      if( targetMedia != null )
      {
         // Stored before fitVideoSizeByResolution, which reads it.
         mTargetVideoMedia = targetMedia;
         // Video path: the surface is shown, the player is wired and attached to the holder, and
         // the surface is resized. Then the source is chosen and prepared asynchronously, and
         // onPrepared starts it.
         if( targetMedia.getContentsType() == Constants.CONTENTS_VIDEO ) // video
         {
            mPlayingVideoBackView.setVisibility( View.VISIBLE );
            videoSurface.setVisibility( View.VISIBLE );
            try
            {
               mPlayer = new MediaPlayer();
               mPlayer.setOnCompletionListener( this );
               mPlayer.setOnPreparedListener( this );
               mPlayer.setOnErrorListener( this );
               Log.d( "dodolpop", "Create mediaPlayer" );
               SurfaceHolder holder = videoSurface.getHolder();
               holder.addCallback( this );
               holder.setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS ); //for old version device

               mPlayer.setDisplay( holder );
               Log.d( "dodolpop", "setDisplay" );
               fitVideoSizeByResolution();
               Log.d( "dodolpop", "setSurfaceViewSize" );
               String mediaSource = targetMedia.getMediaUri();
               // Source selection, shared with the audio branch: installed or content URIs are
               // passed as Uri. Other values go through RemoteMediaManager to an absolute path,
               // which is passed as a Uri when it is a raw package URI and as a file path
               // otherwise. A null path throws IOException into the catch, which stops playback.
               if( mediaSource == null )
               {
                  onPlayStop( null );
                  return;
               }
               else if( mIsInstalled || Util.isContentUri( mediaSource ) )
               {
                  mPlayer.setDataSource( this, Uri.parse( mediaSource ) );
               }
               else
               {
                  String path = RemoteMediaManager.getInstance( this ).getAbsoluteMediaPath( mediaSource.toString() );
                  if( path != null )
                  {
                     if( Util.isSmPackageRawUri( path ) )
                     {
                        mPlayer.setDataSource( this, Uri.parse( path ) );

                     }
                     else
                     {
                        mPlayer.setDataSource( path );
                     }
                  }
                  else
                  {
                     throw new IOException();
                  }
               }
               Log.d( "dodolpop", "set Media source" );
               mPlayer.prepareAsync();
            }
            catch( Exception e )
            {
               e.printStackTrace();
               onPlayStop( null );
            }
         }
         else
         {
            // Audio path: the overlay is shown at once, before preparation completes, and
            // mIsPlaying is set early so onPlayStop calls stop() before release().
            mPlayingVideoBackView.setVisibility( View.INVISIBLE );
            videoSurface.setVisibility( View.INVISIBLE );
            mPackageInfoLayout.setVisibility( View.INVISIBLE );
            mPlayLayout.setVisibility( View.VISIBLE );

            try
            {
               mIsPlaying = true;
               mPlayer = new MediaPlayer();
               mPlayer.setOnCompletionListener( this );
               mPlayer.setOnPreparedListener( this );
               mPlayer.setOnErrorListener( this );
               String mediaSource = targetMedia.getMediaUri();
               if( mediaSource == null )
               {
                  mIsPlaying = false;
                  onPlayStop( null );
                  return;
               }
               else if( mIsInstalled || Util.isContentUri( mediaSource ) )
               {
                  mPlayer.setDataSource( this, Uri.parse( mediaSource ) );
               }
               else
               {
                  String path = RemoteMediaManager.getInstance( this ).getAbsoluteMediaPath( mediaSource.toString() );
                  if( path != null )
                  {
                     if( Util.isSmPackageRawUri( path ) )
                     {
                        mPlayer.setDataSource( this, Uri.parse( path ) );

                     }
                     else
                     {
                        mPlayer.setDataSource( path );
                     }
                  }
                  else
                  {
                     throw new IOException();
                  }
               }
               mPlayer.prepareAsync();

            }
            catch( Exception e )
            {
               e.printStackTrace();
               mIsPlaying = false;
               onPlayStop( null );
            }
         }
         // Moves the selected state from the previous play button to this one.
         if( mCurrentPlayButton != null )
         {
            mCurrentPlayButton.setSelected( false );
         }
         mCurrentPlayButton = playButton;

         mCurrentPlayButton.setSelected( true );
         mPlayingTitle.setText( targetMedia.getMediaName() );
         mPlayingTitle.setSelected( true );

         // The display resets to "0:00" until startPlayTimer takes over in onPrepared.
         mPlayingMin = 0;
         mPlayingSec = 0;
         mPlayingTime.setText( String.format( "%d:%02d", mPlayingMin, mPlayingSec ) );
      }
   }

   @SuppressWarnings( "deprecation" )
   @SuppressLint( "NewApi" )
   private void fitVideoSizeByResolution()
   {
      if( mTargetVideoMedia == null )
      {
         Log.e( "dodolpop", "TargetVideoMedia is null" );
         return;
      }
      int height;
      // Defaults to 16:9 when the media reports a zero dimension; the height is the surface's
      // current height.
      float ratio = (float) (16.0 / 9.0);
      int surfaceWidth;

      height = videoSurface.getHeight();

      if( mTargetVideoMedia.getVideoWidth() == 0 || mTargetVideoMedia.getVideoHeight() == 0 )
      {
         surfaceWidth = (int) ( height * ratio );
      }
      else
      {
         // Width follows the media ratio. For example, a 720x1280 video on a 360-high surface
         // gives 0.5625 * 360 = 202 wide, and the 16:9 default gives 640. The view is centred
         // horizontally.
         ratio = ( (float) mTargetVideoMedia.getVideoWidth() ) / (float) ( mTargetVideoMedia.getVideoHeight() );
         surfaceWidth = (int) ( height * ratio );
      }
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( surfaceWidth, height );
      layoutParams.addRule( RelativeLayout.CENTER_HORIZONTAL );
      videoSurface.setLayoutParams( layoutParams );
      Log.d( "dodolpop", "width:" + surfaceWidth + " height:" + height );
   }

   @Override
   public void onPlayStop( Media targetMedia )
   {
      if( mPlayer != null )
      {
         // stop() is called only when mIsPlaying; release() runs in both cases and the player is
         // nulled, so repeated calls do nothing to the player.
         if( mIsPlaying == true )
         {
            mPlayer.stop();
            mPlayer.release();
         }
         else
         {
            mPlayer.release();
         }
         mPlayer = null;
      }
      if( mCurrentPlayButton != null )
      {
         mCurrentPlayButton.setSelected( false );
      }
      // Stops the timer and restores the info layout, whatever state playback was in.
      stopPlayTimer();
      mPackageInfoLayout.setVisibility( View.VISIBLE );
      mPlayLayout.setVisibility( View.INVISIBLE );
      mPackageInfoLayout.requestLayout();
      mIsPlaying = false;

   }

   @Override
   public void onCompletion( MediaPlayer mp )
   {
      Log.d( "dodolpop", "Play compelted" );
      // End of media returns the screen to the package info.
      onPlayStop( null );
      mPackageInfoLayout.setVisibility( View.VISIBLE );
      mPlayLayout.setVisibility( View.INVISIBLE );
      mPackageInfoLayout.requestLayout();
   }

   @Override
   public void onPrepared( MediaPlayer mp )
   {
      Log.d( "dodolpop", "MediaPlayer onPrepared" );
      // Called after prepareAsync: shows the overlay, starts playback, marks it playing, starts
      // the elapsed timer and re-selects the button.
      mPackageInfoLayout.setVisibility( View.INVISIBLE );
      mPlayLayout.setVisibility( View.VISIBLE );
      mPlayer.start();
      mIsPlaying = true;
      startPlayTimer();
      if( mCurrentPlayButton != null )
      {
         mCurrentPlayButton.setSelected( true );
      }
   }

   //OnAudioLoseFocusListener
   @Override
   public void onLoseFocus()
   {
      // Audio focus loss clears the button and timer and restores the info layout.
      if( mCurrentPlayButton != null )
      {
         mCurrentPlayButton.setSelected( false );
         mCurrentPlayButton = null;
      }
      stopPlayTimer();
      mPlayLayout.setVisibility( View.INVISIBLE );
      mPackageInfoLayout.setVisibility( View.VISIBLE );
   }

   @Override
   public void surfaceCreated( SurfaceHolder holder )
   {
      Log.d( "dodolpop", "Surfaceview created" );
      // Surface creation keeps the package info layout visible.
      mPackageInfoLayout.setVisibility( View.VISIBLE );
   }

   @Override
   public void surfaceChanged( SurfaceHolder holder, int format, int width, int height )
   {
      Log.d( "dodolpop", "Surfaceview changed" );
   }

   @Override
   public void surfaceDestroyed( SurfaceHolder holder )
   {
      Log.d( "dodolpop", "Surfaceview destroyed" );
      try
      {
         // Losing the surface stops playback; IllegalStateException from the player is caught and
         // logged.
         onPlayStop( null );
      }
      catch( IllegalStateException e )
      {
         e.printStackTrace();
      }

   }

   @Override
   public boolean onError( MediaPlayer mp, int what, int extra )
   {
      Log.e( "dodolpop", "Media player error.what:" + what + " extra:" + extra );
      // Returning false means MediaPlayer then calls onCompletion, which runs onPlayStop again
      // with mPlayer already null.
      onPlayStop( null );
      return false;
   }

   private void startPlayTimer()
   {
      mPlayingMin = 0;
      mPlayingSec = 0;
      mPlayingTime.setText( String.format( "%d:%02d", mPlayingMin, mPlayingSec ) );
      // The first tick comes after 1000 ms and then every 1000 ms on the Timer thread. At 60
      // seconds the minute increments, e.g. 0:59 becomes 1:00. Text is posted to the view for the
      // UI thread.
      mPlayTimer = new Timer();
      mPlayTimer.schedule( new TimerTask()
      {
         @Override
         public void run()
         {
            mPlayingSec++;
            if( mPlayingSec == 60 )
            {
               mPlayingMin++;
               mPlayingSec = 0;
            }
            Runnable timerAction = new Runnable()
            {
               @Override
               public void run()
               {
                  mPlayingTime.setText( String.format( "%d:%02d", mPlayingMin, mPlayingSec ) );
               }
            };
            mPlayingTime.post( timerAction );
         }

      }, 1000, 1000 );
   }

   private void stopPlayTimer()
   {
      // Cancelling and nulling lets later calls, from onPlayStop or onLoseFocus, run without a
      // timer.
      if( mPlayTimer != null )
      {
         mPlayTimer.cancel();
         mPlayTimer = null;
      }
   }

   //이름이 없는(부분 정보만 있는) 미디어 목록 반환. 잘못된 미디어가 있으면 null
   public ArrayList<Media> hasPartialMedia( Set<Media> serachProducts )
   {
      // Collects media named "NO_NAME". Any null media or null name aborts with null, and an
      // all-named set returns an empty list. The set's iteration order decides the list order.
      ArrayList<Media> partialMedias = new ArrayList<Media>();

      Iterator<Media> iter = serachProducts.iterator();

      while( iter.hasNext() )
      {
         Media item = iter.next();

         if( item == null )
         {
            Log.e( "dodolpop", "There is a null media." );
            return null;
         }
         else if( item.getMediaName() == null )
         {
            Log.e( "dodolpop", "There is a media with null name." );
            return null;
         }
         else if( item.getMediaName().equals( "NO_NAME" ) )
         {
            partialMedias.add( item );
         }
      }

      return partialMedias;
   }

   @Override
   public void dataPreparationStarted()
   {
      // The message falls back to the English default when resources are missing or the string is
      // null or empty.
      String progressMsg = "Updating Database...";
      Resources resource = getResources();
      if( resource == null )
         progressMsg = "Updating Database...";
      else
         progressMsg = getResources().getString( R.string.intro_progress_dialog_dbloading );

      if( progressMsg == null )
         progressMsg = "Updating Database...";
      else if( progressMsg.length() == 0 )
         progressMsg = "Updating Database...";

      // Shows a blocking spinner and posts the one-minute timeout, then marks the update running
      // with no failure yet.
      mSearchPrepareDialog = new ProgressDialog( mContext );
      mSearchPrepareDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
      mSearchPrepareDialog.setCancelable( false );
      mSearchPrepareDialog.setMessage( progressMsg );
      mSearchPrepareDialog.show();
      Message load = new Message();
      load.what = MSG_REQUEST_TIMEOUT;
      mHandler.sendMessageDelayed( load, REQUEST_TIMEOUT );
      isUpdating = true;
      isUpdateFail = false;

   }

   @Override
   public void dataPreparationFinished()
   {
      // The fail flag is captured before it is reset below, because the toast runnable runs later
      // on the UI thread.
      final boolean isRunFailToast = isUpdateFail;
      runOnUiThread( new Runnable()
      {
         @Override
         public void run()
         {
            if( isRunFailToast == true )
            {
               String toastMsg = (String) mContext.getText( R.string.toast_fail_update_database );
               if( toastMsg == null )
                  toastMsg = "Failed to update the database. please retry later.";
               Toast.makeText( mContext, toastMsg, Toast.LENGTH_SHORT ).show();
            }
         }
      } );
      isUpdating = false;
      isUpdateFail = false;

      // Both lists are re-read from DataController; setMediaList reallocates each adapter's view
      // array for the new count.
      ArrayList<Media> fullVideoMediaList = DataController.getInstance( this ).findMediaListInPackByProductType( Constants.PRODUCT_RINGTONE, mSoundPackage.getPackId(),
            mSoundPackage.getPackLocale() );
      mFirstPagerMediaLists = fullVideoMediaList;
      mFirstPagerAdapter.setMediaList( mFirstPagerMediaLists );
      mFirstPagerAdapter.notifyDataSetChanged();

      ArrayList<Media> fullMusicMediaList = DataController.getInstance( this ).findMediaListInPackByProductType( Constants.PRODUCT_NOTIFICATION, mSoundPackage.getPackId(),
            mSoundPackage.getPackLocale() );
      mSecondPagerMediaLists = fullMusicMediaList;
      mSecondPagerAdapter.setMediaList( mSecondPagerMediaLists );
      mSecondPagerAdapter.notifyDataSetChanged();

      // Pager rebinding and recentring run via runOnUiThread, which keeps view work on the main
      // thread whichever thread calls this.
      runOnUiThread( new Runnable()
      {
         public void run()
         {
            mFirstPager = (ViewPager) findViewById( R.id.first_pager );
            mFirstPager.setAdapter( mFirstPagerAdapter );
            mFirstPager.setOnPageChangeListener( mFirstPagerAdapter );
            mFirstPager.setOffscreenPageLimit( mFirstPagerAdapter.getMediaList().size() );

            mSecondPager = (ViewPager) findViewById( R.id.second_pager );
            mSecondPager.setAdapter( mSecondPagerAdapter );
            mSecondPager.setOnPageChangeListener( mSecondPagerAdapter );
            mSecondPager.setOffscreenPageLimit( mSecondPagerAdapter.getMediaList().size() );

            //레이아웃 후 가운데 아이템으로 이동하고 item 들 크기를 갱신
            mFirstPager.postDelayed( new Runnable()
            {
               @Override
               public void run()
               {
                  mFirstPager.setCurrentItem( mFirstPagerMediaLists.size() / 2, true );
                  mFirstPagerAdapter.updateView();
               }
            }, 50 );

            mSecondPager.postDelayed( new Runnable()
            {
               @Override
               public void run()
               {
                  mSecondPager.setCurrentItem( mSecondPagerMediaLists.size() / 2, true );
                  mSecondPagerAdapter.updateView();
               }
            }, 50 );

         }
      } );

      // Dismissed and cleared so onDestroy finds no showing dialog.
      if( mSearchPrepareDialog != null )
      {
         mSearchPrepareDialog.dismiss();
         mSearchPrepareDialog = null;
      }

   }

   // Full 데이터 요청 로직
   private boolean getFullMediaDataForSearch( ArrayList<Media> searchMediaList )
   {
      boolean successToRequest = true;

      MediaController controller = MediaController.getInstance( this );
      // The count is stored before any response can arrive, because onResponseFullMediaInfo
      // compares against it. An empty list returns false and starts nothing.
      mNumberOfPartialMedia = searchMediaList.size();

      if( mNumberOfPartialMedia == 0 )
      {
         successToRequest = false; //There are no partial medias;
      }
      else
      {
         Log.i( "dodolpop", "Need to update " + mNumberOfPartialMedia + " items." );
         dataPreparationStarted();
         controller.requestFullMediaInfoListUpdate( searchMediaList, this );
      }

      return successToRequest;

   }

   @Override
   public void onResponseFullMediaInfo( Media fullMedia, Exception ex )
   {
      // A failed response still counts toward completion, so one error cannot leave the dialog
      // waiting.
      if( ex != null )
      {
         Log.e( "dodolpop", "Error: Full data loading..." );
         isUpdateFail = true;
      }

      mNumberOfUpdatedMedia++;

      // The last response resets both counters, cancels the timeout and reloads the lists.
      if( mNumberOfUpdatedMedia >= mNumberOfPartialMedia )
      {
         mNumberOfPartialMedia = 0;
         mNumberOfUpdatedMedia = 0;
         mHandler.removeMessages( MSG_REQUEST_TIMEOUT );
         dataPreparationFinished();
      }
   }

   @Override
   public boolean handleMessage( Message msg )
   {
      switch( msg.what )
      {
      case MSG_REQUEST_TIMEOUT:
         // Acts only while an update is running: it cancels outstanding requests, marks failure so
         // a toast shows, and reloads the lists.
         if( isUpdating == true )
         {
            MediaController controller = MediaController.getInstance( mContext );
            controller.cancelAllRequest();
            isUpdateFail = true;
            dataPreparationFinished();
         }
         break;
      }
      return false;
   }

   /**
    * Carousel adapter. One blank page at each end lets the first and last media reach the centre,
    * and pages about a third wide show three at once. It is also its pager's page listener, so
    * every scroll event recomputes each page's size and alpha. Play button clicks are forwarded to
    * the OnMediaPlayEventListener.
    */
   public class MediaPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, View.OnClickListener
   {
      public static final int MEDIA_TYPE_VIDEO = 0;
      public static final int MEDIA_TYPE_AUDIO = 1;
      public static final int MEDIA_TYPE_ALL   = 2;
      /**
       * One placeholder page on each side; media index = page position - LEFT_OFFSET.
       */
      private final int       LEFT_OFFSET      = 1;
      private final int       RIGHT_OFFSET     = 1;
      private Context         mContext;
      private ArrayList<Media> mMediaList;
      /**
       * Page views by position, sized by setMediaList to getCount() and filled in instantiateItem;
       * updateView walks this array.
       */
      private View[]          mContainMediaView;
      /**
       * Media index of the centred page; getPageWidth and the focus listener rely on it.
       */
      private int             mCurrnetCenterIndex;
      private OnMediaPlayEventListener mPlayEventListener;
      private OnChangeFocusItemListener mChangeFocusItemListener;
      private int             mMediaType       = MEDIA_TYPE_AUDIO;

      /**
       * The listener is not yet set, so setCurrnetCenterIndex(0) does not touch mMediaList, which
       * stays null until setMediaList.
       */
      public MediaPagerAdapter( Context context )
      {
         mContext = context;
         mLayoutInflater = (LayoutInflater) mContext.getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
         setCurrnetCenterIndex( 0 );
      }

      @SuppressLint( "NewApi" )
      public float getPageWidth( int position )
      {
         float result = 0.0f;
         // The centred page (center index + 1) gets 0.34 and the others 0.33, so three visible
         // pages sum to 1.0. For example, center index 2 widens position 3.
         if( getCurrnetCenterIndex() + LEFT_OFFSET == position )
         {
            result = 0.34f;
         }
         else
         {
            result = 0.33f;
         }
         return result;
      }

      @Override
      public int getCount()
      {
         //+ Offset(Left/Right)
         int count = mMediaList.size() + LEFT_OFFSET + RIGHT_OFFSET;
         if( count < 3 )
         {
            count = 3;
         }
         return count;
      }

      @Override
      public boolean isViewFromObject( View view, Object object )
      {
         return view == object;
      }

      @Override
      public Object instantiateItem( ViewGroup container, int position )
      {
         View view = null;
         // With no media every page is a placeholder. Otherwise the first and last positions are
         // placeholders and the rest are media views. Each new page is stored and updateView rerun
         // so it is sized at once.
         if( mMediaList.size() == 0 )
         {
            view = mLayoutInflater.inflate( R.layout.view_image_square_nomedia, container, false );
            container.addView( view );
            mContainMediaView[position] = view;
            updateView();
         }
         else
         {
            if( ( position == 0 ) || ( position == getCount() - 1 ) ) // for OffSet
            {
               view = mLayoutInflater.inflate( R.layout.view_image_square_nomedia, container, false );
               container.addView( view );
            }
            else
            {
               view = makeMediaView( container, position );
            }
            mContainMediaView[position] = view;
            updateView();
         }
         return view;
      }

      private View makeMediaView( ViewGroup container, int position )
      {
         // Position 1 maps to media 0. Video media get a square with a thumbnail, decoded from a
         // content URI when installed or loaded by URL otherwise; other content types get the disc
         // layout.
         int mediaIndex = position - LEFT_OFFSET;
         Media targetMedia = null;

         try
         {
            targetMedia = mMediaList.get( mediaIndex );
         }
         catch( IndexOutOfBoundsException e )
         {
            e.printStackTrace();
            Log.e( "dodolpop", mediaIndex + "/" + mMediaList.size() );
         }
         catch( Exception e )
         {
            e.printStackTrace();
         }

         View view = null;
         if( targetMedia.getContentsType() == Constants.CONTENTS_VIDEO )
         {
            view = mLayoutInflater.inflate( R.layout.view_image_square, container, false );

            ImageView discImage = (ImageView) view.findViewById( R.id.disc_image );
            if( mIsInstalled )
            {
               try
               {
                  Bitmap discThumb = MediaStore.Images.Media.getBitmap( getContentResolver(), Uri.parse( targetMedia.getMediaThumb() ) );
                  discImage.setImageBitmap( discThumb );
               }
               catch( FileNotFoundException e )
               {
                  e.printStackTrace();
               }
               catch( IOException e )
               {
                  e.printStackTrace();
               }
            }
            else
            {
               String imageUrl = UrlBuilder.getResourcePrefixUrl() + targetMedia.getMediaThumb();
               mImageLoader.DisplayImage( imageUrl, discImage );
            }
         }
         else
         {
            view = mLayoutInflater.inflate( R.layout.view_disc_thumb, container, false );
         }

         ImageView playButton = (ImageView) view.findViewById( R.id.media_play_btn );
         TextView mediaIndexView = (TextView) view.findViewById( R.id.media_index );
         // The label shows the page position, which is 1-based for media, e.g. position 3 shows
         // "03".
         mediaIndexView.setText( String.format( "%02d", position ) );
         playButton.setOnClickListener( this );

         // The tag carries the Media so onClick knows what to play.
         playButton.setTag( targetMedia );
         container.addView( view );
         return view;
      }

      @Override
      public void destroyItem( ViewGroup container, int position, Object object )
      {
         View view = (View) object;
         container.removeView( view );

      }

      public ArrayList<Media> getMediaList()
      {
         return mMediaList;
      }

      public void setMediaList( ArrayList<Media> mMediaList )
      {
         this.mMediaList = mMediaList;
         // Must be called before the pager instantiates pages, since instantiateItem writes into
         // this array by position.
         mContainMediaView = new View[getCount()];
      }

      @Override
      public void onPageScrollStateChanged( int state )
      {
         // All three page events rerun updateView so sizes and alpha follow the scroll
         // continuously.
         updateView();
      }

      @Override
      public void onPageScrolled( int position, float offset, int offsetPixels )
      {
         updateView();
      }

      @Override
      public void onPageSelected( int position )
      {
         updateView();
      }

      @Override
      public void onClick( View view )
      {
         // Toggles the button. Selecting stops the current playback first and then starts this
         // media; deselecting stops it.
         Object tag = view.getTag();
         Media media = (Media) tag;
         view.setSelected( !view.isSelected() );
         if( mPlayEventListener != null )
         {
            if( view.isSelected() == true )
            {
               mPlayEventListener.onPlayStop( null ); //재생 중인 미디어를 먼저 정지
               mPlayEventListener.onPlayStart( media, view );
            }
            else
            {
               mPlayEventListener.onPlayStop( media );
            }
         }

      }

      private LayoutInflater mLayoutInflater;

      /**
       * Position에 따른 View를 Animation
       */
      @SuppressLint( "NewApi" )
      public void updateView()
      {
         // The second pager's width is used for both adapters. The width is split into fifths, and
         // the centre zone spans 2/5 to 3/5. For example, width 1000 gives zones ending at 400 and
         // starting at 600.
         int parentWidth = mSecondPager.getWidth();
         int triggerWidth = parentWidth / 5;

         //Start & End Point are the disc view. 
         int leftStartPoint = 0;
         int leftEndPoint = triggerWidth * 2;
         int rightStartPoint = triggerWidth * 3;
         int rightEndPoint = parentWidth;
         int[] location = new int[2];

         for( int position = 0; position < mContainMediaView.length; position++ )
         {
            View view = mContainMediaView[position];

            if( view == null )
            {
               continue;
            }
            RelativeLayout discContainer = (RelativeLayout) view.findViewById( R.id.media_disc_container );
            // Placeholder pages have no disc container; their image is picked by media type and
            // scaled like a disc.
            if( discContainer == null )
            {
               ImageView imageView = (ImageView) view.findViewById( R.id.nomedia_image );
               if( mMediaType == MEDIA_TYPE_VIDEO )
               {
                  imageView.setImageDrawable( mContext.getResources().getDrawable( R.drawable.bg_package_nomedia ) );
               }
               else if( mMediaType == MEDIA_TYPE_AUDIO )
               {
                  imageView.setImageDrawable( mContext.getResources().getDrawable( R.drawable.btn_package_cd_nomedia ) );
               }
               else
               //MEDIA_TYPE_ALL
               {
                  imageView.setImageDrawable( mContext.getResources().getDrawable( R.drawable.btn_package_cd_nomedia ) );
               }

               view.getLocationOnScreen( location );
               // Only pages overlapping the range 0..parent width on screen are adjusted.
               if( ( location[0] + view.getWidth() >= 0 ) && ( rightEndPoint >= location[0] ) )
               {
                  //DiscView Animation by position
                  RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                  int containerCenter = location[0] + view.getWidth() / 2;
                  // A page centred in the middle zone gets full size at alpha 255.
                  if( ( leftEndPoint <= containerCenter ) && ( containerCenter <= rightStartPoint ) )
                  {
                     layoutParams.width = Util.getPixels( 90, mContext );
                     layoutParams.height = Util.getPixels( 60, mContext );
                     imageView.setAlpha( 255 );
                  }
                  else if( ( leftStartPoint < containerCenter ) && ( containerCenter < leftEndPoint ) )
                  {
                     int viewEndPoint = location[0] + view.getWidth();
                     // Left zone: factor = (right edge - 400) / 200 for width 1000. For example, a
                     // right edge of 480 gives 0.4, size 59 + 31*0.4 and alpha 128 + 51 = 179.
                     // Negative factors clamp to 0.
                     float alphaZoomOption = (float) ( viewEndPoint - leftEndPoint ) / (float) ( rightStartPoint - leftEndPoint );
                     if( alphaZoomOption < 0 )
                     {
                        alphaZoomOption = 0.0f;
                     }
                     layoutParams.width = Util.getPixels( 59, mContext ) + (int) ( Util.getPixels( 31, mContext ) * alphaZoomOption );
                     layoutParams.height = Util.getPixels( 39, mContext ) + (int) ( Util.getPixels( 21, mContext ) * alphaZoomOption );

                     imageView.setAlpha( (int) ( 128.0f + 128.0f * alphaZoomOption ) );
                  }
                  else if( ( rightStartPoint < containerCenter ) && ( containerCenter < rightEndPoint ) )
                  {
                     int viewEndPoint = location[0];
                     // Right zone: factor = (600 - left edge) / 200, so a left edge of 500 gives
                     // 0.5.
                     float alphaZoomOption = (float) ( rightStartPoint - viewEndPoint ) / (float) ( rightStartPoint - leftEndPoint );
                     if( alphaZoomOption < 0 )
                     {
                        alphaZoomOption = 0.0f;
                     }
                     layoutParams.width = Util.getPixels( 59, mContext ) + (int) ( Util.getPixels( 31, mContext ) * alphaZoomOption );
                     layoutParams.height = Util.getPixels( 39, mContext ) + (int) ( Util.getPixels( 21, mContext ) * alphaZoomOption );

                     imageView.setAlpha( (int) ( 128.0f + 128.0f * alphaZoomOption ) );
                  }
                  else
                  {
                     // Pages outside every zone get the minimum size and alpha 128.
                     layoutParams.width = Util.getPixels( 59, mContext );
                     layoutParams.height = Util.getPixels( 39, mContext );
                     imageView.setLayoutParams( layoutParams );
                     imageView.setAlpha( 128 );
                  }
                  imageView.setLayoutParams( layoutParams );
               }

            }
            else
            {
               // Media pages scale the disc container by the same zones and also switch between
               // index label and play button.
               view.getLocationOnScreen( location );
               if( ( location[0] + view.getWidth() >= 0 ) && ( rightEndPoint >= location[0] ) )
               {
                  //DiscView Animation by position
                  RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) discContainer.getLayoutParams();
                  ImageView discImage = (ImageView) view.findViewById( R.id.disc_image );
                  ImageView discImageFrame = (ImageView) view.findViewById( R.id.disc_image_frame );
                  TextView mediaIndexView = (TextView) view.findViewById( R.id.media_index );
                  RelativeLayout.LayoutParams mediaIndexViewLayoutParams = (RelativeLayout.LayoutParams) mediaIndexView.getLayoutParams();
                  ImageView playButton = (ImageView) view.findViewById( R.id.media_play_btn );

                  int containerCenter = location[0] + view.getWidth() / 2;
                  if( ( leftEndPoint <= containerCenter ) && ( containerCenter <= rightStartPoint ) )
                  {
                     layoutParams.width = Util.getPixels( 90, mContext );
                     layoutParams.height = Util.getPixels( 60, mContext );

                     // The centred page becomes the focus, which fires the focus listener with
                     // position - 1 on every updateView pass while it stays centred. It shows the
                     // play button and hides the index.
                     setCurrnetCenterIndex( position - 1 );
                     mediaIndexView.setVisibility( View.INVISIBLE );
                     playButton.setVisibility( View.VISIBLE );

                     discImage.setAlpha( 255 );
                     mediaIndexViewLayoutParams.bottomMargin = Util.getPixels( 10, mContext );
                     if( discImageFrame != null )
                     {
                        discImageFrame.setAlpha( 255 );
                     }
                  }
                  else if( ( leftStartPoint < containerCenter ) && ( containerCenter < leftEndPoint ) )
                  {
                     int viewEndPoint = location[0] + view.getWidth();
                     float alphaZoomOption = (float) ( viewEndPoint - leftEndPoint ) / (float) ( rightStartPoint - leftEndPoint );
                     if( alphaZoomOption < 0 )
                     {
                        alphaZoomOption = 0.0f;
                     }
                     layoutParams.width = Util.getPixels( 59, mContext ) + (int) ( Util.getPixels( 31, mContext ) * alphaZoomOption );
                     layoutParams.height = Util.getPixels( 39, mContext ) + (int) ( Util.getPixels( 21, mContext ) * alphaZoomOption );

                     mediaIndexView.setVisibility( View.VISIBLE );
                     playButton.setVisibility( View.INVISIBLE );

                     // Side pages show the index and hide the play button; the index margin grows
                     // from 3 to 10 with the factor.
                     mediaIndexViewLayoutParams.bottomMargin = Util.getPixels( 3, mContext ) + (int) ( Util.getPixels( 7, mContext ) * alphaZoomOption );

                     discImage.setAlpha( (int) ( 128.0f + 128.0f * alphaZoomOption ) );
                     if( discImageFrame != null )
                     {
                        discImageFrame.setAlpha( (int) ( 128.0f + 128.0f * alphaZoomOption ) );
                     }

                  }
                  else if( ( rightStartPoint < containerCenter ) && ( containerCenter < rightEndPoint ) )
                  {
                     int viewEndPoint = location[0];
                     float alphaZoomOption = (float) ( rightStartPoint - viewEndPoint ) / (float) ( rightStartPoint - leftEndPoint );
                     if( alphaZoomOption < 0 )
                     {
                        alphaZoomOption = 0.0f;
                     }
                     layoutParams.width = Util.getPixels( 59, mContext ) + (int) ( Util.getPixels( 31, mContext ) * alphaZoomOption );
                     layoutParams.height = Util.getPixels( 39, mContext ) + (int) ( Util.getPixels( 21, mContext ) * alphaZoomOption );

                     mediaIndexView.setVisibility( View.VISIBLE );
                     playButton.setVisibility( View.INVISIBLE );

                     discImage.setAlpha( (int) ( 128.0f + 128.0f * alphaZoomOption ) );
                     mediaIndexViewLayoutParams.bottomMargin = Util.getPixels( 3, mContext ) + (int) ( Util.getPixels( 7, mContext ) * alphaZoomOption );
                     if( discImageFrame != null )
                     {
                        discImageFrame.setAlpha( (int) ( 128.0f + 128.0f * alphaZoomOption ) );
                     }
                  }
                  else
                  {
                     layoutParams.width = Util.getPixels( 59, mContext );
                     layoutParams.height = Util.getPixels( 39, mContext );
                     discContainer.setLayoutParams( layoutParams );
                     mediaIndexView.setVisibility( View.VISIBLE );
                     playButton.setVisibility( View.INVISIBLE );

                     discImage.setAlpha( 128 );
                     mediaIndexViewLayoutParams.bottomMargin = Util.getPixels( 3, mContext );
                     if( discImageFrame != null )
                     {
                        discImageFrame.setAlpha( 128 );
                     }
                  }
                  discContainer.setLayoutParams( layoutParams );
                  mediaIndexView.setLayoutParams( mediaIndexViewLayoutParams );
               }
            }
         }

      }

      public void releasePlayButton()
      {
         // Clears the selected state of the play button on every stored page.
         for( int position = 0; position < mContainMediaView.length; position++ )
         {
            View view = mContainMediaView[position];

            if( view == null )
            {
               continue;
            }
            ImageView playBtn = (ImageView) view.findViewById( R.id.media_play_btn );
            playBtn.setSelected( false );
         }
      }

      public OnMediaPlayEventListener getPlayEventListener()
      {
         return mPlayEventListener;
      }

      public void setPlayEventListener( OnMediaPlayEventListener mPlayEventListener )
      {
         this.mPlayEventListener = mPlayEventListener;
      }

      public int getCurrnetCenterIndex()
      {
         return mCurrnetCenterIndex;
      }

      public void setCurrnetCenterIndex( int mCurrnetCenterIndex )
      {
         // Notifies the focus listener with the media at the new index, so the index must fall
         // within mMediaList.
         this.mCurrnetCenterIndex = mCurrnetCenterIndex;
         if( mChangeFocusItemListener != null )
         {
            mChangeFocusItemListener.onChangeFocusItem( mMediaList.get( mCurrnetCenterIndex ) );
         }
      }

      public OnChangeFocusItemListener getChangeFocusItemListener()
      {
         return mChangeFocusItemListener;
      }

      public void setChangeFocusItemListener( OnChangeFocusItemListener mChangeFocusItemListener )
      {
         this.mChangeFocusItemListener = mChangeFocusItemListener;
      }

      public int getMediaType()
      {
         return mMediaType;
      }

      public void setMediaType( int mMediaType )
      {
         // Read only by updateView when choosing placeholder images.
         this.mMediaType = mMediaType;
      }

   }

}
