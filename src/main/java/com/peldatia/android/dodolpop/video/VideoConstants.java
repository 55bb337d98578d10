/*
 * Constants for naming recorded and user video files, for the 720p frame size of 1280 by 720
 * pixels, and for the 60-second limit on user video play time. Classes get them by implementing
 * the interface.
 */
package com.peldatia.android.dodolpop.video;

public interface VideoConstants {

	/* File naming constants */
	public static final String RECORDED_VIDEO_NAME_PREFIX = "dodolpop_video_";
	public static final String RECORDED_VIDEO_EXTENSION = ".mp4";
	public static final String USER_VIDEO_ALARM_FILE_NAME = "user_video_alarm_";
	public static final String USER_VIDEO_RINGTONE_FILE_NAME = "user_video_ringtone";
	
	/* Resolution standard constants */
	public static final int HEIGHT_720P = 720;
	public static final int WIDTH_720P = 1280;
	
	/* policy constants */
	public static final int USER_VIDEO_MAX_PLAY_TIME_IN_SECOND = 60;
}
