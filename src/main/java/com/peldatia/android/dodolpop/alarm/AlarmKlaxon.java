package com.peldatia.android.dodolpop.alarm;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;

import com.peldatia.android.dodolpop.model.Constants;

import java.io.IOException;

/**
 * Alarm Klaxon. Starts playing an alarm sound.
 * 알람 음악 실행 서비스
 */
public class AlarmKlaxon extends Service implements AudioManager.OnAudioFocusChangeListener {

    private static final long[] sVibratePattern = new long[] { 500, 500 };

    private static final int KILLER = 1000;

    private static final String ALARM_TIMEOUT_COUNT_KEY = "alarmTimeoutCount";
    private static final String ALARM_AUTO_SNOOZE = "autoSnooze";
    // 자동 스누즈 횟수 - default : 3회
    private static final int ALARM_TIMEOUT_COUNT_MAX = 3;
    // 기본 알람 실행 시간 - default : 1분
    private static final int ALARM_TIMEOUT_SECONDS = 60;
    // 기본 알람 횟수 - default : 1회
    public static final int ALARM_TIMEOUT_COUNT_MIN = 1;
    private boolean mPlaying = false;
    private Vibrator mVibrator;
    private MediaPlayer mMediaPlayer;
    private AlarmInterruptionReceiver mReceiver;
    private Alarm mCurrentAlarm;
    private long mStartTime;

    // 현재 알람 횟수 저장 변수
    private int currentTimeoutCount;

    private AudioManager mAudioManager;
    private int mBackupVolumeAlarm;
    private int mBackupVolumeMusic;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case KILLER:
                    // 알람이 울리는 시간 만큼 무응답일 때
                    android.util.Log.d("Auto Snooze", "Timeout Count: " + currentTimeoutCount);
                    Alarm alarm = (Alarm) msg.obj;
                    Context context = getBaseContext();
                    // 타임아웃 횟수가 default 보다 낮으면
                    if (currentTimeoutCount < ALARM_TIMEOUT_COUNT_MAX) {
                        // 알람 타임아웃 횟수 + 1
                        currentTimeoutCount += 1;
                        // The count is written to preferences so it carries over to the next
                        // service instance, which reads it back in onCreate.
                        setAlarmTimeoutCount(context, currentTimeoutCount);

                        // 자동 재알람 설정 & 재알람 Broadcast 송신
                        setAutoSnooze(context, true);
                        sendAutoSnoozeBroadcast(alarm);

                    }
                    // 타임아웃 횟수가 default에 도달하면
                    else {

                        android.util.Log.d("Auto Snooze", "Timeout");

                        // 자동 재알람 취소 & 알람 중지 Broadcast 송신
                        setAutoSnooze(context, false);
                        sendKillBroadcast(alarm);

                    }

                    // 자동 종료
                    stopSelf();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // CPU WakeLock 획득
        AlarmAlertWakeLock.acquireCpuWakeLock(this);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mReceiver = new AlarmInterruptionReceiver();
        IntentFilter filter = new IntentFilter("dodolpop_alarm_interruption_kill");
        registerReceiver(mReceiver, filter);

        // 현재 타임아웃 횟수 가져오기
        currentTimeoutCount = getAlarmTimeoutCount(getBaseContext());
    }

    @Override
    public void onDestroy() {
        // stop() runs before the receiver and the wake lock are released, so cleanup completes
        // while the CPU is still held.
        stop();
        // Unregister the receiver.
        unregisterReceiver(mReceiver);
        // Release the lock.
        AlarmAlertWakeLock.releaseCpuLock();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int retval = START_NOT_STICKY;
        // No intent, tell the system not to restart us.
        if (intent == null) {
            stopSelf();
            return retval;
        }
        Alarm alarm = intent.getParcelableExtra("dodolpop.intent.extra.alarm");
        if (alarm == null) {
            Log.v("AlarmKlaxon failed to parse the alarm from the intent");
            stopSelf();
            return retval;
        }

        // The alarm being replaced gets a kill broadcast before play() overwrites mCurrentAlarm.
        // Its timer is cancelled by the stop() inside play().
        if (mCurrentAlarm != null) {
            sendKillBroadcast(mCurrentAlarm);
        }

        play(alarm);
        mCurrentAlarm = alarm;
        // Sticky is returned only after an alarm has been parsed and started. A restart with a
        // null intent stops at the check above.
        retval = START_STICKY;
        return retval;
    }

    /**
     * 알람 완료 Broadcast 송신
     * @param alarm
     */
    private void sendKillBroadcast(Alarm alarm) {
        long millis = System.currentTimeMillis() - mStartTime;
        // Elapsed time is rounded to the nearest minute, so 90 000 ms is sent as 2. mStartTime is
        // only set at the end of play, so it measures from the last play call.
        int minutes = (int) Math.round(millis / 60000.0);
        Intent alarmKilled = new Intent("dodolpop_alarm_killed");
        alarmKilled.putExtra("dodolpop.intent.extra.alarm", alarm);
        alarmKilled.putExtra("dodolpop_alarm_killed_timeout", minutes);
        sendBroadcast(alarmKilled);
    }

    /**
     * 자동 재알람 Broadcast 송신 - Receiver로 동작하는 부분
     * @param alarm
     */
    private void sendAutoSnoozeBroadcast(Alarm alarm) {
        Intent autoSnooze = new Intent("com.peldatia.android.dodolpop.alarm.ALARM_SNOOZE");
        autoSnooze.putExtra("dodolpop.intent.extra.alarm", alarm);
        sendBroadcast(autoSnooze);
    }

    private void play(Alarm alarm) {
        // stop() checks to see if we are already playing.
        stop();

        Log.v(alarm.toString());
        Log.v(alarm.id + ", " + alarm.hour + ":" + alarm.minutes +
                ", vol:" + alarm.volume +
                ", mid:" + alarm.mediaId +
                ", label:" + alarm.label +
                ", uri:" + alarm.mediaUri);

        // A video alarm (6701) is played with its sound by AlarmAlertFullScreen.
        if (!alarm.silent && alarm.contentsType != Constants.CONTENTS_VIDEO) {

            try {
               Uri alert = Uri.parse(alarm.localMediaPath);

                if (alert == null) {
                    // Fall back to the system alarm tone, then the ringtone.
                    alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                    if (alert == null) {
                        alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                    }
                }

                mMediaPlayer = new MediaPlayer();

                // 에러 상황이 발생했을 때
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.e("Error occurred while playing audio.");
                        mp.stop();
                        mp.release();
                        // Nulling the field keeps stop() from calling stop and release on a player
                        // that is already released here.
                        mMediaPlayer = null;
                        // 미디어 볼륨과 알람 사운드 볼륨 복원
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mBackupVolumeMusic, 0);
                        mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, mBackupVolumeAlarm, 0);
                        // Returning true marks the error as handled, so MediaPlayer does not go on
                        // to call a completion listener.
                        return true;
                    }
                });

                if (alarm.contentsType != Constants.CONTENTS_VIDEO) {
                    // Request transient audio focus on the alarm stream.
                    mAudioManager.requestAudioFocus(AlarmKlaxon.this, AudioManager.STREAM_ALARM,
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

                    mMediaPlayer.setDataSource(AlarmKlaxon.this, alert);
                    startAlarm(mMediaPlayer, alarm.volume);
                }
            } catch (Exception e) {
                Log.v("Using the fallback ringtone");
                // Reset the mediaplayer and attempt to play the default
                // ringtone.
                try {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.reset();
                    } else {
                        mMediaPlayer = new MediaPlayer();
                    }

                    mAudioManager.requestAudioFocus(AlarmKlaxon.this,
                            AudioManager.STREAM_ALARM,
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    setDataSourceFromResource(getResources(), mMediaPlayer,
                            // Bundled asset file.
                            "dodolpop default_alarm_v2.mp4");
                    startAlarm(mMediaPlayer, alarm.volume);
                } catch (Exception ex) {
                    Log.e("Failed to play fallback ringtone", ex);
                }
            }
        }

        // vibrate
        if (alarm.vibrate) {
            // Repeat index 0 loops the whole pattern of 500 ms off and 500 ms on until cancel() is
            // called.
            mVibrator.vibrate(sVibratePattern, 0);
        } else {
            mVibrator.cancel();
        }

        // The timer is armed even when the alarm is silent, so auto-snooze and kill still happen.
        enableKiller(alarm);
        mPlaying = true;
        mStartTime = System.currentTimeMillis();
    }

    // Do the common stuff when starting the alarm.
    private void startAlarm(MediaPlayer player, int volume)
            throws IOException, IllegalArgumentException, IllegalStateException {

        // Remember the current volumes of the alarm and music streams.
        mBackupVolumeAlarm = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        mBackupVolumeMusic = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Looping keeps the sound going until stop() or the timeout, since nothing else ends
        // playback.
        player.setLooping(true);
        // prepare must finish before start, and an exception here falls back to the asset path in
        // play().
        player.prepare();

        // Set media volume to maximum.
        int maxMusicVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                maxMusicVolume, 0);

        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        // The alarm's volume becomes a player gain, for example 5 with a stream maximum of 7 gives
        // about 0.71, and -1 (maximum) gives 1. The stream is then set to its maximum, so this gain
        // alone decides the loudness.
        float fVolumeRatio = volume < 0 ? 1f : (float) volume / maxVolume;
        player.setVolume(fVolumeRatio, fVolumeRatio);

        mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);

        player.start();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {}

    private void setDataSourceFromResource(Resources resources, MediaPlayer player, String fileName)
            throws IOException {
        AssetFileDescriptor afd = getAssets().openFd(fileName);
        if (afd != null) {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
        }
    }

    /**
     * Stops alarm audio and vibration.
     */
    public void stop() {
        // The broadcast and the cleanup run only while playing. The pending timeout is removed in
        // every case.
        if (mPlaying) {
            mPlaying = false;

            Intent alarmDone = new Intent("com.peldatia.android.dodolpop.alarm.ALARM_DONE");
            sendBroadcast(alarmDone);

            // Stop audio playing
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
                // 볼륨 다시 맞춤
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mBackupVolumeMusic, 0);
                mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, mBackupVolumeAlarm, 0);

            }

            mVibrator.cancel();
            mAudioManager.abandonAudioFocus(AlarmKlaxon.this);
        }
        disableKiller();
    }

    /**
     * After ALARM_TIMEOUT_SECONDS without response, either auto-snoozes the alarm
     * or kills it once the timeout count reaches its maximum.
     */
    private void enableKiller(Alarm alarm) {
        // The message carries the alarm, and the handler reads it back from msg.obj. The delay is
        // 60 × 1000 = 60 000 ms.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(KILLER, alarm), ALARM_TIMEOUT_SECONDS * 1000);
    }

    private void disableKiller() {
        mHandler.removeMessages(KILLER);
    }

    private class AlarmInterruptionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stop the alarm on interruption.
            sendKillBroadcast(mCurrentAlarm);
            stopSelf();
        }
    }

    /**
     * 알람 횟수 저장
     * @param context
     * @param timeoutCount
     */
    public static void setAlarmTimeoutCount(Context context, int timeoutCount) {
        // All four preference helpers share this file name. Mode 0 is private.
        SharedPreferences prefs = context.getSharedPreferences("dodolpop_pref", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(ALARM_TIMEOUT_COUNT_KEY, timeoutCount);
        // commit writes synchronously, so a new service instance reads the updated value.
        editor.commit();
    }

    /**
     * 현재 알람 횟수 가져오기
     * @param context
     * @return
     */
    public static int getAlarmTimeoutCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("dodolpop_pref", 0);
        // When no value has been stored yet, this returns 1, which is ALARM_TIMEOUT_COUNT_MIN.
        return prefs.getInt(ALARM_TIMEOUT_COUNT_KEY, ALARM_TIMEOUT_COUNT_MIN);
    }

    /**
     * 자동 재알람 설정
     * @param context
     * @param isAutoSnooze
     */
    public static void setAutoSnooze(Context context, boolean isAutoSnooze) {
        SharedPreferences prefs = context.getSharedPreferences("dodolpop_pref", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(ALARM_AUTO_SNOOZE, isAutoSnooze);
        editor.commit();
    }

    /**
     * 자동 재알람 설정 여부 가져오기
     * @param context
     * @return
     */
    public static boolean isAutoSnooze(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("dodolpop_pref", 0);
        return prefs.getBoolean(ALARM_AUTO_SNOOZE, false);
    }
}
