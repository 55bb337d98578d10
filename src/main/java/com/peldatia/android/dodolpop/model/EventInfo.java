/*
 * Carries an event's title, page URI, start and end dates and popup count, and moves them across a
 * Parcel. Equality and hashing both rest on the URI text, so they stay consistent with each other.
 */
package com.peldatia.android.dodolpop.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class EventInfo implements Parcelable {

    public EventInfo() {
    }

    public String mEventTitle;
    public String mEventUri;
    public Date mEventUpDate;
    public Date mEventEndDate;
    public int mPopupCount;

    /**
     * An event is known by its page URI, as EventController matches them, so an event read back
     * from saved state is found again in the list it came from.
     */
    @Override
    public boolean equals(Object other) {
        // String.valueOf turns a null URI into the text "null", so two events without a URI are
        // equal and share a hash.
        return other instanceof EventInfo && String.valueOf(mEventUri).equals(String.valueOf(((EventInfo) other).mEventUri));
    }

    @Override
    public int hashCode() {
        return String.valueOf(mEventUri).hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mEventTitle);
        dest.writeString(mEventUri);
        // Dates are written as epoch milliseconds, so both must be set before writing. The private
        // constructor below reads the five values back in this same order, and the two sides must
        // change together.
        dest.writeLong(mEventUpDate.getTime());
        dest.writeLong(mEventEndDate.getTime());
        dest.writeInt(mPopupCount);
    }

    public static final Parcelable.Creator<EventInfo> CREATOR = new Parcelable.Creator<EventInfo>() {
        @Override
        public EventInfo createFromParcel(Parcel source) {
            return new EventInfo(source);
        }

        @Override
        public EventInfo[] newArray(int size) {
            return new EventInfo[size];
        }

    };

    private EventInfo(Parcel source) {
        mEventTitle = source.readString();
        mEventUri = source.readString();
        mEventUpDate = new Date(source.readLong());
        mEventEndDate = new Date(source.readLong());
        mPopupCount = source.readInt();
    }

}
