package com.peldatia.android.dodolpop.alarm;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.peldatia.android.dodolpop.R;

import java.util.Calendar;

/**
 * One stored alarm. The Cursor constructor reads a row of Alarms.getAlarmsCursor by position, in
 * the column order of AlarmProvider (the order ApplicationConfigHelper reads by index).
 */
public final class Alarm implements Parcelable {

    public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
        public Alarm createFromParcel(Parcel p) {
            return new Alarm(p);
        }

        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    public int id;
    public boolean enabled;
    public int hour;
    public int minutes;
    public DaysOfWeek daysOfWeek;
    // Next trigger time in ms, set by Alarms before the alarm is handed to AlarmReceiver.
    public long time;
    public boolean vibrate;
    public String label;
    public Uri mediaUri;
    public boolean silent;
    // -1 means the stream maximum.
    public int volume;
    // -1 means media that is not in the local DB.
    public int mediaId;
    // 1 video media, 0 other; +10 once shared via LINE.
    public int event;
    public int contentsType;
    public int videoWidth;
    public int videoHeight;
    public String localMediaPath;

    public Alarm() {
        Calendar c = Calendar.getInstance();
        id = -1;
        enabled = true;
        hour = c.get(Calendar.HOUR_OF_DAY);
        minutes = c.get(Calendar.MINUTE);
        daysOfWeek = new DaysOfWeek(0);
        vibrate = true;
        volume = -1;
        mediaId = -1;
        videoWidth = 1;
        videoHeight = 1;
    }

    public Alarm(Cursor c) {
        id = c.getInt(Alarms.ID_INDEX);
        hour = c.getInt(Alarms.HOUR_INDEX);
        minutes = c.getInt(Alarms.MINUTES_INDEX);
        daysOfWeek = new DaysOfWeek(c.getInt(Alarms.DAYS_OF_WEEK_INDEX));
        volume = c.getInt(Alarms.VOLUME_INDEX);
        time = c.getLong(Alarms.ALARM_TIME_INDEX);
        enabled = c.getInt(Alarms.ENABLED_INDEX) == 1;
        vibrate = c.getInt(Alarms.VIBRATE_INDEX) == 1;
        label = c.getString(Alarms.MESSAGE_INDEX);
        String uri = c.getString(Alarms.ALERT_INDEX);
        mediaUri = uri == null ? null : Uri.parse(uri);
        videoWidth = c.getInt(Alarms.VIDEO_WIDTH_INDEX);
        mediaId = c.getInt(Alarms.MEDIA_ID_INDEX);
        event = c.getInt(Alarms.EVENT_INDEX);
        contentsType = c.getInt(Alarms.CONTENTS_TYPE_INDEX);
        videoHeight = c.getInt(Alarms.VIDEO_HEIGHT_INDEX);
        silent = c.getInt(Alarms.SILENT_INDEX) == 1;
        localMediaPath = c.getString(Alarms.LOCAL_MEDIA_PATH_INDEX);
    }

    public Alarm(Parcel p) {
        id = p.readInt();
        enabled = p.readInt() == 1;
        hour = p.readInt();
        minutes = p.readInt();
        daysOfWeek = new DaysOfWeek(p.readInt());
        time = p.readLong();
        vibrate = p.readInt() == 1;
        label = p.readString();
        mediaUri = (Uri) p.readParcelable(null);
        silent = p.readInt() == 1;
        volume = p.readInt();
        mediaId = p.readInt();
        event = p.readInt();
        contentsType = p.readInt();
        videoWidth = p.readInt();
        videoHeight = p.readInt();
        localMediaPath = p.readString();
    }

    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(id);
        p.writeInt(enabled ? 1 : 0);
        p.writeInt(hour);
        p.writeInt(minutes);
        p.writeInt(daysOfWeek.getCoded());
        p.writeLong(time);
        p.writeInt(vibrate ? 1 : 0);
        p.writeString(label);
        p.writeParcelable(mediaUri, flags);
        p.writeInt(silent ? 1 : 0);
        p.writeInt(volume);
        p.writeInt(mediaId);
        p.writeInt(event);
        p.writeInt(contentsType);
        p.writeInt(videoWidth);
        p.writeInt(videoHeight);
        p.writeString(localMediaPath);
    }

    public int describeContents() {
        return 0;
    }

    public String getLabelOrDefault(Context context) {
        if (label == null || label.length() == 0) {
            return context.getString(R.string.alarm_default_label);
        }
        return label;
    }

    // An alarm shared via LINE carries 10 on top of its event.
    public boolean isLineAlarm() {
        return event >= 10;
    }

    @Override
    public String toString() {
        return "Alarm " + id + " " + hour + ":" + minutes + " days " + daysOfWeek.getCoded()
                + (enabled ? " on" : " off") + " type " + contentsType + " path " + localMediaPath;
    }

    /**
     * Repeat days as a bit set: bit 0 is Sunday ... bit 6 is Saturday (Calendar.DAY_OF_WEEK - 1).
     */
    public static final class DaysOfWeek {

        private int mDays;

        public DaysOfWeek(int days) {
            mDays = days;
        }

        public void set(int day, boolean set) {
            if (set) {
                mDays |= (1 << day);
            } else {
                mDays &= ~(1 << day);
            }
        }

        public boolean isSet(int day) {
            return ((mDays & (1 << day)) > 0);
        }

        public int getCoded() {
            return mDays;
        }

        public boolean[] getBooleanArray() {
            boolean[] ret = new boolean[7];
            for (int i = 0; i < 7; i++) {
                ret[i] = isSet(i);
            }
            return ret;
        }

        public boolean isRepeatSet() {
            return mDays != 0;
        }

        /**
         * Days from the day of c until the next set day, 0 if c's own day is set, -1 if none is.
         */
        public int getNextAlarm(Calendar c) {
            if (mDays == 0) {
                return -1;
            }
            int today = c.get(Calendar.DAY_OF_WEEK) - 1;
            int dayCount = 0;
            for (; dayCount < 7; dayCount++) {
                if (isSet((today + dayCount) % 7)) {
                    break;
                }
            }
            return dayCount;
        }
    }
}
