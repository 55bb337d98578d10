/*
 * Handler that vibrates the device for a fixed two seconds whenever it handles any message,
 * whatever the message holds.
 */
package com.peldatia.android.dodolpop.alarm;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

public class NotifyVibrator extends Handler {
	
	private Context context;
	
	private final int NOTIFIY_VIBRATION_LENGTH = 2;

	public NotifyVibrator(Context context) {
		this.context = context;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// The length is in seconds, so 2 × 1000 gives 2000 milliseconds.
		v.vibrate(NOTIFIY_VIBRATION_LENGTH * 1000); 
	}

	
}
