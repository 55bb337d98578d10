/*
 * Plays a preview of the alarm video passed in the launching Intent under "media", and lets the
 * user either set it as the alarm or download it first. onCreate picks a density-specific
 * ViewHandler that binds the buttons and the SurfaceView. onStart creates the MediaPlayer, and
 * surfaceCreated loads the source and starts playback, with mediaPlayerState recording how far the
 * player has got between those steps. Downloads report back through the RemoteMediaManager
 * callbacks, which drive a progress dialog and then a confirm dialog; local copies report through
 * onVideoFileDuplicationFinish. Both paths end in beforeClose, which hands the media back as the
 * activity result.
 */
package com.peldatia.android.dodolpop.video.player;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldatia.android.dodolpop.MainActivity;
import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.FileManager;
import com.peldatia.android.dodolpop.control.PurchaseController;
import com.peldatia.android.dodolpop.control.RemoteMediaManager;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.control.Util;
import com.peldatia.android.dodolpop.logger.FlurryLogger;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.video.VideoPlaySupporter;
import com.peldatia.android.dodolpop.widget.CustomAlertDialog;
import com.peldatia.android.dodolpop.widget.CustomProgressDialog;

import java.util.Calendar;

/**
 * 알람 미리보기 Activity
 */
public class AlarmPreviewActivity extends Activity implements MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener,
													OnVideoFileDuplicationFinishListener, RemoteMediaManager.OnDownloadEventListener{
		
	// 미디어플레이어 상태
	private static final int MEDIAPLAYER_NO_INIT = 0;
	/**
	 * The player object exists but has no prepared source. onStart sets this, and
	 * setMediaSourceOnMediaPlayer keeps it when audio focus is refused, so a later tap retries
	 * loading.
	 */
	private static final int MEDIAPLAYER_REQUIRED_DATASOURCE = 1;
	/**
	 * The source is prepared. playVideo starts the player only in this state.
	 */
	private static final int MEDIAPLAYER_CAN_PLAY = 2;
	/**
	 * Set by releasePlayer in every path, even if release throws. onStart treats it like NO_INIT
	 * and builds a new player.
	 */
	private static final int MEDIAPLAYER_RELEASED = 3;
	
	/**
	 * Fetched in initialize. It is used to request transient focus before loading a source and to
	 * abandon focus on failure or when the surface is destroyed.
	 */
	private AudioManager mAudioManager = null;
	/**
	 * Chosen in onCreate by screen density. It owns every view reference and the surface state,
	 * and most callers null-check it before use.
	 */
	private ViewHandler mViewHandler = null;
	/**
	 * Recreated in onStart and released in onStop. The object is handed to the progress and button
	 * handlers when they are built, so each new player needs createPlayInfoUpdateHandlers to run
	 * again.
	 */
	private MediaPlayer player = null;
	/**
	 * Read from the "media" extra. onVideoFileDuplicationFinish may replace it with the duplicated
	 * copy, and beforeClose puts whichever instance is current into the result.
	 */
	private Media video = null;
	/**
	 * Taken from the media. The views use it as the progress bar maximum and split it by 60 into a
	 * minutes:seconds label.
	 */
	private int playTime = 0;
	/**
	 * Set before leaving, so that updateViewsAfterVideoPause stops showing the play button again.
	 */
	private boolean isClosing = false;
    /**
     * Holds one of the MEDIAPLAYER_ constants. It is checked before every load or start, because
     * MediaPlayer calls made in the wrong state throw.
     */
    private int mediaPlayerState = MEDIAPLAYER_NO_INIT;
    
    /**
     * Non-null from showDownloadingDialog until the download completes or the activity is
     * destroyed. onDestroy takes a non-null value as the sign that a download may need cancelling.
     */
    private CustomProgressDialog mProgressDialog = null;
	/**
	 * Built by showConfirmDialog and cleared when either button is clicked or the dialog is
	 * cancelled. While it is non-null, onStart shows it if it is not already showing.
	 */
	private CustomAlertDialog mConfirmDialog = null;
	/**
	 * It is true between onStart and onStop. showConfirmDialog only shows its dialog while it is
	 * true and otherwise leaves the dialog for onStart.
	 */
	private boolean mIsShowing = false; /* 액티비티가 화면에 띄워져 있는지 확인하기 위한 변수 */	
	/**
	 * Set when a transient focus loss paused playback, so only then does a later gain resume it.
	 */
	private boolean mPausedByFocusLoss = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Each early exit below calls finish and does nothing else, so mViewHandler can stay null.
		// Later methods guard against that.
		super.onCreate(savedInstanceState);
		// MainActivity가 시작되지 않았으면 종료한다.
		if(MainActivity.started == false){
			finish();
		}else{
			setContentView(R.layout.activity_alarm_preview);
			
			// initialize fails when the audio service, the Intent, its extras or the "media"
			// parcelable is missing.
			if(!initialize()) finish();
			else{
				// LDPI screens get the handler that sizes the video from the layout height alone.
				// Every other density gets the handler that also fits the preview through
				// VideoPlaySupporter.
				if (Util.getScreenDPI(this) == Constants.DENSITY_LDPI){
					mViewHandler = new LDPIViewHandler();
				}else{
					mViewHandler = new HDPIViewHandler();
				}
				
				if (mViewHandler != null){
					// When loadSubviews fails, the video is null. On success, refreshSetButton
					// decides whether the set button or the download button is shown.
					if (!mViewHandler.loadSubviews()){
						finish();
					}else{
						mViewHandler.refreshSetButton();
					}
				}else{
					finish();
				}
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		mIsShowing = true;
		FlurryLogger.startSession(this);
		
		// The media is logged with each start. Without media the activity finishes, because every
		// later step dereferences video.
		if (video != null){
			FlurryLogger.sendLog("OnStart" + this.getClass().getSimpleName() , "MediaId", video.getMediaId().toString(), "MediaName", video.getMediaName(), "MediaLocale", video.getMediaLocale());
			
	        Log.d("dodolpop", "player initialize");
	        // A player is only built when none is usable. If onStart runs again without an onStop
	        // in between, the prepared player is kept.
	        switch (mediaPlayerState) {
			case MEDIAPLAYER_NO_INIT:
			case MEDIAPLAYER_RELEASED:
				// A fresh player starts with no source. The source is loaded later, once the
				// surface exists, or on the next tap.
				player = new MediaPlayer();
	            mediaPlayerState = MEDIAPLAYER_REQUIRED_DATASOURCE;
	            if (mViewHandler != null){
	            	mViewHandler.createPlayInfoUpdateHandlers();	
	            }else{
		            finish();
	            }
				break;
				
			case MEDIAPLAYER_REQUIRED_DATASOURCE:
				// do nothing.
				break;
				
			case MEDIAPLAYER_CAN_PLAY:
				// do nothing.
				break;
				
			// Any value outside the four states finishes the activity.
			default:
				finish();
				break;
			}
	        // This shows a confirm dialog that was built while the activity was off screen, after
	        // a download finished in the background.
	        if (mConfirmDialog != null){
	    		if (!(mConfirmDialog.isShowing())) mConfirmDialog.show();
	    		else Log.d("dodolpop", "dialog is already showing");
	    	}
		}else finish();	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The activity finishes whenever FileManager.isInstalledExternalStorage returns false,
		// which is checked on every resume.
		if(!FileManager.isInstalledExternalStorage(this)){
			 finish();
		 }
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mIsShowing=false;
		
		FlurryLogger.endSession(this);
		// Playback is paused first so the view handler resets the button and stops progress
		// updates. The player is then released, which leaves the state RELEASED so the next
		// onStart builds a new one. Exceptions from either call are caught inside them.
		pauseVideo();
		releasePlayer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("dodolpop", "onDestroy");
		
		if (mViewHandler != null){
			// This closes the spinner the set button opened, if the copy did not finish first.
			mViewHandler.dismissSettingDialog();
		}		
		
		if(mProgressDialog != null){
			try {
 				// A non-null progress dialog means a download was started and not yet reported
 				// complete, so it is cancelled before the dialog goes away.
 				RemoteMediaManager remoteMediaManager= RemoteMediaManager.getInstance(this);

				if(remoteMediaManager != null){
					remoteMediaManager.cancelDownload();
				}else{
					Log.e("dodolpop", "cannot get RemoteMediaManager");
				}
				
				// The field is cleared whether or not posting the dismissal succeeded.
				boolean isDialogDismissSuccess = dismissDialogOnUiThread(mProgressDialog);
				if (isDialogDismissSuccess){
					mProgressDialog = null;
				}else{
					Log.e("dodolpop", "faile to dismiss progressDialog");
					mProgressDialog = null;
				}
			} catch (Exception e) {
				Log.e("dodolpop", "onDestory::dismiss dialog failed");
			}
		}
		
		if (mConfirmDialog != null){
			try{
				// The confirm dialog is dismissed the same way, and the field is cleared in both
				// branches.
				boolean dialogDismissSuccess = dismissDialogOnUiThread(mConfirmDialog);
				if (dialogDismissSuccess){
					mConfirmDialog = null;
				}else{
					Log.e("dodolpop", "faile to dismiss progressDialog");
					mConfirmDialog = null;
				}
			}catch (Exception e){
				Log.e("dodolpop", "onDestory::dismiss dialog failed");
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Setting the flag before the superclass finishes keeps the pause callbacks that follow
		// from showing the play button.
		isClosing = true;
		super.onBackPressed();
	}
	
	private boolean initialize() {
		// The state is reset so a failed initialize leaves no stale player state. Each missing
		// piece sets success to false, and the nested checks stop at the first null.
		mediaPlayerState = MEDIAPLAYER_NO_INIT;
		boolean success = true;
		this.mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		if (this.mAudioManager == null){
			success = false;
		}else{
			Intent intent = getIntent();
			if (intent == null){
				success = false;
			}else{
				Bundle bundle = intent.getExtras();
				if (bundle == null){
					success = false;
				}else{
					video = bundle.getParcelable("media");
					if (video == null){
						success = false;
					}else{
						// playTime is copied once here, and the views read it in loadSubviews.
						this.playTime = video.getPlayTime();
						isClosing = false;
					}
				}
			}
		}
			
		return success;
	}
	
	private void beforeClose(){
        // The media, possibly replaced by the duplicated copy, goes back to the caller inside the
        // original Intent with RESULT_OK.
        Intent intent = getIntent();
        if (intent != null){
        	intent.putExtra("media", video);
        	setResult(RESULT_OK, intent);
        }else{
        	setResult(RESULT_CANCELED);
        }
		close();
	}
	
	private void close(){
		isClosing = true;
		finish();
	}

	/**
	 * This requires the surface to be initialized. Otherwise it only logs and leaves the state as
	 * it was, so surfaceCreated or a later tap can load the source. It is reached from
	 * surfaceCreated and from playAndPauseVideo.
	 */
	private void setMediaSourceOnMediaPlayer(){
    	Log.d("dodolpop", "load video source");
    	if (mViewHandler.getVideoSurfaceState() != ViewHandler.SURFACEVIEW_INITIALIZED){
    		Log.d("dodolpop", "Surfaceview isn't initalized");
    	}else{
        	// Transient focus is requested for each load. The focus listener is this activity, so
        	// onAudioFocusChange gets the changes that follow.
        	int resultAudioFocus = this.mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			String videoPath = "";
			try {
		    	// The throw sends a refused focus request through the shared catch below, which
		    	// keeps REQUIRED_DATASOURCE so the load can be retried.
		    	if (resultAudioFocus != AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
		    		mediaPlayerState = MEDIAPLAYER_REQUIRED_DATASOURCE;
		    		throw new Exception("Audio focus request is refused.");
		    	}
		    	
		    	Log.d("dodolpop", "player set datasource");

		    	// reset returns the player to idle, so a source can be set again on a retry. The
		    	// display is bound to the current surface holder.
		    	player.reset();
		    	player.setOnCompletionListener(this);
		        player.setDisplay(mViewHandler.getHolder());
		        
		        // Local media uses its URI as is. Remote media is mapped by RemoteMediaManager to
		        // an absolute path, which refreshSetButton also uses to tell whether a download
		        // exists.
		        if (video.isLocal()){
		        	videoPath = video.getMediaUri();
		        }else{
					RemoteMediaManager remoteMediaManager = RemoteMediaManager.getInstance(this);
					videoPath = remoteMediaManager.getAbsoluteMediaPath(video.getMediaUri());
		        }
		        
		        // A failed fit, where a video dimension is 0 or 1, swaps the player for the error
		        // view and disables taps on the surface. The state is left unchanged, so playVideo
		        // does not start anything.
		        if (!mViewHandler.fitVideoSizeByResolution()){
		        	mViewHandler.setClickableOfView(R.id.video_surface, false);
		        	mViewHandler.setVisibilityOfView(R.id.btn_player_play, View.GONE);
		        	mViewHandler.setVisibilityOfView(R.id.video_layout, View.GONE);
		        	mViewHandler.setVisibilityOfView(R.id.video_error, View.VISIBLE);
		        }else{
		        	// Paths that Util.isSmPackageRawUri accepts are parsed as a Uri and set
		        	// through the context. Every other path is set directly.
		        	if (Util.isSmPackageRawUri(videoPath)) player.setDataSource(this, Uri.parse(videoPath));
		        	else player.setDataSource(videoPath);
		        	// prepare runs synchronously on the calling thread, and only its success moves
		        	// the state to CAN_PLAY.
		        	player.prepare();
		        	mediaPlayerState = MEDIAPLAYER_CAN_PLAY;
		        }
			} catch (Exception e) {
					e.printStackTrace();
					// Any failure gives up audio focus. A refused focus request keeps
					// REQUIRED_DATASOURCE so a later tap can retry. Other failures set NO_INIT,
					// and taps do nothing until onStart builds a new player.
					this.mAudioManager.abandonAudioFocus(this);
		            if (resultAudioFocus != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) mediaPlayerState = MEDIAPLAYER_REQUIRED_DATASOURCE;
		            else mediaPlayerState = MEDIAPLAYER_NO_INIT;
			}
    	}
	}
	
	/**
	 * One tap toggles playback. A playing player is paused. A stopped one has its source loaded
	 * first when needed and is then started in the same tap, provided the load reached CAN_PLAY.
	 */
	private void playAndPauseVideo(){
		if (player != null){
			if (player.isPlaying()){
				player.pause();
				if (mViewHandler != null){
					mViewHandler.updateViewsAfterVideoPause();
				}else{
					Log.e("dodolpop", "Cannot handle views because of a null view handler.");
				}
			}
			else{
				// For example, after a refused focus request the state is REQUIRED_DATASOURCE, so
				// this tap requests focus again, prepares the source and then falls through to
				// playVideo.
				if (mediaPlayerState == MEDIAPLAYER_REQUIRED_DATASOURCE){
					setMediaSourceOnMediaPlayer();
				}
				if (mediaPlayerState == MEDIAPLAYER_CAN_PLAY){
					playVideo();
				}
			}
		}
	}
	
	private void playVideo(){
		// The view update below runs whenever the state was CAN_PLAY on entry.
		if (mediaPlayerState == MEDIAPLAYER_CAN_PLAY){
			try {
				// A start failure drops the state to NO_INIT, so taps do nothing more until
				// onStart builds a new player.
				player.start();
			}catch(Exception e){
				mediaPlayerState = MEDIAPLAYER_NO_INIT;
				e.printStackTrace();
			}
			
			if (mViewHandler != null){
				mViewHandler.updateViewsAfterVideoPlay();
			}else{
				Log.e("dodolpop", "Cannot handle views because of a null view handler.");
			}
		}
	}
	
	private void pauseVideo(){
		Log.d("dodolpop", "player pause");
		// Any exception, such as from a player that cannot pause in its current state, is caught
		// and printed. This lets onStop and the set button call it unconditionally.
		try{
			player.pause();
			mViewHandler.updateViewsAfterVideoPause();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void releasePlayer(){
		Log.d("dodolpop", "player release");
		try{
			// The player reference is kept after release. Only mediaPlayerState marks it unusable.
			player.release();
		}catch(Exception e){
			e.printStackTrace();
		}
		finally {
			mediaPlayerState = MEDIAPLAYER_RELEASED;
		}
	}
	
	private void copyVideoFile(){
		// A local video is copied by VideoFileDuplicater for the alarm purpose, and the copy
		// reports back through onVideoFileDuplicationFinish. A remote video, which here means a
		// download already exists, closes at once with the current media.
		if (this.video.isLocal()){
			VideoFileDuplicater videoFileDuplicater = new VideoFileDuplicater(this,
					this,
					SystemSoundManager.PURPOSE_ALARM,
					this.video);
			videoFileDuplicater.start();
		}else{
			beforeClose();
		}
	}
	
	private void downloadVideoFile(){
		if(video == null){
			Log.e("dodolpop", "Cannot download the video because it is null.");
		}else{
			PurchaseController purchaseController = PurchaseController.getInstance(this);
			
			if (purchaseController == null){
				Log.e("dodolpop", "Cannot get an instance of the purchase controller.");
			}else{
				// Unowned media gets a purchase request. The download request follows in the same
				// call.
				if (!purchaseController.isOwnedMedia(this.video)){
					purchaseController.requestBuyMedia(video, null);
				}
				
				RemoteMediaManager remoteMediaManager = RemoteMediaManager.getInstance(this);
				
				if (remoteMediaManager != null){
					// The download is only requested when its progress dialog could be shown,
					// because the progress and completion callbacks both go through
					// mProgressDialog.
					boolean successShowingDownloadingDialog = showDownloadingDialog(this);

					if (successShowingDownloadingDialog){
						remoteMediaManager.requestDownload(this, this.video, this);
					}else{
						Log.e("dodolpop", "faile to show downloading dialog");
					}
					
				}else{
					Log.e("dodolpop", "Cannot get an instance of the remote media manager.");
				}
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Only the views are reset. mediaPlayerState stays CAN_PLAY, so the next tap calls
		// playVideo on the same prepared player.
		if (mViewHandler != null){
			mViewHandler.updateViewsAfterVideoPause();
		}else{
			Log.e("dodolpop", "Cannot handle views because of a null view handler.");
		}
	}

	@Override
	public void onDownloadComplete(Media remoteMedia, boolean success) {
		// Results that arrive while the activity is finishing are only logged, and the dialog is
		// left for onDestroy.
		if (!isFinishing()){
			// The field is cleared in both branches, which is how onDestroy learns that no
			// download is pending.
			boolean successDismissProgressDialog = dismissDialogOnUiThread(mProgressDialog);
			
			if (successDismissProgressDialog){
				mProgressDialog = null;
			}else{
				Log.e("dodolpop", "failed to dismiss mProgressDialog");
				mProgressDialog = null;
			}
			
			if(mViewHandler == null){
				Log.e("dodolpop", "Cannot handle views because of a null view handler.");
			}	else if(success){
				// After a successful download, refreshSetButton finds a local path and shows the
				// set button, and the confirm dialog offers to use the file now. A failure only
				// refreshes the buttons.
				mViewHandler.refreshSetButton();				
				mViewHandler.showConfirmDialog();
			}	else{
				mViewHandler.refreshSetButton();	
			}
		}	else{
			Log.e("dodolpop", "activity is finishing");
		}
	}

	@Override
	public void onDownloadProgress(final int percentage) {
		if (mProgressDialog != null){
			try {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							// The first progress report replaces the preparing text with the
							// downloading text.
							String msgDownloading = getString(R.string.popup_msg_downloading);
							mProgressDialog.setMessage(msgDownloading);
							mProgressDialog.setProgress(percentage);
						} catch (Exception e) {
							Log.e("dodolpop", "cannot update progress dialog");
						}						
					}
					
				});
			}catch (Exception e){
				 Log.e("dodolpop", "cannot run progress update in ui thread");
			}
		}
		else Log.e("dodolpop", "dialog null 539");
	}
	
	/**
	 * This builds a horizontal progress dialog with a maximum of 100. The back key and outside
	 * touches cannot close it, so its cancel button, which cancels the download, is the only way
	 * out. It returns false when the window is null or any step throws, and in that case no
	 * download is requested.
	 */
	private boolean showDownloadingDialog(Context context){
		boolean successRun = true;
		
		 if(context != null){
			 try {
				 mProgressDialog = new CustomProgressDialog(this, R.style.CustomDialogTheme);
				 // The title feature has to be requested before the dialog is shown.
				 mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				 
				 Window dialogWindow = mProgressDialog.getWindow();
				 
				 if(dialogWindow != null){
					 dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
					 dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					 
					 String msgPreparing = getString(R.string.popup_msg_preparing);
					 mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					 mProgressDialog.setMessage(msgPreparing);
					 mProgressDialog.setCancelButton(new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							RemoteMediaManager.getInstance(AlarmPreviewActivity.this).cancelDownload();
						}
					});
					 mProgressDialog.setCanceledOnTouchOutside(false);
					 mProgressDialog.setCancelable(false);
					 mProgressDialog.setMax(100);
					 mProgressDialog.show();
				 }else{
					 Log.e("dodolpop", "dialogWindow is null");
					 successRun = false;
				 }
			} catch (Exception e) {
				e.printStackTrace();
				successRun = false;
			}
		 }else{
			 Log.e("dodolpop", "context null");
			 successRun = false;
		 }
		 
		 return successRun;
	}
	
	/**
	 * The return value only reports whether the runnable could be run or posted. The dismissal
	 * itself may run later, and its failure is only logged inside the runnable.
	 */
	private boolean dismissDialogOnUiThread(final Dialog dialog){
		 boolean success = true;
		 
		 try{
			 runOnUiThread(new Runnable() {
				
				public void run() {
					if(dialog != null){
						try {
							dialog.dismiss();
						} catch (Exception e) {
							Log.e("dodolpop", "cannot dismiss dialog");
						}
					}	else 	Log.e("dodolpop", "dialog null 201");
				}
			});
		 }catch(Exception e){
			 e.printStackTrace();
			 success = false;
		 }		 
		 
		 return success;
	}
	

	/**
	 * Controls playback depending on audio focus changes.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
    	try {
	        switch (focusChange){
			// A full loss pauses playback and resets the views but leaves the flag unset, so a
			// later gain does not restart playback.
			case AudioManager.AUDIOFOCUS_LOSS:
				if (player != null && player.isPlaying()){
					player.pause();
					mViewHandler.updateViewsAfterVideoPause();
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				// A transient loss pauses playback without touching the views and records the
				// pause for the gain case.
				if (player != null && player.isPlaying()) {
					player.pause();
					mPausedByFocusLoss = true;
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				//Lower the volume, keep playing
				if (player != null && player.isPlaying()) player.setVolume(0.15f, 0.15f);
				break;
			case AudioManager.AUDIOFOCUS_GAIN:
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
				// Either gain restores the volume and restarts a player that a transient loss
				// paused.
				if (player != null) player.setVolume(1f, 1f);
				if (player != null && mPausedByFocusLoss && !player.isPlaying()) player.start();
				mPausedByFocusLoss = false;
				break; 
			// This restores the volume only. It does not restart playback.
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
				//Return the volume to normal
				if (player != null) player.setVolume(1f, 1f);
				break;
			default: break;
			}
    	}catch (IllegalStateException e){
    		e.printStackTrace();
    	}
	}
	
	/**
	 * This abstracts the two density-specific layouts. Each implementation is also the click
	 * listener for the player buttons and the surface callback that starts playback.
	 */
	private interface ViewHandler extends View.OnClickListener, SurfaceHolder.Callback{
		/**
		 * These values track the SurfaceView lifecycle. setMediaSourceOnMediaPlayer proceeds only
		 * at SURFACEVIEW_INITIALIZED.
		 */
		public static final int SURFACEVIEW_NO_INIT = 0;
		public static final int SURFACEVIEW_INITIALIZED = 1;
		public static final int SURFACEVIEW_DESTROYED = 2;
		
		public boolean loadSubviews();
		public void refreshSetButton();
		public SurfaceHolder getHolder();
		public void createPlayInfoUpdateHandlers();
		public int getVideoSurfaceState();
		public void setVideoSurfaceState(int videoSurfaceState);
		public void updateViewsAfterVideoPlay();
		public boolean fitVideoSizeByResolution();
		public void updateViewsAfterVideoPause();
		public void showConfirmDialog();
		public void dismissSettingDialog();
		public void setClickableOfView(int viewId, boolean isClickable);
		public void setVisibilityOfView(int viewId, int visibility);
	}
	
	/**
	 * This handler sizes the video from the layout height alone, whatever the video's aspect
	 * ratio.
	 */
	private class LDPIViewHandler implements ViewHandler{
		/**
		 * The time of the last click that was handled, used for the 500 ms debounce in onClick.
		 * The value 0 means no click has been handled yet.
		 */
		private long mLastButtonClick = 0;
		private SurfaceHolder mHolder = null;
		private PlayProgressUpdater mPlayProgressUpdater = null;
		private PlayButtonHandler mPlayButtonHandler = null;
		private int mSurfaceViewState = SURFACEVIEW_NO_INIT;
		
		private SurfaceView mVideoSurface = null;
		private ImageButton mPlayButton = null;
		private TextView mCurrentTimeField = null;
		private ProgressBar mProgressBar  = null;
		private ProgressDialog mSettingDialog = null;
		
		public boolean loadSubviews(){
			boolean successLoadingSubviews = true;
			
			if (video == null){
				successLoadingSubviews = false;
			}else{
				mVideoSurface = (SurfaceView)findViewById(R.id.video_surface);
				mVideoSurface.setOnClickListener(this);

				mPlayButton = (ImageButton)findViewById(R.id.btn_player_play);
				mPlayButton.setOnClickListener(this);

		        Calendar calendar = Calendar.getInstance();
				// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives an index from 0 to
				// 6. MONTH is already zero-based. For a Tuesday, 5 March, the text becomes the
				// Tuesday entry, then ". ", then the March entry, a space and "5".
				String dayField = new StringBuilder().append(Constants.DAYS_OF_WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1]).append(". ").toString();
				String monthField = new StringBuilder().append(Constants.MONTHS[calendar.get(Calendar.MONTH)]).append(" ").toString();
			    String dateField = new StringBuilder().append(calendar.get(Calendar.DAY_OF_MONTH)).toString();
			    int hourField = calendar.get(Calendar.HOUR_OF_DAY);
			    int minuteField = calendar.get(Calendar.MINUTE);
			    
			    // Only hours above 12 are shifted. For example, 15:07 becomes "03:07", 12:30 stays
			    // "12:30" and 00:15 shows "00:15". The AM/PM label comes separately from
			    // Calendar.AM_PM.
			    if(hourField > 12){
			    	hourField -= 12;
			    }
			    
			    String hourFieldText = new StringBuilder(String.format("%02d", hourField)).append(":").toString();
			    String minuteFieldText = String.format("%02d", minuteField);

			    TextView dateArea = (TextView)findViewById(R.id.date_area);
			    dateArea.setText(new StringBuilder(dayField)
			    						.append(monthField)
			    						.append(dateField).toString());
			    
				TextView timeArea = (TextView)findViewById(R.id.time_area);
				timeArea.setText(new StringBuilder(hourFieldText)
										.append(minuteFieldText).toString());
				
				TextView meridiemArea = (TextView)findViewById(R.id.meridiem_area);
				if(calendar.get(Calendar.AM_PM) == Calendar.AM){
					meridiemArea.setText("AM");
				}else{
					meridiemArea.setText("PM");
				}

			    TextView controllerTitle = (TextView)findViewById(R.id.controller_title);
			    controllerTitle.setText(video.getMediaName());

			    View closeButton = findViewById(R.id.btn_player_close);
			    closeButton.setOnClickListener(this);

			    mCurrentTimeField = (TextView)findViewById(R.id.current_time);

			    mProgressBar = (ProgressBar)findViewById(R.id.player_progress_bar);
			    mProgressBar.setMax(playTime);

			    // For example, a playTime of 125 gives 2 minutes and 5 seconds, which displays as
			    // "2:05".
			    int minutes = playTime / 60;
			    int seconds = playTime % 60;
			    TextView totalTimeField = (TextView)findViewById(R.id.total_time);
			    totalTimeField.setText(String.format("%d:%02d", minutes, seconds));
			    mHolder = mVideoSurface.getHolder();
			    // Registering this handler as the surface callback is what triggers
			    // surfaceCreated, which loads the source and starts playback automatically.
			    mHolder.addCallback(this);
			    mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
			return successLoadingSubviews;
		}
		
		/**
		 * The media URI is mapped to an absolute path. If Util.isRemotePath rejects that path, the
		 * file is local, so the set button is shown and wired. Otherwise the download button is. A
		 * null manager or a null path leaves both buttons untouched.
		 */
		public void refreshSetButton(){
			RemoteMediaManager remoteMediaManager = RemoteMediaManager.getInstance(AlarmPreviewActivity.this);
	
			if (remoteMediaManager != null){
				String downloadedFilePath = remoteMediaManager.getAbsoluteMediaPath(video.getMediaUri());
	
				if (downloadedFilePath != null){
					View mSetButton = AlarmPreviewActivity.this.findViewById(R.id.btn_player_set);
					View mDownloadButton = AlarmPreviewActivity.this.findViewById(R.id.btn_player_download);
					
					if (!Util.isRemotePath(downloadedFilePath)){
						mSetButton.setOnClickListener(this);
						mDownloadButton.setOnClickListener(null);
						
						mSetButton.setVisibility(View.VISIBLE);
						mDownloadButton.setVisibility(View.GONE);
					}else{
						mSetButton.setOnClickListener(null);
						mDownloadButton.setOnClickListener(this);
						
						mSetButton.setVisibility(View.GONE);
						mDownloadButton.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		
	    public void createPlayInfoUpdateHandlers(){
	    	/* 플레이 진행상황을 업데이트하는 핸들러. */
	    	mPlayProgressUpdater = new PlayProgressUpdater(player, mCurrentTimeField, mProgressBar);
	    	mPlayButtonHandler = new PlayButtonHandler(player, mPlayButton);
	    }
	    
	    public int getVideoSurfaceState(){
	    	return mSurfaceViewState;
	    }
	    
	    public void setVideoSurfaceState(int videoSurfaceState){
	    	mSurfaceViewState = videoSurfaceState;
	    }
	    
	    public SurfaceHolder getHolder(){
	    	return mHolder;
	    }
		
	    /**
	     * Widths or heights of 0 or 1 are rejected, which sends the caller to the error view.
	     * Otherwise the height is the current height of video_layout, and the width is derived by
	     * the media from its own aspect ratio.
	     */
	    public boolean fitVideoSizeByResolution(){
	    	boolean success = false;
	        if (video != null){
	    		int videoWidth = video.getVideoWidth();
	        	int videoHeight = video.getVideoHeight();
        		if(!(videoWidth == 0 || videoWidth == 1 || videoHeight == 0 || videoHeight == 1)){
	        		int width = 0;
	        		int height = 0;
	        		RelativeLayout videoLayout = (RelativeLayout) findViewById(R.id.video_layout);
	        		
        			height = videoLayout.getHeight();
        			width = video.getVideoWidthByHeight(height);
        			// The layout params of video_layout are replaced by LinearLayout params of the
        			// computed size, centred horizontally.
        			android.widget.LinearLayout.LayoutParams layoutParam = new android.widget.LinearLayout.LayoutParams(width, height);
        		    layoutParam.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        		    videoLayout.setLayoutParams(layoutParam);
        		    success = true;
        		}
	        }
	        return success;
	    }
		
		/* Update Button State and time by video running */
		public void updateViewsAfterVideoPlay(){
			// The button shows the stop image and progress updates begin. PlayButtonHandler then
			// receives an empty message after 2000 ms.
			mPlayButton.setImageResource(R.drawable.btn_player_stop);
			if (mPlayProgressUpdater != null){
				mPlayProgressUpdater.startUpdate();
			}
			
			if (mPlayButtonHandler != null){
				mPlayButtonHandler.sendEmptyMessageDelayed(0, 2000);
			}
		}
		
	    public void updateViewsAfterVideoPause(){
	    	// Show the play button again unless the activity is closing
	    	if (!isClosing){
	    		mPlayButton.setImageResource(R.drawable.btn_player_play);
	    		mPlayButton.setVisibility(View.VISIBLE);
	    	}
	    	
	    	if (mPlayProgressUpdater != null){
	    		// Progress updates stop on every pause, even while the activity is closing.
	    		mPlayProgressUpdater.stopUpdate();
	    	}
	    }
	    
	    public void showConfirmDialog(){
	        // One listener serves both buttons. It clears mConfirmDialog first, so onStart does
	        // not show the dialog again, and then acts on the UI thread: positive returns the
	        // media and closes, negative refreshes the buttons.
	        final DialogInterface.OnClickListener OnTwoButtonClickListener = new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, final int which) {
					mConfirmDialog = null;
					
					try{
						runOnUiThread(new Runnable(){
							public void run(){
								switch(which) {
									case DialogInterface.BUTTON_NEGATIVE:
										refreshSetButton();
										break;
									case DialogInterface.BUTTON_POSITIVE:
										beforeClose();
										break;
								}
							}
						});
					}catch(Exception e){
			    	  	Log.e("dodolpop", "unable to dispatchSet");
			    	}
				}
			};
			
			try {
				// The dialog is built on the UI thread because onDownloadComplete, which calls
				// this method, may run on another thread.
				runOnUiThread(new Runnable(){
					public void run(){
						try{
							mConfirmDialog = new CustomAlertDialog(AlarmPreviewActivity.this);
							mConfirmDialog.setMessage(getResources()
									  .getString(R.string.popup_msg_want_to_set_downloaded_file));
							mConfirmDialog.setPositiveButton(OnTwoButtonClickListener);
							mConfirmDialog.setNegativeButton(OnTwoButtonClickListener);
							// A cancel also clears the field, so a cancelled dialog is not shown
							// again by onStart.
							mConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface arg0) {
									mConfirmDialog = null;
								}
							});
							
							/* 화면에 없으면 onStart()에서 보여준다. */
							if (mIsShowing){
								mConfirmDialog.show();
							}else{
								Log.d("dodolpop", "pending to onStart()");
							}
						}catch (Exception e){
				    	  	Log.e("dodolpop", "unable to show dialog.");
				    	}
					}
				});
			}catch (Exception e){
			  	Log.e("dodolpop", "unable to run on UI thread.");
			}
	    }
	    
	    public void dismissSettingDialog(){
			if(mSettingDialog != null){
				// The spinner is opened by the set button. This is called from onDestroy.
				mSettingDialog.dismiss();
				mSettingDialog = null;
			}
	    }
	    
	    public void setClickableOfView(int viewId, boolean isClickable){
	    	View targetView = AlarmPreviewActivity.this.findViewById(viewId);
	    	if (targetView != null) targetView.setClickable(isClickable);
	    }
	    
	    public void setVisibilityOfView(int viewId, int visibility){
	    	View targetView = AlarmPreviewActivity.this.findViewById(viewId);
	    	if (targetView != null) targetView.setVisibility(visibility);
	    }
	    
		@Override
		public void onClick(View view) {
			try{
				long buttonClickedTime = System.currentTimeMillis();
				
				// Clicks less than 500 ms after the last handled click are dropped. For example,
				// with a handled click at t=1000, a click at 1300 is ignored and one at 1600 is
				// handled. The timestamp is only updated after a click has been handled.
				if (mLastButtonClick != 0 && buttonClickedTime - mLastButtonClick < 500) {
					Log.d("dodolpop", "Button is locked!");
				}else{
					switch(view.getId()){
					case R.id.video_surface:
					case R.id.btn_player_play:
						playAndPauseVideo();
						break;
					case R.id.btn_player_close:
						close();
						break;
					case R.id.btn_player_set:
						// Before the copy starts, playback stops and the player is released. A
						// non-cancelable spinner then covers the copy, and onDestroy dismisses it.
						pauseVideo();
						releasePlayer();
						mSettingDialog = new ProgressDialog(AlarmPreviewActivity.this);
						mSettingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						mSettingDialog.setMessage(getResources().getString(R.string.popup_msg_set_local_video));
						mSettingDialog.setCancelable(false);
						mSettingDialog.show();
						copyVideoFile();
						break;
					case R.id.btn_player_download:
						downloadVideoFile();
						break;
					}
					
					mLastButtonClick = System.currentTimeMillis();
				}
			}catch(IllegalStateException e){
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
			
		}

		@Override
		public void surfaceCreated(SurfaceHolder surfaceHolder) {
			Log.d("dodolpop", "SurfaceView created");
			// The state must be set before loading, because setMediaSourceOnMediaPlayer checks it.
			// Playback then starts on its own if the load reached CAN_PLAY.
			setVideoSurfaceState(SURFACEVIEW_INITIALIZED);
			setMediaSourceOnMediaPlayer();
			playVideo();		
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
			// Marking the surface destroyed blocks further loads until a new surface is created.
			// Focus is given up because no video can be shown.
			setVideoSurfaceState(SURFACEVIEW_DESTROYED);	
			if (mAudioManager != null)	mAudioManager.abandonAudioFocus(AlarmPreviewActivity.this);
		}		
	}
	
	/**
	 * This handler has the same structure as the LDPI one, but it sizes landscape videos from the
	 * preview width given by VideoPlaySupporter and fits the whole preview once the first layout
	 * pass is done.
	 */
	private class HDPIViewHandler implements ViewHandler, ViewTreeObserver.OnGlobalLayoutListener{
		private long mLastButtonClick = 0;
		private VideoPlaySupporter mVideoPlaySupporter = null;		
		private SurfaceHolder mHolder = null;
		private PlayProgressUpdater mPlayProgressUpdater = null;
		private PlayButtonHandler mPlayButtonHandler = null;
		private int mSurfaceViewState = SURFACEVIEW_NO_INIT;
		
		private LinearLayout mAlarmLayout = null;
		private SurfaceView mVideoSurface = null;
		private ImageButton mPlayButton = null;
		private TextView mCurrentTimeField = null;
		private ProgressBar mProgressBar  = null;
		private ProgressDialog mSettingDialog = null;
		
		public HDPIViewHandler(){
			// The supporter is used for the preview width of landscape videos and for fitting the
			// alarm layout in onGlobalLayout.
			mVideoPlaySupporter = new VideoPlaySupporter(AlarmPreviewActivity.this);
		}
		
		public boolean loadSubviews(){
			boolean successLoadingSubviews = true;
			
			if (video == null){
				successLoadingSubviews = false;
			}else{
				mAlarmLayout = (LinearLayout)findViewById(R.id.alarm_layout);
				// The listener runs after the alarm layout has been measured, which is when the
				// preview can be sized.
				ViewTreeObserver viewTreeObserver = mAlarmLayout.getViewTreeObserver();
				viewTreeObserver.addOnGlobalLayoutListener(this);
				
				mVideoSurface = (SurfaceView)findViewById(R.id.video_surface);
				mVideoSurface.setOnClickListener(this);

				mPlayButton = (ImageButton)findViewById(R.id.btn_player_play);
				mPlayButton.setOnClickListener(this);

		        Calendar calendar = Calendar.getInstance();
				// The date and time labels are built the same way as in the LDPI handler. For
				// example, 21:40 on a Friday shows "09:40" with "PM".
				String dayField = new StringBuilder().append(Constants.DAYS_OF_WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1]).append(". ").toString();
				String monthField = new StringBuilder().append(Constants.MONTHS[calendar.get(Calendar.MONTH)]).append(" ").toString();
			    String dateField = new StringBuilder().append(calendar.get(Calendar.DAY_OF_MONTH)).toString();
			    int hourField = calendar.get(Calendar.HOUR_OF_DAY);
			    int minuteField = calendar.get(Calendar.MINUTE);
			    
			    if(hourField > 12){
			    	hourField -= 12;
			    }
			    
			    String hourFieldText = new StringBuilder(String.format("%02d", hourField)).append(":").toString();
			    String minuteFieldText = String.format("%02d", minuteField);

			    TextView dateArea = (TextView)findViewById(R.id.date_area);
			    dateArea.setText(new StringBuilder(dayField)
			    						.append(monthField)
			    						.append(dateField).toString());
			    
				TextView timeArea = (TextView)findViewById(R.id.time_area);
				timeArea.setText(new StringBuilder(hourFieldText)
										.append(minuteFieldText).toString());
				
				TextView meridiemArea = (TextView)findViewById(R.id.meridiem_area);
				if(calendar.get(Calendar.AM_PM) == Calendar.AM){
					meridiemArea.setText("AM");
				}else{
					meridiemArea.setText("PM");
				}

			    TextView controllerTitle = (TextView)findViewById(R.id.controller_title);
			    controllerTitle.setText(video.getMediaName());

			    View closeButton = findViewById(R.id.btn_player_close);
			    closeButton.setOnClickListener(this);

			    mCurrentTimeField = (TextView)findViewById(R.id.current_time);

			    mProgressBar = (ProgressBar)findViewById(R.id.player_progress_bar);
			    // The progress bar maximum is playTime itself, so the progress updates are
			    // measured in the same units.
			    mProgressBar.setMax(playTime);

			    int minutes = playTime / 60;
			    int seconds = playTime % 60;
			    TextView totalTimeField = (TextView)findViewById(R.id.total_time);
			    totalTimeField.setText(String.format("%d:%02d", minutes, seconds));
			    mHolder = mVideoSurface.getHolder();
			    mHolder.addCallback(this);
			    mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
			return successLoadingSubviews;
		}
		
		/**
		 * As in the LDPI handler, a local path shows the set button and any other path shows the
		 * download button. Each button's click listener is switched together with its visibility.
		 */
		public void refreshSetButton(){
			RemoteMediaManager remoteMediaManager = RemoteMediaManager.getInstance(AlarmPreviewActivity.this);
	
			if (remoteMediaManager != null){
				String downloadedFilePath = remoteMediaManager.getAbsoluteMediaPath(video.getMediaUri());
	
				if (downloadedFilePath != null){
					View mSetButton = AlarmPreviewActivity.this.findViewById(R.id.btn_player_set);
					View mDownloadButton = AlarmPreviewActivity.this.findViewById(R.id.btn_player_download);
					
					if (!Util.isRemotePath(downloadedFilePath)){
						mSetButton.setOnClickListener(this);
						mDownloadButton.setOnClickListener(null);
						
						mSetButton.setVisibility(View.VISIBLE);
						mDownloadButton.setVisibility(View.GONE);
					}else{
						mSetButton.setOnClickListener(null);
						mDownloadButton.setOnClickListener(this);
						
						mSetButton.setVisibility(View.GONE);
						mDownloadButton.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		
		public void createPlayInfoUpdateHandlers(){
	    	/* 플레이 진행상황을 업데이트하는 핸들러. */
	    	mPlayProgressUpdater = new PlayProgressUpdater(player, mCurrentTimeField, mProgressBar);
	    	mPlayButtonHandler = new PlayButtonHandler(player, mPlayButton);
	    }
	    
	    public int getVideoSurfaceState(){
	    	return mSurfaceViewState;
	    }
	    
	    public void setVideoSurfaceState(int videoSurfaceState){
	    	mSurfaceViewState = videoSurfaceState;
	    }
	    
	    public SurfaceHolder getHolder(){
	    	return mHolder;
	    }
		
		public boolean fitVideoSizeByResolution(){
			/* 비디오의 해상도에 맞춰 레이아웃 크기를 세팅한다. */
			boolean success = false;
			
			if (video != null){
		    	int videoWidth = video.getVideoWidth();
		    	int videoHeight = video.getVideoHeight();
	    		if(!(videoWidth == 0 || videoWidth == 1 || videoHeight == 0 || videoHeight == 1)){
	        		int width = 0;
	        		int height = 0;
	        		// For example, a 1280x720 video takes the landscape branch: the width comes
	        		// from the supporter and the height follows from the aspect ratio. 720x1280
	        		// and square videos take the layout height instead.
	        		RelativeLayout videoLayout = (RelativeLayout) findViewById(R.id.video_layout);
	        		
	        		/* 가로사이즈 해상도를 가진 경우 */
	        		if(videoWidth > videoHeight){
	        			width = mVideoPlaySupporter.getPreviewVideoWidth();
	        			height = video.getVideoHeightByWidth(width);
	        		} 
	        		/* 세로사이즈 해상도를 가진 경우 */
	        		else if(videoWidth < videoHeight){
	        			height = videoLayout.getHeight();
	        			width = video.getVideoWidthByHeight(height);
	        		/* 정방향 사이즈의 경우 */
	        		}else if(videoWidth == videoHeight){
	        			height = videoLayout.getHeight();
	        			width = video.getVideoWidthByHeight(height);
	        		}else{
	        			return success;
	        		}
	        		android.widget.LinearLayout.LayoutParams layoutParam = new android.widget.LinearLayout.LayoutParams(width, height);
	        		layoutParam.gravity = android.view.Gravity.CENTER_HORIZONTAL;
	        		videoLayout.setLayoutParams(layoutParam);
	        		success = true; 
	    		}
			}		
			return success;
		}
		
		/* Update Button State and time by video running */
		public void updateViewsAfterVideoPlay(){
			// The stop image and the progress updates begin together with playback, and the button
			// handler is messaged 2000 ms later.
			mPlayButton.setImageResource(R.drawable.btn_player_stop);
			if (mPlayProgressUpdater != null){
				mPlayProgressUpdater.startUpdate();
			}
			
			if (mPlayButtonHandler != null){
				mPlayButtonHandler.sendEmptyMessageDelayed(0, 2000);
			}
		}
		
	    public void updateViewsAfterVideoPause(){
	    	// Show the play button again unless the activity is closing
	    	if (!isClosing){
	    		// While the activity is closing, the play image and visibility are left alone.
	    		// Progress updates stop in every case.
	    		mPlayButton.setImageResource(R.drawable.btn_player_play);
	    		mPlayButton.setVisibility(View.VISIBLE);
	    	}
	    	
	    	if (mPlayProgressUpdater != null){
	    		mPlayProgressUpdater.stopUpdate();
	    	}
	    }
	    
	    public void showConfirmDialog(){
	        // The confirm listener follows the same order as in the LDPI handler: it clears the
	        // field, then either closes with the media or refreshes the buttons on the UI thread.
	        final DialogInterface.OnClickListener OnTwoButtonClickListener = new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, final int which) {
					mConfirmDialog = null;
					
					try{
						runOnUiThread(new Runnable(){
							public void run(){
								switch(which) {
									case DialogInterface.BUTTON_NEGATIVE:
										refreshSetButton();
										break;
									case DialogInterface.BUTTON_POSITIVE:
										beforeClose();
										break;
								}
							}
						});
					}catch(Exception e){
			    	  	Log.e("dodolpop", "unable to dispatchSet");
			    	}
				}
			};
			
			try {
				// The dialog is created on the UI thread, and its showing is deferred to onStart
				// while mIsShowing is false.
				runOnUiThread(new Runnable(){
					public void run(){
						try{
							mConfirmDialog = new CustomAlertDialog(AlarmPreviewActivity.this);
							mConfirmDialog.setMessage(getResources()
									  .getString(R.string.popup_msg_want_to_set_downloaded_file));
							mConfirmDialog.setPositiveButton(OnTwoButtonClickListener);
							mConfirmDialog.setNegativeButton(OnTwoButtonClickListener);
							mConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface arg0) {
									mConfirmDialog = null;
								}
							});
							/* 화면에 없으면 onStart()에서 보여준다. */
							if (mIsShowing){
								mConfirmDialog.show();
							}else{
								Log.d("dodolpop", "pending to onStart()");
							}
						}catch (Exception e){
				    	  	Log.e("dodolpop", "unable to show dialog.");
				    	}
					}
				});
			}catch (Exception e){
			  	Log.e("dodolpop", "unable to run on UI thread.");
			}
	    }
	    
	    public void dismissSettingDialog(){
			if(mSettingDialog != null){
				mSettingDialog.dismiss();
				mSettingDialog = null;
			}
	    }
	    
	    public void setClickableOfView(int viewId, boolean isClickable){
	    	View targetView = AlarmPreviewActivity.this.findViewById(viewId);
	    	if (targetView != null) targetView.setClickable(isClickable);
	    }
	    
	    public void setVisibilityOfView(int viewId, int visibility){
	    	View targetView = AlarmPreviewActivity.this.findViewById(viewId);
	    	if (targetView != null) targetView.setVisibility(visibility);
	    }
	    
		@Override
		public void onClick(View view) {
			try{
				long buttonClickedTime = System.currentTimeMillis();
				
				// The same 500 ms debounce as in the LDPI handler, measured from the last handled
				// click.
				if (mLastButtonClick != 0 && buttonClickedTime - mLastButtonClick < 500) {
					Log.d("dodolpop", "Button is locked!");
				}else{
					switch(view.getId()){
					case R.id.video_surface:
					case R.id.btn_player_play:
						playAndPauseVideo();
						break;
					case R.id.btn_player_close:
						close();
						break;
					case R.id.btn_player_set:
						// The set flow releases the player before copying, so returning to
						// playback requires a new player from onStart.
						pauseVideo();
						releasePlayer();
						mSettingDialog = new ProgressDialog(AlarmPreviewActivity.this);
						mSettingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						mSettingDialog.setMessage(getResources().getString(R.string.popup_msg_set_local_video));
						mSettingDialog.setCancelable(false);
						mSettingDialog.show();
						copyVideoFile();
						break;
					case R.id.btn_player_download:
						downloadVideoFile();
						break;
					}
					
					mLastButtonClick = System.currentTimeMillis();
				}
			}catch(IllegalStateException e){
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
			
		}

		@Override
		public void surfaceCreated(SurfaceHolder surfaceHolder) {
			Log.d("dodolpop", "SurfaceView created");
			// The surface state must be initialized before the load, because
			// setMediaSourceOnMediaPlayer checks it. A successful load then starts playback
			// immediately.
			setVideoSurfaceState(SURFACEVIEW_INITIALIZED);
			setMediaSourceOnMediaPlayer();
			playVideo();		
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
			// Further loads are blocked until the surface returns, and audio focus is abandoned.
			setVideoSurfaceState(SURFACEVIEW_DESTROYED);	
			if (mAudioManager != null)	mAudioManager.abandonAudioFocus(AlarmPreviewActivity.this);
		}

		@Override
		public void onGlobalLayout() {
			// The listener removes itself first, so the preview is fitted once, on the first
			// global layout.
			mAlarmLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			mVideoPlaySupporter.fitPreviewSize(mAlarmLayout);
		}		
	}
	
	@Override
	public void onVideoFileDuplicationFinish(Media duplicatedVideo) {
		// The duplicated copy replaces the media before it is returned as the result. With no
		// media the callback does nothing.
		if (this.video != null){
			this.video = duplicatedVideo;
	        beforeClose();
		}
	}
	
}
