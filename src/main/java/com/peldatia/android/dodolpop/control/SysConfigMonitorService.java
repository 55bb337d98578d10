/*
 * Android service that watches every change under the system settings and keeps a backed-up
 * ring-stream volume in a static field. It updates that field only once the volume stays the same
 * across three one-second checks. onCreate registers an observer whose constructor seeds the
 * backup with the current ring volume. Each onChange interrupts any check thread still running and
 * starts a new one, so only the latest change can update the backup. While the static lock flag is
 * set, changes are ignored and the backup stays as it is.
 */
package com.peldatia.android.dodolpop.control;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

public class SysConfigMonitorService extends Service {
	private SettingContentObserver mSettingContentObserver = null;
	
	/* volume */
	private static int mBackupedSystemRingVolume = -1;
	/**
	 * While true, onChange skips the stability check, so the backup cannot be overwritten; it is
	 * set through setLock.
	 */
	private static boolean mIsVolumeBackupLock = false;

	public static int getBackupedSysRingVolume() {
		return mBackupedSystemRingVolume;
	}

	public static boolean isLock() {
		return mIsVolumeBackupLock;
	}

	/**
	 * Synchronized on the class, but isLock and onChange read the field without synchronizing.
	 */
	public static synchronized void setLock(boolean lockEnable) {
		mIsVolumeBackupLock = lockEnable;
	}

	private class SettingContentObserver extends ContentObserver {
		private Thread checkThread = null;

		/**
		 * Together with STABLE_CHECK_MAX_COUNT, a volume must hold for about three seconds (3
		 * checks × 1000 ms) before it is backed up.
		 */
		private static final int STATE_CHECK_TERM_MSEC = 1 * 1000;
		private static final int STABLE_CHECK_MAX_COUNT = 3;
		
		public SettingContentObserver(Handler handler) {
			super(handler);
			// Seeds the backup with the current ring volume, so it holds a real reading instead of
			// -1 before any change is seen.
			AudioManager audioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
			int initVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_RING);
			
			mBackupedSystemRingVolume = initVolume;
		}

		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Log.v("dodolpop", "** Settings change detected");

			if (mIsVolumeBackupLock) {
				Log.d("dodolpop",
						"** CurrentRinging, So Setting value check lock - current backuped:"
								+ mBackupedSystemRingVolume);
			} else {
				// A newer change cancels the pending check: the old thread's sleep throws
				// InterruptedException, it sets isStable false and exits without writing the
				// backup.
				if (checkThread != null && checkThread.isAlive()) {
					try {
						checkThread.interrupt();
					} catch (Exception e) {
						Log.e("dodolpop", "Interupt exception");
						return;
					}

				}
				// Back up the ring volume only once it stays unchanged for several checks
				checkThread = new Thread(new Runnable() {
					@Override
					public void run() {
						AudioManager audio = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
						// The reading taken right after the change; every later reading in the
						// loop must equal it.
						int tempVolume = audio
								.getStreamVolume(AudioManager.STREAM_RING);
						Log.d("dodolpop", "** changed Volume:"
								+ tempVolume);

						boolean isStable = true;
						for (int i = 0; i < STABLE_CHECK_MAX_COUNT; i++) {
							try {
								Thread.sleep(STATE_CHECK_TERM_MSEC);
							} catch (InterruptedException e) {
								Log.d("dodolpop",
										"** Stable Check sleep interrupted");
								isStable = false;
								break;
							}
							catch(Exception e){
								e.printStackTrace();
								isStable = false;
								break;
							}

							int currentVolume = audio
									.getStreamVolume(AudioManager.STREAM_RING);
							// Example: readings 5, then 5, 4 break on the second check and leave
							// the backup unchanged; readings 5, 5, 5, 5 set the backup to 5.
							if (tempVolume != currentVolume) {
								Log.d("dodolpop",
										"** No stable volume!");
								isStable = false;
								break;
							} else {
								Log.d("dodolpop", "** changed volume"
										+ tempVolume + " stable count:"
										+ (STABLE_CHECK_MAX_COUNT - i));
							}

						}
						if (isStable) {
							mBackupedSystemRingVolume = tempVolume;
							Log.d("dodolpop",
									"** update stable volume:"
											+ mBackupedSystemRingVolume);
						}
					}
				});
				checkThread.start();

			}
		}
	}

	public SysConfigMonitorService() {
		Log.d("dodolpop", "** " + this.getClass().getSimpleName()
				+ " constructed.");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Log.d("dodolpop", "** " + this.getClass().getSimpleName()
				+ " created.");

		Handler handler = new Handler();

		mSettingContentObserver = new SettingContentObserver(handler);
		if (mSettingContentObserver != null) {
			ContentResolver contentResolver = getApplicationContext()
					.getContentResolver();
			if (contentResolver == null) {
				Log.e("dodolpop", "** Fail: get contentResolver");
			} else {
				// Passing true also reports changes to descendant URIs, so any system setting
				// change, not only volume, triggers onChange.
				contentResolver.registerContentObserver(
						Settings.System.CONTENT_URI, true,
						mSettingContentObserver);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("dodolpop", "** " + this.getClass().getSimpleName()
				+ " onStartCommand.");

		// START_STICKY asks the system to recreate the service after it is killed, so monitoring
		// resumes.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d("dodolpop", "** " + this.getClass().getSimpleName()
				+ " destroyed.");

		if (mSettingContentObserver != null) {
			ContentResolver contentResolver = getApplicationContext()
					.getContentResolver();
			if (contentResolver == null) {
				Log.e("dodolpop", "** Fail: get contentResolver");
			} else {
				// Stops further onChange calls once the service is destroyed.
				contentResolver.unregisterContentObserver(mSettingContentObserver);
			}
		}
	}
	
	public static int getmBackupedSystemRingVolume() {
		return mBackupedSystemRingVolume;
	}

	/**
	 * Writes the backup directly, without the lock or the stability check.
	 */
	public static void setmBackupedSystemRingVolume(int mBackupedSystemRingVolume) {
		SysConfigMonitorService.mBackupedSystemRingVolume = mBackupedSystemRingVolume;
	}
}
