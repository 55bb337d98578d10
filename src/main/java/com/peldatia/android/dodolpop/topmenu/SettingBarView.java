/*
 * Shows which sound is currently set for ringtone, notification or alarm: an icon chosen by
 * content type, a line naming the purpose and a title. updateSetting gets the current Ringtone and
 * Media from SystemSoundManager; if there is no Ringtone it looks up the title through the
 * injected Activity, and it shows the "silent" string when no name is found. startAnimation runs a
 * background thread that toggles the icon and title through the Activity's UI thread, so
 * injectActivity must be called first or the blinking stops at once. stopAnimation interrupts the
 * thread and makes both views visible.
 */
package com.peldatia.android.dodolpop.topmenu;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;

/**
 * 설정 쓱! 완료 후 표시되는 SettingBar
 * 
 * 
 */
public class SettingBarView extends LinearLayout {

	private ImageView setMediaIcon;
	private TextView setMediaTitle;
	private TextView txtCurrentSetting;

	/**
	 * The context given to the constructor, passed to SystemSoundManager and Ringtone.getTitle.
	 */
	private Context context;
	private SystemSoundManager mSystemSoundManager;
	private Activity mActivity;
	/**
	 * The running blink thread; the thread clears this only if it is still the one stored here.
	 */
	private Thread mAnimationThread;

	/**
	 * 생성자
	 * 
	 * @param context
	 */
	public SettingBarView(Context context) {
		super(context);

		initialize(context);

	} // SettingBarView(Context)

	/**
	 * 생성자
	 * 
	 * @param context
	 * @param attrs
	 */
	public SettingBarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initialize(context);

	} // SettingBarView(Context, AttributeSet)

	/**
	 * Needed by the managedQuery fallback in updateSetting and by blink, which posts its view
	 * changes through this Activity.
	 */
	public void injectActivity(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Accepts RingtoneManager.TYPE_RINGTONE or TYPE_NOTIFICATION; any other type logs an error,
	 * sets the title to silent and returns with the icon and purpose line left unchanged.
	 */
	public void updateSetting(int type) {

		Media currentMedia = null;
		Ringtone currentSound = null;
		int purpose = 0;

		currentSound = mSystemSoundManager.getCurrentSound(context, type);

		if (type == RingtoneManager.TYPE_RINGTONE) {
			purpose = SystemSoundManager.PURPOSE_RINGTONE;
			txtCurrentSetting.setText(R.string.setting_bar_setted_ringtone);
		} else if (type == RingtoneManager.TYPE_NOTIFICATION) {
			purpose = SystemSoundManager.PURPOSE_NOTIFICATION;
			txtCurrentSetting.setText(R.string.setting_bar_setted_notification);
		} else {
			Log.e("dodolpop", "SettingBarView : updateSetting: Invalid contents type");
			setMediaTitle.setText(getResources().getString(R.string.setting_bar_silent));
			return;
		}

		currentMedia = mSystemSoundManager.getCurrentMedia(purpose);

		// Contents Type
		int contentsType;
		// When isDodolSetting is false, currentMedia is not read and the music icon is used;
		// otherwise currentMedia must be non-null or getContentsType throws.
		if (!mSystemSoundManager.isDodolSetting(purpose)) {
			// 외부설정
			contentsType = Constants.CONTENTS_MUSIC;
		} else {
			// 도돌설정
			contentsType = currentMedia.getContentsType();
		}

		// The default branch covers music and any other content type.
		switch (contentsType) {
		case Constants.CONTENTS_VIDEO:
			setMediaIcon.setImageResource(R.drawable.ic_top_ringtone_video);
			break;
		case Constants.CONTENTS_SOUND_CLIP:
			setMediaIcon.setImageResource(R.drawable.ic_top_ringtone_sound);
			break;
		default:
			setMediaIcon.setImageResource(R.drawable.ic_top_notification_music);
			break;
		}

		// 현재 설정된 음원 Name 가져옴
		String ringtoneName = null;

		// The name comes first from the Ringtone title, then from the TITLE column of the actual
		// ringtone Uri when an Activity was injected; a null Uri means silent.
		if (currentSound != null) {
			ringtoneName = currentSound.getTitle(context);
		} else if (mActivity != null) {
			// getCurrentSound 결과가 없으면 실제 음원 Uri로 제목 조회
			ringtoneName = null;
			String[] cols = new String[] { android.provider.MediaStore.Audio.Media.TITLE, };

			Uri uri = mSystemSoundManager.getActualRingtoneUri(context, type);
			if (uri == null) {
				ringtoneName = getResources().getString(R.string.setting_bar_silent);
			} else {
				// Only the first row's first column is read; an empty or null cursor leaves the
				// name null, and it is then shown as silent.
				Cursor cursor = mActivity.managedQuery(uri, cols, null, null, null);

				if (cursor != null && cursor.moveToFirst())
					ringtoneName = cursor.getString(0);
			}
		}

		// 이름을 알 수 없으면 무음으로 표시
		if (ringtoneName == null) {
			ringtoneName = getResources().getString(R.string.setting_bar_silent);
		}

		// 기본 벨소리 이름이면 괄호 안의 이름만 표시
		if (ringtoneName.contains(getResources().getString(R.string.setting_bar_default_ringtone))) {
			// Keeps only the text between the first "(" and the last ")"; for example "Label
			// (Tone)" gives open 6 and close 11, so the result is "Tone". Names without a matching
			// pair stay unchanged.
			int open = ringtoneName.indexOf("(");
			int close = ringtoneName.lastIndexOf(")");
			if (open >= 0 && close > open)
				ringtoneName = ringtoneName.substring(open + 1, close);
		}

		setMediaTitle.setText(ringtoneName);

	} // updateSetting(int)

	/**
	 * With a null media, builds a music Media named after the alarm sound, falling back to the
	 * ringtone and then to silent; a given media's name is shown as is, with no trimming of
	 * default-name brackets.
	 */
	public void updateAlarmSetting(Media media) {

		if (media == null) {

			media = new Media();
			media.setContentsType(Constants.CONTENTS_MUSIC);
			Ringtone current = mSystemSoundManager.getCurrentSound(context, RingtoneManager.TYPE_ALARM);

			if (current == null)
				current = mSystemSoundManager.getCurrentSound(context, RingtoneManager.TYPE_RINGTONE);

			media.setMediaName(current != null ? current.getTitle(context)
					: getResources().getString(R.string.setting_bar_silent));
		}

		// Contents Type
		switch (media.getContentsType()) {
		case Constants.CONTENTS_VIDEO:
			setMediaIcon.setImageResource(R.drawable.ic_top_ringtone_video);
			break;
		case Constants.CONTENTS_SOUND_CLIP:
			setMediaIcon.setImageResource(R.drawable.ic_top_ringtone_sound);
			break;
		default:
			setMediaIcon.setImageResource(R.drawable.ic_top_notification_music);
			break;
		}

		txtCurrentSetting.setText(R.string.setting_bar_setted_alarm);

		setMediaTitle.setText(media.getMediaName());

	} // updateAlarmSetting(Media)

	/**
	 * 최초 layout 구성을 위한 기본 초기화
	 * 
	 * @param context
	 */
	private void initialize(Context context) {

		// 멤버 변수 초기화
		this.context = context;

		mSystemSoundManager = SystemSoundManager.getInstance(getContext());

		// Layout 초기화
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with this view as root attaches the children here, so the findViewById calls
		// below find them; their results are used without null checks.
		inflater.inflate(R.layout.view_setting_bar, this);

		setMediaTitle = (TextView) findViewById(R.id.set_media_title);
		setMediaTitle.setSelected(true);

		setMediaIcon = (ImageView) findViewById(R.id.set_media_icon);

		txtCurrentSetting = (TextView) findViewById(R.id.txt_current_setting);

	} // initialize()

	/**
	 * 음원 설정 완료시 점멸! 
	 */
	public void startAnimation() {

		// Interrupts any previous blink thread first, so a second call does not run two threads
		// toggling the same views.
		stopAnimation();

		// Animation Thread 구성 : 3초간 500ms 간격으로 보였다 안보였다. END VISIBLE
		mAnimationThread = new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					// Three cycles of 500 ms hidden and 500 ms visible, so three seconds in all,
					// ending visible.
					for (int i = 0; i < 3; i++) {
						// 500ms 간격으로
						Thread.sleep(500);
						blink(View.INVISIBLE);
						Thread.sleep(500);
						blink(View.VISIBLE);
					}

				} catch (InterruptedException e) {
					// if Thread Interrupted, do Nothing
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Runs after an interrupt as well; sleep clears the interrupt flag when it throws,
				// so this last blink passes its checks and leaves the views visible.
				try {
					blink(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A thread that was replaced by a newer startAnimation call must not clear the
				// newer thread's reference.
				if (mAnimationThread == Thread.currentThread())
					mAnimationThread = null;

			} // run()

		});

		mAnimationThread.start();

	} // startAnimation()

	private void blink(final int visibility) throws InterruptedException, Exception {

		// Each stop condition is raised as InterruptedException, so run leaves the loop through
		// its silent catch instead of printing a trace.
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedException();
		}

		if (mActivity == null) {
			throw new InterruptedException();
		}

		if (mActivity.isFinishing()) {
			throw new InterruptedException();
		}

		// The visibility changes are posted to the UI thread because this method runs on the blink
		// thread.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (setMediaIcon != null)
					setMediaIcon.setVisibility(visibility);
				if (setMediaTitle != null)
					setMediaTitle.setVisibility(visibility);
			}

		});

	} // blink(int)

	public void stopAnimation() {

		try {

			// Only a live thread is interrupted; the interrupted thread may still post one final
			// VISIBLE change, which agrees with what is set here.
			if (mAnimationThread != null && mAnimationThread.isAlive()) {
				mAnimationThread.interrupt();
				setMediaIcon.setVisibility(VISIBLE);
				setMediaTitle.setVisibility(VISIBLE);
			}

		} catch (Exception e) {

			// if Exception occurs, do nothing. so ignore
			Log.d("dodolpop", "SettingBarView stopAnimation exception");

		}

	} // stopAnimation()

} // SettingBarView
