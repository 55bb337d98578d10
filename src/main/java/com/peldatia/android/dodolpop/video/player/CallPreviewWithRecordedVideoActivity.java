/*
 * Plays a just-recorded video inside a call-screen preview, then lets the user save it under a
 * chosen name and optionally set it as the ringtone. onCreate checks the static start flag and
 * reads the intent's "media" Parcelable, then picks a density-specific ViewHandler that wires the
 * buttons and the SurfaceView. onStart creates a MediaPlayer and its progress and button helpers,
 * and the surface callback loads the data source and starts playback once a surface exists. Player
 * progress is kept in mediaPlayerState, which the lifecycle methods, click handling and
 * audio-focus callback all read and change. Saving runs through chained dialog listeners: name
 * input, an overwrite confirmation when needed, MediaStore registration, then a ringtone question
 * whose positive answer copies the video and applies it.
 */
package com.peldatia.android.dodolpop.video.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldatia.android.dodolpop.MainActivity;
import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.FileManager;
import com.peldatia.android.dodolpop.control.LocalMediaManager;
import com.peldatia.android.dodolpop.control.MediaPlayController;
import com.peldatia.android.dodolpop.control.RemoteMediaManager;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.control.Util;
import com.peldatia.android.dodolpop.logger.FlurryLogger;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.video.VideoConstants;
import com.peldatia.android.dodolpop.video.VideoPlaySupporter;
import com.peldatia.android.dodolpop.video.recording.VideoRecordingEventReceiver;
import com.peldatia.android.dodolpop.widget.CustomAlertDialog;
import com.peldatia.android.dodolpop.widget.CustomInputDialog;

import java.io.File;

/**
 * The activity is its own completion listener, set on the player in setMediaSourceOnMediaPlayer,
 * and its own audio-focus listener, passed to requestAudioFocus and abandonAudioFocus.
 */
public class CallPreviewWithRecordedVideoActivity extends Activity implements
        MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {
    /**
     * Values for mediaPlayerState. NO_INIT means no usable player. REQUIRED_DATASOURCE means a
     * fresh or reset player is waiting for a source and audio focus. CAN_PLAY means prepare
     * succeeded. RELEASED means onStop released the player, so onStart must build a new one.
     */
    private static final int MEDIAPLAYER_NO_INIT = 0;
    private static final int MEDIAPLAYER_REQUIRED_DATASOURCE = 1;
    private static final int MEDIAPLAYER_CAN_PLAY = 2;
    private static final int MEDIAPLAYER_RELEASED = 3;

    private AudioManager mAudioManager = null;
    private ViewHandler mViewHandler = null;
    /**
     * Created in onStart and released in onStop. The same reference is handed to
     * PlayProgressUpdater and PlayButtonHandler, so those helpers are rebuilt whenever a new
     * player is made.
     */
    private MediaPlayer player = null;
    /**
     * Read from the intent in initialize. It is replaced by a rebuilt Media after a rename in
     * onVideoSavePreparationFinish, and by the copy in onVideoFileDuplicationFinish.
     */
    private Media video = null;
    /**
     * Length in seconds, as the code uses it. loadSubviews splits it with /60 and %60, and the
     * MediaStore duration multiplies the same value by 1000 to get milliseconds.
     */
    private int playTime = 0;
    /**
     * Set before the activity finishes. updateViewsAfterVideoPause checks it and skips resetting
     * the play button while the screen is going away.
     */
    private boolean isClosing = false;
    private int mediaPlayerState = MEDIAPLAYER_NO_INIT;
    /**
     * Becomes true once the file is registered in MediaStore. deleteRecordedFile checks it so that
     * a saved video survives the back button and the close button.
     */
    private boolean mIsSaved = false;
    /**
     * True while playback is paused by a transient audio focus loss.
     */
    private boolean mPausedByFocusLoss = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // When the static MainActivity.started flag is false, the activity finishes before
        // inflating any view.
        if (!MainActivity.started) {
            finish();
            return;
        }
        
        // 현재 Activity의 view를 설정한다.
        setContentView(R.layout.activity_call_preview);
        
        // Variable 초기화
        if (!initialize()) {
            finish();
            return;
        }
        
        // 단말 해상도에 따라 초기화를 수행할 ViewHandler를 선택한다. 
        int screenDpi = Util.getScreenDPI(this);
        
        // Util.getScreenDPI is compared against DENSITY_LDPI. A match selects
        // LDPIViewHandler, which sizes the video by layout height for every aspect ratio and does
        // not fit the call overlay.
        if (screenDpi == Constants.DENSITY_LDPI) {
            mViewHandler = new LDPIViewHandler();
        } else {
            mViewHandler = new HDPIViewHandler();
        }
        
        if (mViewHandler == null) {
            finish();
            return;
        }
        
        // loadSubviews fails only when video is null. On success it has registered the surface
        // callback, and that callback is what first loads and plays the video.
        if (!mViewHandler.loadSubviews()) {
            finish();
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        FlurryLogger.startSession(this);
        // The analytics session is opened before this check, and onStop closes it even when the
        // activity finishes here.
        if (video == null) {
            finish();
            return;
        } else {
        	FlurryLogger.sendLog("OnStart" + this.getClass().getSimpleName(), "MediaId", video.getMediaId().toString(), "MediaName", video.getMediaName(), "MediaLocale", video.getMediaLocale());
        }
        
        Log.d("dodolpop", "player initialize");
        
        // A fresh start or a released player gets a new MediaPlayer. The helpers are recreated
        // because they captured the previous player. Example: onStop sets RELEASED, the user
        // returns, onStart builds a player in REQUIRED_DATASOURCE, and the next surfaceCreated
        // loads the source onto it.
        switch (mediaPlayerState) {
        case CallPreviewWithRecordedVideoActivity.MEDIAPLAYER_NO_INIT:
        case CallPreviewWithRecordedVideoActivity.MEDIAPLAYER_RELEASED:
            player = new MediaPlayer();
            mediaPlayerState = CallPreviewWithRecordedVideoActivity.MEDIAPLAYER_REQUIRED_DATASOURCE;
            
            if (mViewHandler != null) {
                mViewHandler.createPlayInfoUpdateHandlers();
            } else {
                finish();
                return;
            }
            
            break;
        // These states already have a live player, so it is kept as is.
        case CallPreviewWithRecordedVideoActivity.MEDIAPLAYER_REQUIRED_DATASOURCE:
            break;
        case CallPreviewWithRecordedVideoActivity.MEDIAPLAYER_CAN_PLAY:
            break;
        // Any unknown state value closes the activity.
        default:
            finish();
            return;
        }       
    }
     
    @Override
    protected void onPause() {
        super.onPause();
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Checked on every resume, including after returning from another app. The activity
        // finishes whenever FileManager reports that external storage is not available.
        if (!FileManager.isInstalledExternalStorage(this)) {
            finish();
            return;
        }
    }
    
    @Override
    protected void onStop() {
        // The player is paused first, to update the views, and then released. releasePlayer marks
        // it RELEASED so the next onStart knows to rebuild it.
        super.onStop();
        FlurryLogger.endSession(this);
        pauseVideo();
        releasePlayer();
    }
     
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Removes the non-cancelable spinner from showSettingDialog if it is still showing, for
        // example when the activity finishes during the ringtone copy.
        if (mViewHandler != null) {
            mViewHandler.dismissSettingDialog();
        }
    }
     
    @Override
    public void onBackPressed() {
        // An unsaved recording is deleted before leaving. isClosing is set before
        // super.onBackPressed so view updates during teardown leave the play button alone.
        deleteRecordedFile();
        isClosing = true;
        
        super.onBackPressed();
    }
     
    /**
     * Variable 초기화.
     *
     * @return 성공 여부.
     */
    private boolean initialize() {
        // MediaPlayer 초기화.
        mediaPlayerState = CallPreviewWithRecordedVideoActivity.MEDIAPLAYER_NO_INIT;
        
        // AudioManager 초기화.
        {
            // Kept for the whole activity. setMediaSourceOnMediaPlayer uses it to request focus,
            // and surfaceDestroyed and the error path use it to abandon focus.
            mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            // audio manager 구하기에 실패했는지 체크.
            if(mAudioManager == null) {
                // audio manager 구하기에 실패했으면 실패 처리.
                return false;
            }
        }
        
        // Media Object 초기화.
        {
            // Intent 구하기.
            Intent intent = getIntent();
            // Intent 를 받았는지 체크.
            if(intent == null) {
                // A missing intent, a missing extras bundle or a missing "media" Parcelable each
                // return false, and onCreate then finishes.
                return false;
            }
            
            // 데이터를 읽을 Bundle 오브젝트 얻기.
            Bundle bundle = intent.getExtras();
            // 데이터를 읽을 Bundle 오브젝트를 얻었는지 체크.
            if(bundle == null) {
                return false;
            }
            
            // 플레이할 비디오를 설정.
            video = (Media)bundle.getParcelable("media");
            // 비디오를 읽었는지 체크.
            if(video == null) {
                return false;
            }
            
            // 재생 시간.
            playTime = video.getPlayTime();
        }
        
        // Cleared on each successful initialize, so a previous close does not suppress the
        // play-button updates.
        this.isClosing = false;
        
        return true;
    }
     
    /**
     * ViewHandler 가 버튼 클릭에 대해 처리한 후 호출되는 콜백 메소드.
     */
    private void close() {
        // 플레이어를 종료한다고 설정.
        isClosing = true;
        
        // 이 액티비티를 종료한다.
        finish();
    }
     
    /**
     * Loads the video onto the player and prepares it. It is reached from surfaceCreated and from
     * playAndPauseVideo when the state is REQUIRED_DATASOURCE. It needs an initialized surface
     * because setDisplay takes the holder. If transient focus is refused, the catch keeps
     * REQUIRED_DATASOURCE so the next tap retries. Any other failure abandons focus and sets
     * NO_INIT, which neither playVideo nor playAndPauseVideo acts on until onStart builds a new
     * player.
     */
    private void setMediaSourceOnMediaPlayer() {
        Log.d("dodolpop", "load video source");
        
        // Before surfaceCreated, or after surfaceDestroyed, the method returns without touching
        // the player or its state.
        if (mViewHandler.getVideoSurfaceState() != ViewHandler.SURFACEVIEW_INITIALIZED) {
            Log.d("dodolpop", "Surfaceview isn't initalized");
            return;
        }
        
        // 오디오 포커스를 얻는다.
        int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        
        try {   
            // A refused request is turned into an exception so that it shares the catch block,
            // which abandons focus.
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mediaPlayerState = MEDIAPLAYER_REQUIRED_DATASOURCE;
                
                throw new Exception("Audio focus request is refused.");
            }
            
            Log.d("dodolpop", "player set datasource");          

            // reset returns a reused player to the idle state, where setDataSource is allowed.
            // This is needed when a retry follows an earlier attempt.
            player.reset();
            // Registered on every load because reset clears listeners.
            player.setOnCompletionListener(this);
            // Binds the output to the holder that the active ViewHandler took from video_surface.
            player.setDisplay(mViewHandler.getHolder());
            
            String dataSource = null;
            
            // 음샹 데이터 경로 설정.
            if(video.isLocal()) {
                // Local media is played straight from the URI stored in the Media object.
                dataSource = video.getMediaUri();
            } else {
                // Remote media is resolved by RemoteMediaManager to an absolute path before
                // playback.
                RemoteMediaManager remoteMediaManager = RemoteMediaManager.getInstance(this);
                dataSource = remoteMediaManager.getAbsoluteMediaPath(video.getMediaUri());
            }
            
            // Width or height of 0 or 1 makes fitting fail. The surface then stops taking clicks,
            // the play button and video area are hidden, and the error view is shown. The return
            // leaves mediaPlayerState unchanged.
            if (!mViewHandler.fitVideoSizeByResolution()) {
                mViewHandler.setClickableOfView(R.id.video_surface, false);
                mViewHandler.setVisibilityOfView(R.id.btn_player_play, View.GONE);
                mViewHandler.setVisibilityOfView(R.id.video_layout, View.GONE);
                mViewHandler.setVisibilityOfView(R.id.video_error, View.VISIBLE);
                
                return;
            }
            
            // Sources that Util.isSmPackageRawUri accepts go through the Context-and-Uri overload.
            // Any other value is passed as a plain path string.
            if(Util.isSmPackageRawUri(dataSource)) {
                player.setDataSource(this, Uri.parse(dataSource));
            } else {
                player.setDataSource(dataSource);
            }
                                                
            // prepare is synchronous and blocks until the player is ready. Its IOException or
            // IllegalStateException lands in the catch block.
            player.prepare();

            // Only this line sets CAN_PLAY, and playVideo requires that state.
            mediaPlayerState = MEDIAPLAYER_CAN_PLAY;
        } catch (Exception exception) {
            exception.printStackTrace();
            // Focus is given back on every failure. The state then depends on why the load failed:
            // a refusal keeps REQUIRED_DATASOURCE for a retry, while a load error sets NO_INIT.
            mAudioManager.abandonAudioFocus(this);
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mediaPlayerState = MEDIAPLAYER_REQUIRED_DATASOURCE;
            } else {
                mediaPlayerState = MEDIAPLAYER_NO_INIT;
            }
        }
    }
    
    /**
     * Toggles playback. When the player is stopped, one tap can both load the source and start it.
     * Example: focus was refused earlier, so the state is REQUIRED_DATASOURCE. A tap retries the
     * load, focus is granted, the state becomes CAN_PLAY, and playVideo starts it in the same
     * call.
     */
    private void playAndPauseVideo() {
        if(player == null) {
            return;
        }
        
        if (player.isPlaying()) {
            player.pause();
            
            if (mViewHandler != null) {
                mViewHandler.updateViewsAfterVideoPause();
            } else {
                Log.e("dodolpop", "Cannot handle views because of a null view handler.");
            }
        } else {
            // Loads the source first if the earlier attempt did not complete.
            if (mediaPlayerState == MEDIAPLAYER_REQUIRED_DATASOURCE) {
                setMediaSourceOnMediaPlayer();
            }
            
            // Checked again because the load just above may have changed the state.
            if (mediaPlayerState == MEDIAPLAYER_CAN_PLAY) {
                playVideo();
            }
        }
    }
     
    /**
     * Guarded by CAN_PLAY, so surfaceCreated can call it after every load attempt. When the load
     * failed it does nothing.
     */
    private void playVideo() {
        if (mediaPlayerState == MEDIAPLAYER_CAN_PLAY) {
            try {
                player.start();
            } catch (Exception ex) {
                // A start failure drops the state to NO_INIT, so later taps do not retry on this
                // player.
                mediaPlayerState = MEDIAPLAYER_NO_INIT;
                
                ex.printStackTrace();
            }

            if(mViewHandler != null) {
                // Switches the button to the stop image, starts progress updates and schedules the
                // button auto-hide.
                mViewHandler.updateViewsAfterVideoPlay();
            } else {
                Log.e("dodolpop", "Cannot handle views because of a null view handler.");
            }
        }
    }
    
    /**
     * Any exception from pause or from the view update is printed and swallowed. This lets onStop
     * and the ringtone path call it in any player state. When pause throws, the view update is
     * skipped.
     */
    private void pauseVideo() {
        Log.d("dodolpop", "player pause");
        
        try {
            player.pause();
            mViewHandler.updateViewsAfterVideoPause();
            
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The finally block marks the player RELEASED even when release throws, so onStart always
     * rebuilds it.
     */
    private void releasePlayer() {
        Log.d("dodolpop", "player release");
        
        try {
            player.release();
            
        } catch (Exception exception) {
            exception.printStackTrace();
            
        } finally {
        	mediaPlayerState = MEDIAPLAYER_RELEASED;
        }
    }
    
    /**
     * Deletes the file at video.getMediaUri() unless the save path has set mIsSaved. It is called
     * from onBackPressed and the close button.
     */
    private void deleteRecordedFile() {
        if (video != null && !mIsSaved) {
            FileManager fileManager = new FileManager(this);
            String filePath = video.getMediaUri();
            fileManager.deleteFile(filePath);
        }
    }
    
    /**
     * Only the views are reset, and the state stays CAN_PLAY. A later tap therefore calls start on
     * the completed player, which MediaPlayer replays from the beginning.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {        
        if(mViewHandler != null) {
            mViewHandler.updateViewsAfterVideoPause();
        } else {
            Log.e("dodolpop", "Cannot handle views because of a null view handler.");
        }
    }
    
    /**
     * Reacts to other apps taking or returning audio focus. A duckable loss lowers the volume to
     * 15 percent. A transient loss pauses without touching the views, while a permanent loss also
     * resets them. Regaining focus restores full volume and resumes only playback that a transient
     * loss paused. Errors from a
     * player in an unusable state are logged and ignored.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // isPlaying throws IllegalStateException on a released player. The field still holds that
        // player after onStop, so a late focus callback could reach it.
        try {
            switch(focusChange) {
                // 재생 <-> 일시정지 가능한 길흔한 오디오 포커스 loss 상태.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK :
                    if(player != null) {
                        if(player.isPlaying()) {
                            player.setVolume(0.15f, 0.15f);
                        }
                    }
                    break;

                // 재생 <-> 일시정지 가능한 일시적인 오디오 포커스 loss 상태.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT :
                    if(player != null) {
                        if(player.isPlaying()) {
                            player.pause();
                            // Marks the pause as caused by focus loss, so that the gain branch can
                            // tell it apart from a pause the user chose.
                            mPausedByFocusLoss = true;
                        }
                    }
                    break;

                // 오디오 포커스 loss 상태.
                case AudioManager.AUDIOFOCUS_LOSS :
                    if(player != null) {
                        if(player.isPlaying()) {
                            player.pause();
                            // This branch does not set mPausedByFocusLoss, so a later gain does
                            // not restart playback.
                            mViewHandler.updateViewsAfterVideoPause();
                        }
                    }
                    break;

                // 오디오 포커스를 회득한 상태.
                case AudioManager.AUDIOFOCUS_GAIN :
                // GAIN_TRANSIENT shares the GAIN handling.
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT :
                    if(player != null) {
                        player.setVolume(1.0f, 1.0f);
                        if(mPausedByFocusLoss && !player.isPlaying()) {
                            player.start();
                            // TODO update some views.
                        }
                    }
                    // Cleared on every gain, so a flag left over from an earlier loss cannot
                    // resume playback later.
                    mPausedByFocusLoss = false;
                    break;

                // 볼륨을 원래대로 복원한다.
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK :
                    // Full volume is also restored in this case.
                    if(player != null) {
                        // Undoes the 0.15 duck volume. Playback is not restarted here.
                        player.setVolume(1.0f, 1.0f);
                    }
                    break;
            }
        } catch(IllegalStateException e) {
            e.printStackTrace();
        }
    }
     
    
    
    /**
     * 이 Activity 내의 컴포넌트들을 관리할 Handler.
     */
    private interface ViewHandler extends View.OnClickListener, SurfaceHolder.Callback {
        /**
         * Surface lifecycle values. surfaceCreated sets INITIALIZED and surfaceDestroyed sets
         * DESTROYED. setMediaSourceOnMediaPlayer loads only in the INITIALIZED state.
         */
        static final int SURFACEVIEW_NO_INIT = 0;
        static final int SURFACEVIEW_INITIALIZED = 1;
        static final int SURFACEVIEW_DESTROYED = 2;
        
        /**
         * Finds and wires the layout views and registers the surface callback. It returns false
         * only when there is no video.
         */
        boolean loadSubviews();
        
        /**
         * Reads the views that loadSubviews found and the current player, so it must run after
         * both exist. onStart calls it for each new player.
         */
        void createPlayInfoUpdateHandlers();
        
        int getVideoSurfaceState();
        
        void setVideoSurfaceState(int surfaceViewState);
        
        SurfaceHolder getHolder();

        /**
         * Sizes video_layout to the video's aspect ratio. It returns false when the stored
         * dimensions are unusable.
         */
        boolean fitVideoSizeByResolution();
        
        void updateViewsAfterVideoPlay();
        
        void updateViewsAfterVideoPause();
        
        void showSettingDialog();
        
        void dismissSettingDialog();
        
        void showFileNameInputDialog();
        
        String getFileNameFromDialog();
        
        /**
         * Resets saveInfo so that confirming goes straight to the rename, and reports back through
         * the given listener.
         */
        void showFileOverwriteConfirmDialog(OnVideoSavePreparationFinishListener listener, RecordedFileSaveInfo saveInfo);
        
        void showSettingInquiryDialog();
        
        void setClickableOfView(int id, boolean isClickable);
        
        void setVisibilityOfView(int id, int visibility);
    }
    
    /**
     * Handler used on every density other than LDPI. It also listens for the first layout of
     * call_overlay and sizes landscape videos from VideoPlaySupporter's preview width.
     */
    private class HDPIViewHandler implements ViewHandler, ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Time of the last handled click, in milliseconds. It is 0 until the first click, which
         * the debounce in onClick always lets through.
         */
        private long mLastButtonClick;
        private VideoPlaySupporter mVideoPlaySupporter = null;
        private SurfaceHolder mHolder = null;
        private PlayProgressUpdater mPlayProgressUpdater = null;
        private PlayButtonHandler mPlayButtonHandler = null;
        /**
         * Read by setMediaSourceOnMediaPlayer through getVideoSurfaceState.
         */
        private int mSurfaceViewState = ViewHandler.SURFACEVIEW_NO_INIT;
        
        private LinearLayout mCallOverlay = null;
        private SurfaceView mVideoSurface = null;
        private ImageButton mPlayButton = null;
        private TextView mCurrentTimeField = null;
        private ProgressBar mProgressBar = null;
        
        private ProgressDialog mSettingDialog = null;
        private CustomInputDialog mFileNameInputDialog = null;
        
        public HDPIViewHandler() {
            // Built with the activity so it can size the preview when onGlobalLayout runs.
            mVideoPlaySupporter = new VideoPlaySupporter(CallPreviewWithRecordedVideoActivity.this);
        }
        
        @Override
        public boolean loadSubviews() {
            if (video == null) {
                return false;
            }
            
            // Layout
            mCallOverlay = (LinearLayout)findViewById(R.id.call_overlay);
            // The overlay has no size until it has been laid out. The global-layout listener
            // defers fitPreviewSize until then, and onGlobalLayout removes it.
            mCallOverlay.getViewTreeObserver().addOnGlobalLayoutListener(this);
            
            // SurfaceView 객체를 얻는다.
            mVideoSurface = (SurfaceView)findViewById(R.id.video_surface);
            // SurfaceView 를 클릭하면 비디오가 재생/정지 되도록 한다.
            mVideoSurface.setOnClickListener(this);
            
            // Player 의 Play/Pause 버튼.
            mPlayButton = (ImageButton)findViewById(R.id.btn_player_play);
            mPlayButton.setOnClickListener(this);

            // Save 버튼.
            View saveButton = findViewById(R.id.btn_player_save);
            saveButton.setOnClickListener(this);
            saveButton.setVisibility(View.VISIBLE);
            
            // 비디오 제목
            TextView titleView = (TextView)findViewById(R.id.controller_title);
            titleView.setText(video.getMediaName());
            
            // Close 버트.
            View closeBtn = findViewById(R.id.btn_player_close);
            // 버튼에 클릭 이벤트 리스너 설정.
            closeBtn.setOnClickListener(this);
            
            // 범위바 현재 플레이 시간 표시 위젯.
            mCurrentTimeField = (TextView)findViewById(R.id.current_time);
            // 범위바.
            mProgressBar = (ProgressBar)findViewById(R.id.player_progress_bar);
            // The bar's maximum is the play time, so progress runs from 0 to playTime.
            mProgressBar.setMax(playTime);
            
            // 전체 플레이 시간 표시.
            int minutes = playTime / 60;
            int seconds = playTime % 60;
            TextView totalTime = (TextView)findViewById(R.id.total_time);
            // Example: playTime 125 gives minutes 2 and seconds 5, shown as "2:05". %02d pads the
            // seconds to two digits.
            totalTime.setText(String.format("%d:%02d", minutes, seconds));
            
            mHolder = mVideoSurface.getHolder();
            mHolder.addCallback(this);
            // Push buffers are needed for video on older Android versions. Newer versions set the
            // type automatically and ignore this call.
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            
            return true;
        }
        
        @Override
        public void createPlayInfoUpdateHandlers() {
            // Both helpers keep the player reference passed here, which is why onStart recreates
            // them whenever it makes a new player.
            mPlayProgressUpdater = new PlayProgressUpdater(player, mCurrentTimeField, mProgressBar);
            mPlayButtonHandler = new PlayButtonHandler(player, mPlayButton);
        }
        
        @Override
        public int getVideoSurfaceState() {
            return mSurfaceViewState;
        }
        
        @Override
        public void setVideoSurfaceState(int surfaceViewState) {
            mSurfaceViewState = surfaceViewState;
        }
        
        @Override
        public SurfaceHolder getHolder() {
            return mHolder;
        }
        
        @Override
        public boolean fitVideoSizeByResolution() {
            // Landscape videos take their width from VideoPlaySupporter and derive the height.
            // Portrait and square videos take video_layout's current height and derive the width.
            // Examples: 640x480 goes to the width branch, and 480x640 goes to the height branch.
            // Widths or heights of 0 or 1 return false before any layout is read.
            boolean result = false;
            int originalVideoWidth = 0;
            int originalVideoHeight = 0;
            
            if (video != null) {
                originalVideoWidth = video.getVideoWidth();
                originalVideoHeight = video.getVideoHeight();
            } else {
                return result;
            }
            
            if (originalVideoWidth == 0 || originalVideoWidth == 1) {
                return false;
            }
            
            if (originalVideoHeight == 0 || originalVideoHeight == 1) {
                return false;
            }
            
            RelativeLayout videoLayout = (RelativeLayout)findViewById(R.id.video_layout);

            int sizeMovieViewWidth = 0;
            int sizeMovieViewHeight = 0;
            
            if (originalVideoWidth > originalVideoHeight) {
                sizeMovieViewWidth = mVideoPlaySupporter.getPreviewVideoWidth();
                sizeMovieViewHeight = video.getVideoHeightByWidth(sizeMovieViewWidth);
            } else if (originalVideoWidth < originalVideoHeight) {
                // The layout height is read when this runs, from inside surfaceCreated, so it is
                // the height from the most recent layout pass.
                sizeMovieViewHeight = videoLayout.getHeight();
                sizeMovieViewWidth = video.getVideoWidthByHeight(sizeMovieViewHeight);
            } else if (originalVideoWidth == originalVideoHeight) {
                sizeMovieViewHeight = videoLayout.getHeight();
                sizeMovieViewWidth = video.getVideoWidthByHeight(sizeMovieViewHeight);
            } else {
                return result;
            }
            
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(sizeMovieViewWidth, sizeMovieViewHeight);

            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            // The computed size replaces the layout's params, centred horizontally.
            videoLayout.setLayoutParams(layoutParams);
            
            result = true;
            
            return result;
        }
        
        @Override
        public void updateViewsAfterVideoPlay() {
            // 재생 버튼 이미지를 정지 이미지로 변경.
            mPlayButton.setImageResource(R.drawable.btn_player_stop);

            // 비디오 정보 업데이트 작업 시작.
            if (mPlayProgressUpdater != null) {
                // Progress updates start with playback, and updateViewsAfterVideoPause stops them.
                mPlayProgressUpdater.startUpdate();
            }
            
            // 비디오 정지 버튼 자동 Hide 동작.
            if(mPlayButtonHandler != null) {
                // Message 0 reaches PlayButtonHandler 2000 ms after play starts.
                mPlayButtonHandler.sendEmptyMessageDelayed(0, 2000);
            }
        }
        
        @Override
        public void updateViewsAfterVideoPause() {
            // While closing, the button image and visibility are left as they are, but progress
            // updates still stop.
            if (!isClosing) {
                // 재생 버튼.
                mPlayButton.setImageResource(R.drawable.btn_player_play);
                // 재생 버튼.
                mPlayButton.setVisibility(View.VISIBLE);
            }
        
            // 비디오 정보 업데이트 작업 종료.
            if (mPlayProgressUpdater != null) {
                mPlayProgressUpdater.stopUpdate();
            }
        }
        
        @Override
        public void showSettingDialog() {
            // A new non-cancelable spinner replaces the stored reference. dismissSettingDialog
            // closes only the most recent one.
            mSettingDialog = new ProgressDialog(CallPreviewWithRecordedVideoActivity.this);
            mSettingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mSettingDialog.setMessage(getResources().getString(R.string.popup_msg_set_local_video));
            mSettingDialog.setCancelable(false);
            mSettingDialog.show();
        }
        
        @Override
        public void dismissSettingDialog() {
            if (mSettingDialog != null) {
                mSettingDialog.dismiss();
                mSettingDialog = null;
            }
        }
        
        @Override
        public void showFileNameInputDialog() {
            Resources resources = getResources();
            
            if (resources != null) {
                // Only the positive button does anything. It goes through FileNameInquiryListener
                // to prepareSave.
                FileNameInquiryListener listener = new FileNameInquiryListener();
                
                mFileNameInputDialog = new CustomInputDialog(CallPreviewWithRecordedVideoActivity.this);
                // The field is prefilled with the current media name. When that name plus ".mp4"
                // gives the current path, the save needs no rename.
                mFileNameInputDialog.setInputText(video.getMediaName());
                mFileNameInputDialog.setButtonText(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.recording_preview_popup_video_save_yes));
                mFileNameInputDialog.setButtonText(DialogInterface.BUTTON_NEGATIVE, resources.getString(R.string.recording_preview_popup_video_save_no));
                mFileNameInputDialog.setOnClickListener(listener);
                mFileNameInputDialog.show();
            }
        }
        
        @Override
        public String getFileNameFromDialog() {
            String fileName = null;
            
            if (mFileNameInputDialog != null) {
                // Returns null when no name dialog has been shown yet. prepareSave then falls back
                // to the existing file name.
                fileName = mFileNameInputDialog.getInputText();
            }
            
            return fileName;
        }
        
        @Override
        public void showFileOverwriteConfirmDialog(OnVideoSavePreparationFinishListener listener, RecordedFileSaveInfo saveInfo) {
            Resources resources = getResources();
            
            if (resources != null) {
                // Once the user confirms, FileOverwriteInquiryListener calls
                // onVideoSavePreparationFinish again with this saveInfo. Clearing isDuplicated
                // sends that call to the rename branch instead of reopening this dialog. Setting
                // isRenameRequired makes the rename over the existing name happen.
                saveInfo.setIsDuplicated(false);
                saveInfo.setIsRenameRequired(true);
                
                FileOverwriteInquiryListener dialogListener = new FileOverwriteInquiryListener(listener, saveInfo);

                CustomAlertDialog fileOverwriteConfirmDialog = new CustomAlertDialog(CallPreviewWithRecordedVideoActivity.this);
                fileOverwriteConfirmDialog.setMessage(getResources().getString(R.string.recording_preview_file_overwrite));
                fileOverwriteConfirmDialog.setPositiveButtonText(resources.getString(R.string.recording_preview_popup_video_set_yes));
                fileOverwriteConfirmDialog.setNegativeButtonText(resources.getString(R.string.recording_preview_popup_video_set_no));
                fileOverwriteConfirmDialog.setPositiveButton(dialogListener);
                fileOverwriteConfirmDialog.setNegativeButton(dialogListener);
                fileOverwriteConfirmDialog.show();
            }
        }
        
        @Override
        public void showSettingInquiryDialog() {
            Resources resources = getResources();
            
            if (resources != null) {
                // Asks whether to set the saved video as the ringtone. SettingInquiryListener
                // handles both buttons.
                SettingInquiryListener listener = new SettingInquiryListener();
                CustomAlertDialog settingInquiryDialog = new CustomAlertDialog(CallPreviewWithRecordedVideoActivity.this);
                settingInquiryDialog.setMessage(resources.getString(R.string.recording_preview_want_to_set_bell));
                settingInquiryDialog.setPositiveButtonText(resources.getString(R.string.recording_preview_popup_video_set_yes));
                settingInquiryDialog.setNegativeButtonText(resources.getString(R.string.recording_preview_popup_video_set_no));
                settingInquiryDialog.setPositiveButton(listener);
                settingInquiryDialog.setNegativeButton(listener);
                settingInquiryDialog.show();
            }
        }
        
        @Override
        public void setClickableOfView(int id, boolean isClickable) {
            // Views not found in the layout are skipped.
            View view = findViewById(id);
            
            if (view != null) {
                view.setClickable(isClickable);
            }
        }
        
        @Override
        public void setVisibilityOfView(int id, int visibility) {
            View view = findViewById(id);
            
            if (view != null) {
                view.setVisibility(visibility);
            }
        }

        @Override
        public void onClick(View view) {
            try {
                long currentButtonClick = System.currentTimeMillis();
                // Clicks within 500 ms of the end of the last handled click are dropped. Example:
                // a click handled and finished at t=1000 ms, then a tap at 1300 is ignored and a
                // tap at 1600 is handled. The stamp is taken after the work, so time spent inside
                // a handler is not counted.
                if(mLastButtonClick != 0 && (currentButtonClick - mLastButtonClick) < 500) {
                    Log.d("dodolpop", "Button is locked!");
                    return;
                }
                
                int viewId = view.getId();
                
                switch (viewId) {
                    case R.id.video_surface:
                    case R.id.btn_player_play:
                        playAndPauseVideo();
                        break;
                    case R.id.btn_player_close:
                        // The unsaved recording is deleted before close sets isClosing and
                        // finishes.
                        deleteRecordedFile();
                        close();
                        break;
                    case R.id.btn_player_save:
                        // Opens the first dialog of the save chain.
                        showFileNameInputDialog();
                        break;
                }
                
                mLastButtonClick = System.currentTimeMillis();
            } catch(IllegalStateException e) {
                // Player calls made from playAndPauseVideo can throw IllegalStateException. The
                // exception is printed and the click is not stamped.
                e.printStackTrace();
            }
        }
        
        // MARK: SurfaceHolder.Callback

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d("dodolpop", "SurfaceView created");
            
            // The state must be set before loading, because setMediaSourceOnMediaPlayer returns
            // early for any state other than INITIALIZED.
            setVideoSurfaceState(SURFACEVIEW_INITIALIZED);
            
            // Playback starts as soon as a surface exists, both on first show and when the
            // activity comes back with a new surface.
            setMediaSourceOnMediaPlayer();
            playVideo();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Only the state and audio focus change here. The player is released in onStop and
            // reset on the next load.
            setVideoSurfaceState(SURFACEVIEW_DESTROYED);
            
            // 오디오 포커스를 사용자에게 반환한다.
            if (mAudioManager != null) {
                mAudioManager.abandonAudioFocus(CallPreviewWithRecordedVideoActivity.this);
            }
        }
        
        // MARK: OnGlobalLayoutListener

        @Override
        public void onGlobalLayout() {
            // Removed first so that fitPreviewSize runs only once, even if the resize causes
            // further layout passes.
            mCallOverlay.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            
            mVideoPlaySupporter.fitPreviewSize(mCallOverlay);
        }
    }
    
    /**
     * Same wiring as HDPIViewHandler, but without VideoPlaySupporter or the call_overlay listener.
     */
    private class LDPIViewHandler implements ViewHandler {
        private long mLastButtonClick;
        private SurfaceHolder mHolder = null;
        private PlayProgressUpdater mPlayProgressUpdater = null;
        private PlayButtonHandler mPlayButtonHandler = null;
        private int mSurfaceViewState = ViewHandler.SURFACEVIEW_NO_INIT;
        
        private SurfaceView mVideoSurface = null;
        private ImageButton mPlayButton = null;
        private TextView mCurrentTimeField = null;
        private ProgressBar mProgressBar = null;
        
        private ProgressDialog mSettingDialog = null;
        private CustomInputDialog mFileNameInputDialog = null;
        
        public LDPIViewHandler() {

        }
        
        @Override
        public boolean loadSubviews() {
            // Like the HDPI version, this fails only when there is no video. The views found below
            // must exist in activity_call_preview.
            if (video == null) {
                return false;
            }
            
            // SurfaceView 객체를 얻는다.
            mVideoSurface = (SurfaceView)findViewById(R.id.video_surface);
            // SurfaceView 를 클릭하면 비디오가 재생/정지 되도록 한다.
            mVideoSurface.setOnClickListener(this);
            
            // Player 의 Play/Pause 버튼.
            mPlayButton = (ImageButton)findViewById(R.id.btn_player_play);
            mPlayButton.setOnClickListener(this);

            // Save 버튼.
            View saveButton = findViewById(R.id.btn_player_save);
            saveButton.setOnClickListener(this);
            saveButton.setVisibility(View.VISIBLE);
            
            // 비디오 제목
            TextView titleView = (TextView)findViewById(R.id.controller_title);
            titleView.setText(video.getMediaName());
            
            // Close 버트.
            View closeBtn = findViewById(R.id.btn_player_close);
            // 버튼에 클릭 이벤트 리스너 설정.
            closeBtn.setOnClickListener(this);
            
            // 범위바 현재 플레이 시간 표시 위젯.
            mCurrentTimeField = (TextView)findViewById(R.id.current_time);
            // 범위바.
            mProgressBar = (ProgressBar)findViewById(R.id.player_progress_bar);
            // The same maximum and "m:ss" total-time format as the HDPI handler, taken from
            // playTime.
            mProgressBar.setMax(playTime);
            
            // 전체 플레이 시간 표시.
            int minutes = playTime / 60;
            int seconds = playTime % 60;
            TextView totalTime = (TextView)findViewById(R.id.total_time);
            totalTime.setText(String.format("%d:%02d", minutes, seconds));
            
            mHolder = mVideoSurface.getHolder();
            mHolder.addCallback(this);
            // Push buffers are needed for video on older Android versions.
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            
            return true;
        }
        
        @Override
        public void createPlayInfoUpdateHandlers() {
            mPlayProgressUpdater = new PlayProgressUpdater(player, mCurrentTimeField, mProgressBar);
            // Rebuilt in onStart for each new player, like the HDPI handler.
            mPlayButtonHandler = new PlayButtonHandler(player, mPlayButton);
        }
        
        @Override
        public int getVideoSurfaceState() {
            return mSurfaceViewState;
        }
        
        @Override
        public void setVideoSurfaceState(int surfaceViewState) {
            mSurfaceViewState = surfaceViewState;
        }
        
        @Override
        public SurfaceHolder getHolder() {
            return mHolder;
        }
            
        @Override
        public boolean fitVideoSizeByResolution() {
            boolean result = false;
            int originalVideoWidth = 0;
            int originalVideoHeight = 0;
            
            if (video != null) {
                originalVideoWidth = video.getVideoWidth();
                originalVideoHeight = video.getVideoHeight();
            } else {
                return result;
            }
            
            // A width or height of 0 or 1 counts as unusable here too, which makes
            // setMediaSourceOnMediaPlayer show the error view.
            if (originalVideoWidth == 0 || originalVideoWidth == 1) {
                return false;
            }
            
            if (originalVideoHeight == 0 || originalVideoHeight == 1) {
                return false;
            }
            
            RelativeLayout videoLayout = (RelativeLayout)findViewById(R.id.video_layout);

            int sizeMovieViewWidth = 0;
            int sizeMovieViewHeight = 0;
            
            if (originalVideoWidth > originalVideoHeight) {
                // The width is derived from video_layout's height as it is when surfaceCreated
                // runs.
                sizeMovieViewHeight = videoLayout.getHeight();
                sizeMovieViewWidth = video.getVideoWidthByHeight(sizeMovieViewHeight);
            } else if (originalVideoWidth < originalVideoHeight) {
                sizeMovieViewHeight = videoLayout.getHeight();
                sizeMovieViewWidth = video.getVideoWidthByHeight(sizeMovieViewHeight);
            } else if (originalVideoWidth == originalVideoHeight) {
                sizeMovieViewHeight = videoLayout.getHeight();
                sizeMovieViewWidth = video.getVideoWidthByHeight(sizeMovieViewHeight);
            } else {
                return result;
            }
            
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(sizeMovieViewWidth, sizeMovieViewHeight);

            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            videoLayout.setLayoutParams(layoutParams);
            
            result = true;
            
            return result;
        }
        
        @Override
        public void updateViewsAfterVideoPlay() {
            // 재생 버튼 이미지를 정지 이미지로 변경.
            mPlayButton.setImageResource(R.drawable.btn_player_stop);

            // 비디오 정보 업데이트 작업 시작.
            if (mPlayProgressUpdater != null) {
                mPlayProgressUpdater.startUpdate();
            }
            
            // 비디오 정지 버튼 자동 Hide 동작.
            if(mPlayButtonHandler != null) {
                // Schedules PlayButtonHandler's message 0 after 2000 ms, the same as the HDPI
                // handler.
                mPlayButtonHandler.sendEmptyMessageDelayed(0, 2000);
            }
        }
        
        @Override
        public void updateViewsAfterVideoPause() {
            // isClosing suppresses the button reset during close, the same as in the HDPI handler.
            if (!isClosing) {
                // 재생 버튼.
                mPlayButton.setImageResource(R.drawable.btn_player_play);
                // 재생 버튼.
                mPlayButton.setVisibility(View.VISIBLE);
            }
        
            // 비디오 정보 업데이트 작업 종료.
            if (mPlayProgressUpdater != null) {
                mPlayProgressUpdater.stopUpdate();
            }
        }
        
        
        @Override
        public void showSettingDialog() {
            // A non-cancelable spinner shown while the ringtone copy runs. onDestroy dismisses it
            // through dismissSettingDialog.
            mSettingDialog = new ProgressDialog(CallPreviewWithRecordedVideoActivity.this);
            mSettingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mSettingDialog.setMessage(getResources().getString(R.string.popup_msg_set_local_video));
            mSettingDialog.setCancelable(false);
            mSettingDialog.show();
        }
        
        @Override
        public void dismissSettingDialog() {
            if (mSettingDialog != null) {
                mSettingDialog.dismiss();
                mSettingDialog = null;
            }
        }
        
        @Override
        public void showFileNameInputDialog() {
            Resources resources = getResources();
            
            if (resources != null) {
                // The positive button leads to prepareSave through FileNameInquiryListener.
                FileNameInquiryListener listener = new FileNameInquiryListener();
                
                mFileNameInputDialog = new CustomInputDialog(CallPreviewWithRecordedVideoActivity.this);
                mFileNameInputDialog.setInputText(video.getMediaName());
                mFileNameInputDialog.setButtonText(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.recording_preview_popup_video_save_yes));
                mFileNameInputDialog.setButtonText(DialogInterface.BUTTON_NEGATIVE, resources.getString(R.string.recording_preview_popup_video_save_no));
                mFileNameInputDialog.setOnClickListener(listener);
                mFileNameInputDialog.show();
            }
        }
        
        @Override
        public String getFileNameFromDialog() {
            String fileName = null;
            
            if (mFileNameInputDialog != null) {
                fileName = mFileNameInputDialog.getInputText();
            }
            
            return fileName;
        }
        
        @Override
        public void showFileOverwriteConfirmDialog(OnVideoSavePreparationFinishListener listener, RecordedFileSaveInfo saveInfo) {
            Resources resources = getResources();
            
            if (resources != null) {
                // Clearing isDuplicated makes the confirmed retry rename over the existing file
                // instead of showing this dialog again.
                saveInfo.setIsDuplicated(false);
                saveInfo.setIsRenameRequired(true);
                
                FileOverwriteInquiryListener dialogListener = new FileOverwriteInquiryListener(listener, saveInfo);

                CustomAlertDialog fileOverwriteConfirmDialog = new CustomAlertDialog(CallPreviewWithRecordedVideoActivity.this);
                fileOverwriteConfirmDialog.setMessage(getResources().getString(R.string.recording_preview_file_overwrite));
                fileOverwriteConfirmDialog.setPositiveButtonText(resources.getString(R.string.recording_preview_popup_video_set_yes));
                fileOverwriteConfirmDialog.setNegativeButtonText(resources.getString(R.string.recording_preview_popup_video_set_no));
                fileOverwriteConfirmDialog.setPositiveButton(dialogListener);
                fileOverwriteConfirmDialog.setNegativeButton(dialogListener);
                fileOverwriteConfirmDialog.show();
            }
        }
        
        @Override
        public void showSettingInquiryDialog() {
            Resources resources = getResources();
            
            if (resources != null) {
                // The positive button starts the ringtone copy and the negative button finishes
                // the activity.
                SettingInquiryListener listener = new SettingInquiryListener();
                CustomAlertDialog settingInquiryDialog = new CustomAlertDialog(CallPreviewWithRecordedVideoActivity.this);
                settingInquiryDialog.setMessage(resources.getString(R.string.recording_preview_want_to_set_bell));
                settingInquiryDialog.setPositiveButtonText(resources.getString(R.string.recording_preview_popup_video_set_yes));
                settingInquiryDialog.setNegativeButtonText(resources.getString(R.string.recording_preview_popup_video_set_no));
                settingInquiryDialog.setPositiveButton(listener);
                settingInquiryDialog.setNegativeButton(listener);
                settingInquiryDialog.show();
            }
        }
        
        @Override
        public void setClickableOfView(int id, boolean isClickable) {
            View view = findViewById(id);
            
            if (view != null) {
                view.setClickable(isClickable);
            }
        }
        
        @Override
        public void setVisibilityOfView(int id, int visibility) {
            View view = findViewById(id);
            
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
        
        
        @Override
        public void onClick(View view) {
            try {
                long currentButtonClick = System.currentTimeMillis();
                // The same 500 ms click lock as the HDPI handler, measured from the end of the
                // last handled click.
                if(mLastButtonClick != 0 && (currentButtonClick - mLastButtonClick) < 500) {
                    Log.d("dodolpop", "Button is locked!");
                    return;
                }

                int viewId = view.getId();
                
                switch (viewId) {
                    case R.id.video_surface:
                    case R.id.btn_player_play:
                        playAndPauseVideo();
                        break;
                    case R.id.btn_player_close:
                        // The unsaved file is removed before close finishes the activity.
                        deleteRecordedFile();
                        close();
                        break;
                    case R.id.btn_player_save:
                        showFileNameInputDialog();
                        break;
                }
                
                mLastButtonClick = System.currentTimeMillis();
            } catch(IllegalStateException e) {
                e.printStackTrace();
            }
        }
        
        // MARK: SurfaceHolder.Callback

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d("dodolpop", "SurfaceView created");

            // Must come before the load, which checks for INITIALIZED.
            setVideoSurfaceState(SURFACEVIEW_INITIALIZED);
            
            setMediaSourceOnMediaPlayer();
            playVideo();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Focus is returned and the surface is marked destroyed. The player itself is released
            // later in onStop.
            setVideoSurfaceState(SURFACEVIEW_DESTROYED);
            
            // 오디오 포커스를 사용자에게 반환한다.
            if (mAudioManager != null) {
                mAudioManager.abandonAudioFocus(CallPreviewWithRecordedVideoActivity.this);
            }
        }
 }

    
    /**
     * Handles the name dialog and also acts as the save-preparation callback. Passing itself to
     * the overwrite dialog lets a confirmation re-enter onVideoSavePreparationFinish with the same
     * saveInfo.
     */
    private class FileNameInquiryListener implements DialogInterface.OnClickListener, OnVideoSavePreparationFinishListener, VideoConstants {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    try {
                        // Validation failures, rename failures and MediaStore errors all end here.
                        // The user sees only the toasts that prepareSave shows.
                        saveFile();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        
        /**
         * Builds the save plan and then carries it out. A null plan counts as a failure.
         */
        private void saveFile() throws Exception {
            // 동영상 파일 저장을 위한 변수 설정.
            RecordedFileSaveInfo saveInfo = prepareSave();
            
            if (saveInfo != null) {
                onVideoSavePreparationFinish(saveInfo);
            } else {
                throw new Exception("Fail to save the video file.");
            }
        }
        
        /**
         * Works out the target path. Example: old path "/x/clip1.mp4" and input "party" give
         * "/x/party.mp4". The paths differ, so the name is validated, checked for duplicates as
         * "party.mp4", and marked for renaming. When the new path equals the old one, both flags
         * stay false and the file is only registered.
         */
        private RecordedFileSaveInfo prepareSave() throws Exception {
            RecordedFileSaveInfo saveInfo = null;
            String newVideoFilePath = null;
            String newFileName = null;
            String oldVideoFilePath = video.getMediaUri();
            // A path with no separator makes substring throw. onClick's catch absorbs that.
            int videoFilePosition = oldVideoFilePath.lastIndexOf(File.separator);
            String absolutePath = oldVideoFilePath.substring(0, videoFilePosition);

            newFileName = mViewHandler.getFileNameFromDialog();
            
            // With no dialog text, the last segment of the old path is used as the name.
            if (newFileName == null) {
                newFileName = oldVideoFilePath.substring(videoFilePosition+1);
            }

            // ".mp4" is always appended to the name.
            newVideoFilePath = new StringBuilder(absolutePath).append(File.separator).append(newFileName).append(".mp4").toString();
            File oldVideoFile = new File(oldVideoFilePath);
            boolean isDuplicated = false;
            boolean isRenameRequired = false;
            Resources resources = getResources();

            // Checks run only when the path changes. An empty name, or one that
            // Util.isValidFilename rejects, shows a toast and throws, which stops the save before
            // any file is touched.
            if (!newVideoFilePath.equals(oldVideoFilePath)) {
                if (newFileName == null) {
                    Toast.makeText(CallPreviewWithRecordedVideoActivity.this, resources.getString(R.string.toast_please_enter_filename), Toast.LENGTH_SHORT).show();
                    
                    throw new Exception("Fail to rename the video file name.");
                } else if (newFileName.length() == 0) {
                    Toast.makeText(CallPreviewWithRecordedVideoActivity.this, resources.getString(R.string.toast_please_enter_filename), Toast.LENGTH_SHORT).show();
                    
                    throw new Exception("Fail to rename the video file name.");
                } else if (!Util.isValidFilename(newFileName)) {
                    Toast.makeText(CallPreviewWithRecordedVideoActivity.this, resources.getString(R.string.toast_wrong_filename), Toast.LENGTH_SHORT).show();
                    
                    throw new Exception("Fail to rename the video file name.");
                }
                
                // Compares against the directory's current entries using the same ".mp4" suffix as
                // the target path.
                isDuplicated = isDuplicatedFileName(absolutePath, new StringBuilder(newFileName).append(".mp4").toString());

                isRenameRequired = true;
            }

            saveInfo = new RecordedFileSaveInfo(newFileName, newVideoFilePath, oldVideoFile, isRenameRequired, isDuplicated);
            
            return saveInfo;
        }
        
        /**
         * Scans the directory's entries for an exact, case-sensitive name match and stops at the
         * first hit.
         */
        private boolean isDuplicatedFileName(String absolutePath, String checkFileName) {
            boolean isDuplicated = false;
            File file = new File(absolutePath);
            File[] fileList = file.listFiles();
            String fileName = null;
            
            for (File f : fileList) {
                fileName = f.getName();
                
                if (fileName.equals(checkFileName)) {
                    isDuplicated = true;
                    break;
                }
            }

            return isDuplicated;
        }
        
        @Override
        public void onVideoSavePreparationFinish(RecordedFileSaveInfo saveInfo) throws Exception {
            // A name clash sends the user to the overwrite dialog. That dialog's positive button
            // calls back here with isDuplicated cleared.
            if (saveInfo.isDuplicated()) {
                mViewHandler.showFileOverwriteConfirmDialog(this, saveInfo);
            } else {
                // 재생할 동영상 파일 이름 수정.
                File newVideoFile = null;
                
                
                // On a rename, the in-memory Media is rebuilt for the new name and path. The play
                // time and resolution carry over.
                if (saveInfo.isRenameRequired()) {
                    newVideoFile = new File(saveInfo.getNewVideoFilePath());

                    // When renameTo fails, the exception leaves video unchanged, mIsSaved false
                    // and nothing registered.
                    if (!saveInfo.getOldVideoFile().renameTo(newVideoFile)) {
                        throw new Exception("Fail to rename the video file name.");
                    }

                    LocalMediaManager localMediaManager = LocalMediaManager.getInstance(CallPreviewWithRecordedVideoActivity.this);
                    int videoPlayTime = video.getPlayTime();
                    // The resolution is written as width, "x", height. Example: 1280 and 720 give
                    // "1280x720".
                    String resolution = new StringBuilder(String.valueOf(video.getVideoWidth())).append("x").append(video.getVideoHeight()).toString();
                    
                    video = localMediaManager.generateVideoObject(saveInfo.getNewFileName(), saveInfo.getNewVideoFilePath(), videoPlayTime, resolution);
                } else {
                    // Without a rename, the file stays where it is and only its MediaStore entry
                    // is added.
                    newVideoFile = saveInfo.getOldVideoFile();
                }
                
                ContentResolver resolver = getContentResolver();
                
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, saveInfo.getNewVideoFilePath());
                values.put(MediaStore.MediaColumns.TITLE, saveInfo.getNewFileName());
                // MediaStore duration is in milliseconds. Example: playTime 125 is stored as
                // 125000.
                values.put(MediaStore.Video.VideoColumns.DURATION, video.getPlayTime() * 1000);
                
                String resolution = new StringBuilder(String.valueOf(video.getVideoWidth())).append("x").append(video.getVideoHeight()).toString();
                values.put(MediaStore.Video.VideoColumns.RESOLUTION, resolution);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                
                // Registers the file in the external video table. A null result is only left out
                // of the log and does not stop the save.
                Uri result = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
 
                
                if (result != null) {
                    Log.i("dodolpop", "Registration Result = " + result.getPath());
                }
                
                // From here on, deleteRecordedFile keeps the file.
                mIsSaved  = true;
                FlurryLogger.sendLog("SaveRecordingVideo");
                // The save chain ends by asking about setting the ringtone.
                mViewHandler.showSettingInquiryDialog();
            }
        }
    }
    
    /**
     * Bridges the overwrite dialog back to the save callback. It holds the callback and the
     * saveInfo that showFileOverwriteConfirmDialog already prepared.
     */
    private class FileOverwriteInquiryListener implements DialogInterface.OnClickListener {
        private OnVideoSavePreparationFinishListener mListener = null;
        private RecordedFileSaveInfo mSaveInfo = null;
        
        public FileOverwriteInquiryListener(OnVideoSavePreparationFinishListener listener, RecordedFileSaveInfo saveInfo) {
            mListener = listener;
            mSaveInfo = saveInfo;
        }
        
        // MARK: DialogInterface.OnClickListener
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    try {
                        SystemSoundManager systemSoundManager = SystemSoundManager.getInstance(CallPreviewWithRecordedVideoActivity.this);
                        // On confirmation, the media registered at the target path is removed from
                        // the system through SystemSoundManager before the save continues.
                        systemSoundManager.unregisterMediaOnSystem(mSaveInfo.getNewVideoFilePath(), true);
                        
                        if (mListener != null) {
                            // Re-enters onVideoSavePreparationFinish. Because isDuplicated is now
                            // false, that call renames over the old file and registers the result.
                            mListener.onVideoSavePreparationFinish(mSaveInfo);
                        } else {
                            throw new Exception("No OnVideoSavePreparationListener.");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    // Declining returns to the name dialog so the user can pick another name.
                    mViewHandler.showFileNameInputDialog();
                    break;
            }
        }
    }
    
    /**
     * Handles the ringtone question and receives the result of the file copy.
     */
    private class SettingInquiryListener implements DialogInterface.OnClickListener, OnVideoFileDuplicationFinishListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // The player is paused and released before the spinner appears and the copy
                    // starts.
                    pauseVideo();
                    releasePlayer();
                    
                    if (mViewHandler != null) {
                        mViewHandler.showSettingDialog();
                    }

                    // Copies the current video for ringtone use. Completion comes back through
                    // onVideoFileDuplicationFinish on this listener.
                    VideoFileDuplicater duplicater = new VideoFileDuplicater(CallPreviewWithRecordedVideoActivity.this, this, SystemSoundManager.PURPOSE_RINGTONE, video);
                    duplicater.start();
                    
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    // The saved file is kept. Only the activity closes.
                    finish();
                    break;
            }
        }
        
        @Override
        public void onVideoFileDuplicationFinish(Media duplicatedVideo) {
            // Switches video to the copy, sets it as the ringtone and plays the EFX_SET sound. It
            // then broadcasts the recording-complete action, logs the event and finishes. If
            // either manager is null, it returns without finishing and the spinner stays until
            // onDestroy.
            if (video != null) {
                video = duplicatedVideo;
                
                SystemSoundManager systemSoundManager = SystemSoundManager.getInstance(CallPreviewWithRecordedVideoActivity.this);
                
                if (systemSoundManager != null) {
                    systemSoundManager.setSystemSound(video, SystemSoundManager.PURPOSE_RINGTONE);
                } else {
                    Log.e("dodolpop", "Cannot set a video ringtone because of a null system sound manager.");
                    return;
                }
                
                MediaPlayController mediaPlayController = MediaPlayController.getInstance(CallPreviewWithRecordedVideoActivity.this);
                
                if (mediaPlayController != null) {
                    mediaPlayController.playEffectSound(MediaPlayController.EFX_SET);
                    
                    Intent intent = new Intent("com.peldatia.android.dodolpop.action.VIDEO_RECORDING_COMPLETE");
                    // Only receivers that hold VideoRecordingEventReceiver.PERMISSION get this
                    // broadcast.
                    sendBroadcast(intent, VideoRecordingEventReceiver.PERMISSION);
                    FlurryLogger.sendLog("SetRecordingVideoRingtone");
                    finish();
                } else {
                    Log.e("dodolpop", "Cannot set a video ringtone because of a null system sound manager.");
                    return;
                }
            }
        }
    }
}
