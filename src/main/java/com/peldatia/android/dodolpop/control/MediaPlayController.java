/*
 * Drives a single shared MediaPlayer that plays one sound at a time, either user audio or a
 * built-in effect sound. playAudio records the stream type and focus hint, then releases the
 * current player. Releasing fires and removes every registered lose-focus listener and abandons
 * audio focus. prepareMedia then builds a new player and starts asynchronous preparation.
 * onPrepared requests audio focus and starts playback only if focus is granted. Completion,
 * permanent focus loss, denied focus and most errors all end in releaseMedia. Sources are used
 * directly when local or content URIs; otherwise they are resolved through RemoteMediaManager to a
 * downloaded path.
 */
package com.peldatia.android.dodolpop.control;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.peldatia.android.dodolpop.R;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 미디어 플레이어 동작 제어.</br>
 * 현재 오디오 재생과 효과음 재생을 지원한다.
 *
 */
public class MediaPlayController implements AudioManager.OnAudioFocusChangeListener,
MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

	/** ::: 효과음 ::: 닷홀팝 시작 */
	public static final int EFX_START = 10;
	/** ::: 효과음 ::: 돌 재질 커스텀 적용*/
	public static final int EFX_SET = 11;


	/**
	 * Volatile so the double-checked locking in getInstance sees a fully built instance.
	 */
	private static volatile MediaPlayController instance;
	/**
	 * One-shot callbacks, drained by every releaseMedia call.
	 */
	private Queue<OnAudioLoseFocusListener> onAudioLoseFocusListeners = new LinkedList<MediaPlayController.OnAudioLoseFocusListener>();

	private String mediaSource;
	private Context context;
	private MediaPlayer player;
	private AudioManager mAudioManager;
	private int position;
	private int mCurrentStreamType;
	private int mCurrentDurationHint;

	private MediaPlayController(Context context) {
		this.context = context;
		this.player = null;

		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		position = 0;
	}

	/**
	 * singleton 객체 반환
	 * @param context
	 * @return
	 */
	public static MediaPlayController getInstance(Context context) {
		// Only the first call creates the instance. Later calls ignore their context, so the first
		// context passed is held for the singleton's lifetime.
		if (instance == null) {
			synchronized (MediaPlayController.class) {
				if (instance == null) {
					instance = new MediaPlayController(context);
				}
			}
		}

		return instance;
	}

	/**
	 * 오디오 재생
	 * @param mediaSourceStr Uri
	 * @param streamType AudioManager.STREAM_MUSIC / AudioManager.STREAM_NOTIFICATION
	 * @param durationHint AUDIOFOCUS_XXXX
	 * @param isLocal 로컬에 있는 파일인지
	 */
	public void playAudio(String mediaSourceStr, int streamType, int durationHint, boolean isLocal) {
		// Stored before the release and prepare steps because prepareMedia reads the stream type
		// and onPrepared reads both values.
		this.mCurrentStreamType = streamType;
		this.mCurrentDurationHint = durationHint;
		// Must come before assigning mediaSource, since releaseMedia sets it to null. It also
		// fires listeners registered for the previous sound.
		releaseMedia();
		this.mediaSource = mediaSourceStr;
		if (mediaSourceStr != null) {
			prepareMedia(isLocal);
		}
	}

	/**
	 * The listener is added after playAudio, so the release inside playAudio does not consume it.
	 * With a null source nothing plays, but the listener is still queued.
	 */
	public void playAudio(String mediaSourceStr, int streamType, int durationHint, boolean isLocal, OnAudioLoseFocusListener listener) {
		if (mediaSourceStr != null) {
			playAudio(mediaSourceStr, streamType, durationHint, isLocal);
		}
		addOnAudioLoseFocusListener(listener);
	}

	/**
	 * Audio가 Focus를 잃었을 때 동작할 Listener를 등록한다.
	 * 최대한 이 메소드를 아껴 사용해야 GC가 문제가 없다.
	 * Audio가 Focus를 잃고 자원이 릴리즈되면 register된 Listener들이 전부 소비되기 때문.
	 * @param listener
	 */
	public void addOnAudioLoseFocusListener(OnAudioLoseFocusListener listener) {
		// Duplicates are allowed and each copy is called once. Null entries are skipped when the
		// queue is drained.
		onAudioLoseFocusListeners.add(listener);
	}

	/**
	 * 오디오 재생 중지 및 외부 리소스 해제</br>
	 * AudioManager의 Focus를 해제함
	 */
	public void releaseMedia() {
		//----- (1) 플레이어 정지
		if (player != null && player.isPlaying()) {
			player.stop();
		}
		// Listeners fire on every release, even when no player exists.
		consumeAllOnStoppedListeners();
		mediaSource = null;
		if (player != null) {
			// Release runs on a separate thread using this local copy. The field is cleared at
			// once so the next prepareMedia builds a new player.
			final MediaPlayer garbage = player;
			Thread releaser = new Thread(new Runnable() {

				@Override
				public void run() {
					if (garbage != null) {
						garbage.release();
					}
				}
			});
			releaser.start();
			player = null;
			if (mAudioManager != null) {
				// Focus is abandoned only when a player existed.
				mAudioManager.abandonAudioFocus(this);
			}
		}
	}

	/**
	 * Audio가 Focus를 잃어 자원이 해제될 때 Register되어있던 Listener들을 하나씩 호출하며 제거한다.
	 */
	private void consumeAllOnStoppedListeners() {
		// poll removes each listener before calling it, so a listener added during a callback runs
		// in the same pass.
		while (onAudioLoseFocusListeners.size() != 0) {
			OnAudioLoseFocusListener listener = onAudioLoseFocusListeners.poll();
			if (listener != null) {
				listener.onLoseFocus();
			}
		}
	}

	public boolean isPlaying() {
		return player == null ? false : player.isPlaying();
	}

	/**
	 * Compares only the source string. It is true from playAudio until the next release, even
	 * while preparing or paused. For example, after playAudio("a"), isPlaying("a") is true and
	 * isPlaying("b") is false.
	 */
	public boolean isPlaying(String mediaUriString) {
		boolean isCurrentSource;
		if (this.mediaSource == null) {
			isCurrentSource = false;
		} else {
			isCurrentSource = this.mediaSource.equals(mediaUriString);
		}

		return isCurrentSource;
	}

	private void prepareMedia(boolean isLocal) {
		if (player == null) {
			player = new MediaPlayer();
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			// The stream type is set before any data source or prepare call.
			player.setAudioStreamType(mCurrentStreamType);
		}

		try {
			if (mediaSource == null) {
				this.releaseMedia();
			} else {
				// Local files and content URIs are opened through the context as a Uri. Other
				// sources are treated as remote and must already resolve to a local path.
				if (isLocal || Util.isContentUri(mediaSource)) {
					player.setDataSource(context, Uri.parse(mediaSource));
				} else {
					RemoteMediaManager mediaManager = RemoteMediaManager.getInstance(context);
					String mediaPath = mediaManager.getAbsoluteMediaPath(mediaSource.toString());
					if (mediaPath == null) {
						// A missing resolved path goes to the IOException handler, which releases
						// the player.
						throw new IOException();
					}

					//----- 로컬에 해당 파일이 다운로드 되어있는 경우
					if (Util.isSmPackageRawUri(mediaPath)) {
						player.setDataSource(context, Uri.parse(mediaPath));
					} else {
						player.setDataSource(mediaPath);
					}
				}

				// Returns at once; playback starts later in onPrepared.
				player.prepareAsync();
			}
		} catch (IllegalArgumentException e) {
			// Each of these failures releases the player, firing listeners as if focus were lost.
			this.releaseMedia();
			e.printStackTrace();
		} catch (IllegalStateException e) {
			this.releaseMedia();
			e.printStackTrace();
		} catch (IOException e) {
			this.releaseMedia();
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Focus is requested only once the media is ready. Without a grant, the player is released
		// instead of started.
		try {

			//----- (1) 주변 오디오 모듈과 간섭이 있는 지 체크한다
			if (mAudioManager.requestAudioFocus(this, mCurrentStreamType, mCurrentDurationHint) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

				// ----- (2) 재생
				player.start();
				if (position != 0) {
					player.seekTo(position);
					player.pause();
				}
			//----- (3) 오디오 포커스를 얻지 못하면 재생하지 않고 종료한다
			} else {
				// Without focus the user sees a toast, and the release also fires lose-focus
				// listeners.
				Toast.makeText(context, context.getResources().getString(R.string.toast_cannot_play_audio), Toast.LENGTH_SHORT).show();
				releaseMedia();
			}
		} catch (IllegalArgumentException e) {
			releaseMedia();
			e.printStackTrace();
		} catch (IllegalStateException e) {
			releaseMedia();
			e.printStackTrace();
		} catch (Exception e) {
			// Other exceptions are only printed, and the player is kept.
			e.printStackTrace();
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		Log.d("dodolpop", MediaPlayController.class.getSimpleName() + " ::: AudioFocus Changed To " + focusChange);

        switch (focusChange) {
        // Any gain restores full volume and resumes a paused player.
        case AudioManager.AUDIOFOCUS_GAIN:
        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
        	if (player != null) {
        		player.setVolume(1.0f, 1.0f);
        	}
        	if (player != null && !player.isPlaying()){
        		player.start();
        	}
            break;

        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
        	if (player != null) {
        		player.setVolume(1.0f, 1.0f);
        	}
            break;

        // Another app sounding briefly ducks this playback to 15% volume.
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        	if (player != null && player.isPlaying()) {
        		player.setVolume(0.15f, 0.15f);
        	}
            break;

        // Paused rather than released, so a later gain can resume it.
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        	if (player != null) {
        		player.pause();
        	}
            break;

        case AudioManager.AUDIOFOCUS_LOSS:
        	// Permanent loss tears everything down, including listeners and focus.
        	releaseMedia();
            break;

        default:
            break;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Natural completion frees the player and focus the same way as a stop.
		releaseMedia();
	}

	/**
	 * 효과음 출력</br>
	 * 플레이어가 변경되어도 효과음은 출력될 수 있음
	 * @param soundMethodId
	 */
	public void playEffectSound(int soundMethodId) {
		// Unknown ids return before playAudio, so current playback is left untouched.
		String mediaPath = null;

		switch (soundMethodId) {
		case EFX_START:
			mediaPath = "android.resource://com.peldatia.android.dodolpop/" + R.raw.dodolpop_start;
			break;

		case EFX_SET:
			mediaPath = "android.resource://com.peldatia.android.dodolpop/" + R.raw.dodolpop_one_touch;
			break;

		default:
			return;
		}
		// Effects go through the same player, so starting one releases whatever was playing and
		// fires its listeners.
		playAudio(mediaPath, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, true);
	}

	/**
	 * MediaPlayController for Audio가 포커스를 잃은 뒤 충돌방지를 위해 자원을 해제할 때
	 * 먼저 클라이언트에서 클린작업을 해주어야 할 경우에 Listener가 제공된다.
	 */
	public interface OnAudioLoseFocusListener{
		public void onLoseFocus();
	}

}
