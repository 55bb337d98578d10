/*
 * Holds one notice's title, URI, start and end dates and a popup flag, and moves them through an
 * Android Parcel. writeToParcel and the private Parcel constructor must handle the same five
 * values in the same order.
 */
package com.peldatia.android.dodolpop.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class NoticeModel implements Parcelable {
    public String mNoticeTitle;
    public String mNoticeUri;
    public Date mNoticeUpDate;
    public Date mNoticeEndDate;
    public boolean mIsPopup;

    public NoticeModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mNoticeTitle);
        dest.writeString(mNoticeUri);
        // Both dates are written as epoch milliseconds from getTime, so they must be non-null
        // before writing. Reading builds new Date objects from those numbers.
        dest.writeLong(mNoticeUpDate.getTime());
        dest.writeLong(mNoticeEndDate.getTime());
        dest.writeInt(mIsPopup ? 1 : 0);
    }

    public static final Creator<NoticeModel> CREATOR = new Creator<NoticeModel>() {
        @Override
        public NoticeModel createFromParcel(Parcel source) {
            return new NoticeModel(source);
        }

        @Override
        public NoticeModel[] newArray(int size) {
            return new NoticeModel[size];
        }
    };

    private NoticeModel(Parcel source) {
        mNoticeTitle = source.readString();
        mNoticeUri = source.readString();
        mNoticeUpDate = new Date(source.readLong());
        mNoticeEndDate = new Date(source.readLong());
        // Only 1 reads back as true, matching the 1 or 0 written for the flag.
        mIsPopup = source.readInt() == 1;
    }
}
