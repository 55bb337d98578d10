/*
 * Carries one package record: id, locale, name, price, event and priority values, media counts,
 * display text, and three image and URI groups (a banner and two theme packs). Getters and setters
 * expose each field one to one. writeToParcel and the private Parcel constructor flatten and
 * rebuild all 24 instance fields in one fixed order, and CREATOR uses that constructor to rebuild
 * the object on the receiving side.
 */
package com.peldatia.android.dodolpop.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SmPackage implements Parcelable {
	/**
	 * The id 0 is kept apart from packId. packId is an Integer that starts as null under the
	 * no-argument constructor, so null and PACK_ID_NO_PACK are different states.
	 */
	public static final int PACK_ID_NO_PACK			= 0;
	/**
	 * Must be non-null before writeToParcel, because writeInt unboxes it. A package rebuilt from a
	 * Parcel always has a non-null id, since readInt is autoboxed into this field.
	 */
	private Integer packId;
	private String packLocale;
	private String packName;
	private int packPrice;
	/**
	 * These defaults apply only to the no-argument constructor. The Parcel constructor overwrites
	 * every field with the values it reads.
	 */
	private int eventType = Constants.EVENT_NONE;
	private int packPriority = 0;
	private String packThumb;
	private int videoCount;
	private int musicCount;
	private int soundClipCount;
	private String wallpaper;
	private String comment;
	private String packProvider;
	private long packLastUpdate;
	private int packEnable = Constants.ENABLE;
	/**
	 * The banner and theme strings start empty rather than null, so a default package writes empty
	 * strings for them. The other String fields start null and travel through the Parcel as null.
	 */
	private String packBannerImageHigh = "";
	private String packBannerImageLow = "";
	private String packBannerUri = "";
	/**
	 * Each theme pack has the same three parts as the banner: a high image, a low image and a URI.
	 */
	private String packThemePack1ImageHigh = "";
	private String packThemePack1ImageLow = "";
	private String packThemePack1Uri = "";
	private String packThemePack2ImageHigh = "";
	private String packThemePack2ImageLow = "";
	private String packThemePack2Uri = "";
	

	public SmPackage(){}
	
	/**
	 * Reads in exactly the order writeToParcel writes. For example, packLastUpdate is the 14th
	 * value and the only long. Reading it with readInt, or moving it, would shift every later
	 * read, so packEnable and the nine strings after it would get the wrong data.
	 */
	private SmPackage(Parcel source) {
		this.packId = source.readInt();
		this.packLocale = source.readString();
		this.packName = source.readString();
		this.packPrice = source.readInt();
		this.eventType = source.readInt();
		this.packPriority = source.readInt();
		this.packThumb = source.readString();
		this.videoCount = source.readInt();
		this.musicCount = source.readInt();
		this.soundClipCount = source.readInt();
		this.wallpaper = source.readString();
		this.comment = source.readString();
		this.packProvider = source.readString();
		this.packLastUpdate = source.readLong();
		this.packEnable = source.readInt();
		this.packBannerImageHigh = source.readString();
		this.packBannerImageLow = source.readString();
		this.packBannerUri = source.readString();
		this.packThemePack1ImageHigh = source.readString();
		this.packThemePack1ImageLow = source.readString();
		this.packThemePack1Uri = source.readString();
		this.packThemePack2ImageHigh = source.readString();
		this.packThemePack2ImageLow = source.readString();
		this.packThemePack2Uri = source.readString();
	}

	public Integer getPackId() {
		return packId;
	}

	/**
	 * Accepts null, which is also the default, but a package with a null id cannot be written to a
	 * Parcel until an id is set.
	 */
	public void setPackId(Integer packId) {
		this.packId = packId;
	}

	public String getPackLocale() {
		return packLocale;
	}

	public void setPackLocale(String packLocale) {
		this.packLocale = packLocale;
	}

	public String getPackName() {
		return packName;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public int getPackPrice() {
		return packPrice;
	}

	public void setPackPrice(int packPrice) {
		this.packPrice = packPrice;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public int getPackPriority() {
		return packPriority;
	}

	public void setPackPriority(int packPriority) {
		this.packPriority = packPriority;
	}

	public String getPackThumb() {
		return packThumb;
	}

	public void setPackThumb(String packThumb) {
		this.packThumb = packThumb;
	}

	public int getVideoCount() {
		return videoCount;
	}

	public void setVideoCount(int videoCount) {
		this.videoCount = videoCount;
	}

	public int getMusicCount() {
		return musicCount;
	}

	public void setMusicCount(int musicCount) {
		this.musicCount = musicCount;
	}

	public int getSoundClipCount() {
		return soundClipCount;
	}

	public void setSoundClipCount(int soundClipCount) {
		this.soundClipCount = soundClipCount;
	}

	public String getWallpaper() {
		return wallpaper;
	}

	public void setWallpaper(String wallpaper) {
		this.wallpaper = wallpaper;
	}

	/**
	 * Product.getArtist returns this comment when the product is a package.
	 */
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getPackProvider() {
		return packProvider;
	}

	public void setPackProvider(String packProvider) {
		this.packProvider = packProvider;
	}

	public long getPackLastUpdate() {
		return packLastUpdate;
	}

	public void setPackLastUpdate(long packLastUpdate) {
		this.packLastUpdate = packLastUpdate;
	}

	public int getPackEnable() {
		return packEnable;
	}

	public void setPackEnable(int packEnable) {
		this.packEnable = packEnable;
	}

	public String getPackBannerImageHigh() {
		return packBannerImageHigh;
	}

	public void setPackBannerImageHigh(String packBannerImageHigh) {
		this.packBannerImageHigh = packBannerImageHigh;
	}

	public String getPackBannerImageLow() {
		return packBannerImageLow;
	}

	public void setPackBannerImageLow(String packBannerImageLow) {
		this.packBannerImageLow = packBannerImageLow;
	}

	public String getPackBannerUri() {
		return packBannerUri;
	}

	public void setPackBannerUri(String packBannerUri) {
		this.packBannerUri = packBannerUri;
	}

	public String getPackThemePack1ImageHigh() {
		return packThemePack1ImageHigh;
	}

	public void setPackThemePack1ImageHigh(String packThemePack1ImageHigh) {
		this.packThemePack1ImageHigh = packThemePack1ImageHigh;
	}

	public String getPackThemePack1ImageLow() {
		return packThemePack1ImageLow;
	}

	public void setPackThemePack1ImageLow(String packThemePack1ImageLow) {
		this.packThemePack1ImageLow = packThemePack1ImageLow;
	}

	public String getPackThemePack1Uri() {
		return packThemePack1Uri;
	}

	public void setPackThemePack1Uri(String packThemePack1Uri) {
		this.packThemePack1Uri = packThemePack1Uri;
	}

	public String getPackThemePack2ImageHigh() {
		return packThemePack2ImageHigh;
	}

	public void setPackThemePack2ImageHigh(String packThemePack2ImageHigh) {
		this.packThemePack2ImageHigh = packThemePack2ImageHigh;
	}

	public String getPackThemePack2ImageLow() {
		return packThemePack2ImageLow;
	}

	public void setPackThemePack2ImageLow(String packThemePack2ImageLow) {
		this.packThemePack2ImageLow = packThemePack2ImageLow;
	}

	public String getPackThemePack2Uri() {
		return packThemePack2Uri;
	}

	public void setPackThemePack2Uri(String packThemePack2Uri) {
		this.packThemePack2Uri = packThemePack2Uri;
	}

	/**
	 * No file descriptors or other special objects are written, so the content flags are 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This unboxing is the first write, so a null id fails before anything reaches the Parcel.
		dest.writeInt(this.packId);
		dest.writeString(this.packLocale);
		dest.writeString(this.packName);
		dest.writeInt(this.packPrice);
		dest.writeInt(this.eventType);
		dest.writeInt(this.packPriority);
		dest.writeString(this.packThumb);
		dest.writeInt(this.videoCount);
		dest.writeInt(this.musicCount);
		dest.writeInt(this.soundClipCount);
		dest.writeString(this.wallpaper);
		dest.writeString(this.comment);
		dest.writeString(this.packProvider);
		dest.writeLong(this.packLastUpdate);
		dest.writeInt(this.packEnable);
		dest.writeString(this.packBannerImageHigh);
		dest.writeString(this.packBannerImageLow);
		dest.writeString(this.packBannerUri);
		dest.writeString(this.packThemePack1ImageHigh);
		dest.writeString(this.packThemePack1ImageLow);
		dest.writeString(this.packThemePack1Uri);
		dest.writeString(this.packThemePack2ImageHigh);
		dest.writeString(this.packThemePack2ImageLow);
		dest.writeString(this.packThemePack2Uri);
	}
	
	/**
	 * Android finds this static field by the name CREATOR when unparceling. newArray lets typed
	 * SmPackage arrays be rebuilt.
	 */
	public static final Creator<SmPackage> CREATOR = new Creator<SmPackage>() {

		@Override
		public SmPackage createFromParcel(Parcel source) {
			return new SmPackage(source);
		}

		@Override
		public SmPackage[] newArray(int size) {
			return new SmPackage[size];
		}
	};

}
