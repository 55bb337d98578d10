/*
 * Started service that reads a "packId" extra and opens MainActivity, marking the launch as coming
 * from a sound pack when the id is usable. The static mContext decides both which context starts
 * the activity and which flags it uses. onBind returns null, so the service only works by being
 * started.
 */
package com.peldatia.android.dodolpop.pkg;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.peldatia.android.dodolpop.MainActivity;

/**
 * SmPackage에서 전달받은 packId로 MainActivity를 실행한다.
 *
 */
public class SmPackageService extends Service {
	
	public static final int STATUS_IDLE = 0;
	public static final int STATUS_RESTARTING = 1;
	
	public static int status = STATUS_IDLE;
	
	/**
	 * When set, this context starts MainActivity with CLEAR_TOP, and when null the service itself
	 * starts it with NEW_TASK.
	 */
	public static Context mContext;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		try {
			Log.d("dodolpop", "onStartCommand In");
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				// Bundle.getInt returns 0 when the key is absent.
				Integer packId = bundle.getInt("packId");
				runMain(packId);
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}


	private void runMain(Integer packId) {
		Context context = mContext == null ? this : mContext;
		Intent dodolMainIntent = new Intent(context, MainActivity.class);
		
		// An id of -1 means no pack, so MainActivity starts without the smpackage and packId
		// extras.
		if (packId != null && packId != -1) {
			dodolMainIntent.putExtra("smpackage", true); // to discriminate dodolpop is called smPackage or not
			dodolMainIntent.putExtra("packId", packId);
		}
		// Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK, which is
		// why it is used when mContext is null.
		dodolMainIntent.setFlags(mContext == null ? Intent.FLAG_ACTIVITY_NEW_TASK : Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Log.d("dodolpop", "SmPackageService ::: DodolPop is not running. Start DodolPop!");
		context.startActivity(dodolMainIntent);
	}
	
}
