/*
 * Describes one media item (name, artist, price, type codes, thumbnail and media URIs, play time
 * and video size) and moves it across a Parcel. An id of LOCAL_MEDIA_ID, -1, marks an item as
 * local. The no-argument constructor starts every item that way, with empty strings, unknown
 * product and contents types and a 1-by-1 video size. Equality depends on that mark: local items
 * match by URI and the rest by id. The two scaling methods use the stored width and height to keep
 * a video's proportions when one side is given.
 */
package com.peldatia.android.dodolpop.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Media implements Parcelable {
    public static final int     LOCAL_MEDIA_ID = -1;

    private Integer             mediaId;
    private String              mediaLocale;
    private String              mediaName;
    private int                 mediaPrice;
    private String              mediaArtist    ;
    private int                 productType    ;
    private int                 contentsType   ;
    private Integer             belongingPack  ;
    private int                 mediaPriority  ;        // 노출시 우선순위
    private String              mediaThumb     ;        // video -> 썸네일 URI
    private String              mediaUri       ;        // video -> 동영상URI
    private int                 playTime       ;
    private int                 videoWidth     ;        // 가로
    private int                 videoHeight    ;        // 세로

    private long                mediaLastUpdate;
    private int                 mediaEnable    ;

    /**
     * Ratios are stored as height over width times RESOLUTION_SCALE: 9 * 10000 / 16 = 5625 and 3 *
     * 10000 / 4 = 7500.
     */
    public static final int     RESOLUION_NONE = 1;         // 영상 해상도 알 수 없음
    public static final int     RESOLUTION_16_9 = 5625;     // 16:9 영상 비율
    public static final int     RESOLUTION_4_3 = 7500;      // 4:3 영상 비율
    public static final int     RESOLUTION_SCALE = 10000;   // 영상 비율 기준값

    /**
     * Width and height of a 16:9 shape; the constructor here does not use them and sets a 1-by-1
     * size instead.
     */
    public static final int     VIDEO_WIDTH_DEFAULT= 16;
    public static final int     VIDEO_HEIGHT_DEFAULT= 9;

    public Media() {
        mediaId        = LOCAL_MEDIA_ID;
        mediaLocale    = "";
        mediaName      = "";
        mediaPrice     = 0;
        mediaArtist    = "";
        productType    = Constants.PRODUCT_UNKNOWN ;
        contentsType   = Constants.CONTENTS_UNKNOWN;
        belongingPack  = 0 ;
        mediaPriority  = 0 ;
        mediaThumb     = "";
        mediaUri       = "";
        playTime       =0;
        videoWidth     = 1;
        videoHeight    = 1;
        mediaLastUpdate= 0;
        mediaEnable    = Constants.ENABLE;
    }

    public Integer getMediaId() {
        return mediaId;
    }
    public void setMediaId(Integer mediaId) {
        this.mediaId = mediaId;
    }
    public String getMediaLocale() {
        return mediaLocale;
    }
    public void setMediaLocale(String mediaLocale) {
        this.mediaLocale = mediaLocale;
    }
    public String getMediaName() {
        return mediaName;
    }
    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }
    public int getMediaPrice() {
        return mediaPrice;
    }
    public void setMediaPrice(int mediaPrice) {
        this.mediaPrice = mediaPrice;
    }
    public String getMediaArtist() {
        return mediaArtist;
    }
    public void setMediaArtist(String mediaArtist) {
        this.mediaArtist = mediaArtist;
    }
    public int getProductType() {
        return productType;
    }
    public void setProductType(int productType) {
        this.productType = productType;
    }
    public int getContentsType() {
        return contentsType;
    }
    public void setContentsType(int contentsType) {
        this.contentsType = contentsType;
    }
    public Integer getBelongingPack() {
        return belongingPack;
    }
    public void setBelongingPack(Integer belongingPack) {
        this.belongingPack = belongingPack;
    }
    public int getMediaPriority() {
        return mediaPriority;
    }
    public void setMediaPriority(int mediaPriority) {
        this.mediaPriority = mediaPriority;
    }
    public String getMediaThumb() {
        return mediaThumb;
    }
    public void setMediaThumb(String mediaThumb) {
        this.mediaThumb = mediaThumb;
    }
    public String getMediaUri() {
        return mediaUri;
    }
    public void setMediaUri(String mediaUri) {
        this.mediaUri = mediaUri;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public long getMediaLastUpdate() {
        return mediaLastUpdate;
    }
    public void setMediaLastUpdate(long mediaLastUpdate) {
        this.mediaLastUpdate = mediaLastUpdate;
    }
    public int getMediaEnable() {
        return mediaEnable;
    }
    public void setMediaEnable(int mediaEnable) {
        this.mediaEnable = mediaEnable;
    }

    /**
     * An item is local only while its id equals LOCAL_MEDIA_ID. The Integer is unboxed for the
     * comparison, so a null id throws here.
     */
    public boolean isLocal(){
        return this.mediaId == LOCAL_MEDIA_ID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields go out in the same order the private constructor reads them. mediaId and
        // belongingPack are Integers and are unboxed by writeInt, so neither may be null when
        // writing.
        dest.writeInt(mediaId);
        dest.writeString(mediaLocale);
        dest.writeString(mediaName);
        dest.writeInt(mediaPrice);
        dest.writeString(mediaArtist);
        dest.writeInt(productType);
        dest.writeInt(contentsType);
        dest.writeInt(belongingPack);
        dest.writeInt(mediaPriority);
        dest.writeString(mediaThumb);
        dest.writeString(mediaUri);
        dest.writeInt(playTime);
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeLong(mediaLastUpdate);
        dest.writeInt(mediaEnable);
    }

    public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {

        @Override
        public Media createFromParcel(Parcel source) {
            return new Media(source);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }

    };


    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a field on
     * one side alone shifts every later value.
     */
    private Media(Parcel source) {
        mediaId = source.readInt();
        mediaLocale = source.readString();
        mediaName = source.readString();
        mediaPrice = source.readInt();
        mediaArtist = source.readString();
        productType = source.readInt();
        contentsType = source.readInt();
        belongingPack = source.readInt();
        mediaPriority = source.readInt();
        mediaThumb = source.readString();
        mediaUri = source.readString();
        playTime = source.readInt();
        videoWidth = source.readInt();
        videoHeight = source.readInt();
        mediaLastUpdate = source.readLong();
        mediaEnable = source.readInt();
    }



    /**
     * Scales a width to the height that keeps the stored ratio, rounding down by integer division:
     * 1080 at 16 by 9 gives 1080 * 9 / 16 = 607. It multiplies before dividing to keep precision,
     * and videoWidth must not be 0.
     */
    public int getVideoHeightByWidth(int width){
        return (width * videoHeight) / videoWidth;
    }
    /**
     * The reverse of the method above: height 720 at 16 by 9 gives 720 * 16 / 9 = 1280.
     * videoHeight must not be 0.
     */
    public int getVideoWidthByHeight(int height){
        return (height * videoWidth) / videoHeight;
    }


    @Override
    public boolean equals(Object obj) {
        boolean isSame = false;
        if(obj !=null){
            if(obj==this){
                isSame = true;
            } else if(obj instanceof Media){
                Media object = (Media) obj;
                // When either side is local its id tells nothing, so the URIs decide instead; if
                // either URI is null, the result stays false.
                if(getMediaId() == LOCAL_MEDIA_ID || object.getMediaId() == LOCAL_MEDIA_ID){
                    if(getMediaUri() != null && object.getMediaUri() != null){
                        isSame = getMediaUri().equals(object.getMediaUri());
                    }
                } else {
                    // Neither id is LOCAL_MEDIA_ID here. Integer.equals compares by value, so
                    // separate Integer objects with the same number match.
                    if(getMediaId().equals(object.getMediaId())){
                        isSame = true;
                    }
                }

            }
        }
        return isSame;
    }

    /**
     * equals may rest on either the id or the URI, so no single field gives a hash that agrees
     * with it; every item shares one hash.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
