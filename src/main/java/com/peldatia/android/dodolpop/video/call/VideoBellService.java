/*
 * Shows a full-screen overlay during an incoming call that plays the current ringtone video,
 * silences a normal ringer while it plays, and answers or rejects the call from two overlay
 * buttons. onStartCommand runs initialize, which reads the number, registers the dismiss receiver,
 * saves the ring volume and loads the media, then picks a view handler by screen density, adds the
 * overlay window with setWindow and fills its subviews. Playback begins only when the overlay's
 * surface is created, through prepareAndPlayVideo. The buttons, the dismiss broadcast, player
 * errors and setup failures end the service with stopSelf, and onDestroy removes the window,
 * receiver, player, audio focus and keyguard lock. The ringer flag, saved ring volume and play
 * gain are fields shared by setup, playback, focus handling and teardown.
 */
package com.peldatia.android.dodolpop.video.call;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.peldatia.android.dodolpop.MainActivity;
import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.RemoteMediaManager;
import com.peldatia.android.dodolpop.control.SysConfigMonitorService;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.control.Util;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.model.PhoneModel;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * The service registers itself as the dismiss listener, the audio focus listener and the player's
 * error listener, so those callbacks all land on the methods below and share the same fields.
 */
public class VideoBellService
        extends Service
        implements PhoneModel,
                   VideoBellDismissRequestReceiver.OnVideoBellDismissRequestedListener,
                   AudioManager.OnAudioFocusChangeListener,
                   MediaPlayer.OnErrorListener {
    /**
     * Used by prepareAndPlayVideo to turn the saved ring volume into a music-stream volume: zero
     * or less gives 0, 1 to 6 gives ring + 4 (3 becomes 7, 6 becomes 10), and 7 or more gives 11,
     * so the mapping has no jump at the top.
     */
    private static final int MEDIA_VOLUME_MAX = 11;
    private static final int MEDIA_VOLUME_OFFSET = 4;

    /**
     * Fetched in initialize and used only by setWindow to add the overlay; the handlers'
     * removeRootView fetch their own WindowManager.
     */
    private WindowManager mWindowManager = null;
    /**
     * Registered in initialize and unregistered and nulled in onDestroy, so teardown unregisters
     * it at most once.
     */
    private VideoBellDismissRequestReceiver mReceiver = null;

    /**
     * A new player is built by every prepareAndPlayVideo call, which releases the previous one
     * first; onDestroy stops and releases it. The focus handlers use it inside try blocks that
     * catch and log any exception.
     */
    private MediaPlayer mPlayer = null;
    /**
     * Comes from the "incomingNumber" extra. It is empty when the service starts with a null
     * intent and null when the extra is absent, and the handlers show the unknown-number label in
     * both cases.
     */
    private String mIncomingNumber = null;
    /**
     * True only when initialize switched a normal ringer to silent. It gates restoreMusicVolume
     * and decides whether the video plays with sound or muted.
     */
    private boolean mIsRingerModeChanged = false;

    /**
     * The current ringtone media, non-null whenever initialize succeeded. It supplies both the
     * video path and the dimensions used for sizing.
     */
    private Media mVideo = null;

    /**
     * Chosen by screen density in onStartCommand. Every overlay step, and the teardown in
     * onDestroy, goes through it.
     */
    private ViewHandler mViewHandler = null;

    private AudioManager mAudioManager = null;
    /**
     * A value of -1 means nothing was captured. It is set only in normal ringer mode, from the
     * monitor service's saved value, or from the live ring volume when that saved value is
     * negative.
     */
    private int mRingtoneVolumeBackup = -1;
    /**
     * Left and right gain for the player, 1.0 by default. muteVideo and the silent-ringer path set
     * it to 0, and the focus handlers duck or restore relative to it, so a muted video stays
     * silent after focus returns.
     */
    private float mPlayVolume = 1.0f;

    /**
     * Used only on SDK levels up to HONEYCOMB_MR1: setWindow disables the keyguard with it and
     * onDestroy re-enables it.
     */
    private KeyguardManager.KeyguardLock mKeyguardLock = null;

    /**
     * Each constant selects one broadcast in answerPhoneCallBy. acceptCall sends them in fixed
     * per-model sequences.
     */
    private enum CallPrevilegeMethod {
        MEDIA_BUTTON_UP,
        MEDIA_BUTTON_DOWN,
        HEADSET_ON,
        HEADSET_OFF,
    }

    /**
     * Shared contract for the two density-specific overlays, which also act as the button, surface
     * and key listeners. createRootView must run before initializeSubviews and
     * fitVideoSizeByResolution, because both read the root view it stores.
     */
    private interface ViewHandler extends View.OnClickListener, SurfaceHolder.Callback, View.OnKeyListener {
        View createRootView();
        void removeRootView();
        void initializeSubviews();
        String getFormattedIncomingNumber();
        String getCallerName();
        void stopAnimation();
        boolean fitVideoSizeByResolution();
    }

    /**
     * Used for every density except LDPI. It adds a five-view ripple animation and sizes the video
     * box differently for landscape and other videos.
     */
    private class HDPIViewHandler implements ViewHandler {
        private View mRootView = null;
        private RippleAnimator mAnimator = null;

        @Override
        public View createRootView() {
            // The view is inflated with no parent because setWindow adds it straight to the window
            // manager as a top-level window. It is made focusable in touch mode so volume key
            // events reach onKey.
            mRootView = LayoutInflater.from(VideoBellService.this).inflate(R.layout.view_call_overlay, null);
            mRootView.setFocusableInTouchMode(true);
            mRootView.setOnKeyListener(this);

            return mRootView;
        }

        @Override
        public void removeRootView() {
            // The null check and the reset make a second call a no-op once the view has been
            // removed.
            if (mRootView != null) {
                WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                windowManager.removeView(mRootView);
                mRootView = null;
            }
        }

        @Override
        public void initializeSubviews() {
            // Registering the surface callback here is what starts playback later:
            // prepareAndPlayVideo runs from surfaceCreated. Older platform versions need the
            // push-buffer type on surfaces that MediaPlayer draws into.
            SurfaceView videoSurface = (SurfaceView) mRootView.findViewById(R.id.video_surface);
            SurfaceHolder holder = videoSurface.getHolder();
            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            String formattedIncomingNumber = getFormattedIncomingNumber();
            TextView incomingNumberField = (TextView) mRootView.findViewById(R.id.incoming_number_field);
            incomingNumberField.setText(formattedIncomingNumber);

            String callerName = getCallerName();
            TextView callerNameField = (TextView) mRootView.findViewById(R.id.caller_name_field);
            callerNameField.setText(callerName);

            mRootView.findViewById(R.id.btn_call_accept).setOnClickListener(this);
            mRootView.findViewById(R.id.btn_call_refusal).setOnClickListener(this);

            // The five ripple views are passed to RippleAnimator in fixed order and started right
            // away; stopAnimation is the matching stop, called from onDestroy.
            ArrayList<ImageView> ripples = new ArrayList<ImageView>();
            ripples.add((ImageView) mRootView.findViewById(R.id.ripple_1));
            ripples.add((ImageView) mRootView.findViewById(R.id.ripple_2));
            ripples.add((ImageView) mRootView.findViewById(R.id.ripple_3));
            ripples.add((ImageView) mRootView.findViewById(R.id.ripple_4));
            ripples.add((ImageView) mRootView.findViewById(R.id.ripple_5));

            mAnimator = new RippleAnimator(ripples);
            mAnimator.startUpdate();
        }

        @Override
        public String getFormattedIncomingNumber() {
            // With no resources it returns an empty string. A null or empty number gives the
            // unknown-number label.
            Resources resources = getResources();
            if (resources == null) {
                return "";
            }

            if (mIncomingNumber == null) {
                return resources.getString(R.string.video_bell_unknown_number);
            }

            if (mIncomingNumber.length() == 0) {
                return resources.getString(R.string.video_bell_unknown_number);
            }

            // The formatted number has its hyphens turned into spaces, so a number that formats as
            // "555-1234" is shown as "555 1234".
            return PhoneNumberUtils.formatNumber(mIncomingNumber).replaceAll("-", " ");
        }

        @Override
        public String getCallerName() {
            // Looks up the number in the contacts phone-lookup table and takes the display name
            // from the first matching row. It returns an empty string when there is no resolver,
            // no cursor or no match.
            ContentResolver resolver = getContentResolver();
            if (resolver == null) {
                return "";
            }

            String caller = "";
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                           Uri.encode(mIncomingNumber));
            Cursor cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    caller = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }

            return caller;
        }

        @Override
        public void stopAnimation() {
            // Nulling the animator after stopping it makes a repeated call do nothing.
            if (mAnimator != null) {
                mAnimator.stopUpdate();
                mAnimator = null;
            }
        }

        @Override
        public boolean fitVideoSizeByResolution() {
            // Returns false when the window manager, display or media is missing, or when either
            // video dimension is 0 or 1. prepareAndPlayVideo treats false as failure and stops the
            // service.
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            if (windowManager == null) {
                return false;
            }

            Display defaultDisplay = windowManager.getDefaultDisplay();
            if (defaultDisplay == null) {
                return false;
            }

            if (mVideo == null) {
                return false;
            }

            int originalWidth = mVideo.getVideoWidth();
            int originalHeight = mVideo.getVideoHeight();
            // A dimension of 0 or 1 is taken as unknown, since no size can be fitted from it.
            if (originalWidth == 0 || originalWidth == 1 ||
                originalHeight == 0 || originalHeight == 1) {
                return false;
            }

            RelativeLayout videoLayout = (RelativeLayout) mRootView.findViewById(R.id.video_layout);

            int width;
            int height;

            // A landscape video is fitted to the display width, and the media supplies the
            // matching height. A portrait or square video is fitted to the video layout's current
            // height, and the media supplies the width.
            if (originalWidth > originalHeight) {
                width = defaultDisplay.getWidth();
                height = mVideo.getVideoHeightByWidth(width);
            } else if (originalWidth < originalHeight) {
                height = videoLayout.getHeight();
                width = mVideo.getVideoWidthByHeight(height);
            } else if (originalWidth == originalHeight) {
                height = videoLayout.getHeight();
                width = mVideo.getVideoWidthByHeight(height);
            } else {
                return false;
            }

            // Creating LinearLayout params assumes that video_layout sits inside a LinearLayout.
            // The box is centred horizontally at the computed size.
            LinearLayout.LayoutParams layoutParams =
                                      new LinearLayout.LayoutParams(width, height);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            videoLayout.setLayoutParams(layoutParams);

            return true;
        }

        @Override
        public void onClick(View v) {
            // Restores the music volume before anything else, then acts only while the phone is
            // still ringing, picking accept or refuse by the clicked view's id. Any click ends
            // with stopSelf.
            TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (telephony == null) {
                stopSelf();
                return;
            }

            restoreMusicVolume();

            // If the call was already answered elsewhere (OFFHOOK) or has ended (IDLE), the button
            // only closes the overlay.
            switch (telephony.getCallState()) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    try {
                        switch (v.getId()) {
                            case R.id.btn_call_accept:
                                acceptCall();
                                break;
                            case R.id.btn_call_refusal:
                                refuseCall();
                                break;
                        }
                    } catch (Exception e) {
                        // Exceptions from the reflective hang-up in refuseCall are caught here so
                        // that stopSelf below still runs.
                        e.printStackTrace();
                    }
                    break;
            }

            stopSelf();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format,
                                   int width, int height) {
            // Do nothing...
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Playback is tied to the surface's lifetime: it starts whenever the surface is
            // created. prepareAndPlayVideo releases any earlier player, so a recreated surface
            // never leaves two players running.
            prepareAndPlayVideo(holder);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Do nothing...
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Either volume key mutes the video, on both key down and key up; muting again has no
            // further effect. Returning false leaves the event unconsumed, so other handlers still
            // receive it.
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    muteVideo();
                    break;
            }

            return false;
        }
    }

    /**
     * Same flow as the HDPI handler, but without ripple animation. It always sizes the video box
     * from the layout height, whatever the video's orientation.
     */
    private class LDPIViewHandler implements ViewHandler {
        private View mRootView = null;

        @Override
        public View createRootView() {
            mRootView = LayoutInflater.from(VideoBellService.this).inflate(R.layout.view_call_overlay, null);
            mRootView.setFocusableInTouchMode(true);
            mRootView.setOnKeyListener(this);

            return mRootView;
        }

        @Override
        public void removeRootView() {
            if (mRootView != null) {
                WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                windowManager.removeView(mRootView);
                mRootView = null;
            }
        }

        /**
         * Same wiring as the HDPI version, minus the ripple views; it must also run after
         * createRootView.
         */
        @Override
        public void initializeSubviews() {
            SurfaceView videoSurface = (SurfaceView) mRootView.findViewById(R.id.video_surface);
            SurfaceHolder holder = videoSurface.getHolder();
            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            String formattedIncomingNumber = getFormattedIncomingNumber();
            TextView incomingNumberField = (TextView) mRootView.findViewById(R.id.incoming_number_field);
            incomingNumberField.setText(formattedIncomingNumber);

            String callerName = getCallerName();
            TextView callerNameField = (TextView) mRootView.findViewById(R.id.caller_name_field);
            callerNameField.setText(callerName);

            mRootView.findViewById(R.id.btn_call_accept).setOnClickListener(this);
            mRootView.findViewById(R.id.btn_call_refusal).setOnClickListener(this);
        }

        @Override
        public String getFormattedIncomingNumber() {
            Resources resources = getResources();
            if (resources == null) {
                return "";
            }

            if (mIncomingNumber == null) {
                return resources.getString(R.string.video_bell_unknown_number);
            }

            if (mIncomingNumber.length() == 0) {
                return resources.getString(R.string.video_bell_unknown_number);
            }

            return PhoneNumberUtils.formatNumber(mIncomingNumber).replaceAll("-", " ");
        }

        @Override
        public String getCallerName() {
            ContentResolver resolver = getContentResolver();
            if (resolver == null) {
                return "";
            }

            String caller = "";
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                           Uri.encode(mIncomingNumber));
            Cursor cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    caller = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
                cursor.close();
            }

            return caller;
        }

        /**
         * Kept empty so that onDestroy can call stopAnimation on either handler without checking
         * which one is in use.
         */
        @Override
        public void stopAnimation() {
            // Do nothing
        }

        @Override
        public boolean fitVideoSizeByResolution() {
            // Same guards as the HDPI version. When all of them pass, it always returns true.
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            if (windowManager == null) {
                return false;
            }

            Display defaultDisplay = windowManager.getDefaultDisplay();
            if (defaultDisplay == null) {
                return false;
            }

            if (mVideo == null) {
                return false;
            }

            int originalWidth = mVideo.getVideoWidth();
            int originalHeight = mVideo.getVideoHeight();
            if (originalWidth == 0 || originalWidth == 1 ||
                originalHeight == 0 || originalHeight == 1) {
                return false;
            }

            RelativeLayout videoLayout = (RelativeLayout) mRootView.findViewById(R.id.video_layout);

            int width;
            int height;
            // Height-driven for every video: the layout's current height is kept, and the media
            // supplies the width to match it.
            height = videoLayout.getHeight();
            width = mVideo.getVideoWidthByHeight(height);

            LinearLayout.LayoutParams layoutParams =
                                      new LinearLayout.LayoutParams(width, height);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            videoLayout.setLayoutParams(layoutParams);

            return true;
        }

        @Override
        public void onClick(View v) {
            // Same flow as the HDPI handler: restore the volume, accept or refuse only while
            // ringing, then stop.
            TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (telephony == null) {
                stopSelf();
                return;
            }

            restoreMusicVolume();

            switch (telephony.getCallState()) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    try {
                        switch (v.getId()) {
                            case R.id.btn_call_accept:
                                acceptCall();
                                break;
                            case R.id.btn_call_refusal:
                                refuseCall();
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

            stopSelf();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format,
                                   int width, int height) {
            // Do nothing...
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Starts playback as soon as the surface exists.
            prepareAndPlayVideo(holder);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Do nothing...
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Volume keys mute the video; the event is not consumed.
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    muteVideo();
                    break;
            }

            return false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // initialize must succeed first, because the window needs mWindowManager and sizing needs
        // mVideo. setWindow then creates the root view, which initializeSubviews reads, so the
        // order of those two calls matters.
        if (!initialize(intent)) {
            stopSelf();
        } else {
            // LDPI screens get the simpler overlay and every other density gets the animated one.
            if (Util.getScreenDPI(this) == Constants.DENSITY_LDPI) {
                mViewHandler = new LDPIViewHandler();
            } else {
                mViewHandler = new HDPIViewHandler();
            }

            if (mViewHandler != null) {
                setWindow();
                mViewHandler.initializeSubviews();
            } else {
                stopSelf();
            }
        }

        // Returns the base class's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: binding is refused.
        return null;
    }

    @Override
    public void onDestroy() {
        // Teardown order: overlay and animation, receiver, player, audio focus, then the keyguard.
        // Each step checks its own state, so it also runs cleanly after an early initialize
        // failure.
        super.onDestroy();

        if (mViewHandler != null) {
            mViewHandler.stopAnimation();
            mViewHandler.removeRootView();
        }

        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        if (mPlayer != null) {
            try {
                // stop throws IllegalStateException when the player never reached a playable
                // state; catching it lets release still run.
                mPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mPlayer.release();
            mPlayer = null;
        }

        // mAudioManager is still null if initialize returned before fetching it.
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }

        try {
            mAudioManager.abandonAudioFocus(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Mirrors setWindow, which disables the keyguard only at these SDK levels. If no lock was
        // saved, a new lock with the same tag is made and re-enabled.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
            if (mKeyguardLock != null) {
                mKeyguardLock.reenableKeyguard();
            } else {
                Log.e("dodolpop", "mKeyguardLock is null, retry");

                KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                if (km == null) {
                    Log.e("dodolpop", "KeyguardManager is null");
                } else {
                    try {
                        mKeyguardLock = km.newKeyguardLock("dodolpop");
                        if (mKeyguardLock != null) {
                            mKeyguardLock.reenableKeyguard();
                        } else {
                            Log.e("dodolpop", "mKeyguardLock is null");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onVideoBellDismissRequested() {
        restoreMusicVolume();
        stopSelf();
    }

    /**
     * Hands this service to MainActivity.changeMusicVolume for both leading arguments, together
     * with the target volume. The counterpart is MainActivity.restoreMusicVolume, called from
     * restoreMusicVolume.
     */
    private void backupAndChangeMusicVolume(int newVolume) {
        MainActivity.changeMusicVolume(this, this, newVolume);
    }

    /**
     * Does nothing unless initialize silenced the ringer. The flag is never cleared, so every call
     * sets the ringer back to normal and restores the music volume again.
     */
    private void restoreMusicVolume() {
        Log.v("dodolpop", "onActivityDismissRequested");
        if (mIsRingerModeChanged) {
            Log.v("dodolpop", "RingerMode Restoration");
            if (mAudioManager != null) {
                mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            } else {
                // Fetched here when the audio manager was never obtained.
                mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            }

            MainActivity.restoreMusicVolume(this, this);
        }
    }

    private boolean initialize(Intent intent) {
        // Each missing system service makes initialize return false, which onStartCommand turns
        // into stopSelf.
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (mWindowManager == null) {
            return false;
        }

        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (mAudioManager == null) {
            return false;
        }

        // The receiver is registered before the media check. A later false return still leaves
        // mReceiver set, and onDestroy unregisters it.
        mReceiver = new VideoBellDismissRequestReceiver(this);
        IntentFilter filter = new IntentFilter("com.peldatia.android.dodolpop.action.VIDEO_BELL_DISMISS");
        registerReceiver(mReceiver, filter);

        // A restarted sticky service receives a null intent, in which case the number is empty and
        // shown as unknown.
        if (intent != null) {
            mIncomingNumber = intent.getStringExtra("incomingNumber");
        } else {
            mIncomingNumber = "";
        }

        // Only a normal ringer is saved and silenced. In vibrate or silent mode the flag stays
        // false and the video plays with zero gain.
        if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            // The monitor service's saved ring volume is preferred. A negative value means none
            // was saved, so the live ring volume is read instead.
            mRingtoneVolumeBackup = SysConfigMonitorService.getBackupedSysRingVolume();
            if (mRingtoneVolumeBackup < 0) {
                mRingtoneVolumeBackup = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
            }

            mIsRingerModeChanged = true;
            // Switching to silent keeps the ring stream quiet while the video's sound plays on the
            // music stream. restoreMusicVolume sets normal mode back.
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else {
            mIsRingerModeChanged = false;
        }

        // Without a current ringtone media there is nothing to play, so initialize fails.
        mVideo = SystemSoundManager.getInstance(this).getCurrentMedia(SystemSoundManager.PURPOSE_RINGTONE);
        if (mVideo == null) {
            return false;
        }

        return true;
    }

    private void setWindow() {
        // stopSelf here does not throw, so the caller's next call still runs.
        if (mViewHandler == null) {
            stopSelf();
            return;
        }

        // The handler keeps the view it inflates, so its later calls work on the same root view
        // that is added here.
        View rootView = mViewHandler.createRootView();
        if (rootView == null) {
            stopSelf();
        } else {
            // The two-argument params make a full-screen window of the priority-phone type, which
            // needs the system-alert-window permission. It shows over the lock screen and keeps
            // the screen on. Only the older SDK levels also take a keyguard lock.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
                WindowManager.LayoutParams layoutParams =
                                          new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
                                                                         WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                                                                         WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mWindowManager.addView(rootView, layoutParams);

                KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                if (km == null) {
                    Log.e("dodolpop", "KeyguardManager is null");
                } else {
                    // The tag matches the one onDestroy uses when it has to build a fresh lock.
                    mKeyguardLock = km.newKeyguardLock("dodolpop");
                    if (mKeyguardLock != null) {
                        mKeyguardLock.disableKeyguard();
                    } else {
                        Log.e("dodolpop", "mKeyguardLock is null");
                    }
                }
            } else {
                WindowManager.LayoutParams layoutParams =
                        new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
                                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mWindowManager.addView(rootView, layoutParams);
            }
        }
    }

    private void prepareAndPlayVideo(SurfaceHolder holder) {
        try {
            // The earlier player is released before a new one is built, in case the surface was
            // recreated.
            if (mPlayer != null) {
                mPlayer.release();
            }
            mPlayer = new MediaPlayer();
            mPlayer.setOnErrorListener(this);

            mPlayer.setDisplay(holder);

            // A non-local media's URI is mapped to an absolute path by RemoteMediaManager before
            // it is opened.
            String videoPath = mVideo.getMediaUri();

            if (!mVideo.isLocal()) {
                RemoteMediaManager remoteMediaManager = new RemoteMediaManager(this);
                videoPath = remoteMediaManager.getAbsoluteMediaPath(videoPath);
            }

            // Throwing sends a sizing failure into the catch below, which restores the volume and
            // stops the service.
            if (!mViewHandler.fitVideoSizeByResolution()) {
                throw new Exception("Fail to fit video size.");
            }

            // When Util.isSmPackageRawUri accepts the path, it is opened as a content Uri through
            // this context; otherwise it is treated as a file path.
            if (Util.isSmPackageRawUri(videoPath)) {
                mPlayer.setDataSource(this, Uri.parse(videoPath));
            } else {
                mPlayer.setDataSource(videoPath);
            }

            // Silenced-ringer case: the saved ring volume is mapped onto the music stream. For
            // example, a saved volume of 5 gives 9, and 9 gives 11. The music volume is then
            // changed and transient audio focus is requested.
            if (mIsRingerModeChanged) {
                int mediaVolume;
                if (mRingtoneVolumeBackup <= 0) {
                    mediaVolume = 0;
                } else if (mRingtoneVolumeBackup >= 7) {
                    mediaVolume = MEDIA_VOLUME_MAX;
                } else {
                    mediaVolume =  mRingtoneVolumeBackup + MEDIA_VOLUME_OFFSET;
                }

                int ringtoneMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                int mediaMax    = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                Log.i("dodolpop", "Ring: (" + mRingtoneVolumeBackup + "/" + ringtoneMax +
                                        " Media: (" + mediaVolume + "/" + mediaMax + ")");

                backupAndChangeMusicVolume(mediaVolume);
                mAudioManager.requestAudioFocus(this,
                                                AudioManager.STREAM_MUSIC,
                                                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            } else {
                // The ringer was not normal, so the video plays silently. Setting mPlayVolume to 0
                // also keeps later focus gains silent.
                mPlayVolume = 0.0f;
                mPlayer.setVolume(mPlayVolume, mPlayVolume);
            }

            // The stream type must be set before prepare to take effect. Looping repeats the video
            // until the service stops.
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setLooping(true);
            // prepare blocks until the source is ready, so start can follow at once.
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            // Any failure from setup to start lands here: the ringer and music volume are restored
            // and the overlay is closed.
            e.printStackTrace();

            restoreMusicVolume();
            stopSelf();
        }
    }

    /**
     * Setting mPlayVolume to 0 as well keeps the video muted after later focus changes restore
     * gain from it.
     */
    private void muteVideo() {
        if (mPlayer != null) {
            try {
                mPlayVolume = 0.0f;
                mPlayer.setVolume(0.0f, 0.0f);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // A loss pauses playback. A duck drops the gain to a tenth of mPlayVolume (1.0 becomes
        // 0.1; a muted video stays at 0). A gain restores mPlayVolume, and a full or transient
        // gain also restarts playback after a pause. Failures are logged, not rethrown.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                try {
                    mPlayer.pause();
                } catch (Exception e) {
                    Log.e("dodolpop", "Unable to handle audio focus changed action");
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                try {
                    mPlayer.setVolume(mPlayVolume * 0.1f, mPlayVolume * 0.1f);
                } catch (Exception e) {
                    Log.e("dodolpop", "Unable to handle audio focus changed action");
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                try {
                    mPlayer.setVolume(mPlayVolume, mPlayVolume);
                } catch (Exception e) {
                    Log.e("dodolpop", "Unable to handle audio focus changed action");
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                try {
                    mPlayer.setVolume(mPlayVolume, mPlayVolume);
                    mPlayer.start();
                } catch (Exception e) {
                    Log.e("dodolpop", "Unable to handle audio focus changed action");
                }
                break;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        restoreMusicVolume();
        stopSelf();
        return false;
    }

    /**
     * Answers by imitating headset hook presses, with the sequence chosen by prefix of
     * Build.MODEL. Some models get a release only, some a press then release, and some a press and
     * release wrapped between plugged and unplugged headset broadcasts. The first matching branch
     * wins, and unmatched models get a release only.
     */
    private void acceptCall() {
        String phoneModel = Build.MODEL;
        if (phoneModel.startsWith("GT-I9300")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Galaxy S3 3G");
        } else if (phoneModel.startsWith("SHV-E160")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Galaxy Note");
        } else if (phoneModel.startsWith("SHV-E250")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Galaxy Note 2");
        } else if (phoneModel.startsWith("SHW-M250")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Galaxy S2");
        } else if (phoneModel.startsWith("SHV-E120")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Galaxy S2 HD LTE");
        } else if (phoneModel.startsWith("LG-F200")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Optimus Vu 2");
        } else if (phoneModel.startsWith("IM-A850")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Vega R3");
        } else if (phoneModel.startsWith("LG-F160")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Optimus LTE 2");
        } else if (phoneModel.startsWith("LG-F240")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Optimus G Pro");
        } else if (phoneModel.startsWith("SHV-E300")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Galaxy S4 KR");
        } else if (phoneModel.startsWith("SHV-E110")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Galaxy S2 LTE");
        } else if (phoneModel.startsWith("LG-F180")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Optimus G");
        } else if (phoneModel.startsWith("LG-F100")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Optimus Vu");
        } else if (phoneModel.startsWith("SHW-M340")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Galaxy M Style");
        } else if (phoneModel.startsWith("SHV-E220")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Galaxy Pop");
        } else if (phoneModel.startsWith("SHV-E270")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Galaxy Grand");
        } else if (phoneModel.startsWith("SHW-M110")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Galaxy S");
        } else if (phoneModel.startsWith("Galaxy Nexus")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Galaxy Nexus");
        } else if (isLgeUPrefixedModel(phoneModel, "LG-?U870")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Optimus 3D Cube");
        } else if (phoneModel.startsWith("LG-F120")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Optimus LTE Tag");
        } else if (phoneModel.startsWith("SHW-M240")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Galaxy Ace");
        } else if (isLgeUPrefixedModel(phoneModel, "LG-?U880")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Optimus EX");
        } else if (phoneModel.startsWith("Nexus S")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Nexus S");
        } else if (phoneModel.startsWith("HTC-X315")) {
            answerPhoneCallBy(CallPrevilegeMethod.HEADSET_ON);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            answerPhoneCallBy(CallPrevilegeMethod.HEADSET_OFF);
            Log.i("dodolpop", "Accept Call: SENSATION XL");
        } else if (phoneModel.startsWith("SHW-M190")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Galaxy Hoppin");
        } else if (phoneModel.startsWith("SHW-M100")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Galaxy A");
        } else if (phoneModel.startsWith("SHV-E170")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Galaxy R Style");
        } else if (isLgeUPrefixedModel(phoneModel, "LG-?U540")) {
            answerPhoneCallBy(CallPrevilegeMethod.HEADSET_ON);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            answerPhoneCallBy(CallPrevilegeMethod.HEADSET_OFF);
            Log.i("dodolpop", "Accept Call: Prada 3.0");
        } else if (isLgeUPrefixedModel(phoneModel, "LG-?U370")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Optimus One");
        } else if (phoneModel.startsWith("LG-F220")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Optimus GK");
        } else if (phoneModel.startsWith("LG-F260")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Optimus LTE 3");
        } else if (phoneModel.startsWith("IM-A860")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Vega No.6");
        } else if (phoneModel.startsWith("IM-A870")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Vega Iron");
        } else if (phoneModel.startsWith("SK-S150")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Wynn");
        } else if (phoneModel.startsWith("HTC One SV")) {
            answerPhoneCallBy(CallPrevilegeMethod.HEADSET_ON);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            answerPhoneCallBy(CallPrevilegeMethod.HEADSET_OFF);
            Log.i("dodolpop", "Accept Call: One SV");
        } else if (phoneModel.startsWith("HTC Incredible S S710e")) {
            answerPhoneCallBy(CallPrevilegeMethod.HEADSET_ON);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            answerPhoneCallBy(CallPrevilegeMethod.HEADSET_OFF);
            Log.i("dodolpop", "Accept Call: Incredible S");
        } else if (phoneModel.startsWith("HTC Desire HD A9191")) {
            answerPhoneCallBy(CallPrevilegeMethod.HEADSET_ON);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            answerPhoneCallBy(CallPrevilegeMethod.HEADSET_OFF);
            Log.i("dodolpop", "Accept Call: Desire HD");
        } else if (phoneModel.startsWith("LT15i")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Xperia Arc");
        } else if (phoneModel.startsWith("ST18i")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Xperia Ray");
        } else if (phoneModel.startsWith("LG-F320")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: LG G2");
        } else if (isLgeUPrefixedModel(phoneModel, "LG-?U640")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Optimus LTE");
        } else if (isLgeUPrefixedModel(phoneModel, "LG-?U660")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Optimus 2X");
        } else if (phoneModel.startsWith("LG-P920")) {
            answerPhoneCallBy(CallPrevilegeMethod.HEADSET_ON);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            answerPhoneCallBy(CallPrevilegeMethod.HEADSET_OFF);
            Log.i("dodolpop", "Accept Call: Optimus 3D");
        } else if (isLgeUPrefixedModel(phoneModel, "LG-?U760")) {
            answerPhoneCallBy(CallPrevilegeMethod.HEADSET_ON);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            answerPhoneCallBy(CallPrevilegeMethod.HEADSET_OFF);
            Log.i("dodolpop", "Accept Call: Optimus 3D KR");
        } else if (phoneModel.startsWith("IM-A710")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: VEGA X");
        } else if (phoneModel.startsWith("IM-T100")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Vega No.5");
        } else if (phoneModel.startsWith("IM-A760")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Vega Racer");
        } else if (phoneModel.startsWith("IM-A830")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Vega Racer 2");
        } else if (phoneModel.startsWith("IM-A840")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Vega S5");
        } else if (phoneModel.startsWith("IM-A750")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Mirach A");
        } else if (phoneModel.startsWith("GT-S7562")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Galaxy S Duos");
        } else if (phoneModel.startsWith("SHW-M440")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Galaxy S3 3G KR");
        } else if (phoneModel.startsWith("SHV-E210")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Galaxy S3 KR");
        } else if (phoneModel.startsWith("GT-I9505")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Galaxy S4");
        } else if (phoneModel.startsWith("Nexus 4")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Nexus 4");
        } else if (phoneModel.startsWith("LG-F300")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: LG Vu 3");
        } else if (phoneModel.startsWith("LG-E450")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Optimus L5 2");
        } else if (phoneModel.startsWith("LG-E435")) {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_DOWN);
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Optimus L3 2 Dual");
        } else {
            answerPhoneCallBy(CallPrevilegeMethod.MEDIA_BUTTON_UP);
            Log.i("dodolpop", "Accept Call: Unknown Device");
        }

        // Logged after the branch so every attempt records the raw model string.
        Log.i("dodolpop", "Phone Model: " + phoneModel);
    }

    // Compares "LG-?U###" style models, ignoring the carrier letter at index 3.
    private boolean isLgeUPrefixedModel(String phoneModel, String candidate) {
        // Shorter models would make substring(5, 8) throw, so they never match. Each candidate
        // passed here is eight characters, which the candidate substrings need.
        if (phoneModel.length() < 8) {
            return false;
        }

        // Only characters 0 to 2 and 5 to 7 are compared; indices 3 and 4 are ignored. For
        // example, model "AB-CD123" and candidate "AB-?E123" give prefixes "AB-" and postfixes
        // "123" on both sides, so the result is true.
        String phoneModelPrefix = phoneModel.substring(0, 3);
        String phoneModelPostfix = phoneModel.substring(5, 8);

        String candidatePrefix = candidate.substring(0, 3);
        String candidatePostfix = candidate.substring(5, 8);

        if (phoneModelPrefix.equals(candidatePrefix)) {
            if (phoneModelPostfix.equals(candidatePostfix)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private void answerPhoneCallBy(CallPrevilegeMethod method) {
        // Each step is wrapped in its own try block, so one failing broadcast does not stop the
        // rest of a sequence in acceptCall.
        switch (method) {
            case MEDIA_BUTTON_UP: {
                try {
                    // A media-button broadcast carrying a headset-hook key release. Ordered
                    // delivery goes only to receivers holding CALL_PRIVILEGED.
                    Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
                    KeyEvent buttonUpEvent = new KeyEvent(KeyEvent.ACTION_UP,
                                                          KeyEvent.KEYCODE_HEADSETHOOK);
                    buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, buttonUpEvent);
                    sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case MEDIA_BUTTON_DOWN: {
                try {
                    // Same as the release case, but with a key press. acceptCall sends it before
                    // the release to form one full press.
                    Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
                    KeyEvent buttonDownEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                                                            KeyEvent.KEYCODE_HEADSETHOOK);
                    buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, buttonDownEvent);

                    sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case HEADSET_ON: {
                try {
                    // Announces a plugged headset with state 1. Whatever the variable is named,
                    // the state value decides what receivers see.
                    Intent headSetUnPluggedIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
                    // Only receivers registered at run time get this broadcast; no manifest
                    // receivers are started.
                    headSetUnPluggedIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                    headSetUnPluggedIntent.putExtra("state", 1);
                    headSetUnPluggedIntent.putExtra("name", "Headset");

                    sendOrderedBroadcast(headSetUnPluggedIntent, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case HEADSET_OFF: {
                try {
                    // Announces an unplugged headset with state 0, closing the sequence that began
                    // with HEADSET_ON.
                    Intent headSetPluggedIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
                    headSetPluggedIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                    headSetPluggedIntent.putExtra("state", 0);
                    headSetPluggedIntent.putExtra("name", "Headset");

                    sendOrderedBroadcast(headSetPluggedIntent, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void refuseCall() throws Exception {
        // Hangs up by reflection: it reads the telephony manager's hidden getITelephony method,
        // makes it accessible, invokes it, then calls endCall on the returned object. Reflection
        // errors propagate to onClick, which catches them.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            stopSelf();
            return;
        }

        Class<TelephonyManager> managerClass = (Class<TelephonyManager>) telephonyManager.getClass();
        if (managerClass == null) {
            stopSelf();
            return;
        }

        Method getITelephonyMethod = managerClass.getDeclaredMethod("getITelephony");
        if (getITelephonyMethod != null) {
            getITelephonyMethod.setAccessible(true);
            ITelephony telephonyService = (ITelephony)getITelephonyMethod.invoke(telephonyManager);
            if (telephonyService != null) {
                // endCall is looked up on the returned object's own class with getMethod, so it
                // must be public there.
                telephonyService.getClass().getMethod("endCall").invoke(telephonyService);
            } else {
                stopSelf();
            }
        } else {
            stopSelf();
        }
    }
}
