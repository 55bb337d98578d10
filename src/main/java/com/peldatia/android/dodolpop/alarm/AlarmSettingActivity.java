/*
 * Edits one alarm and saves it. onCreate takes its input from the saved state or the launching
 * intent and picks one of three sources: a new default alarm, a shared alarm built from a label,
 * time and repeat code, or a stored alarm looked up by id. It copies that alarm into the
 * activity's fields and onto the screen. User edits flow through a ViewHandler strategy, chosen by
 * screen density, back into those fields, and saveAlarm turns them into a fresh Alarm that Alarms
 * adds or updates before the activity finishes. Dragging the volume bar plays a looping
 * MediaPlayer preview under transient audio focus. Media comes back from AlarmMediaSelectActivity
 * through onActivityResult.
 */
package com.peldatia.android.dodolpop.alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.alarm.mediaselector.AlarmMediaSelectActivity;
import com.peldatia.android.dodolpop.control.ApplicationConfigHelper;
import com.peldatia.android.dodolpop.control.DataController;
import com.peldatia.android.dodolpop.control.FileManager;
import com.peldatia.android.dodolpop.control.LocalMediaManager;
import com.peldatia.android.dodolpop.control.LocaleHelper;
import com.peldatia.android.dodolpop.control.RemoteMediaManager;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.control.UrlBuilder;
import com.peldatia.android.dodolpop.control.Util;
import com.peldatia.android.dodolpop.logger.FlurryLogger;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The activity implements the seek bar, audio-focus and time-picker callbacks itself. The view
 * handlers therefore register the activity as the seek bar listener, and the time dialog passes it
 * as its OnTimeSetListener.
 */
public class AlarmSettingActivity extends Activity
        implements SeekBar.OnSeekBarChangeListener, AudioManager.OnAudioFocusChangeListener,
        TimePickerDialog.OnTimeSetListener {
    /**
     * DEG_LOG Flag
     */
    final static boolean DEBUG = false;

    // Preference(설정)에 대한 값들
    static final String PREFERENCES = "AlarmClock";
    static final String KEY_VOLUME_BEHAVIOR = "volume_button_setting";
    static final String KEY_ALARM_SNOOZE = "snooze_duration";

    /**
     * Dialog ids for showDialog; onCreateDialog switches on them. TIME_DIALOG_ID is also shown
     * automatically at the end of onCreate for a new alarm.
     */
    static final int TIME_DIALOG_ID = 0;
    private static final int DIALOG_CONFIRM = 1;

    /**
     * Sentinel alarm ids. IDX_NEW_ALARM is also the default when the launching intent carries no
     * id. Both ids make saveAlarm insert a new alarm rather than update a stored one.
     */
    private static final int IDX_NEW_ALARM = -1;
    public static final int IDX_SHARE_ALARM = -2;

    private static final String KEY_ALARM_IN_SILENT_MODE = "alarm_in_silent_mode";

    /**
     * Intent extra keys read by onCreate when there is no saved state: the label, the trigger time
     * in milliseconds, the coded repeat days and the alarm id.
     */
    public static final String URI_SCHEME_ALARM_NAME = "name";
    public static final String URI_SCHEME_ALARM_TIME = "time";
    public static final String URI_SCHEME_ALARM_REPEAT = "repeat";
    public static final String URI_SHCEME_ALARM_ID = "alarm_id";

    /**
     * Extra keys expected in the media picker's result Intent, read in onActivityResult.
     */
    public static final String RESULT_ALARM_ID = "resultId";
    public static final String RESULT_ALARM_URI = "resultUri";
    public static final String RESULT_ALARM_CONTENTS_TYPE = "resultContentsType";
    public static final String RESULT_ALARM_VIDEO_WIDTH = "resultVideoWidth";
    public static final String RESULT_ALARM_VIDEO_HEIGHT = "resultVideoHeight";
    public static final String RESULT_ALARM_LOCAL_MEDIA_PATH = "resultLocalMediaPath";

    /**
     * Request code for the media picker; onActivityResult applies a result only when it carries
     * this code.
     */
    public static final int REQUEST_ALARM_URI = 0;

    private ViewHandler mViewHandler;
    /**
     * Preview player. It is created lazily on audio-focus gain and released when the volume bar is
     * let go or focus is lost permanently. It is null whenever no preview exists.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Music stream level saved just before the preview raises it. It is only meaningful while
     * mMediaVolumeRaised is true, and onStopTrackingTouch checks that flag to decide whether to
     * restore the level.
     */
    private int mOriginalMediaVolume;
    private boolean mMediaVolumeRaised = false;
    private AudioManager mAudioManager;

    /**
     * Time being edited, in 24-hour form. updatePrefs and the time picker set it; onSave,
     * onLaunchLine and saveAlarm read it.
     */
    private int mHour = 0;
    private int mMinutes = 0;

    private LocaleHelper mLocaleHelper;
    private DataController mDataController;

    // 알람이 켜져 있는 가에 대한 설정
    private boolean mIsOn;
    // 반복 Day설정
    private Alarm.DaysOfWeek mRepeatDays;
    // 알람 스트리밍을 위한 URI
    private Uri mUri;
    // Alarm 아이디...
    private int mAlarmId;
    // 알람의 볼륨
    private int mPreviewVolume;
    // 볼륨의 Max값
    private int mVolumeMax;
    // 라인 알람 설정
    private boolean isShared = false;

    /**
     * The alarm as built or loaded in onCreate, with saved edits laid over it. Later edits go into
     * the activity fields, not into this object.
     */
    private Alarm mOriginalAlarm;

    private int mEvent = 0;

    /**
     * Media id, or -1 when there is none. Together with CONTENTS_VIDEO, the value -1 makes
     * saveAlarm treat the media as a local video file rather than a database entry.
     */
    private int mMediaId;
    private int mContentsType = Constants.CONTENTS_MUSIC;
    private String mLocalMediaPath;
    /**
     * A value of 1 means no size is known; onCreate replaces a stored 1 with 16:9 on video alarms.
     */
    private int mVideoWidth = 1;
    private int mVideoHeight = 1;

    private boolean mFirstTimePicking = true;
    /**
     * Raw share parameters from the intent or the saved state. Only the IDX_SHARE_ALARM branch of
     * onCreate turns them into an alarm.
     */
    private String name = null;
    private long milliseconds = 0;
    private int repeat = 0;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The unsaved edits are kept along with these four values, and onCreate lays them over
        // the alarm it rebuilds.
        outState.putInt("alarmid", mAlarmId);
        outState.putString("name", name);
        outState.putLong("milliseconds", milliseconds);
        outState.putInt("repeat", repeat);
        outState.putInt("hour", mHour);
        outState.putInt("minutes", mMinutes);
        // Repeat days are stored as their coded int, and onCreate rebuilds them with new
        // Alarm.DaysOfWeek(code).
        outState.putInt("repeatdays", mRepeatDays.getCoded());
        outState.putBoolean("enabled", mIsOn);
        // This is null when the alarm is silent, and getParcelable then returns null on restore.
        outState.putParcelable("mediauri", mUri);
        outState.putInt("mediaid", mMediaId);
        outState.putInt("volume", mPreviewVolume);
        outState.putInt("contentstype", mContentsType);
        outState.putString("localmediapath", mLocalMediaPath);
        outState.putInt("videowidth", mVideoWidth);
        outState.putInt("videoheight", mVideoHeight);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each logger session opened here is closed again in onStop.
        FlurryLogger.startSession(this);
        FlurryLogger.sendLog("OnStart" + this.getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the foreground finishes the activity whenever the storage check fails.
        // onCreate makes the same test before it loads anything.
        if (!FileManager.isInstalledExternalStorage(this)) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryLogger.endSession(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // UI 를 build 한다.
        if (Util.getScreenDPI(this) == Constants.DENSITY_LDPI) {
            // LDPI 의 경우 처리.
            mViewHandler = new LDPIViewHandler();
        } else {
            // Only LDPI screens get LDPIViewHandler. Both handlers inflate the same layout, but
            // the LDPI handler wires no title field and no share button.
            mViewHandler = new HDPIViewHandler();
        }
        // The layout is set before any check that can finish the activity. The handler's view
        // fields stay null until initializeView runs further down.
        mViewHandler.setContentView();

        if (!FileManager.isInstalledExternalStorage(this)) {
            finish();
        } else {
            mLocaleHelper = new LocaleHelper(this);
            // The result picks the path. A missing locale or a missing local database ends the
            // activity. Any other value continues, and the database locale is then used for every
            // media lookup.
            int localeInitResult = mLocaleHelper.tryInitializeDBLocale();

            if (localeInitResult == LocaleHelper.NOT_SETTED) {
                Log.e("Error. No Locale Setted.");
                finish();
            } else if (localeInitResult == LocaleHelper.REQUARED_SERVER_SYNC) {
                Log.e("Not exist DB. Required server sync");
                finish();
            } else {
                Log.i("Locale Type:" + localeInitResult + " /Locale:" + mLocaleHelper.getCurrentDbLocale());
                mDataController = DataController.getInstance(this);
                mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                // Maximum index of the alarm stream. It becomes the volume bar's max, the divisor
                // for the 0..1 preview volume, and the volume of a shared alarm.
                mVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                // Placeholder so mRepeatDays is never null before updatePrefs replaces it with the
                // alarm's own days.
                mRepeatDays = new Alarm.DaysOfWeek(0);

                // Saved state takes precedence over the intent for these four values, so a
                // recreated activity rebuilds the same kind of alarm it first built.
                if (savedInstanceState != null) {
                    mAlarmId = savedInstanceState.getInt("alarmid");
                    name = savedInstanceState.getString("name");
                    milliseconds = savedInstanceState.getLong("milliseconds");
                    repeat = savedInstanceState.getInt("repeat");
                } else {
                    Intent originalIntent = getIntent();
                    mAlarmId = originalIntent.getIntExtra(URI_SHCEME_ALARM_ID, -1);
                    name = originalIntent.getStringExtra(URI_SCHEME_ALARM_NAME);
                    milliseconds = originalIntent.getLongExtra(URI_SCHEME_ALARM_TIME, 0);
                    repeat = originalIntent.getIntExtra(URI_SCHEME_ALARM_REPEAT, 0);
                }
                Alarm alarm;
                // There are three sources. IDX_NEW_ALARM builds a default video alarm,
                // IDX_SHARE_ALARM builds an enabled, vibrating alarm from the shared label, time
                // and repeat code, and any other id is read through Alarms.getAlarm.
                if (mAlarmId == IDX_NEW_ALARM) {
                    // 새로운 알람
                    alarm = new Alarm();
                    // The default media is the URL stored in dodolpop_pref under the default-alarm
                    // key. The parsed URI's string form also serves as the local media path.
                    SharedPreferences pref_new = getSharedPreferences("dodolpop_pref", 0);
                    String url = pref_new.getString(ApplicationConfigHelper.KEY_DEFAULT_ALARM_URL, "");

                    alarm.mediaUri = Uri.parse(url);
                    // Event 1 is the value saveAlarm gives to video media, which matches the video
                    // content type set just below.
                    alarm.event = 1;
                    alarm.contentsType = Constants.CONTENTS_VIDEO;
                    alarm.localMediaPath = alarm.mediaUri.toString();
                    alarm.videoWidth = 16;
                    alarm.videoHeight = 9;
                } else if (mAlarmId == IDX_SHARE_ALARM) {
                    alarm = new Alarm();
                    alarm.id = mAlarmId;
                    alarm.enabled = true;
                    alarm.daysOfWeek = new Alarm.DaysOfWeek(repeat);
                    alarm.vibrate = true;

                    alarm.label = name;
                    alarm.mediaUri = null;
                    alarm.contentsType = Constants.CONTENTS_VIDEO;
                    alarm.videoWidth = 16;
                    alarm.videoHeight = 9;
                    alarm.event = 1;

                    // Adding 10 is the same offset saveAlarm applies to shared alarms, so the
                    // event here becomes 11.
                    alarm.event += 10;
                    alarm.volume = mVolumeMax;

                    // Only the hour and minute of the shared moment are kept, read in this
                    // device's time zone, and the date is dropped. For example, a moment that
                    // falls at 07:30 local time yields hour 7 and minute 30.
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(milliseconds);
                    alarm.hour = c.get(Calendar.HOUR_OF_DAY);
                    alarm.minutes = c.get(Calendar.MINUTE);

                    // Shared alarms start with the same default media URL as new ones.
                    SharedPreferences pref = getSharedPreferences("dodolpop_pref", 0);
                    String url = pref.getString(ApplicationConfigHelper.KEY_DEFAULT_ALARM_URL, "");

                    alarm.mediaUri = Uri.parse(url);
                    alarm.localMediaPath = alarm.mediaUri.toString();
                } else {
                    // 기존 알람에 대한 정보를 가지고 온다.
                    alarm = Alarms.getAlarm(getContentResolver(), mAlarmId);

                    // 만약 이 알람을 지웠는데 어떤 경우로 인하여 접근하면 그냥 안보여준다.
                    if (alarm == null) {
                        // The caller gets RESULT_OK, and the return stops the code below from
                        // touching a null alarm.
                        setResult(RESULT_OK);
                        finish();
                        return;
                    }

                    // A stored size of 1 on either side counts as unknown and is replaced by 16:9,
                    // the same default used for new and shared alarms.
                    if (alarm.contentsType == Constants.CONTENTS_VIDEO
                            && (alarm.videoWidth == 1 || alarm.videoHeight == 1)) {
                        alarm.videoWidth = 16;
                        alarm.videoHeight = 9;
                    }
                }

                // Edits that were on screen before the activity was recreated replace the values
                // just built or loaded, so recreation keeps unsaved changes.
                if (savedInstanceState != null) {
                    alarm.hour = savedInstanceState.getInt("hour");
                    alarm.minutes = savedInstanceState.getInt("minutes");
                    alarm.daysOfWeek = new Alarm.DaysOfWeek(savedInstanceState.getInt("repeatdays"));
                    alarm.enabled = savedInstanceState.getBoolean("enabled");
                    alarm.mediaUri = (Uri) savedInstanceState.getParcelable("mediauri");
                    alarm.mediaId = savedInstanceState.getInt("mediaid");
                    alarm.volume = savedInstanceState.getInt("volume");
                    alarm.contentsType = savedInstanceState.getInt("contentstype");
                    alarm.localMediaPath = savedInstanceState.getString("localmediapath");
                    alarm.videoWidth = savedInstanceState.getInt("videowidth");
                    alarm.videoHeight = savedInstanceState.getInt("videoheight");
                }

                mEvent = alarm.event;
                // Alarm에 대한 정보를 셋팅한다.
                mOriginalAlarm = alarm;
                // updatePrefs does not copy these content-type, path and video-size values, so
                // they are taken from the alarm here.
                mContentsType = alarm.contentsType;
                mLocalMediaPath = alarm.localMediaPath;
                mVideoWidth = alarm.videoWidth;
                mVideoHeight = alarm.videoHeight;

                // The Ringtone only tests whether the alarm's URI can be opened. When it cannot,
                // or the URI is null, the system alarm sound is used instead, and the system
                // ringtone sound when there is no alarm sound.
                Ringtone mRingtone = RingtoneManager.getRingtone(this, mOriginalAlarm.mediaUri);
                if (mRingtone == null || mOriginalAlarm.mediaUri == null) {
                    // alarm매니저의 값이 없을 때 SYSTEM_SOUND값으로 넣어줌.
                    SystemSoundManager ssm = SystemSoundManager.getInstance(this);
                    
                    Uri defaultSoundUri = ssm.getActualRingtoneUri(this, RingtoneManager.TYPE_ALARM);
                    if (defaultSoundUri == null) {
                        defaultSoundUri = ssm.getActualRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
                    }
                    mRingtone = RingtoneManager.getRingtone(this, defaultSoundUri);
                    mOriginalAlarm.mediaUri = defaultSoundUri;
                }
                // Ringtone objects here only test a URI; each one is stopped and never played.
                if (mRingtone != null) {
                    mRingtone.stop();
                }
                // When the URI cannot be opened as a ringtone, setPreviewUri sets mUri to null.
                // updatePrefs below then assigns mUri from mOriginalAlarm.mediaUri through
                // setMedia and again directly.
                setPreviewUri(mOriginalAlarm.mediaUri);

                mMediaId = mOriginalAlarm.mediaId;

                if (mViewHandler != null) {
                    // initializeView must run before updatePrefs, because updatePrefs writes
                    // through the handler into the seek bar, buttons and title field that
                    // initializeView looks up.
                    mViewHandler.initializeView();
                } else {
                    Log.e("viewhandler null");
                }

                updatePrefs(mOriginalAlarm);

                if (mAlarmId == IDX_NEW_ALARM) {
                    // A new alarm opens the time picker straight away.
                    showDialog(TIME_DIALOG_ID);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves without saving but still reports RESULT_OK to the caller.
        setResult(Activity.RESULT_OK);
        finish();
    }

    // Volume Bar의 값이 변경될때 fire된다.
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Bar positions run from 0 to mVolumeMax, while MediaPlayer.setVolume takes a 0..1 scale.
        // Progress 3 with a maximum of 7 gives about 0.43 on both channels.
        final float vol = (float) progress / mVolumeMax;

        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(vol, vol);
        }
        
        // The value is kept even when no player is running, because saveAlarm stores it as the
        // alarm's volume.
        mPreviewVolume = progress;
    }

    // Volume Bar 를 조작 하기 시작할때
    public void onStartTrackingTouch(SeekBar seekBar) {
        // requestAudioFocus returns AUDIOFOCUS_REQUEST_GRANTED, which has the same value, 1, as
        // AUDIOFOCUS_GAIN. A granted request therefore starts the preview through the GAIN case,
        // and a failed request matches no case. A silent alarm (mUri null) plays nothing.
        int afl = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_ALARM,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (mUri != null) {
            onAudioFocusChange(afl);
        }
    }

    // Volume Bar 의 조작을 멈추고 놓았을때
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only a sound alarm can have started a preview. Releasing the player means the next drag
        // builds a fresh one; after that, focus is returned and the music stream level is
        // restored.
        if (mUri != null) {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

            mAudioManager.abandonAudioFocus(this);
            // This restores the music stream level saved by setPreviewVolumeMaximize, if it ran.
            if (mMediaVolumeRaised) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOriginalMediaVolume, 0);
                mMediaVolumeRaised = false;
            }
        }
    }

    /**
     * This method is called directly from onStartTrackingTouch and also by the system, as the
     * focus listener registered there.
     */
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                float vol = (float) mPreviewVolume / (float) mVolumeMax;
                try {
                    // The first gain builds a looping player for mUri and prepares it
                    // synchronously. A later gain, such as after a transient loss paused the
                    // player, only restarts the existing one. MediaPlayer plays on the music
                    // stream by default, which is raised to its maximum before start, so the
                    // player's own scaled volume sets how loud the preview sounds.
                    if (mMediaPlayer == null) {
                        mMediaPlayer = new MediaPlayer();
                        mMediaPlayer.setDataSource(AlarmSettingActivity.this, mUri);
                        mMediaPlayer.setLooping(true);
                        mMediaPlayer.prepare();
                        setPreviewVolumeMaximize();
                        mMediaPlayer.setVolume(vol, vol);
                        mMediaPlayer.start();
                    } else {
                        setPreviewVolumeMaximize();
                        mMediaPlayer.setVolume(vol, vol);
                        mMediaPlayer.start();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mMediaPlayer != null) {
                        mMediaPlayer.release();
                    }
                    mMediaPlayer = null;
                }
                break;

            // Ducking is handled like a transient loss: the preview pauses, and the next GAIN
            // resumes it.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Stop or pause depending on behavior
                if (mMediaPlayer != null) {
                    mMediaPlayer.pause();
                }
                break;

            // Permanent loss ends the preview, and the next drag creates a new player.
            case AudioManager.AUDIOFOCUS_LOSS:
                // Stop and release mMediaPlayer
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog d = null;
        switch (id) {
            case TIME_DIALOG_ID:
                // The activity is passed as the OnTimeSetListener, and the picker opens at
                // mHour:mMinutes in 12-hour mode because is24HourView is false.
                d = new TimePickerDialog(
                        this,
                        this,
                        mHour, mMinutes,
                        false);
                break;

            case DIALOG_CONFIRM:
                // onSave shows this dialog for a one-time alarm whose time has already passed
                // today. Yes saves anyway; no reopens the time picker.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                d = builder.setTitle(getResources().getString(R.string.setting_alarm_date_confirm))
                        .setMessage(getResources().getString(R.string.setting_alarm_is_really_tomorrow))
                        .setPositiveButton(getResources().getString(android.R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        saveAlarm();
                                    }
                                })
                        .setNegativeButton(getResources().getString(android.R.string.no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        showDialog(TIME_DIALOG_ID);
                                    }
                                })
                        .create();
                break;

            default:
                break;
        }
        return d;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, or one without a URI, leaves the current media
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            Uri result = (Uri) data.getParcelableExtra(RESULT_ALARM_URI);
            if (requestCode == REQUEST_ALARM_URI && result != null) {
                int mediaId = data.getIntExtra(RESULT_ALARM_ID, -1);
                // setMedia stores the URI and id and redraws the media row. setPreviewUri then
                // sets mUri to null if RingtoneManager cannot open the URI.
                setMedia(result, mediaId);
                setPreviewUri(result);
                // Missing extras fall back to the unknown content type and a 16:9 size.
                mContentsType = data.getIntExtra(RESULT_ALARM_CONTENTS_TYPE, Constants.CONTENTS_UNKNOWN);
                mVideoWidth = data.getIntExtra(RESULT_ALARM_VIDEO_WIDTH, 16);
                mVideoHeight = data.getIntExtra(RESULT_ALARM_VIDEO_HEIGHT, 9);
                // This step resolves the path to store. A missing or empty path becomes the media
                // URI string. Otherwise RemoteMediaManager makes the path absolute; a path that is
                // still remote falls back to the URI string, and a local file that exists becomes
                // a file URI string. A path whose file does not exist stays as the plain absolute
                // path.
                String localMediaPath = data.getStringExtra(RESULT_ALARM_LOCAL_MEDIA_PATH);
                if (localMediaPath == null) {
                    localMediaPath = result.toString();
                } else if (localMediaPath.length() == 0) {
                    localMediaPath = result.toString();
                } else {
                    RemoteMediaManager manager = RemoteMediaManager.getInstance(this);
                    if (manager != null) {
                        localMediaPath = manager.getAbsoluteMediaPath(localMediaPath);
                        if (Util.isRemotePath(localMediaPath)) {
                            localMediaPath = result.toString();
                        } else {
                            File file = new File(localMediaPath);
                            if (file.exists()) {
                                Uri fileUri = Uri.fromFile(file);
                                localMediaPath = fileUri.toString();
                            }
                        }
                    } else {
                        // Without the manager, the path is kept exactly as the picker returned it.
                        Log.e("cannot get RemoteMediaManager");
                    }
                }

                mLocalMediaPath = localMediaPath;
            }
        }
    }

    /**
     * Cancel 에 대한 Handle
     */
    private void onCancel() {
        // No result is set here, so unless one was set earlier the caller receives
        // RESULT_CANCELED, unlike onBackPressed.
        finish();
    }

    /**
     * Save Event Handle
     */
    private void onSave() {
        // The chosen time is compared with the current wall-clock hour and minute.
        final int hour = (new Date()).getHours();
        final int minute = (new Date()).getMinutes();

        // A confirmation is needed only when the alarm is on, has no repeat days, and its time is
        // earlier today. At 14:30, for example, an enabled one-time alarm for 09:00 or 14:29 asks
        // first, while one for 14:30 saves at once.
        if (mIsOn && (!getRepeatDays().isRepeatSet() && (mHour < hour || (mHour == hour && mMinutes < minute)))) {
            showDialog(DIALOG_CONFIRM);
        } else {
            saveAlarm();
        }
    }

    /**
     * Share 기능에 관한 Handler
     */
    private void onLaunchLine() {
        // Among the handlers of a plain-text ACTION_SEND, the code looks for one specific
        // messaging package and targets its activity explicitly.
        Intent lineIntent = new Intent(Intent.ACTION_SEND);
        lineIntent.setType("text/plain");

        List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentActivities(lineIntent, 0);
        String mLineClassName = "";
        String mLinePackageName = "";

        // When no handler matches, mLinePackageName ends up holding the last package seen. It is
        // only used when a class name was found.
        for (ResolveInfo s : pkgAppsList) {
            mLinePackageName = s.activityInfo.applicationInfo.packageName;
            if (mLinePackageName.equals("jp.naver.line.android")) {
                mLineClassName = s.activityInfo.name;
                break;
            }
        }

        // An empty class name means no plain-text send activity of that package is installed, so
        // its store page opens instead of sending.
        if (mLineClassName.length() == 0) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            Uri u = Uri.parse("market://details?id=jp.naver.line.android");
            i.setData(u);
            startActivity(i);
        } else {
            lineIntent.setClassName(mLinePackageName, mLineClassName);

            // The link carries the next trigger time, computed from the hour, minute and repeat
            // days, not the current time.
            Calendar c = Alarms.calculateAlarm(mHour, mMinutes, mRepeatDays);

            long timeInMillis = c.getTimeInMillis();
            String title = "";

            if (mViewHandler != null) {
                title = mViewHandler.getLabel();
            } else {
                Log.e("viewhandler null");
            }

            // The hour is the 12-hour value with an am/pm word after it, and minutes are padded
            // with zeros. For example, 14:05 appears as "2:05" followed by the pm string.
            String shareDate = String.format("\"%s\" %d:%02d %s", title,
                    (mHour % 12 == 0) ? 12 : mHour % 12, mMinutes,
                    (mHour >= 12) ? getResources().getString(R.string.pm) : getResources().getString(R.string.am));
            // UrlBuilder builds the link from the title, the next trigger time in milliseconds,
            // and the coded repeat days.
            String url = UrlBuilder.buildShareAlarmUrl(title, timeInMillis, mRepeatDays.getCoded());

            // The localized message template takes the quoted title and time text, and the link is
            // appended after a space.
            String textMessage = String.format(getResources().getString(R.string.share_message_alarm), shareDate);
            textMessage += (" " + url);
            lineIntent.putExtra(Intent.EXTRA_TEXT, textMessage);
            startActivity(lineIntent);
        }

        // Both branches leave isShared true, because an alarm that already passes isLineAlarm had
        // the flag set in updatePrefs. The next save therefore adds 10 to the event value. The
        // flag is set even when only the store page opened.
        if (!mOriginalAlarm.isLineAlarm()) {
            isShared = true;
        }
        FlurryLogger.sendLog("ShareAlarm");
    }

    /**
     * 알람을 등록시키기 위하여
     */
    private void saveAlarm() {
        // A fresh Alarm is built from the activity fields rather than by editing mOriginalAlarm,
        // so every saved value comes from the current edit state.
        Alarm alarm = new Alarm();
        alarm.id = mAlarmId;
        alarm.enabled = mIsOn;
        alarm.hour = mHour;
        alarm.minutes = mMinutes;
        // getRepeatDays returns the same DaysOfWeek object that the repeat buttons modify.
        alarm.daysOfWeek = getRepeatDays();
        alarm.vibrate = true;

        if (mViewHandler != null) {
            alarm.label = mViewHandler.getLabel();
        } else {
            Log.e("viewhandler null");
        }

        alarm.mediaUri = mUri;
        alarm.mediaId = mMediaId;
        alarm.volume = mPreviewVolume;

        alarm.contentsType = mContentsType;
        alarm.videoWidth = mVideoWidth;
        alarm.videoHeight = mVideoHeight;

        alarm.localMediaPath = mLocalMediaPath;

        Media m = null;
        // Media id -1 with video content is a local file from the picker and is described through
        // LocalMediaManager. Every other case is looked up by id in the media database for the
        // current locale.
        if (mMediaId == -1 && mContentsType == Constants.CONTENTS_VIDEO) {
            // local media
            LocalMediaManager manager = LocalMediaManager.getInstance(this);
            m = manager.generateVideoObject(mLocalMediaPath, mVideoWidth, mVideoHeight);
        } else {
            m = mDataController.findMediaById(mMediaId, mLocaleHelper.getCurrentDbLocale());
        }

        // The new Alarm's own isLineAlarm result can also mark it as shared.
        if (alarm.isLineAlarm()) {
            isShared = true;
        }

        // The event is 1 for video media and 0 for everything else, including media that could not
        // be found. Shared alarms add 10, so the possible values are 0, 1, 10 and 11.
        if (m != null) {
            if (m.getContentsType() == Constants.CONTENTS_VIDEO) {
                alarm.event = 1;
            } else {
                alarm.event = 0;
            }
        } else {
            alarm.event = 0;
        }

        if (isShared) {
            alarm.event += 10;
        }

        // New and shared alarms are inserted, and the id the Alarm holds afterwards is kept in
        // mAlarmId. Any other id updates the stored alarm in place.
        if (alarm.id == IDX_NEW_ALARM || alarm.id == IDX_SHARE_ALARM) {
            Alarms.addAlarm(this, alarm);
            mAlarmId = alarm.id;
        } else {
            Alarms.setAlarm(this, alarm);
        }

        if (mIsOn) {
            // Only an enabled alarm shows the toast with the time left until it rings.
            popAlarmSetToast(this, mHour, mMinutes, getRepeatDays());
        }

        // send log
        if (m != null) {
            // Media id -1 is logged as a local alarm with its content type only. Other media are
            // logged with their id, name, locale, product type and content type.
            if (mMediaId == -1) {
                FlurryLogger.sendLog("SetLocalAlarm",
                        "MediaContentType", "" + mContentsType);
            } else {
                FlurryLogger.sendLog("SetAlarm",
                        "MediaId", "" + m.getMediaId(),
                        "MediaName", m.getMediaName(),
                        "MediaLocale", m.getMediaLocale(),
                        "MediaProductType", "" + m.getProductType(),
                        "MediaContentType", "" + m.getContentsType());
            }
        }

        // The activity always closes after a save.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * 알람이 업데이트 되었을 때
     *
     * @param alarm
     */
    private void updatePrefs(Alarm alarm) {
        // Copies the alarm into the edit fields and onto the screen. onCreate calls it once, after
        // initializeView.
        mAlarmId = alarm.id;
        mIsOn = alarm.enabled;
        mHour = alarm.hour;
        mMinutes = alarm.minutes;
        setRepeatDays(alarm.daysOfWeek);

        // DB에 URI가 없다면 일단 사일런스로 설정 되도록 한다.
        setMedia(alarm.mediaUri, alarm.mediaId);

        // This repeats the assignment that setMedia just made, so mUri ends up as the alarm's URI.
        mUri = alarm.mediaUri;

        if (mViewHandler != null) {
            // A stored volume of -1 shows the bar at the alarm stream's maximum.
            if (alarm.volume == -1) {
                mViewHandler.setPreviewVolume(mVolumeMax);
            } else {
                mViewHandler.setPreviewVolume(alarm.volume);
            }

            mViewHandler.updateEnableStatus(alarm.enabled);
            mViewHandler.setTime(alarm.hour, alarm.minutes);
            mViewHandler.setLabel(alarm.label);
        } else {
            Log.e("viewhandler null");
        }

        // Restoring this flag keeps the +10 shared offset on later saves of an alarm that is
        // already shared.
        isShared = alarm.isLineAlarm();
    }

    /**
     * Delete Event에 대한 Handler
     */
    private void deleteAlarm() {
        // Deletion happens only after OK is pressed; Cancel simply closes the dialog.
        new AlertDialog.Builder(this).setTitle(getString(R.string.alarm_delete))
                .setMessage(getString(R.string.alarm_delete_confirm))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int w) {
                        Alarms.deleteAlarm(AlarmSettingActivity.this, mAlarmId);
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Ringtone 에 대한 정의
     */
    public void setPreviewUri(Uri uri) {
        // Only a URI that RingtoneManager can open becomes the preview source; anything else
        // leaves mUri null and the preview silent. A null URI changes nothing.
        if (uri != null) {
            Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
            if (ringtone == null) {
                Log.e("Ringtone is null. setted to Silent : " + uri.toString());
                mUri = null;
            } else {
                mUri = uri;
                ringtone.stop();
            }
        } else {
            Log.e("Uri null");
        }
    }

    /**
     * 프리뷰 볼륨에 대하여
     */
    private void setPreviewVolumeMaximize() {
        // The music stream level is saved first, and the flag is set that tells
        // onStopTrackingTouch to restore it. The stream then goes to its maximum with no UI flags
        // (0).
        mOriginalMediaVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mMediaVolumeRaised = true;
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                0);
    }

    /**
     * MyBox에 대한 대한 Event Handler
     */
    private void onLaunchMybox() {
        // The current media id is passed as currentAlarmId. The chosen media comes back to
        // onActivityResult under REQUEST_ALARM_URI.
        Intent i = new Intent(this, AlarmMediaSelectActivity.class);
        i.putExtra("currentAlarmId", mMediaId);
        startActivityForResult(i, REQUEST_ALARM_URI);
    }

    /**
     * 알람시 표시되는 Media에 대한 셋팅이다.
     *
     * @param uri Sound나 Ringtone에 들어가 있는...
     * @param id  Sound 미디어의 Id
     */
    public void setMedia(Uri uri, int id) {
        // These defaults are used when nothing better is found: the music icon and the silent
        // title.
        int contentsType = Constants.CONTENTS_MUSIC;
        String title = getResources().getText(R.string.setting_alarm_slient).toString();
        boolean volumeShow;

        // Any non-null URI shows the volume bar, even one RingtoneManager cannot open; in that
        // case the title stays the silent text.
        if (uri != null) {
            volumeShow = true;
            Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
            if (ringtone != null) {
                title = getActualRingtoneName(ringtone.getTitle(this));
                ringtone.stop();
            } else {
                Log.e("Ringtone is null. setted to Silent : " + uri);
            }
        } else {
            volumeShow = false;
            Log.e("uri null");
        }

        // The URI and id are stored without checks; setPreviewUri is the step that sets an
        // unplayable URI to null.
        mUri = uri;
        mMediaId = id;

        // The icon follows the media's content type from the database. Id -1, or an id the
        // database lacks, keeps the music icon.
        if (id != -1) {
            Media m = mDataController.findMediaById(id, mLocaleHelper.getCurrentDbLocale());
            if (m != null) {
                contentsType = m.getContentsType();
            } else {
                Log.e("cannot find media : use default icon");
            }
        } else {
            Log.e("cannot find id : use default icon");
        }

        if (mViewHandler != null) {
            mViewHandler.updateCurrentMedia(volumeShow, title, contentsType);
        } else {
            Log.e("viewhandler null");
        }
    }

    /**
     * RingtoneManager에서 타이틀 가져 왔을 때 단말 언어별로 Default Sound 값이 Set되어 있는것을 체크 해야 한다.
     * 해당 텍스트가 들어 있을 경우에 "ringtoneTitle" 파라메어에서는 () 괄호안에 들어 있는 Sound명만 가져온다.
     */
    private String getActualRingtoneName(String ringtoneTitle) {
        // Only titles that contain the localized default-sound marker are trimmed: the result is
        // the text after the first '(' up to but not including the final character. For a
        // 15-character title with '(' at index 8, characters 9 to 13 are kept. A title without '('
        // or with '(' as its last character is returned whole.
        if (ringtoneTitle.contains(getResources().getText(R.string.setting_alarm_compare_default))) {
            int i, e;
            i = ringtoneTitle.indexOf("(");
            e = (ringtoneTitle.length() - 1);
            if (i >= 0 && e > i)
                ringtoneTitle = ringtoneTitle.subSequence(i+1, e).toString();
        }
        return ringtoneTitle;
    }

    /**
     * TimePicker에서 데이터가 확인되었을때 일어 나는 이벤트
     */
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // 값이 바뀌지 않았다면, timeset이 되어도 적용하지 않는다.
        if (mHour != hourOfDay || mMinutes != minute) {
            // The screen is updated first, then the fields; mHour and mMinutes are what onSave and
            // saveAlarm read.
            if (mViewHandler != null) {
                mViewHandler.setTime(hourOfDay, minute);
            } else {
                Log.e("mViewHandler null");
            }

            mHour = hourOfDay;
            mMinutes = minute;
        }
    }

    /**
     * 알람이 설정되었습니다. 라고 표시되는 토스트를 띄운다.
     */
    public static void popAlarmSetToast(Context context, int hour, int minute, Alarm.DaysOfWeek daysOfWeek) {
        // Alarms.calculateAlarm turns the hour, minute and repeat days into the next trigger
        // moment before the toast is formatted.
        popAlarmSetToast(context,
                Alarms.calculateAlarm(hour, minute, daysOfWeek).getTimeInMillis());
    }

    static void popAlarmSetToast(Context context, long timeInMillis) {

        String toastText = formatToast(context, timeInMillis);
        Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_LONG);
        // The toast is handed to ToastMaster before it is shown.
        ToastMaster.setToast(toast);
        toast.show();
    }

    static String formatToast(Context context, long timeInMillis) {
        // The time left is split into whole days, hours and minutes by integer division, and
        // seconds are dropped. For 93,900,000 ms this gives 26 hours and 1,565 minutes, so minutes
        // is 5, days is 1 and hours is 2.
        long delta = timeInMillis - System.currentTimeMillis();
        long hours = delta / (1000 * 60 * 60);
        long minutes = delta / (1000 * 60) % 60;
        long days = hours / 24;
        hours = hours % 24;

        // Each part is empty when its count is 0, a singular string when it is 1, and a plural
        // string with the count otherwise.
        String daySeq = (days == 0) ? "" :
                (days == 1) ? context.getString(R.string.alarm_day) :
                        context.getString(R.string.alarm_days, Long.toString(days));

        String minSeq = (minutes == 0) ? "" :
                (minutes == 1) ? context.getString(R.string.alarm_minute) :
                        context.getString(R.string.alarm_minutes, Long.toString(minutes));

        String hourSeq = (hours == 0) ? "" :
                (hours == 1) ? context.getString(R.string.alarm_hour) :
                        context.getString(R.string.alarm_hours, Long.toString(hours));

        boolean dispDays = days > 0;
        boolean dispHour = hours > 0;
        boolean dispMinute = minutes > 0;

        // Bit 1 stands for days, 2 for hours and 4 for minutes, and the sum picks one of eight
        // templates. The example above sets all three bits and gives 7; under one minute gives 0
        // and the less-than-a-minute template.
        int index = (dispDays ? 1 : 0) | (dispHour ? 2 : 0) | (dispMinute ? 4 : 0);

        String format = "";
        switch (index) {
            case 0:
                format = context.getResources().getString(R.string.alarm_set_less_than_one_minite);
                break;
            case 1:
                format = context.getResources().getString(R.string.alarm_set_after_days);
                break;
            case 2:
                format = context.getResources().getString(R.string.alarm_set_after_hours);
                break;
            case 3:
                format = context.getResources().getString(R.string.alarm_set_after_days_hours);
                break;
            case 4:
                format = context.getResources().getString(R.string.alarm_set_after_minutes);
                break;
            case 5:
                format = context.getResources().getString(R.string.alarm_set_after_days_minutes);
                break;
            case 6:
                format = context.getResources().getString(R.string.alarm_set_after_hours_minutes);
                break;
            case 7:
                format = context.getResources().getString(R.string.alarm_set_after_days_hours_minutes);
                break;
            default:
                break;
        }

        // Every template receives the three parts in the order days, hours, minutes. String.format
        // ignores any argument a template does not use.
        return String.format(format, daySeq, hourSeq, minSeq);
    }

    /**
     * 반복 설정을 가져 온다.
     *
     * @return - 반복에 대하여 반환
     */
    public Alarm.DaysOfWeek getRepeatDays() {
        return mRepeatDays;
    }

    /**
     * 반복 설정에 대한 정의를 한다.
     *
     * @param daysOfWeek - DaysOfWeek
     */
    public void setRepeatDays(Alarm.DaysOfWeek daysOfWeek) {
        mRepeatDays = daysOfWeek;

        if (mViewHandler != null) {
            mViewHandler.updateRepeatView();
        } else {
            Log.e("viewhandler missing");
        }
    }

    /**
     * Index 0 is Sunday through 6 for Saturday, the same order the repeat buttons use.
     */
    public boolean isSetRepeatDay(int index) {
        boolean[] temp = mRepeatDays.getBooleanArray();
        return temp[index];
    }

    /**
     * LDPI 화면 처리에 필요한 것들...
     * <p/>
     * 코드 안에서.분기를 만들지 않기 위하여 Strategy Pattern으로 구현
     */
    private interface ViewHandler extends View.OnClickListener {
        void setContentView();

        void initializeView();

        void updateRepeatView();

        void updateEnableStatus(boolean isOn);

        void setTime(int hour, int minute);

        void updateCurrentMedia(boolean hasMedia, String title, int contentsType);

        void setLabel(String label);

        String getLabel();

        void setPreviewVolume(int volume);
    }

    /**
     * Full handler. It adds an editable title and a share button to the controls that the LDPI
     * handler also wires.
     */
    private class HDPIViewHandler implements ViewHandler {
        private View mPrevBtn;
        private View mSaveBtn;
        private View mOnBtn;
        private View mOffBtn;
        private View mSetTimeBtn;
        private View mRepeatSunBtn;
        private View mRepeatMonBtn;
        private View mRepeatTueBtn;
        private View mRepeatWedBtn;
        private View mRepeatThuBtn;
        private View mRepeatFriBtn;
        private View mRepeatSatBtn;
        private View mSetMediaBtn;
        private SeekBar mSetVolume;
        private View mShareAlarmBtn;

        private EditText mAlarmTitle;
        private String mDefaultAlarmTitle;

        public void setContentView() {
            AlarmSettingActivity.this.setContentView(R.layout.activity_alarm_setting);
        }

        public void initializeView() {
            // This method finds every control, makes the handler their click listener and the
            // activity the seek bar listener, and then sets the text of the on/off and day
            // buttons.
            mPrevBtn = findViewById(R.id.btn_previous);
            mSaveBtn = findViewById(R.id.alarm_save);

            mOnBtn = findViewById(R.id.btn_alarm_on);
            mOffBtn = findViewById(R.id.btn_alarm_off);

            mAlarmTitle = (EditText) findViewById(R.id.edit_alarm_title);

            // The hint also serves as the label that gets saved when the title field is left
            // empty.
            mDefaultAlarmTitle = getText(R.string.setting_alarm_alarm).toString();

            mAlarmTitle.setHint(mDefaultAlarmTitle);

            mSetTimeBtn = findViewById(R.id.alarm_time_btn);

            mOnBtn.setFocusable(true);

            mRepeatSunBtn = findViewById(R.id.btn_alarm_sun);
            mRepeatMonBtn = findViewById(R.id.btn_alarm_mon);
            mRepeatTueBtn = findViewById(R.id.btn_alarm_tue);
            mRepeatWedBtn = findViewById(R.id.btn_alarm_wed);
            mRepeatThuBtn = findViewById(R.id.btn_alarm_thu);
            mRepeatFriBtn = findViewById(R.id.btn_alarm_fri);
            mRepeatSatBtn = findViewById(R.id.btn_alarm_sat);

            mSetMediaBtn = findViewById(R.id.alarm_media);
            mSetVolume = (SeekBar) findViewById(R.id.alarm_volume);

            mShareAlarmBtn = findViewById(R.id.alarm_share_btn);

            mPrevBtn.setOnClickListener(this);
            mSaveBtn.setOnClickListener(this);
            mOnBtn.setOnClickListener(this);
            mOffBtn.setOnClickListener(this);
            mSetTimeBtn.setOnClickListener(this);
            mRepeatSunBtn.setOnClickListener(this);
            mRepeatMonBtn.setOnClickListener(this);
            mRepeatTueBtn.setOnClickListener(this);
            mRepeatWedBtn.setOnClickListener(this);
            mRepeatThuBtn.setOnClickListener(this);
            mRepeatFriBtn.setOnClickListener(this);
            mRepeatSatBtn.setOnClickListener(this);
            mSetMediaBtn.setOnClickListener(this);
            mSetVolume.setOnSeekBarChangeListener(AlarmSettingActivity.this);
            mShareAlarmBtn.setOnClickListener(this);

            TextView text = null;

            text = ((TextView) mOnBtn.findViewById(R.id.btn_txt));
            text.setText(getResources().getString(R.string.setting_alarm_on));

            text = ((TextView) mOffBtn.findViewById(R.id.btn_txt));
            text.setText(getResources().getString(R.string.setting_alarm_off));

            text = ((TextView) mRepeatSunBtn.findViewById(R.id.btn_txt));
            text.setText(getResources().getString(R.string.setting_alarm_sun));
            text = ((TextView) mRepeatMonBtn.findViewById(R.id.btn_txt));
            text.setText(getResources().getString(R.string.setting_alarm_mon));
            text = ((TextView) mRepeatTueBtn.findViewById(R.id.btn_txt));
            text.setText(getResources().getString(R.string.setting_alarm_tue));
            text = ((TextView) mRepeatWedBtn.findViewById(R.id.btn_txt));
            text.setText(getResources().getString(R.string.setting_alarm_wed));
            text = ((TextView) mRepeatThuBtn.findViewById(R.id.btn_txt));
            text.setText(getResources().getString(R.string.setting_alarm_thu));
            text = ((TextView) mRepeatFriBtn.findViewById(R.id.btn_txt));
            text.setText(getResources().getString(R.string.setting_alarm_fri));
            text = ((TextView) mRepeatSatBtn.findViewById(R.id.btn_txt));
            text.setText(getResources().getString(R.string.setting_alarm_sat));

            // The bar range matches the alarm stream's maximum. Passing -1 starts the bar at the
            // stream's current volume until updatePrefs applies the alarm's own value.
            mSetVolume.setMax(mVolumeMax);
            setPreviewVolume(-1);

            // The media row is drawn from mUri as onCreate's setPreviewUri left it, with the music
            // icon. updatePrefs then redraws the row through setMedia with the stored media's
            // type.
            int contentsType = Constants.CONTENTS_MUSIC;
            String title = getResources().getText(R.string.setting_alarm_slient).toString();
            boolean volumeShow;

            if (mUri != null) {
                volumeShow = true;
                Ringtone ringtone = RingtoneManager.getRingtone(AlarmSettingActivity.this, mUri);
                if (ringtone != null) {
                    title = getActualRingtoneName(ringtone.getTitle(AlarmSettingActivity.this));
                    ringtone.stop();
                } else {
                    Log.e("Ringtone is null. setted to Silent : " + mUri);
                }
            } else {
                volumeShow = false;
                Log.e("uri null");
            }

            // mViewHandler is this same handler, since onCreate assigned it before calling
            // initializeView.
            if (mViewHandler != null) {
                mViewHandler.updateCurrentMedia(volumeShow, title, contentsType);
            } else {
                Log.e("viewhandler null");
            }
        }

        public void updateRepeatView() {
            // Selects the button for each day set in mRepeatDays, from index 0 Sunday to 6
            // Saturday. Buttons for days that are not set are left as they are.
            if (isSetRepeatDay(0)) {
                mRepeatSunBtn.setSelected(true);
            }
            if (isSetRepeatDay(1)) {
                mRepeatMonBtn.setSelected(true);
            }
            if (isSetRepeatDay(2)) {
                mRepeatTueBtn.setSelected(true);
            }
            if (isSetRepeatDay(3)) {
                mRepeatWedBtn.setSelected(true);
            }
            if (isSetRepeatDay(4)) {
                mRepeatThuBtn.setSelected(true);
            }
            if (isSetRepeatDay(5)) {
                mRepeatFriBtn.setSelected(true);
            }
            if (isSetRepeatDay(6)) {
                mRepeatSatBtn.setSelected(true);
            }
        }

        public void updateCurrentMedia(boolean hasMedia, String title, int contentsType) {
            // hasMedia false hides the volume bar, which is the silent case.
            if (mSetVolume != null) {
                if (hasMedia) {
                    mSetVolume.setVisibility(View.VISIBLE);
                } else {
                    mSetVolume.setVisibility(View.GONE);
                }
            } else {
                Log.e("mSetVolume null");
            }

            if (mSetMediaBtn != null) {
                TextView txtTitle = (TextView) mSetMediaBtn.findViewById(R.id.alarm_media_title);
                txtTitle.setText(title);
                txtTitle.setSelected(true);

                final ImageView imgIcon = (ImageView) mSetMediaBtn.findViewById(R.id.alarm_media_icon);
                if (imgIcon != null) {
                    // The icon is the video one or the sound-clip one for those types, and the
                    // music one for any other value.
                    switch (contentsType) {
                        case Constants.CONTENTS_VIDEO: // Video인 경우
                            imgIcon.setImageResource(R.drawable.ic_list_video);
                            break;
                        case Constants.CONTENTS_SOUND_CLIP: // Sound인 경우
                            imgIcon.setImageResource(R.drawable.ic_list_sound);
                            break;
                        default:
                            imgIcon.setImageResource(R.drawable.ic_list_music);//udnefined
                            break;
                    }
                } else {
                    Log.e("cannot find media icon");
                }
            } else {
                Log.e("cannot find set media button");
            }
        }


        public void setTime(int hour, int minute) {
            TextView mAmPm = (TextView) mSetTimeBtn.findViewById(R.id.alarm_time_ampm);
            TextView mClock = (TextView) mSetTimeBtn.findViewById(R.id.alarm_time);

            // Hours 0 to 11 show AM and 12 to 23 show PM. The clock digits come from the localized
            // date format resource, applied to today's date at that hour and minute.
            mAmPm.setText((hour >= 12) ? getResources().getString(R.string.pm) : getResources().getString(R.string.am));

            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);

            mClock.setText((String) DateFormat.format(getResources().getText(R.string.common_date_format), cal));
        }


        public void updateEnableStatus(boolean isOn) {
            // The on and off buttons are always in opposite selected states.
            if (isOn) {
                mOnBtn.setSelected(true);
                mOffBtn.setSelected(false);
            } else {
                mOnBtn.setSelected(false);
                mOffBtn.setSelected(true);
            }
        }

        public void onClick(View v) {
            // Each control is matched by identity. A repeat button flips its own selected state
            // and writes the new value into mRepeatDays at that day's index, so the screen and the
            // saved days match.
            if (v.equals(mPrevBtn)) {
                onCancel();
            } else if (v.equals(mSaveBtn)) {
                onSave();
            } else if (v.equals(mShareAlarmBtn)) {
                onLaunchLine();
            } else if (v.equals(mSetTimeBtn)) {
                showDialog(TIME_DIALOG_ID);
            } else if (v.equals(mSetMediaBtn)) {
                onLaunchMybox();
            } else if (v.equals(mOnBtn)) {
                mIsOn = true;
                mViewHandler.updateEnableStatus(true);
            } else if (v.equals(mOffBtn)) {
                mIsOn = false;
                mViewHandler.updateEnableStatus(false);
            } else if (v.equals(mRepeatSunBtn)) {
                boolean val = !v.isSelected();
                v.setSelected(val);
                mRepeatDays.set(0, val);
            } else if (v.equals(mRepeatMonBtn)) {
                boolean val = !v.isSelected();
                v.setSelected(val);
                mRepeatDays.set(1, val);
            } else if (v.equals(mRepeatTueBtn)) {
                boolean val = !v.isSelected();
                v.setSelected(val);
                mRepeatDays.set(2, val);
            } else if (v.equals(mRepeatWedBtn)) {
                boolean val = !v.isSelected();
                v.setSelected(val);
                mRepeatDays.set(3, val);
            } else if (v.equals(mRepeatThuBtn)) {
                boolean val = !v.isSelected();
                v.setSelected(val);
                mRepeatDays.set(4, val);
            } else if (v.equals(mRepeatFriBtn)) {
                boolean val = !v.isSelected();
                v.setSelected(val);
                mRepeatDays.set(5, val);
            } else if (v.equals(mRepeatSatBtn)) {
                boolean val = !v.isSelected();
                v.setSelected(val);
                mRepeatDays.set(6, val);
            }
        }

        @Override
        public void setLabel(String label) {
            mAlarmTitle.setText(label);
        }

        @Override
        public String getLabel() {
            // An empty field falls back to the hint text, which is the default alarm title.
            String title = mAlarmTitle.getText().toString();
            if (title == null || title.length() == 0) {
                title = mAlarmTitle.getHint().toString();
            }

            return title;
        }

        @Override
        public void setPreviewVolume(int volume) {
            // Passing -1 takes the alarm stream's current volume; any other value is used as
            // given. Both branches set mPreviewVolume and the bar position together.
            if (volume != -1) {
                mPreviewVolume = volume;
                mSetVolume.setProgress(volume);
            } else {
                int vol = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                mPreviewVolume = vol;
                mSetVolume.setProgress(vol);
            }
        }
    }

    /**
     * Same controls as the HDPI handler, minus the title field and the share button. Its label is
     * therefore fixed and setLabel does nothing.
     */
    private class LDPIViewHandler implements ViewHandler {

        private View mPrevBtn;
        private View mSaveBtn;
        private View mOnBtn;
        private View mOffBtn;
        private View mSetTimeBtn;
        private View mRepeatSunBtn;
        private View mRepeatMonBtn;
        private View mRepeatTueBtn;
        private View mRepeatWedBtn;
        private View mRepeatThuBtn;
        private View mRepeatFriBtn;
        private View mRepeatSatBtn;
        private View mSetMediaBtn;
        private SeekBar mSetVolume;


        public void setContentView() {
            AlarmSettingActivity.this.setContentView(R.layout.activity_alarm_setting);
        }

        public void initializeView() {
            // Mirrors the HDPI setup, except there is no title field to find and no share listener
            // to attach.
            mPrevBtn = findViewById(R.id.btn_previous);
            mSaveBtn = findViewById(R.id.alarm_save);

            mOnBtn = findViewById(R.id.btn_alarm_on);
            mOffBtn = findViewById(R.id.btn_alarm_off);

            mSetTimeBtn = findViewById(R.id.alarm_time_btn);

            mOnBtn.setFocusable(true);

            mRepeatSunBtn = findViewById(R.id.btn_alarm_sun);
            mRepeatMonBtn = findViewById(R.id.btn_alarm_mon);
            mRepeatTueBtn = findViewById(R.id.btn_alarm_tue);
            mRepeatWedBtn = findViewById(R.id.btn_alarm_wed);
            mRepeatThuBtn = findViewById(R.id.btn_alarm_thu);
            mRepeatFriBtn = findViewById(R.id.btn_alarm_fri);
            mRepeatSatBtn = findViewById(R.id.btn_alarm_sat);

            mSetMediaBtn = findViewById(R.id.alarm_media);
            mSetVolume = (SeekBar) findViewById(R.id.alarm_volume);

            mPrevBtn.setOnClickListener(this);
            mSaveBtn.setOnClickListener(this);
            mOnBtn.setOnClickListener(this);
            mOffBtn.setOnClickListener(this);
            mSetTimeBtn.setOnClickListener(this);
            mRepeatSunBtn.setOnClickListener(this);
            mRepeatMonBtn.setOnClickListener(this);
            mRepeatTueBtn.setOnClickListener(this);
            mRepeatWedBtn.setOnClickListener(this);
            mRepeatThuBtn.setOnClickListener(this);
            mRepeatFriBtn.setOnClickListener(this);
            mRepeatSatBtn.setOnClickListener(this);
            mSetMediaBtn.setOnClickListener(this);
            mSetVolume.setOnSeekBarChangeListener(AlarmSettingActivity.this);

            TextView text = null;

            text = ((TextView) mOnBtn.findViewById(R.id.btn_txt));
            text.setText(getResources().getString(R.string.setting_alarm_on));

            text = ((TextView) mOffBtn.findViewById(R.id.btn_txt));
            text.setText(getResources().getString(R.string.setting_alarm_off));

            text = ((TextView) mRepeatSunBtn.findViewById(R.id.btn_txt));
            text.setText(getResources().getString(R.string.setting_alarm_sun));
            text = ((TextView) mRepeatMonBtn.findViewById(R.id.btn_txt));
            text.setText(getResources().getString(R.string.setting_alarm_mon));
            text = ((TextView) mRepeatTueBtn.findViewById(R.id.btn_txt));
            text.setText(getResources().getString(R.string.setting_alarm_tue));
            text = ((TextView) mRepeatWedBtn.findViewById(R.id.btn_txt));
            text.setText(getResources().getString(R.string.setting_alarm_wed));
            text = ((TextView) mRepeatThuBtn.findViewById(R.id.btn_txt));
            text.setText(getResources().getString(R.string.setting_alarm_thu));
            text = ((TextView) mRepeatFriBtn.findViewById(R.id.btn_txt));
            text.setText(getResources().getString(R.string.setting_alarm_fri));
            text = ((TextView) mRepeatSatBtn.findViewById(R.id.btn_txt));
            text.setText(getResources().getString(R.string.setting_alarm_sat));

            mSetVolume.setMax(mVolumeMax);
            setPreviewVolume(-1);

            int contentsType = Constants.CONTENTS_MUSIC;
            String title = getResources().getText(R.string.setting_alarm_slient).toString();
            boolean volumeShow;

            if (mUri != null) {
                volumeShow = true;
                Ringtone ringtone = RingtoneManager.getRingtone(AlarmSettingActivity.this, mUri);
                if (ringtone != null) {
                    title = getActualRingtoneName(ringtone.getTitle(AlarmSettingActivity.this));
                    ringtone.stop();
                } else {
                    Log.e("Ringtone is null. setted to Silent : " + mUri);
                }
            } else {
                volumeShow = false;
                Log.e("uri null");
            }

            if (mViewHandler != null) {
                mViewHandler.updateCurrentMedia(volumeShow, title, contentsType);
            } else {
                Log.e("viewhandler null");
            }
        }

        public void updateRepeatView() {
            if (isSetRepeatDay(0)) {
                mRepeatSunBtn.setSelected(true);
            }
            if (isSetRepeatDay(1)) {
                mRepeatMonBtn.setSelected(true);
            }
            if (isSetRepeatDay(2)) {
                mRepeatTueBtn.setSelected(true);
            }
            if (isSetRepeatDay(3)) {
                mRepeatWedBtn.setSelected(true);
            }
            if (isSetRepeatDay(4)) {
                mRepeatThuBtn.setSelected(true);
            }
            if (isSetRepeatDay(5)) {
                mRepeatFriBtn.setSelected(true);
            }
            if (isSetRepeatDay(6)) {
                mRepeatSatBtn.setSelected(true);
            }
        }

        public void updateCurrentMedia(boolean hasMedia, String title, int contentsType) {
            if (mSetVolume != null) {
                if (hasMedia) {
                    mSetVolume.setVisibility(View.VISIBLE);
                } else {
                    mSetVolume.setVisibility(View.GONE);
                }
            } else {
                Log.e("mSetVolume null");
            }

            if (mSetMediaBtn != null) {
                TextView txtTitle = (TextView) mSetMediaBtn.findViewById(R.id.alarm_media_title);
                txtTitle.setText(title);
                txtTitle.setSelected(true);

                final ImageView imgIcon = (ImageView) mSetMediaBtn.findViewById(R.id.alarm_media_icon);
                if (imgIcon != null) {
                    switch (contentsType) {
                        case Constants.CONTENTS_VIDEO: // Video인 경우
                            imgIcon.setImageResource(R.drawable.ic_list_video);
                            break;
                        case Constants.CONTENTS_SOUND_CLIP: // Sound인 경우
                            imgIcon.setImageResource(R.drawable.ic_list_sound);
                            break;
                        default:
                            imgIcon.setImageResource(R.drawable.ic_list_music);//udnefined
                            break;
                    }
                } else {
                    Log.e("cannot find media icon");
                }
            } else {
                Log.e("cannot find set media button");
            }
        }

        public void setTime(int hour, int minute) {
            TextView mAmPm = (TextView) mSetTimeBtn.findViewById(R.id.alarm_time_ampm);
            TextView mClock = (TextView) mSetTimeBtn.findViewById(R.id.alarm_time);

            mAmPm.setText((hour >= 12) ? getResources().getString(R.string.pm) : getResources().getString(R.string.am));

            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);

            mClock.setText((String) DateFormat.format(getResources().getText(R.string.common_date_format), cal));
        }


        public void updateEnableStatus(boolean isOn) {
            if (isOn) {
                mOnBtn.setSelected(true);
                mOffBtn.setSelected(false);
            } else {
                mOnBtn.setSelected(false);
                mOffBtn.setSelected(true);
            }
        }

        public void onClick(View v) {
            // Same dispatch as the HDPI handler, without the share branch.
            if (v.equals(mPrevBtn)) {
                onCancel();
            } else if (v.equals(mSaveBtn)) {
                onSave();
            } else if (v.equals(mSetTimeBtn)) {
                showDialog(TIME_DIALOG_ID);
            } else if (v.equals(mSetMediaBtn)) {
                onLaunchMybox();
            } else if (v.equals(mOnBtn)) {
                mIsOn = true;
                mViewHandler.updateEnableStatus(true);
            } else if (v.equals(mOffBtn)) {
                mIsOn = false;
                mViewHandler.updateEnableStatus(false);
            } else if (v.equals(mRepeatSunBtn)) {
                boolean val = !v.isSelected();
                v.setSelected(val);
                mRepeatDays.set(0, val);
            } else if (v.equals(mRepeatMonBtn)) {
                boolean val = !v.isSelected();
                v.setSelected(val);
                mRepeatDays.set(1, val);
            } else if (v.equals(mRepeatTueBtn)) {
                boolean val = !v.isSelected();
                v.setSelected(val);
                mRepeatDays.set(2, val);
            } else if (v.equals(mRepeatWedBtn)) {
                boolean val = !v.isSelected();
                v.setSelected(val);
                mRepeatDays.set(3, val);
            } else if (v.equals(mRepeatThuBtn)) {
                boolean val = !v.isSelected();
                v.setSelected(val);
                mRepeatDays.set(4, val);
            } else if (v.equals(mRepeatFriBtn)) {
                boolean val = !v.isSelected();
                v.setSelected(val);
                mRepeatDays.set(5, val);
            } else if (v.equals(mRepeatSatBtn)) {
                boolean val = !v.isSelected();
                v.setSelected(val);
                mRepeatDays.set(6, val);
            }
        }

        @Override
        public void setLabel(String label) {
            // do nothing.
        }

        @Override
        public String getLabel() {
            // Every alarm saved through this handler carries the default alarm title.
            return getText(R.string.setting_alarm_alarm).toString();
        }

        @Override
        public void setPreviewVolume(int volume) {
            // Same rule as the HDPI handler: -1 takes the alarm stream's current volume.
            if (volume != -1) {
                mPreviewVolume = volume;
                mSetVolume.setProgress(volume);
            } else {
                int vol = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                mPreviewVolume = vol;
                mSetVolume.setProgress(vol);
            }
        }
    }
}
