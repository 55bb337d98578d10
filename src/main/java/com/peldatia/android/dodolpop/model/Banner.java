/*
 * Holds one banner's fields behind plain getters and setters, plus a callback type that hands over
 * a banner and an Exception together. Two banners count as equal when their ids and locale strings
 * match, whatever their other fields hold. isPartial reports whether either image string or the
 * URI is still missing. String fields start empty, so a freshly made banner is partial until all
 * three of those strings are set.
 */
package com.peldatia.android.dodolpop.model;

public class Banner {

    /**
     * Single-method callback, so it can be given as a lambda; each call carries a banner as the
     * first argument and an Exception as the second.
     */
    public interface OnBannerUpdateListener {
        void updateBannerDetailInfo(Banner banner, Exception error);
    }

    private Integer mBannerId;
    private String  mBannerLocale;
    private Integer mBannerPriority;
    private int     mBannerProductType;
    private int     mBannerContentsType;
    private String  mBannerName              = "";
    private String  mBannerImageHigh         = "";
    private String  mBannerImageLow          = "";
    private String  mBannerUri               = "";
    private long    mBannerLastUpdate        = 1;
    private int     mBannerEnable;


    public Integer getBannerId() {
        return mBannerId;
    }

    public void setBannerId(Integer bannerId) {
        this.mBannerId = bannerId;
    }

    public String getBannerLocale() {
        return mBannerLocale;
    }

    public void setBannerLocale(String bannerLocale) {
        this.mBannerLocale = bannerLocale;
    }

    public Integer getBannerPriority() {
        return mBannerPriority;
    }

    public void setBannerPriority(Integer bannerPriority) {
        this.mBannerPriority = bannerPriority;
    }

    public int getBannerProductType() {
        return mBannerProductType;
    }

    public void setBannerProductType(int bannerProductType) {
        this.mBannerProductType = bannerProductType;
    }

    public int getBannerContentsType() {
        return mBannerContentsType;
    }

    public void setBannerContentsType(int bannerContentsType) {
        this.mBannerContentsType = bannerContentsType;
    }

    public String getBannerName() {
        return mBannerName;
    }

    public void setBannerName(String bannerName) {
        this.mBannerName = bannerName;
    }

    public String getBannerImageHigh() {
        return mBannerImageHigh;
    }

    public void setBannerImageHigh(String bannerImageHigh) {
        this.mBannerImageHigh = bannerImageHigh;
    }

    public String getBannerImageLow() {
        return mBannerImageLow;
    }

    public void setBannerImageLow(String bannerImageLow) {
        this.mBannerImageLow = bannerImageLow;
    }

    public String getBannerUri() {
        return mBannerUri;
    }

    public void setBannerUri(String bannerUri) {
        this.mBannerUri = bannerUri;
    }

    public long getBannerLastUpdate() {
        return mBannerLastUpdate;
    }

    public void setBannerLastUpdate(long bannerLastUpdate) {
        this.mBannerLastUpdate = bannerLastUpdate;
    }

    public int getBannerEnable() {
        return mBannerEnable;
    }

    public void setBannerEnable(int bannerEnable) {
        this.mBannerEnable = bannerEnable;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also rejects null, so no field is read when o is null or of another
        // class.
        if (!(o instanceof Banner))
            return false;

        Banner banner = (Banner) o;

        if (this == banner)
            return true;

        // Ids are compared as int values, so two separate Integer objects holding the same number
        // match; locales match when compareTo returns 0. Both banners need a non-null id and
        // locale, because each is dereferenced here.
        if ((this.getBannerId().intValue() != banner.getBannerId().intValue()) || (this.getBannerLocale().compareTo(banner.getBannerLocale()) != 0)) {
            return false;
        }

        return true;
    }


    /**
     * True when the high image, the low image or the URI is null or empty. Each check only ever
     * sets the flag, so one missing value is enough: high and low set but a URI of "" still gives
     * true.
     */
    protected boolean isPartial() {
        boolean isPartial = false;
        if (this.mBannerImageHigh == null) {
            isPartial = true;
        } else if (this.mBannerImageHigh.length() == 0) {
            isPartial = true;
        }
        if (this.mBannerImageLow == null) {
            isPartial = true;
        } else if (this.mBannerImageLow.length() == 0) {
            isPartial = true;
        }
        if (this.mBannerUri == null) {
            isPartial = true;
        } else if (this.mBannerUri.length() == 0) {
            isPartial = true;
        }
        return isPartial;
    }
}
