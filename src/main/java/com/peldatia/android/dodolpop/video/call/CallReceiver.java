package com.peldatia.android.dodolpop.video.call;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.peldatia.android.dodolpop.alarm.AlarmReceiver;
import com.peldatia.android.dodolpop.control.SysConfigMonitorService;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;

/**
 * Reacts to call state broadcasts. It shows the video bell while ringing, removes it when the call
 * is answered or ends, and stops or reminds of alarms that overlap a call.
 */
public class CallReceiver extends BroadcastReceiver {

	public static final int DELAY_FOR_HIGHEST_VIEW = 2 * 1000;

	private TelephonyManager mTelephonyManager = null;
	private Context mContext = null;

	@Override
	public void onReceive(Context context, Intent intent) {

		// Both fields are reset on every broadcast. The helper methods below read them, so they
		// must be set before the switch.
		mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		mContext = context;

		Intent startServiceIntent = new Intent(context, SysConfigMonitorService.class);
		// The monitor service is started on every call state broadcast, before the state is
		// handled.
		context.startService(startServiceIntent);

		// The state comes from TelephonyManager, not from the intent extras.
		switch (mTelephonyManager.getCallState()) {

			case TelephonyManager.CALL_STATE_RINGING:

				if (!SysConfigMonitorService.isLock()) {
					// The lock is held from ringing until the call is answered or ends; every
					// other state releases it.
					SysConfigMonitorService.setLock(true);
				}

				// The alarm is dealt with before showVideoBell, which blocks for two seconds
				// first.
				dismissAlarmIfNeeded();

				String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				showVideoBell(incomingNumber);
				break;

			case TelephonyManager.CALL_STATE_IDLE:

				dismissVideoBell();
				// The bell is removed first, then any alarm passed during the call is reminded.
				notifyPassedAlarmIfNeeded();

				if (SysConfigMonitorService.isLock()) {
					SysConfigMonitorService.setLock(false);
				}
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:

				dismissAlarmIfNeeded();
				dismissVideoBell();

				if (SysConfigMonitorService.isLock()) {
					SysConfigMonitorService.setLock(false);
				}
				break;

			default:

				if (SysConfigMonitorService.isLock()) {
					SysConfigMonitorService.setLock(false);
				}
				break;
		}
	}

	@SuppressLint("DefaultLocale")
	private void showVideoBell(String incomingNumber) {

		if (!isDodolVideoBell()) {

			/*
			 * if the incoming phone ring setting is not by Dodol, do not run Dodol call alarm
			 */
			return;
		}

		// This blocks onReceive for DELAY_FOR_HIGHEST_VIEW milliseconds. An interrupt only cuts
		// the wait short and the launch still goes ahead.
		try {

			/*
			 * Wait until the system call screen is shown so that the video bell is placed above it.
			 */
			Thread.sleep(DELAY_FOR_HIGHEST_VIEW);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		/*
		 * Models whose name starts with IM-A use VideoBellService instead of VideoBellActivity.
		 */
		if (Build.MODEL.toUpperCase().startsWith("IM-A")) {
		
			// The state is checked again after the wait, so nothing starts if the call was
			// answered or ended meanwhile.
			if (mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
				
				Intent intent = new Intent(mContext, VideoBellService.class);
				intent.putExtra("incomingNumber", incomingNumber);
				mContext.startService(intent);	
			}
		} else {
			
			if (mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {

				Intent intent = new Intent(mContext, VideoBellActivity.class);
				// NEW_TASK is required to start an activity from a receiver's context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				intent.putExtra("incomingNumber", incomingNumber);
				mContext.startActivity(intent);
			}
		}
	}

	private void dismissVideoBell() {

		/*
		 * Terminate running video bell for incoming call. 
		 * The running instance may be foreground activity or background service. 
		 */
		Intent intent = new Intent(VideoBellDismissRequestReceiver.ACTION_VIDEO_BELL_DISMISS);
		// This one broadcast reaches whichever form is running, activity or service, if it has
		// registered for the action.
		mContext.sendBroadcast(intent);
	}

	/**
	 * Returns true only when slot 0 is a Dodol setting and its media has content type 6701; a null
	 * media gives false.
	 */
	private boolean isDodolVideoBell() {

		SystemSoundManager systemSoundManager = SystemSoundManager.getInstance(mContext);

		/* if the incoming phone call setting is not by dodolpop, return */
		if (!systemSoundManager.isDodolSetting(SystemSoundManager.PURPOSE_RINGTONE)) {
			return false;
		}

		/* if the ring-tone content is not Dodol video bell, return */
		Media currentRingtoneMedia = systemSoundManager.getCurrentMedia(SystemSoundManager.PURPOSE_RINGTONE);

		if (currentRingtoneMedia != null
				&& currentRingtoneMedia.getContentsType() == Constants.CONTENTS_VIDEO) {

			return true;
		}

		return false;
	}

	private void dismissAlarmIfNeeded() {
		
		// State 1 is rewritten to 3 and an interruption broadcast is sent. State 2 gets a dismiss
		// broadcast and is left unchanged. Other states are ignored.
		int state = AlarmReceiver.getAlarmState(mContext);
		
		switch(state) {
				
		case Constants.ALARM_STATE_ON:
			AlarmReceiver.recordAlarmState(mContext, Constants.ALARM_STATE_INTERRUPTED_BY_CALL);
			Intent alarmInterruptionIntent = new Intent("dodolpop_alarm_interruption_kill");
			mContext.sendBroadcast(alarmInterruptionIntent);
			
			break;
		case Constants.ALARM_STATE_INTERRUPT_CALL:
			Intent alarmDismissIntent = new Intent("com.peldatia.android.dodolpop.alarm.ALARM_DISMISS");
			mContext.sendBroadcast(alarmDismissIntent);
			
			break;
		}
	}
	
	private void notifyPassedAlarmIfNeeded() {
		
		/*
		 * Reset the alarm state and remind the user of the alarm that was passed during the call.
		 */
		int state = AlarmReceiver.getAlarmState(mContext);
		
		// States 2 and 3 are reset to 0 before the reminder starts, so each passed alarm is
		// reminded only once.
		switch(state) {
		case Constants.ALARM_STATE_INTERRUPT_CALL:
		case Constants.ALARM_STATE_INTERRUPTED_BY_CALL:
			AlarmReceiver.recordAlarmState(mContext, Constants.ALARM_STATE_OFF);
			
			String alarmTime = AlarmReceiver.getAlarmTime(mContext);
			Intent alarmRemindIntent = new Intent(mContext, AlarmRemindActivity.class);
			alarmRemindIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			alarmRemindIntent.putExtra("alarmTime", alarmTime);
			mContext.startActivity(alarmRemindIntent);
			
			break;
		}
	}
}
