/*
 * Wraps either a Media item or an SmPackage behind one set of accessors, and mIsMedia chooses
 * which object each getter reads. The constructors and setters set that flag. The Parcel round
 * trip carries both references plus the flag, so the same branch is taken after unparceling.
 */
package com.peldatia.android.dodolpop.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Product implements Parcelable {
	private Media mMedia;
	private SmPackage mSmPackage;
	private boolean mIsMedia = true;
	
	private Product(Parcel source) {
		this.mMedia = source.readParcelable(Media.class.getClassLoader());
		this.mSmPackage = source.readParcelable(SmPackage.class.getClassLoader());
		this.mIsMedia = (source.readInt() == 1) ? true : false;
	}
	
	public Product(Media media) {
		setMedia(media);
	}
	
	public Product(SmPackage smPackage) {
		setSmPackage(smPackage);
	}
	
	public void setMedia(Media media) {
		mMedia = media;
		mIsMedia = true;
	}
	
	/**
	 * Switching kind does not clear the other reference. A Product given a Media and then an
	 * SmPackage still holds the old Media, and only the flag decides what the getters return.
	 */
	public void setSmPackage(SmPackage smPackage) {
		mSmPackage = smPackage;
		mIsMedia = false;
	}
	
	public Media getMedia() {
		return mMedia;
	}
	
	public SmPackage getSmPackage() {
		return mSmPackage;
	}
	
	public boolean isMedia() {
		return mIsMedia;
	}
	
	public boolean isSmPackage() {
		return !mIsMedia;
	}
	
	public boolean isVideo() {
		if(!mIsMedia) return false;
		
		// 6701 is the video contents type
		return mMedia.getContentsType() == Constants.CONTENTS_VIDEO;
	}

    public boolean isAudio() {
        if(!mIsMedia) return false;

        // Any media whose contents type is not the video constant counts as audio. For media,
        // exactly one of isVideo and isAudio is true, and for packages both are false.
        return mMedia.getContentsType() != Constants.CONTENTS_VIDEO;
    }
	
	public String getThumb() {
		return (mIsMedia) ? mMedia.getMediaThumb() : mSmPackage.getPackThumb();
	}
	
	public String getName() {
		return (mIsMedia) ? mMedia.getMediaName() : mSmPackage.getPackName();
	}
	
	public String getArtist() {
		// For packages, the package comment fills the artist slot.
		return (mIsMedia) ? mMedia.getMediaArtist() : mSmPackage.getComment();
	}
	
	public String getUri() {
		return !mIsMedia ? null : mMedia.getMediaUri();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Both references are written even though only one is in use. A null reference goes
		// through writeParcelable and comes back as null from readParcelable.
		dest.writeParcelable(this.mMedia, 0);
		dest.writeParcelable(this.mSmPackage, 0);
		dest.writeInt((mIsMedia) ? 1 : 0);
	}
	
	public static final Parcelable.Creator<Product> CREATOR = new Creator<Product>() {
		
		@Override
		public Product createFromParcel(Parcel source) {
			return new Product(source);
		}
		
		@Override
		public Product[] newArray(int size) {
			return new Product[size];
		}
	};

}
