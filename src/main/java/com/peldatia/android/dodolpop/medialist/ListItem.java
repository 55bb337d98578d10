/*
 * Binds one list row view to one data object, a Media, a Banner or an SmPackage, and handles taps
 * on that row. A caller sets the row view and data, then calls requestContents. That call either
 * draws at once or, when the controller reports only partial info, shows a loading placeholder and
 * asks MediaController or BannerController for the full record, with this item as listener. The
 * response callbacks swap in the full object when its id matches and redraw. All view work is done
 * by a ViewHandler chosen by screen density, whose draw and reset methods post to the UI thread,
 * and preview playback goes through the shared MediaPlayController.
 */
package com.peldatia.android.dodolpop.medialist;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldatia.android.dodolpop.MainListActivity;
import com.peldatia.android.dodolpop.PackageDetailActivity;
import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.alarm.mediaselector.AlarmMediaSelectActivity;
import com.peldatia.android.dodolpop.alarm.mediaselector.AlarmMixedMediaAdapter;
import com.peldatia.android.dodolpop.control.BannerController;
import com.peldatia.android.dodolpop.control.MediaController;
import com.peldatia.android.dodolpop.control.MediaPlayController;
import com.peldatia.android.dodolpop.control.OnResponseFullBannerInfoListener;
import com.peldatia.android.dodolpop.control.OnResponseFullMediaInfoListener;
import com.peldatia.android.dodolpop.control.RemoteMediaManager;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.control.UrlBuilder;
import com.peldatia.android.dodolpop.control.Util;
import com.peldatia.android.dodolpop.logger.FlurryLogger;
import com.peldatia.android.dodolpop.model.Banner;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.model.SmPackage;
import com.peldatia.android.dodolpop.mybox.MyBoxActivity;
import com.peldatia.android.dodolpop.mybox.MyBoxMixedMediaAdapter;
import com.fedorvlasov.lazylist.ImageLoader;

/**
 * Implements the banner, image-load and full-info listener interfaces so the item itself can be
 * handed to the controllers and to the image loader as the callback. Each of those callbacks ends
 * in one of the ViewHandler methods for this row.
 */
public class ListItem implements Banner.OnBannerUpdateListener, ImageLoader.OnImageLoadResultListener, OnResponseFullMediaInfoListener, OnResponseFullBannerInfoListener {
    /**
     * Row view currently bound to this item. Media, user music and banner branches compare its tag
     * with the requesting ListItem. Alarm, MyBox and package branches cast the tag to an adapter
     * view holder, so the tag kind has to match the list item type or those casts fail.
     */
    private View mTargetView;
    private MediaController mMediaController;
    private BannerController mBannerController;
    private ImageLoader mImageLoader;
    private Activity mActivity;
    private int mViewPosition;
    /**
     * One of the Constants.LISTITEM_TYPE_* values. It picks the branch in every switch here, which
     * class the data object is cast to, and which holder class the handlers expect as the row tag.
     */
    private int mColumnType;
    /**
     * Id given at construction. Full-info responses are applied only when their media or banner id
     * equals this value, which drops replies for data the row no longer shows.
     */
    private Integer mItemId;
    private String mItemLocale;
    /**
     * Read by fillContents for media and user-music rows. With downloaded media, true switches the
     * row to the highlighted background and the "setted" marker; for user music it swaps the edit
     * icon for the editing marker.
     */
    private boolean mIsSelected;
    private MediaPlayController mMediaPlayController;
    /**
     * Raw data object. getMedia, getBanner and getSmPackage cast it according to mColumnType, and
     * the full-info callbacks overwrite it with the complete object before redrawing.
     */
    protected Object mDataObject;
    /**
     * Holds this item so the banner drawing code, which runs inside a handler's anonymous
     * Runnable, can pass the outer item to the image loader; a failed load then reaches
     * onImageLoadResult.
     */
    private ImageLoader.OnImageLoadResultListener mImageLoadResultListener;

    /**
     * Mode flag read only by video rows: the value Constants.LISTITEM_ADDITIONAL_FEATURE_SEARCH
     * sends the thumbnail to btn_play_video instead of media_thumb, both when drawing and when
     * resetting.
     */
    private int mAdditionalFeature;
    /**
     * Density-specific handler that performs every view update. fillContents installs it as the
     * click listener on the row's play area and, in the HDPI version, on the share button.
     */
    private ViewHandler mViewHandler;
    /**
     * Reference to the outer item for use inside the handler classes, where this means the
     * handler. fillContents captures it to compare against the row tag, and the main-list audio
     * toggles register its handler for focus loss.
     */
    private ListItem mCurrentListItem;

    /**
     * Combining click handling and audio focus loss in one type lets the handler that starts a
     * preview also be the object that restores the play icon when focus is lost.
     */
    private interface ViewHandler extends View.OnClickListener, MediaPlayController.OnAudioLoseFocusListener {
        /**
         * Draws the full row from the current data object. Both implementations post to the UI
         * thread and check that the row still belongs to this item before drawing.
         */
        public void fillContents();
        /**
         * Fallback drawing, called when a banner is missing, a banner update reports an error, or
         * a remote image fails to load.
         */
        public void fillLocalDefaultContents();
        /**
         * Shows a loading placeholder and detaches click listeners. It runs before a full-info
         * request and whenever a holder-based row no longer matches this item.
         */
        public void prepareReuse();
    }

    /**
     * Stores the row identity and fetches the shared controllers. itemId must be the same id the
     * full-info responses carry, or onResponseFullMediaInfo and onResponseFullBannerInfo ignore
     * them.
     */
    public ListItem(int viewPosition, int columnType, Integer itemId, String itemLocale, Activity activity, ImageLoader imageLoader, int additionalFeature) {
        mActivity = activity;
        mViewPosition = viewPosition;
        mColumnType = columnType;
        mItemId = itemId;
        mItemLocale = itemLocale;
        // MediaController, BannerController and MediaPlayController come from getInstance, so the
        // playback state read by isPlaying is shared by all rows of the activity.
        mMediaController = MediaController.getInstance(activity);
        mBannerController = BannerController.getInstance(activity);
        mImageLoader = imageLoader;
        mMediaPlayController = MediaPlayController.getInstance(mActivity);
        // This field and mCurrentListItem both hold this object. They give the inner handlers and
        // their anonymous Runnables a field through which to reach the outer item.
        mImageLoadResultListener = this;
        mAdditionalFeature = additionalFeature;
        mCurrentListItem = this;

        // low density screens use their own view holders
        if ( Util.getScreenDPI(mActivity) == Constants.DENSITY_LDPI ) {
            // The LDPI handler casts row tags to the LDPIViewHandler holder classes of the
            // adapters. The HDPI handler serves every other density that Util.getScreenDPI
            // reports.
            mViewHandler = new LDPIViewHandler();
        } else {
            mViewHandler = new HDPIViewHandler();
        }
    }

    /**
     * Position given at construction; nothing in this class updates it afterwards.
     */
    public int getViewPosition() {
        return mViewPosition;
    }

    public int getListItemType() {
        return mColumnType;
    }

    public Integer getItemId() {
        return mItemId;
    }

    public String getItemLocale() {
        return mItemLocale;
    }

    public View getTargetView() {
        return mTargetView;
    }

    /**
     * Must be set before requestContents or a tap, because the handlers call methods on
     * mTargetView and its tag directly.
     */
    public void setTargetView(View targetView) {
        mTargetView = targetView;
    }

    public Object getDataObject() {
        return mDataObject;
    }

    /**
     * Replaces the data without redrawing; requestContents has to run afterwards for the row to
     * show the new object. The object must suit the column type, since the getters cast it.
     */
    public void setDataObject(Object newDataObject) {
        mDataObject = newDataObject;
    }

    public int getAdditionalFeature() {
        return mAdditionalFeature;
    }

    /**
     * A new value takes effect on the next fillContents or prepareReuse of a video row.
     */
    public void setAdditionalFeature(int feature) {
        mAdditionalFeature = feature;
    }

    /**
     * Drawing entry point. Media and banner types check for partial info. Partial data shows the
     * placeholder and requests the full record, and complete data is drawn at once. User music and
     * list package rows are drawn directly, and any other type, such as THUMBNAIL_PACKAGE, draws
     * nothing.
     */
    public void requestContents() {
        Media media;
        Banner banner;
        switch( getListItemType() ) {
        case Constants.LISTITEM_TYPE_MUSIC_MEDIA:
        case Constants.LISTITEM_TYPE_VIDEO_MEDIA:
        case Constants.LISTITEM_TYPE_ALARM_MUSIC_MEDIA:
        case Constants.LISTITEM_TYPE_ALARM_VIDEO_MEDIA:
        case Constants.LISTITEM_TYPE_MYBOX_MUSIC_MEDIA:
        case Constants.LISTITEM_TYPE_MYBOX_VIDEO_MEDIA:
            // getMedia casts mDataObject for all six of these types, so the data object must be a
            // Media here.
            media = getMedia();
            // The placeholder goes up before the request, so a reused row does not keep showing
            // the previous item's text and markers while the full record loads.
            if ( mMediaController.isPartialMediaInfo(media) ) {
                // request media detail info.
                if( mViewHandler != null ) { mViewHandler.prepareReuse(); }
                // The full record comes back through onResponseFullMediaInfo, which replaces the
                // data only if its id matches mItemId.
                mMediaController.requestFullMediaInfoUpdate(media, this);
            } else {
                if( mViewHandler != null ) { mViewHandler.fillContents(); }
            }
            break;

        // User music entries skip the partial-info check and are drawn from the data object as it
        // stands.
        case Constants.LISTITEM_TYPE_USER_MUSIC_MEDIA:
            if( mViewHandler != null ) { mViewHandler.fillContents(); }
            break;

        // Packages are drawn directly; fillContents itself falls back to the placeholder when the
        // holder's package differs from this item's.
        case Constants.LISTITEM_TYPE_LIST_PACKAGE:
            if( mViewHandler != null ) { mViewHandler.fillContents(); }
            break;

        case Constants.LISTITEM_TYPE_LIST_BANNER:
            banner = getBanner();
            // Same partial-then-request flow as media, but through BannerController with this item
            // as the banner listener.
            if ( mBannerController.isPartialBannerInfo(banner) ) {
                // request banner detail info
                if( mViewHandler != null ) { mViewHandler.prepareReuse(); }
                mBannerController.requestFullBannerInfoUpdate(banner, this);
            } else {
                if( mViewHandler != null ) { mViewHandler.fillContents(); }
            }
            break;

        case Constants.LISTITEM_TYPE_THUMBNAIL_BANNER:
            banner = getBanner();
            // Thumbnail banners tolerate a missing data object: with a null banner nothing is
            // drawn or requested, and the row keeps its current look.
            if ( banner != null ) {
                if ( mBannerController.isPartialBannerInfo(banner) ) {
                    // request banner detail info
                    if( mViewHandler != null ) { mViewHandler.prepareReuse(); }
                    mBannerController.requestFullBannerInfoUpdate(banner, this);
                } else {
                    if( mViewHandler != null ) { mViewHandler.fillContents(); }
                }
            }
            break;

        // Unlisted types leave the row untouched.
        default:
            break;
        }
    }

    /**
     * Returns the data object as Media for the seven media types and null for every other type.
     * The cast throws ClassCastException if a media-typed item holds some other object.
     */
    public Media getMedia() {
        Media root = null;
        switch( getListItemType() ) {
        case Constants.LISTITEM_TYPE_MUSIC_MEDIA:
        case Constants.LISTITEM_TYPE_VIDEO_MEDIA:
        case Constants.LISTITEM_TYPE_USER_MUSIC_MEDIA:
        case Constants.LISTITEM_TYPE_ALARM_MUSIC_MEDIA:
        case Constants.LISTITEM_TYPE_ALARM_VIDEO_MEDIA:
        case Constants.LISTITEM_TYPE_MYBOX_MUSIC_MEDIA:
        case Constants.LISTITEM_TYPE_MYBOX_VIDEO_MEDIA:
            root = (Media)getDataObject();
            break;

        default:
            break;
        }
        return root;
    }

    /**
     * The two banner types return the data object cast to Banner; every other type gives null.
     */
    public Banner getBanner() {
        Banner root = null;
        switch ( getListItemType() ) {
        case Constants.LISTITEM_TYPE_LIST_BANNER:
            root = (Banner)mDataObject;
            break;

        case Constants.LISTITEM_TYPE_THUMBNAIL_BANNER:
            root = (Banner)mDataObject;
            break;

        default:
            break;
        }
        return root;
    }

    /**
     * The two package types return the data object cast to SmPackage. The package drawing code
     * compares this result with the package from the holder's listitem.
     */
    public SmPackage getSmPackage() {
        SmPackage root = null;
        switch ( getListItemType() ) {
        case Constants.LISTITEM_TYPE_THUMBNAIL_PACKAGE:
            root = (SmPackage)getDataObject();
            break;

        case Constants.LISTITEM_TYPE_LIST_PACKAGE:
            root = (SmPackage)getDataObject();
            break;

        default:
            break;
        }
        return root;
    }

    /**
     * Banner update callback. An error prints its stack trace and falls back to
     * fillLocalDefaultContents; otherwise the row is redrawn. The banner argument is not stored,
     * so the redraw uses what mDataObject already holds.
     */
    @Override
    public void updateBannerDetailInfo(Banner targetObject, Exception e) {
        if (e != null) {
            e.printStackTrace();
            mViewHandler.fillLocalDefaultContents();
        } else {
            mViewHandler.fillContents();
        }
    }

    /**
     * Called by the image loader after a banner image request. Only failure is handled, by logging
     * and falling back to fillLocalDefaultContents; success needs nothing here.
     */
    @Override
    public void onImageLoadResult(boolean isSuccess, Exception e) {
        if (!isSuccess) {
            Log.e("dodolpop", "Remote image load Fail.");
            mViewHandler.fillLocalDefaultContents();
        }
    }

    /**
     * Full media info callback. An exception or a null media returns early and leaves the
     * placeholder showing. Example: an item built with id 42 logs and ignores a reply whose media
     * id is 57, while a reply for 42 replaces mDataObject and calls fillContents.
     */
    @Override
    public void onResponseFullMediaInfo(Media media, Exception exception) {
        if (exception != null) {
            exception.printStackTrace();
            return;
        }
        if(media == null) {
            Log.e("dodolpop", "Response mediaInfo is null");
            return;
        }

        if ( !media.getMediaId().equals(getItemId()) ) {
            Log.d("dodolpop", "ListItem-MediaId unmatched." );
        } else {
            Log.d("dodolpop", "Media full info received: " + media.getMediaName() );

            // After the swap, later getMedia calls, taps and redraws all see the complete record
            // instead of the partial one.
            mDataObject = media;
            mViewHandler.fillContents();
        }
    }

    /**
     * Banner counterpart of onResponseFullMediaInfo. Errors and null replies return early, and a
     * banner with a different id is dropped without a log line.
     */
    @Override
    public void onResponseFullBannerInfo(Banner banner, Exception exception) {
        if (exception != null) {
            exception.printStackTrace();
            return;
        }
        if (banner == null) {
            Log.e("dodolpop", "Respond bannerInfo is null");
            return;
        }

        if (banner.getBannerId().equals(getItemId())) {
            Log.d("dodolpop", "Banner full info was received:" + banner.getBannerId());

            mDataObject = banner;
            mViewHandler.fillContents();
        }

    }

    /**
     * Selection state for media and user-music rows. Changing it does not redraw, so fillContents
     * must run again for the row to reflect it.
     */
    public boolean getIsSelected() {
        return mIsSelected;
    }

    public void setIsSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    /**
     * Handler for every density except LDPI. Its lookups assume the HDPI row layouts, with
     * AlarmMixedMediaAdapter.HDPIViewHandler.AlarmMediaViewHolder or
     * MyBoxMixedMediaAdapter.HDPIViewHandler.MyBoxViewHolder as the tag for the holder-based
     * types.
     */
    private class HDPIViewHandler implements ViewHandler {
        /**
         * Handles the share button and the play area. For play_layout the list item type decides:
         * alarm and MyBox music toggle a preview, alarm and MyBox video open a preview screen, and
         * packages open the detail screen. The remaining types act by content type.
         */
        @Override
        public void onClick(final View v) {
            switch(v.getId()) {

            // Builds a plain-text send intent and shows it through a chooser titled
            // popup_title_share. The text is the chosen template formatted with the media name,
            // then a space, then the share URL built from the media id.
            case R.id.btn_share:
                {
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");

                    Media media = getMedia();

                    String shareMsgTemplate = "";
                    // Video content uses share_message_media_video; every other content type uses
                    // share_message_media_other.
                    if( media.getContentsType() == Constants.CONTENTS_VIDEO ) {
                        shareMsgTemplate = mActivity.getResources().getString(R.string.share_message_media_video);
                    } else {
                        shareMsgTemplate = mActivity.getResources().getString(R.string.share_message_media_other);
                    }

                    String shareMsg = String.format(shareMsgTemplate, media.getMediaName());

                    shareMsg = shareMsg + " " + UrlBuilder.buildShareMediaUrl(media.getMediaId());

                    intent.putExtra(android.content.Intent.EXTRA_TEXT, shareMsg);
                    String shareTitle = mActivity.getResources().getString(R.string.popup_title_share);
                    Intent chooserHeader = Intent.createChooser(intent, shareTitle);

                    // An analytics event is sent only for ringtone and notification products, with
                    // media id, name, locale and content type as key-value pairs. Other products
                    // are shared without an event.
                    if( media.getProductType() == Constants.PRODUCT_RINGTONE ) {
                        FlurryLogger.sendLog( "ShareRingtone",
                                new String[] {
                                    "MediaId", ""+media.getMediaId(),
                                    "MediaName", media.getMediaName(),
                                    "MediaLocale", media.getMediaLocale(),
                                    "MediaContentType", ""+media.getContentsType()
                                });
                    } else if( media.getProductType() == Constants.PRODUCT_NOTIFICATION ) {
                        FlurryLogger.sendLog( "ShareNotification",
                                new String[] {
                                    "MediaId", ""+media.getMediaId(),
                                    "MediaName", media.getMediaName(),
                                    "MediaLocale", media.getMediaLocale(),
                                    "MediaContentType", ""+media.getContentsType()
                                });
                    }

                    mActivity.startActivity(chooserHeader);
                }
                break;

            case R.id.play_layout:
                // Alarm music toggle, which needs the HDPI alarm holder as the row tag. If this
                // media's URI is not playing, any other preview is released, the icon turns to
                // stop, playback starts and this handler is registered for focus loss. If it is
                // playing, it is released.
                if ( getListItemType() == Constants.LISTITEM_TYPE_ALARM_MUSIC_MEDIA ) {
                    AlarmMixedMediaAdapter.HDPIViewHandler.AlarmMediaViewHolder holder = (AlarmMixedMediaAdapter.HDPIViewHandler.AlarmMediaViewHolder)mTargetView.getTag();
                    Media media = getMedia();

                    ImageView btnPlay = holder.btnAudioPlay;
                    if ( !mMediaPlayController.isPlaying(media.getMediaUri()) ) {
                        mMediaPlayController.releaseMedia();
                        btnPlay.setImageResource(R.drawable.btn_list_stop);

                        mMediaPlayController.playAudio(media.getMediaUri(), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, false);
                        mMediaPlayController.addOnAudioLoseFocusListener(this);

                        // Selecting the name and artist views lets marquee-ellipsized text scroll,
                        // so selection follows the playing state here.
                        holder.txtName.setSelected(true);
                        holder.txtArtist.setSelected(true);
                    } else {
                        mMediaPlayController.releaseMedia();

                        holder.txtName.setSelected(false);
                        holder.txtArtist.setSelected(false);
                    }
                } else if ( getListItemType() == Constants.LISTITEM_TYPE_ALARM_VIDEO_MEDIA ) {
                    // Alarm video rows open their preview through AlarmMediaSelectActivity. In any
                    // other activity, or with null media, only an error is logged; the text views
                    // are selected in every case.
                    AlarmMixedMediaAdapter.HDPIViewHandler.AlarmMediaViewHolder holder = (AlarmMixedMediaAdapter.HDPIViewHandler.AlarmMediaViewHolder)mTargetView.getTag();
                    Media media = getMedia();

                    if( media != null ) {
                        if( mActivity != null ) {
                            if ( mActivity instanceof AlarmMediaSelectActivity ) {
                                AlarmMediaSelectActivity alarmMediaSelect = (AlarmMediaSelectActivity)mActivity;
                                alarmMediaSelect.startVideoAlarmPreviewActivity(media);
                            } else {
                                Log.e("dodolpop", "unknown activity tried to start AlarmPreviewActivity");
                            }
                        } else {
                            Log.e("dodolpop", "activity missing");
                        }
                    } else {
                        Log.e("dodolpop", "media null");
                    }

                    holder.txtName.setSelected(true);
                    holder.txtArtist.setSelected(true);
                } else if ( getListItemType() == Constants.LISTITEM_TYPE_MYBOX_MUSIC_MEDIA ) {
                    // MyBox music takes the media from the holder's listitem, so it plays whatever
                    // item the holder points to. The toggle otherwise matches the alarm music
                    // branch.
                    MyBoxMixedMediaAdapter.HDPIViewHandler.MyBoxViewHolder holder = (MyBoxMixedMediaAdapter.HDPIViewHandler.MyBoxViewHolder)mTargetView.getTag();
                    Media media = holder.listitem.getMedia();

                    if ( !mMediaPlayController.isPlaying(media.getMediaUri()) ) {
                        mMediaPlayController.releaseMedia();
                        holder.btnAudioPlay.setImageResource(R.drawable.btn_list_stop);

                        mMediaPlayController.playAudio(media.getMediaUri(), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, false);
                        mMediaPlayController.addOnAudioLoseFocusListener(this);

                        holder.txtName.setSelected(true);
                        holder.txtArtist.setSelected(true);
                    } else {
                        mMediaPlayController.releaseMedia();

                        holder.txtName.setSelected(false);
                        holder.txtArtist.setSelected(false);
                    }
                } else if ( getListItemType() == Constants.LISTITEM_TYPE_MYBOX_VIDEO_MEDIA ) {
                    // MyBox video previews start only through MyBoxActivity; other activities just
                    // log.
                    MyBoxMixedMediaAdapter.HDPIViewHandler.MyBoxViewHolder holder = (MyBoxMixedMediaAdapter.HDPIViewHandler.MyBoxViewHolder)mTargetView.getTag();
                    Media media = holder.listitem.getMedia();
                    if( media != null) {
                        if( mActivity != null ) {
                            if ( mActivity instanceof MyBoxActivity ) {
                                MyBoxActivity mybox = (MyBoxActivity)mActivity;
                                mybox.startVideoCallPreviewActivity(media);
                            } else {
                                Log.e("dodolpop", "unknown activity tried to start CallPreviewActivity");
                            }
                        } else {
                            Log.e("dodolpop", "activity missing");
                        }
                    } else {
                        Log.e("dodolpop", "media null");
                    }
                    holder.txtName.setSelected(true);
                    holder.txtArtist.setSelected(true);
                } else if ( getListItemType() == Constants.LISTITEM_TYPE_LIST_PACKAGE ) {
                    // Package rows read the SmPackage through the holder's listitem and start
                    // PackageDetailActivity with its id under the "packageId" extra.
                    MyBoxMixedMediaAdapter.HDPIViewHandler.MyBoxViewHolder myboxHolder = (MyBoxMixedMediaAdapter.HDPIViewHandler.MyBoxViewHolder)mTargetView.getTag();
                    SmPackage smpackage = myboxHolder.listitem.getSmPackage();

                    Intent intent = new Intent(mActivity, PackageDetailActivity.class);
                    intent.putExtra("packageId", smpackage.getPackId());
                    mActivity.startActivity(intent);
                } else {
                    // Remaining list types. Video content opens a preview through MainListActivity
                    // and returns. Music, sound clip and unknown content toggle audio in place,
                    // and any other content type does nothing.
                    final Media media = getMedia();

                    if( media.getContentsType() == Constants.CONTENTS_VIDEO ) {
                        if( mActivity != null ) {
                            if ( mActivity instanceof MainListActivity ) {
                                MainListActivity mainList = (MainListActivity)mActivity;
                                mainList.startVideoCallPreviewActivity(media);
                            } else {
                                Log.e("dodolpop", "unknown activity tried to start CallPreviewActivity");
                            }
                        } else {
                            Log.e("dodolpop", "activity missing");
                        }
                        return;
                    }

                    if( media.getContentsType() == Constants.CONTENTS_MUSIC ) {
                        // The URI is the tag fillContents stored on play_layout, and the play icon
                        // is a child of the tapped view. This path therefore depends on
                        // fillContents having run for the row, and a null tag makes the tap do
                        // nothing.
                        ImageView btnPlay = (ImageView)v.findViewById(R.id.btn_play);
                        String uri = (String)v.getTag();

                        if( uri != null ) {

                            // The name view is looked up in the parent of play_layout, not inside
                            // it.
                            TextView txtName = (TextView)((View)v.getParent()).findViewById(R.id.media_name);

                            // Example: with item A playing and B tapped, isPlaying() is true but
                            // isPlaying(uriB) is false, so A is released and B starts. Tapping B
                            // again finds uriB playing, so it is released, the lose-focus listener
                            // is cleared, the play icon returns, and the method exits.
                            if ( mMediaPlayController.isPlaying() ) {
                                if ( mMediaPlayController.isPlaying(uri) ) {
                                    mMediaPlayController.releaseMedia();
                                    mMediaPlayController.addOnAudioLoseFocusListener(null);
                                    btnPlay.setImageResource(R.drawable.btn_list_play);
                                    txtName.setSelected(false);
                                    return;
                                } else {
                                    mMediaPlayController.releaseMedia();
                                }
                            }

                            mMediaPlayController.playAudio(uri, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, media.isLocal());
                            // Registers this item's handler, so losing audio focus resets this
                            // row's icon and name.
                            mMediaPlayController.addOnAudioLoseFocusListener(mCurrentListItem.mViewHandler);

                            btnPlay.setImageResource(R.drawable.btn_list_stop);
                            txtName.setSelected(true);
                        }
                    } else if( media.getContentsType() == Constants.CONTENTS_SOUND_CLIP ) {
                        ImageView btnPlay = (ImageView)v.findViewById(R.id.btn_play);
                        String uri = (String)v.getTag();

                        if( uri != null ) {

                            TextView txtName = (TextView)((View)v.getParent()).findViewById(R.id.media_name);

                            if ( mMediaPlayController.isPlaying() ) {
                                if ( mMediaPlayController.isPlaying(uri) ) {
                                    mMediaPlayController.releaseMedia();
                                    mMediaPlayController.addOnAudioLoseFocusListener(null);
                                    btnPlay.setImageResource(R.drawable.btn_list_play);
                                    txtName.setSelected(false);
                                    return;
                                } else {
                                    mMediaPlayController.releaseMedia();
                                }
                            }

                            mMediaPlayController.playAudio(uri, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, media.isLocal());
                            mMediaPlayController.addOnAudioLoseFocusListener(mCurrentListItem.mViewHandler);

                            btnPlay.setImageResource(R.drawable.btn_list_stop);
                            txtName.setSelected(true);
                        }
                    } else if( media.getContentsType() == Constants.CONTENTS_UNKNOWN ) {
                        ImageView btnPlay = (ImageView)v.findViewById(R.id.btn_play);
                        String uri = (String)v.getTag();

                        if( uri != null ) {

                            TextView txtName = (TextView)((View)v.getParent()).findViewById(R.id.media_name);

                            if ( mMediaPlayController.isPlaying() ) {
                                if ( mMediaPlayController.isPlaying(uri) ) {
                                    mMediaPlayController.releaseMedia();
                                    mMediaPlayController.addOnAudioLoseFocusListener(null);
                                    btnPlay.setImageResource(R.drawable.btn_list_play);
                                    txtName.setSelected(false);
                                    return;
                                } else {
                                    mMediaPlayController.releaseMedia();
                                }
                            }

                            mMediaPlayController.playAudio(uri, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, media.isLocal());
                            mMediaPlayController.addOnAudioLoseFocusListener(mCurrentListItem.mViewHandler);

                            btnPlay.setImageResource(R.drawable.btn_list_stop);
                            txtName.setSelected(true);
                        }
                    }
                }
                break;

            default:
                break;
            }

        }

        /**
         * Redraws the row on the UI thread. Media, user music and banner branches draw only when
         * the row tag is absent, not a ListItem, or this item. Holder-based branches compare ids
         * with the holder's listitem and fall back to prepareReuse on any mismatch.
         */
        @Override
        public void fillContents() {
            final ListItem requestDrawingListItem = mCurrentListItem;
            // runOnUiThread runs the block at once when called on the UI thread and queues it
            // otherwise, so the controller callbacks can call fillContents from any thread.
            mActivity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    if( requestDrawingListItem != null ) {
                        switch ( getListItemType() ) {
                        // Example for the tag check: a row bound to item A is reused for item B
                        // before A's full info arrives. The tag is then B, so A's late fill is
                        // logged and skipped instead of painting A's data over B.
                        case Constants.LISTITEM_TYPE_MUSIC_MEDIA:
                            // check goal view and scrolled unused view
                            if ( mTargetView.getTag() == null || !(mTargetView.getTag() instanceof ListItem) || requestDrawingListItem.equals(mTargetView.getTag()) ) {
                                Media media = getMedia();

                                String media_uri; // local path or absolute remote path used for playback
                                // Remote URIs become absolute paths through RemoteMediaManager, so
                                // the playing check and the tag below use the same string that
                                // playAudio receives on tap.
                                if( !Util.isRemotePath(media.getMediaUri()) ) {
                                    media_uri = media.getMediaUri();
                                } else {
                                    media_uri = RemoteMediaManager.getInstance(mActivity).getAbsoluteMediaPath(media.getMediaUri());
                                }

                                TextView txtName = (TextView)mTargetView.findViewById(R.id.media_name);
                                TextView txtArtist = (TextView)mTargetView.findViewById(R.id.media_artist);
                                ImageView txtPrice = (ImageView)mTargetView.findViewById(R.id.txt_price);
                                ImageView imgSet = (ImageView)mTargetView.findViewById(R.id.img_set);
                                ImageView txtSetted = (ImageView)mTargetView.findViewById(R.id.txt_setted);
                                ImageView txtDownload = (ImageView)mTargetView.findViewById(R.id.txt_download);
                                View baseLayout = mTargetView.findViewById(R.id.li_baselayout);

                                ImageView btnPlay = (ImageView)mTargetView.findViewById(R.id.btn_play);
                                View playLayout = mTargetView.findViewById(R.id.play_layout);
                                View btnShare = mTargetView.findViewById(R.id.btn_share);

                                // A null name or artist keeps whatever text the view already has,
                                // such as the loading placeholder.
                                if( media.getMediaName() != null ) {
                                    txtName.setText(media.getMediaName());
                                }
                                if( media.getMediaArtist() != null ) {
                                    txtArtist.setText(media.getMediaArtist());
                                }
                                txtName.setSelected(false);

                                btnShare.setVisibility(View.VISIBLE);

                                // Three states: not downloaded shows the price marker; downloaded
                                // and selected shows the "setted" marker on the selected
                                // background with scrolling text; downloaded and not selected
                                // shows the set icon. The download marker stays hidden in all
                                // three.
                                if( mMediaController.isDownloaded(media) ) {
                                    if ( mIsSelected ) {
                                        txtPrice.setVisibility(View.GONE);
                                        imgSet.setVisibility(View.GONE);
                                        txtSetted.setVisibility(View.VISIBLE);
                                        txtDownload.setVisibility(View.GONE);
                                        baseLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.list_common_selected_bgcolor));
                                        txtName.setSelected(true);
                                        txtArtist.setSelected(true);
                                    } else {
                                        txtPrice.setVisibility(View.GONE);
                                        imgSet.setVisibility(View.VISIBLE);
                                        txtSetted.setVisibility(View.GONE);
                                        txtDownload.setVisibility(View.GONE);
                                        baseLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.list_common_bgcolor));
                                        txtName.setSelected(false);
                                        txtArtist.setSelected(false);
                                    }
                                } else {
                                    txtPrice.setVisibility(View.VISIBLE);
                                    imgSet.setVisibility(View.GONE);
                                    txtSetted.setVisibility(View.GONE);
                                    txtDownload.setVisibility(View.GONE);
                                    baseLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.list_common_bgcolor));
                                    txtName.setSelected(false);
                                    txtArtist.setSelected(false);
                                }

                                // A running preview turns the icon to stop and selects the name,
                                // so a row scrolled back into view still shows its playback state.
                                if ( mMediaPlayController.isPlaying(media_uri) ) {
                                    btnPlay.setImageResource(R.drawable.btn_list_stop);
                                    txtName.setSelected(true);
                                } else {
                                    btnPlay.setImageResource(R.drawable.btn_list_play);
                                }
                                // The resolved URI is stored as the play area's tag, and onClick
                                // reads it back as the URI to play or stop.
                                playLayout.setOnClickListener(mViewHandler);
                                playLayout.setTag(media_uri);

                                // Share is wired only while full data is shown; prepareReuse hides
                                // it and removes this listener again.
                                btnShare.setOnClickListener(mViewHandler);

                                mTargetView.invalidate();
                            } else {
                                Log.d("dodolpop", "Missmatched request listitem");
                            }
                            break;

                        // Video rows have no URI tag on play_layout: a tap opens the preview from
                        // the media object. Their thumbnail is loaded here as a background image.
                        case Constants.LISTITEM_TYPE_VIDEO_MEDIA:
                            // check goal view and scrolled unused view
                            if ( mTargetView.getTag() == null || !(mTargetView.getTag() instanceof ListItem) || requestDrawingListItem.equals(mTargetView.getTag()) ) {
                                Media media = getMedia();

                                TextView txtName = (TextView)mTargetView.findViewById(R.id.media_name);
                                TextView txtArtist = (TextView)mTargetView.findViewById(R.id.media_artist);
                                ImageView txtPrice = (ImageView)mTargetView.findViewById(R.id.txt_price);
                                ImageView imgSet = (ImageView)mTargetView.findViewById(R.id.img_set);
                                ImageView txtSetted = (ImageView)mTargetView.findViewById(R.id.txt_setted);
                                ImageView txtDownload = (ImageView)mTargetView.findViewById(R.id.txt_download);
                                View baseLayout = mTargetView.findViewById(R.id.li_baselayout);
                                View playLayout = mTargetView.findViewById(R.id.play_layout);
                                View btnShare = mTargetView.findViewById(R.id.btn_share);

                                ImageView imgThumb;
                                // Search lists place the thumbnail on btn_play_video and other
                                // lists on media_thumb. prepareReuse makes the same choice, so the
                                // reset clears the view that was filled.
                                switch ( mAdditionalFeature ) {
                                case Constants.LISTITEM_ADDITIONAL_FEATURE_SEARCH:
                                    imgThumb = (ImageView)mTargetView.findViewById(R.id.btn_play_video);
                                    break;
                                default:
                                    imgThumb = (ImageView)mTargetView.findViewById(R.id.media_thumb);
                                    break;
                                }

                                if( media.getMediaName() != null ) {
                                    txtName.setText(media.getMediaName());
                                }
                                if( media.getMediaArtist() != null ) {
                                    txtArtist.setText(media.getMediaArtist());
                                }

                                btnShare.setVisibility(View.VISIBLE);

                                String path = media.getMediaThumb();
                                // The thumbnail URL is the resource prefix plus the relative path.
                                // A null path keeps the background left by prepareReuse.
                                if( path != null ) {
                                    mImageLoader.DisplayImageBackground(UrlBuilder.getResourcePrefixUrl() + path, imgThumb);
                                }

                                if( mMediaController.isDownloaded(media) ) {
                                    if ( mIsSelected ) {
                                        txtPrice.setVisibility(View.GONE);
                                        imgSet.setVisibility(View.GONE);
                                        txtSetted.setVisibility(View.VISIBLE);
                                        txtDownload.setVisibility(View.GONE);
                                        baseLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.list_common_selected_bgcolor));
                                        txtName.setSelected(true);
                                        txtArtist.setSelected(true);
                                    } else {
                                        txtPrice.setVisibility(View.GONE);
                                        imgSet.setVisibility(View.VISIBLE);
                                        txtSetted.setVisibility(View.GONE);
                                        txtDownload.setVisibility(View.GONE);
                                        baseLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.list_common_bgcolor));
                                        txtName.setSelected(false);
                                        txtArtist.setSelected(false);
                                    }
                                } else {
                                    txtPrice.setVisibility(View.VISIBLE);
                                    imgSet.setVisibility(View.GONE);
                                    txtSetted.setVisibility(View.GONE);
                                    txtDownload.setVisibility(View.GONE);
                                    baseLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.list_common_bgcolor));
                                    txtName.setSelected(false);
                                    txtArtist.setSelected(false);
                                }

                                playLayout.setOnClickListener(mViewHandler);
                                btnShare.setOnClickListener(mViewHandler);

                                mTargetView.invalidate();
                            } else {
                                Log.d("dodolpop", "Missmatched request listitem");
                            }
                            break;

                        case Constants.LISTITEM_TYPE_USER_MUSIC_MEDIA:
                            // User music rows use the same tag check as the other media rows. Name
                            // and artist are set even when null, and selection controls the edit
                            // icon and editing marker instead of download markers.
                            if ( mTargetView.getTag() == null || !(mTargetView.getTag() instanceof ListItem) || requestDrawingListItem.equals(mTargetView.getTag()) ) {
                                Media media = getMedia();

                                String media_uri; // local path or absolute remote path used for playback
                                if( !Util.isRemotePath(media.getMediaUri()) ) {
                                    media_uri = media.getMediaUri();
                                } else {
                                    media_uri = RemoteMediaManager.getInstance(mActivity).getAbsoluteMediaPath(media.getMediaUri());
                                }

                                TextView txtName = (TextView)mTargetView.findViewById(R.id.media_name);
                                TextView txtArtist = (TextView)mTargetView.findViewById(R.id.media_artist);
                                View baseLayout = mTargetView.findViewById(R.id.li_baselayout);
                                ImageView btnPlay = (ImageView)mTargetView.findViewById(R.id.btn_play);
                                View playLayout = mTargetView.findViewById(R.id.play_layout);

                                txtName.setText(media.getMediaName());
                                txtArtist.setText(media.getMediaArtist());
                                txtName.setSelected(false);

                                ImageView imgEdit = (ImageView)mTargetView.findViewById(R.id.img_edit);
                                ImageView textView = (ImageView)mTargetView.findViewById(R.id.txt_editing);
                                baseLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.list_common_bgcolor));
                                // Not selected: edit icon on the plain background. Selected:
                                // editing marker on the highlighted background.
                                if ( !mIsSelected ) {
                                    imgEdit.setVisibility(View.VISIBLE);
                                    textView.setVisibility(View.INVISIBLE);
                                    baseLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.list_common_bgcolor));
                                } else {
                                    imgEdit.setVisibility(View.INVISIBLE);
                                    textView.setVisibility(View.VISIBLE);
                                    baseLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.list_common_selected_bgcolor));
                                }

                                if ( mMediaPlayController.isPlaying(media.getMediaUri()) ) {
                                    btnPlay.setImageResource(R.drawable.btn_list_stop);
                                    txtName.setSelected(true);
                                } else {
                                    btnPlay.setImageResource(R.drawable.btn_list_play);
                                }
                                playLayout.setOnClickListener(mViewHandler);
                                playLayout.setTag(media_uri);

                                mTargetView.invalidate();

                            } else {
                                Log.d("dodolpop", "Missmatched request listitem");
                            }
                            break;

                        // Package rows are drawn from the holder's listitem. Each guard in turn
                        // sends the row to prepareReuse and stops: missing holder, missing
                        // listitem, missing package on either side, differing package ids, or
                        // missing activity.
                        case Constants.LISTITEM_TYPE_LIST_PACKAGE: {
                                MyBoxMixedMediaAdapter.HDPIViewHandler.MyBoxViewHolder holder = (MyBoxMixedMediaAdapter.HDPIViewHandler.MyBoxViewHolder)mTargetView.getTag();
                                if ( holder == null ) {
                                    prepareReuse();
                                    return;
                                }

                                ListItem holderItem = holder.listitem;
                                if ( holderItem == null ) {
                                    prepareReuse();
                                    return;
                                }

                                if ( getSmPackage() == null ) {
                                    prepareReuse();
                                    return;
                                }

                                SmPackage holderSmPackage = holderItem.getSmPackage();
                                if ( holderSmPackage == null ) {
                                    prepareReuse();
                                    return;
                                }

                                // Example: if the holder now points to package 7 while this item
                                // holds package 3, the late draw for package 3 leaves the
                                // placeholder instead of overwriting package 7.
                                if ( !getSmPackage().getPackId().equals(holderSmPackage.getPackId()) ) {
                                    prepareReuse();
                                    return;
                                }

                                if ( mActivity == null ) {
                                    prepareReuse();
                                    return;
                                }

                                Resources resource = mActivity.getResources();
                                boolean settingMe = false;
                                SystemSoundManager ssManager = SystemSoundManager.getInstance(mActivity);

                                // These four visibility calls end with the audio button hidden and
                                // the video button shown, and the video button carries the package
                                // thumbnail.
                                holder.playLayout.setOnClickListener(mViewHandler);
                                holder.btnVideoPlay.setVisibility(View.GONE);
                                holder.btnAudioPlay.setVisibility(View.VISIBLE);
                                holder.btnAudioPlay.setVisibility(View.GONE);
                                holder.btnVideoPlay.setVisibility(View.VISIBLE);
                                // The thumbnail goes in as the background, and clearing the image
                                // drawable leaves only that background visible.
                                mImageLoader.DisplayImageBackground(UrlBuilder.getResourcePrefixUrl() + holderSmPackage.getPackThumb(), holder.btnVideoPlay);
                                holder.btnVideoPlay.setImageDrawable(null);
                                holder.btnVideoPlay.setTag(holder);

                                holder.txtName.setText(holderSmPackage.getPackName());
                                holder.txtArtist.setText(holderSmPackage.getComment());

                                // a package counts as current only when both ringtone and notification are set by it
                                if (ssManager.getCurrentSmPackageId().equals(holderSmPackage.getPackId())) {
                                    if (!ssManager.isDodolSetting(SystemSoundManager.PURPOSE_RINGTONE) || !ssManager.isDodolSetting(SystemSoundManager.PURPOSE_NOTIFICATION)) {
                                        settingMe = false;
                                    }
                                    else {
                                        settingMe = true;
                                    }
                                }

                                // When settingMe is true, the row is highlighted with scrolling
                                // text and, outside edit mode, shows the "setted" marker instead
                                // of the set icon.
                                if ( settingMe ) {
                                    holder.root.setBackgroundColor(resource.getColor(R.color.list_common_selected_bgcolor));
                                    holder.txtName.setSelected(true);
                                    holder.txtArtist.setSelected(true);
                                } else {
                                    holder.root.setBackgroundColor(resource.getColor(R.color.list_common_bgcolor));
                                }

                                // In search lists the type label reads product_package.
                                if ( holder.isSearch ) {
                                    holder.txtType.setText(R.string.product_package);
                                    holder.txtType.setVisibility(View.VISIBLE);
                                } else {
                                    holder.txtType.setVisibility(View.GONE);
                                }

                                // Edit mode shows only the delete button and hides the set,
                                // "setted" and download markers.
                                if ( holder.isEditing ) {
                                    holder.btnDelete.setVisibility(View.VISIBLE);
                                    holder.txtDownload.setVisibility(View.GONE);
                                    holder.imgSet.setVisibility(View.GONE);
                                    holder.txtSetted.setVisibility(View.GONE);
                                } else {
                                    holder.btnDelete.setVisibility(View.GONE);
                                    holder.txtDownload.setVisibility(View.GONE);
                                    if( settingMe ) {
                                        holder.imgSet.setVisibility(View.GONE);
                                        holder.txtSetted.setVisibility(View.VISIBLE);
                                    } else {
                                        holder.imgSet.setVisibility(View.VISIBLE);
                                        holder.txtSetted.setVisibility(View.GONE);
                                    }
                                }
                            }
                            break;

                        // Both banner types share one path that draws into banner_imageview after
                        // the usual tag check.
                        case Constants.LISTITEM_TYPE_LIST_BANNER:
                        case Constants.LISTITEM_TYPE_THUMBNAIL_BANNER:
                            // check goal view and scrolled unused view
                            if ( mTargetView.getTag() == null || !(mTargetView.getTag() instanceof ListItem) || requestDrawingListItem.equals(mTargetView.getTag()) ) {
                                ImageView imageView = (ImageView)mTargetView.findViewById(R.id.banner_imageview);

                                Banner mBanner = getBanner();

                                // Without a banner the row is handed to fillLocalDefaultContents
                                // and no image is requested.
                                if ( mBanner == null ) {
                                    fillLocalDefaultContents();
                                    return;
                                }

                                String imageUrl;
                                // XHDPI, XXHDPI and XXXHDPI screens get the high image and all
                                // others the low one. For example, an XHDPI device loads the
                                // prefix plus getBannerImageHigh(), while an MDPI device loads the
                                // prefix plus getBannerImageLow().
                                if( Util.getScreenDPI(mActivity) == Constants.DENSITY_XHDPI || Util.getScreenDPI(mActivity) == Constants.DENSITY_XXHDPI || Util.getScreenDPI(mActivity) == Constants.DENSITY_XXXHDPI ) {
                                    imageUrl = UrlBuilder.getResourcePrefixUrl() + mBanner.getBannerImageHigh();
                                } else {
                                    imageUrl = UrlBuilder.getResourcePrefixUrl() + mBanner.getBannerImageLow();
                                }

                                // Passing the outer item as the listener routes a failed load to
                                // onImageLoadResult.
                                mImageLoader.DisplayImage(imageUrl, imageView, mImageLoadResultListener);

                                mTargetView.invalidate();
                            } else {
                                Log.d("dodolpop", "Missmatched request listitem");
                            }
                            break;

                        // Alarm music rows take the holder from the tag. The holder's listitem
                        // media must equal this item's media and be complete; otherwise the row
                        // shows the placeholder.
                        case Constants.LISTITEM_TYPE_ALARM_MUSIC_MEDIA: {
                                AlarmMixedMediaAdapter.HDPIViewHandler.AlarmMediaViewHolder holder = (AlarmMixedMediaAdapter.HDPIViewHandler.AlarmMediaViewHolder)mTargetView.getTag();
                                Media media = holder.listitem.getMedia();

                                if ( media == null ) {
                                    prepareReuse();
                                    return;
                                }

                                // This branch compares whole Media objects with equals, while the
                                // alarm video branch compares media ids.
                                if ( !getMedia().equals(media) ) {
                                    prepareReuse();
                                    return;
                                }

                                if( mMediaController.isPartialMediaInfo(media) ) {
                                    prepareReuse();
                                    return;
                                }

                                holder.txtName.setText(media.getMediaName());
                                holder.txtArtist.setText(media.getMediaArtist());
                                holder.btnAudioPlay.setVisibility(View.VISIBLE);
                                holder.btnVideoPlay.setVisibility(View.GONE);

                                // The playing check uses the raw media URI, the same string the
                                // alarm click handler passes to playAudio.
                                if ( mMediaPlayController.isPlaying(media.getMediaUri()) ) {
                                    holder.btnAudioPlay.setImageResource(R.drawable.btn_list_stop);
                                    holder.txtName.setSelected(true);
                                    holder.txtArtist.setSelected(true);
                                } else {
                                    holder.btnAudioPlay.setImageResource(R.drawable.btn_list_play);
                                    holder.txtName.setSelected(false);
                                    holder.txtArtist.setSelected(false);
                                }

                                // The holder is tagged onto the audio button, and the play area
                                // gets this handler as its click listener.
                                holder.btnAudioPlay.setTag(holder);
                                holder.playLayout.setOnClickListener(mViewHandler);

                                // Downloaded media shows the set icon; otherwise the download icon
                                // is shown.
                                if ( mMediaController.isDownloaded(media) ) {
                                    holder.imgSet.setVisibility(View.VISIBLE);
                                    holder.imgDownload.setVisibility(View.GONE);
                                } else {
                                    holder.imgSet.setVisibility(View.GONE);
                                    holder.imgDownload.setVisibility(View.VISIBLE);
                                }

                                holder.imgSet.invalidate();
                                holder.imgDownload.invalidate();

                                mTargetView.invalidate();
                            }
                            break;

                        // Alarm video rows check the holder's media by id, then show the video
                        // button with its thumbnail instead of the audio button.
                        case Constants.LISTITEM_TYPE_ALARM_VIDEO_MEDIA: {
                                AlarmMixedMediaAdapter.HDPIViewHandler.AlarmMediaViewHolder holder = (AlarmMixedMediaAdapter.HDPIViewHandler.AlarmMediaViewHolder)mTargetView.getTag();
                                Media media = holder.listitem.getMedia();

                                if ( media == null ) {
                                    prepareReuse();
                                    return;
                                }

                                if ( !getMedia().getMediaId().equals(media.getMediaId()) ) {
                                    prepareReuse();
                                    return;
                                }

                                if( mMediaController.isPartialMediaInfo(media) ) {
                                    prepareReuse();
                                    return;
                                }

                                holder.txtName.setText(media.getMediaName());
                                holder.txtArtist.setText(media.getMediaArtist());

                                holder.btnAudioPlay.setVisibility(View.GONE);
                                holder.btnVideoPlay.setVisibility(View.VISIBLE);
                                // The thumbnail becomes the button's background, and the
                                // video-play glyph is drawn on top as its image.
                                mImageLoader.DisplayImageBackground(UrlBuilder.getResourcePrefixUrl() + media.getMediaThumb(), holder.btnVideoPlay);
                                holder.btnVideoPlay.setImageResource(R.drawable.ic_list_videoplay);
                                holder.txtName.setSelected(false);
                                holder.txtArtist.setSelected(false);

                                holder.btnVideoPlay.setTag(holder);
                                holder.playLayout.setOnClickListener(mViewHandler);

                                if ( mMediaController.isDownloaded(media) ) {
                                    holder.imgSet.setVisibility(View.VISIBLE);
                                    holder.imgDownload.setVisibility(View.GONE);
                                } else {
                                    holder.imgSet.setVisibility(View.GONE);
                                    holder.imgDownload.setVisibility(View.VISIBLE);
                                }

                                holder.imgSet.invalidate();
                                holder.imgDownload.invalidate();
                                mTargetView.invalidate();
                            }
                            break;

                        // MyBox music uses the same guard chain as packages plus a partial-info
                        // check on the holder's media; any failed guard leads to the placeholder.
                        case Constants.LISTITEM_TYPE_MYBOX_MUSIC_MEDIA: {
                                MyBoxMixedMediaAdapter.HDPIViewHandler.MyBoxViewHolder holder = (MyBoxMixedMediaAdapter.HDPIViewHandler.MyBoxViewHolder)mTargetView.getTag();
                                if ( holder == null ) {
                                    prepareReuse();
                                    return;
                                }

                                ListItem holderItem = holder.listitem;
                                if ( holderItem == null ) {
                                    prepareReuse();
                                    return;
                                }

                                if ( getMedia() == null ) {
                                    prepareReuse();
                                    return;
                                }

                                Media holderMedia = holderItem.getMedia();
                                if ( holderMedia == null ) {
                                    prepareReuse();
                                    return;
                                }

                                if ( !getMedia().getMediaId().equals(holderMedia.getMediaId()) ) {
                                    prepareReuse();
                                    return;
                                }

                                if( mMediaController.isPartialMediaInfo(holderMedia) ) {
                                    prepareReuse();
                                    return;
                                }

                                if ( mActivity == null ) {
                                    prepareReuse();
                                    return;
                                }

                                Resources resource = mActivity.getResources();
                                boolean settingMe = false;
                                SystemSoundManager ssManager = SystemSoundManager.getInstance(mActivity);

                                holder.playLayout.setOnClickListener(mViewHandler);
                                holder.btnVideoPlay.setVisibility(View.GONE);
                                holder.btnAudioPlay.setVisibility(View.VISIBLE);

                                // The playing state is taken from the holder's media URI and
                                // drives both the icon and the text selection.
                                if ( mMediaPlayController.isPlaying(holderMedia.getMediaUri()) ) {
                                    holder.btnAudioPlay.setImageResource(R.drawable.btn_list_stop);
                                    holder.txtName.setSelected(true);
                                    holder.txtArtist.setSelected(true);
                                } else {
                                    holder.btnAudioPlay.setImageResource(R.drawable.btn_list_play);
                                    holder.txtName.setSelected(false);
                                    holder.txtArtist.setSelected(false);
                                }

                                holder.btnAudioPlay.setTag(holder);
                                holder.txtName.setText(holderMedia.getMediaName());
                                holder.txtArtist.setText(holderMedia.getMediaArtist());

                                // 0 = ringtone, 1 = notification
                                int purpose = SystemSoundManager.PURPOSE_RINGTONE;
                                // The product type picks which system sound slot to compare. Any
                                // other product logs and keeps the ringtone slot.
                                if ( holderMedia.getProductType() == Constants.PRODUCT_RINGTONE ) {
                                    purpose = SystemSoundManager.PURPOSE_RINGTONE;
                                } else if ( holderMedia.getProductType() == Constants.PRODUCT_NOTIFICATION ) {
                                    purpose = SystemSoundManager.PURPOSE_NOTIFICATION;
                                } else {
                                    Log.d("dodolpop", "invalid productType "+holderMedia.getProductType() );
                                }

                                // settingMe is true only when the slot's current media has this
                                // id, the media is downloaded, and isDodolSetting reports the
                                // slot. Example: a downloaded notification item whose id equals
                                // getCurrentMedia(PURPOSE_NOTIFICATION)'s id, with isDodolSetting
                                // true, is highlighted; the same item not yet downloaded stays
                                // plain.
                                if (ssManager.getCurrentMedia(purpose).getMediaId().equals(holderMedia.getMediaId())) {
                                    if ( !mMediaController.isDownloaded(holderMedia) || !ssManager.isDodolSetting(purpose) ) {
                                        settingMe = false;
                                    }
                                    else {
                                        settingMe = true;
                                    }
                                }

                                if ( settingMe ) {
                                    holder.root.setBackgroundColor(resource.getColor(R.color.list_common_selected_bgcolor));
                                    holder.txtName.setSelected(true);
                                    holder.txtArtist.setSelected(true);
                                } else {
                                    holder.root.setBackgroundColor(resource.getColor(R.color.list_common_bgcolor));
                                }

                                // In search lists the label names the product type, with
                                // product_unknown for anything other than ringtone or
                                // notification.
                                if ( holder.isSearch ) {
                                    int ptype = holderMedia.getProductType();
                                    switch ( ptype ) {
                                    case Constants.PRODUCT_RINGTONE :
                                        holder.txtType.setText(resource.getString(R.string.product_ringtone));
                                        break;

                                    case Constants.PRODUCT_NOTIFICATION :
                                        holder.txtType.setText(resource.getString(R.string.product_notification));
                                        break;

                                    default :
                                        holder.txtType.setText(resource.getString(R.string.product_unknown));
                                        break;
                                    }
                                    holder.txtType.setVisibility(View.VISIBLE);
                                } else {
                                    holder.txtType.setVisibility(View.GONE);
                                }

                                if ( holder.isEditing ) {
                                    holder.btnDelete.setVisibility(View.VISIBLE);
                                    holder.txtDownload.setVisibility(View.GONE);
                                    holder.imgSet.setVisibility(View.GONE);
                                    holder.txtSetted.setVisibility(View.GONE);
                                    // Delete button alpha is 255 (opaque) for downloaded media and
                                    // Constants.HALF_TRANSPARENT otherwise. In normal mode the set
                                    // icon follows the same rule.
                                    holder.btnDelete.setAlpha(mMediaController.isDownloaded(holderMedia) ? 255 : Constants.HALF_TRANSPARENT);
                                } else {
                                    holder.btnDelete.setVisibility(View.GONE);
                                    holder.txtDownload.setVisibility(View.GONE);
                                    holder.imgSet.setAlpha(mMediaController.isDownloaded(holderMedia) ? 255 : Constants.HALF_TRANSPARENT);
                                    if ( settingMe ) {
                                        holder.imgSet.setVisibility(View.GONE);
                                        holder.txtSetted.setVisibility(View.VISIBLE);
                                    } else {
                                        holder.imgSet.setVisibility(View.VISIBLE);
                                        holder.txtSetted.setVisibility(View.GONE);
                                    }
                                }
                            }
                            break;

                        // MyBox video follows the same guard chain. Its setting check uses only
                        // the ringtone slot, and its search label always reads product_ringtone.
                        case Constants.LISTITEM_TYPE_MYBOX_VIDEO_MEDIA: {
                                MyBoxMixedMediaAdapter.HDPIViewHandler.MyBoxViewHolder holder = (MyBoxMixedMediaAdapter.HDPIViewHandler.MyBoxViewHolder)mTargetView.getTag();
                                if ( holder == null ) {
                                    prepareReuse();
                                    return;
                                }

                                ListItem holderItem = holder.listitem;
                                if ( holderItem == null ) {
                                    prepareReuse();
                                    return;
                                }

                                if ( getMedia() == null ) {
                                    prepareReuse();
                                    return;
                                }

                                Media holderMedia = holderItem.getMedia();
                                if ( holderMedia == null ) {
                                    prepareReuse();
                                    return;
                                }

                                if ( !getMedia().getMediaId().equals(holderMedia.getMediaId()) ) {
                                    prepareReuse();
                                    return;
                                }

                                if( mMediaController.isPartialMediaInfo(holderMedia) ) {
                                    prepareReuse();
                                    return;
                                }

                                if ( mActivity == null ) {
                                    prepareReuse();
                                    return;
                                }

                                Resources resource = mActivity.getResources();
                                SystemSoundManager ssManager = SystemSoundManager.getInstance(mActivity);

                                holder.playLayout.setOnClickListener(mViewHandler);
                                holder.btnAudioPlay.setVisibility(View.GONE);
                                holder.btnVideoPlay.setVisibility(View.VISIBLE);
                                // The thumbnail goes in as the video button's background, with the
                                // video-play glyph as its image.
                                mImageLoader.DisplayImageBackground(UrlBuilder.getResourcePrefixUrl() + holderMedia.getMediaThumb(), holder.btnVideoPlay);
                                holder.btnVideoPlay.setImageResource(R.drawable.ic_list_videoplay);

                                holder.btnVideoPlay.setTag(holder);
                                holder.txtName.setText(holderMedia.getMediaName());
                                holder.txtArtist.setText(holderMedia.getMediaArtist());

                                // Unlike the music branch, both outcomes are assigned explicitly,
                                // so the flag is false whenever the current ringtone's id differs.
                                boolean settingMe;
                                if (ssManager.getCurrentMedia(SystemSoundManager.PURPOSE_RINGTONE).getMediaId().equals(holderMedia.getMediaId())) {
                                    if ( !mMediaController.isDownloaded(holderMedia) || !ssManager.isDodolSetting(SystemSoundManager.PURPOSE_RINGTONE) ) {
                                        settingMe = false;
                                    }
                                    else {
                                        settingMe = true;
                                    }
                                } else {
                                    settingMe = false;
                                }

                                if ( settingMe ) {
                                    holder.root.setBackgroundColor(resource.getColor(R.color.list_common_selected_bgcolor));
                                    holder.txtName.setSelected(true);
                                    holder.txtArtist.setSelected(true);
                                } else {
                                    holder.root.setBackgroundColor(resource.getColor(R.color.list_common_bgcolor));
                                }

                                if( holder.isSearch ) {
                                    holder.txtType.setText(resource.getString(R.string.product_ringtone));
                                    holder.txtType.setVisibility(View.VISIBLE);
                                } else {
                                    holder.txtType.setVisibility(View.GONE);
                                }

                                if ( holder.isEditing ) {
                                    holder.btnDelete.setVisibility(View.VISIBLE);
                                    holder.txtDownload.setVisibility(View.GONE);
                                    holder.imgSet.setVisibility(View.GONE);
                                    holder.txtSetted.setVisibility(View.GONE);
                                } else {
                                    holder.btnDelete.setVisibility(View.GONE);
                                    holder.txtDownload.setVisibility(View.GONE);
                                    if( settingMe ) {
                                        holder.imgSet.setVisibility(View.GONE);
                                        holder.txtSetted.setVisibility(View.VISIBLE);
                                    } else {
                                        holder.imgSet.setVisibility(View.VISIBLE);
                                        holder.txtSetted.setVisibility(View.GONE);
                                    }
                                }
                            }
                            break;

                        default:
                            break;
                        }
                    }
                }
            });
        }

        /**
         * Resets each row kind to a loading state on the UI thread and removes the click
         * listeners, so a tap during loading cannot act on stale data. Banner rows are only
         * invalidated.
         */
        @Override
        public void prepareReuse() {
            mActivity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    switch ( getListItemType() ) {
                    case Constants.LISTITEM_TYPE_MUSIC_MEDIA:
                        {
                            TextView txtName = (TextView)mTargetView.findViewById(R.id.media_name);
                            TextView txtArtist = (TextView)mTargetView.findViewById(R.id.media_artist);
                            ImageView txtPrice = (ImageView)mTargetView.findViewById(R.id.txt_price);
                            ImageView imgSet = (ImageView)mTargetView.findViewById(R.id.img_set);
                            ImageView txtSetted = (ImageView)mTargetView.findViewById(R.id.txt_setted);
                            ImageView txtDownload = (ImageView)mTargetView.findViewById(R.id.txt_download);
                            View btnShare = mTargetView.findViewById(R.id.btn_share);

                            View baseLayout = mTargetView.findViewById(R.id.li_baselayout);

                            View playLayout = mTargetView.findViewById(R.id.play_layout);

                            // getText may return null for a missing resource, so the literal
                            // "Loading..." stands in.
                            String loadingMsg = (String)mActivity.getText(R.string.loading);
                            if ( loadingMsg == null ) loadingMsg = "Loading...";

                            txtName.setText(loadingMsg);
                            txtArtist.setText("");
                            txtName.setSelected(false);
                            txtPrice.setVisibility(View.GONE);
                            imgSet.setVisibility(View.GONE);
                            txtSetted.setVisibility(View.GONE);
                            txtDownload.setVisibility(View.GONE);
                            // Share stays hidden until fillContents makes it visible and rewires
                            // it.
                            btnShare.setVisibility(View.GONE);
                            baseLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.list_common_bgcolor));

                            playLayout.setOnClickListener(null);
                            btnShare.setOnClickListener(null);
                            mTargetView.invalidate();
                        }
                        break;

                    case Constants.LISTITEM_TYPE_VIDEO_MEDIA:
                        {
                            TextView txtName = (TextView)mTargetView.findViewById(R.id.media_name);
                            TextView txtArtist = (TextView)mTargetView.findViewById(R.id.media_artist);
                            ImageView txtPrice = (ImageView)mTargetView.findViewById(R.id.txt_price);
                            ImageView imgSet = (ImageView)mTargetView.findViewById(R.id.img_set);
                            ImageView txtSetted = (ImageView)mTargetView.findViewById(R.id.txt_setted);
                            ImageView txtDownload = (ImageView)mTargetView.findViewById(R.id.txt_download);
                            View playLayout = mTargetView.findViewById(R.id.play_layout);
                            View btnShare = mTargetView.findViewById(R.id.btn_share);

                            ImageView imgThumb;
                            switch ( mAdditionalFeature ) {
                            case Constants.LISTITEM_ADDITIONAL_FEATURE_SEARCH:
                                imgThumb = (ImageView)mTargetView.findViewById(R.id.btn_play_video);
                                break;
                            default:
                                imgThumb = (ImageView)mTargetView.findViewById(R.id.media_thumb);
                                break;
                            }

                            View baseLayout = mTargetView.findViewById(R.id.li_baselayout);

                            String loadingMsg = (String)mActivity.getText(R.string.loading);
                            if ( loadingMsg == null ) loadingMsg = "Loading...";

                            txtName.setText(loadingMsg);
                            txtArtist.setText("");
                            txtName.setSelected(false);
                            txtPrice.setVisibility(View.GONE);
                            imgSet.setVisibility(View.GONE);
                            txtSetted.setVisibility(View.GONE);
                            txtDownload.setVisibility(View.GONE);
                            btnShare.setVisibility(View.GONE);
                            baseLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.list_common_bgcolor));
                            // Clearing the background drops the previous item's thumbnail, and a
                            // solid alarm_layout_bg colour fills the space until the new one
                            // loads.
                            imgThumb.setBackgroundDrawable(null);
                            imgThumb.setBackgroundColor(mActivity.getResources().getColor(R.color.alarm_layout_bg));

                            playLayout.setOnClickListener(null);
                            btnShare.setOnClickListener(null);
                            mTargetView.invalidate();
                        }
                        break;

                    case Constants.LISTITEM_TYPE_USER_MUSIC_MEDIA:
                        {
                            TextView alarmTxtName = (TextView)mTargetView.findViewById(R.id.media_name);
                            TextView alarmTxtArtist = (TextView)mTargetView.findViewById(R.id.media_artist);

                            View alarmBaseLayout = mTargetView.findViewById(R.id.li_baselayout);
                            ImageView alarmImgEdit = (ImageView)mTargetView.findViewById(R.id.img_edit);
                            ImageView alarmTxtEdit = (ImageView)mTargetView.findViewById(R.id.txt_editing);
                            View alarmPlayLayout = mTargetView.findViewById(R.id.play_layout);

                            String loadingMsg = (String)mActivity.getText(R.string.loading);
                            if ( loadingMsg == null ) loadingMsg = "Loading...";

                            alarmTxtName.setText(loadingMsg);
                            alarmTxtArtist.setText("");
                            alarmTxtName.setSelected(false);
                            // The GONE here is overridden a few lines below, so the edit icon ends
                            // up visible and the editing marker invisible.
                            alarmImgEdit.setVisibility(View.GONE);

                            alarmBaseLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.list_common_bgcolor));
                            alarmImgEdit.setVisibility(View.VISIBLE);
                            alarmTxtEdit.setVisibility(View.INVISIBLE);
                            alarmPlayLayout.setOnClickListener(null);
                            mTargetView.invalidate();
                        }
                        break;

                    case Constants.LISTITEM_TYPE_LIST_PACKAGE:
                        {
                            // The package reset expects the HDPI MyBox holder as the tag and shows
                            // the video button beside the loading text.
                            MyBoxMixedMediaAdapter.HDPIViewHandler.MyBoxViewHolder myboxHolder = (MyBoxMixedMediaAdapter.HDPIViewHandler.MyBoxViewHolder)mTargetView.getTag();
                            myboxHolder.btnVideoPlay.setVisibility(View.VISIBLE);
                            myboxHolder.btnAudioPlay.setVisibility(View.GONE);
                            myboxHolder.btnDelete.setVisibility(View.GONE);
                            myboxHolder.imgSet.setVisibility(View.GONE);

                            String myboxmsg = (String)mActivity.getText(R.string.loading);
                            if ( myboxmsg == null ) myboxmsg = "Loading...";

                            myboxHolder.txtName.setText(myboxmsg);
                            myboxHolder.txtArtist.setText("");
                            myboxHolder.txtName.setSelected(false);
                            myboxHolder.txtArtist.setSelected(false);
                            myboxHolder.txtDownload.setVisibility(View.GONE);
                            myboxHolder.txtSetted.setVisibility(View.GONE);
                            myboxHolder.txtType.setVisibility(View.GONE);
                            mTargetView.invalidate();
                        }
                        break;

                    // Banner rows are only invalidated; their previous image stays until the next
                    // fill.
                    case Constants.LISTITEM_TYPE_LIST_BANNER:
                        mTargetView.invalidate();
                        break;

                    case Constants.LISTITEM_TYPE_THUMBNAIL_BANNER:
                        mTargetView.invalidate();
                        break;

                    case Constants.LISTITEM_TYPE_ALARM_MUSIC_MEDIA:
                        {
                            // Alarm music reset: the play icon is visible, and the video button is
                            // hidden with its thumbnail background cleared.
                            AlarmMixedMediaAdapter.HDPIViewHandler.AlarmMediaViewHolder holder = (AlarmMixedMediaAdapter.HDPIViewHandler.AlarmMediaViewHolder)mTargetView.getTag();
                            holder.btnVideoPlay.setVisibility(View.GONE);
                            holder.btnVideoPlay.setBackgroundDrawable(null);
                            holder.btnAudioPlay.setImageResource(R.drawable.btn_list_play);
                            holder.btnAudioPlay.setVisibility(View.VISIBLE);
                            String loadingMsg = (String)mActivity.getText(R.string.loading);
                            if ( loadingMsg == null ) loadingMsg = "Loading...";
                            holder.txtName.setText(loadingMsg);
                            holder.txtArtist.setText("");
                            holder.playLayout.setOnClickListener(null);
                            holder.txtName.setSelected(false);
                            holder.txtArtist.setSelected(false);
                            holder.imgSet.setVisibility(View.GONE);
                            holder.imgDownload.setVisibility(View.GONE);
                            mTargetView.invalidate();
                        }
                        break;

                    case Constants.LISTITEM_TYPE_ALARM_VIDEO_MEDIA:
                        {
                            // Alarm video reset: the audio button is hidden and the video button
                            // shows only the video-play glyph, without a thumbnail.
                            AlarmMixedMediaAdapter.HDPIViewHandler.AlarmMediaViewHolder holder = (AlarmMixedMediaAdapter.HDPIViewHandler.AlarmMediaViewHolder)mTargetView.getTag();
                            holder.btnAudioPlay.setVisibility(View.GONE);
                            holder.btnVideoPlay.setBackgroundDrawable(null);
                            holder.btnVideoPlay.setImageResource(R.drawable.ic_list_videoplay);
                            holder.btnVideoPlay.setVisibility(View.VISIBLE);
                            String loadingMsg = (String)mActivity.getText(R.string.loading);
                            if ( loadingMsg == null ) loadingMsg = "Loading...";
                            holder.txtName.setText(loadingMsg);
                            holder.txtArtist.setText("");
                            holder.playLayout.setOnClickListener(null);
                            holder.txtName.setSelected(false);
                            holder.txtArtist.setSelected(false);
                            holder.imgSet.setVisibility(View.GONE);
                            holder.imgDownload.setVisibility(View.GONE);
                            mTargetView.invalidate();
                        }
                        break;

                    case Constants.LISTITEM_TYPE_MYBOX_MUSIC_MEDIA:
                    case Constants.LISTITEM_TYPE_MYBOX_VIDEO_MEDIA:
                        {
                            // Both MyBox types reset to the audio button layout. fillContents
                            // switches video rows back to the video button once data is confirmed.
                            MyBoxMixedMediaAdapter.HDPIViewHandler.MyBoxViewHolder myboxHolder = (MyBoxMixedMediaAdapter.HDPIViewHandler.MyBoxViewHolder)mTargetView.getTag();
                            myboxHolder.btnVideoPlay.setVisibility(View.GONE);
                            myboxHolder.btnAudioPlay.setVisibility(View.VISIBLE);
                            myboxHolder.btnDelete.setVisibility(View.GONE);
                            myboxHolder.imgSet.setVisibility(View.GONE);

                            String myboxmsg = (String)mActivity.getText(R.string.loading);
                            if ( myboxmsg == null ) myboxmsg = "Loading...";

                            myboxHolder.txtName.setText(myboxmsg);
                            myboxHolder.txtArtist.setText("");
                            myboxHolder.txtName.setSelected(false);
                            myboxHolder.txtArtist.setSelected(false);
                            myboxHolder.txtDownload.setVisibility(View.GONE);
                            myboxHolder.txtSetted.setVisibility(View.GONE);
                            myboxHolder.txtType.setVisibility(View.GONE);
                            mTargetView.invalidate();
                        }
                        break;

                    default:
                        break;
                    }
                }
            });
        }

        /**
         * Posts a Runnable whose switch has only a default case, so no views change for any type.
         */
        @Override
        public void fillLocalDefaultContents() {
            mActivity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    switch ( getListItemType() ) {
                    default:
                        break;
                    }
                }
            });
        }

        /**
         * Called through the playback controller when audio focus is lost; puts the play icon back
         * on the row this handler is bound to. Alarm and MyBox music reach the button through
         * their holder. Other rows look up btn_play and media_name and skip the reset when either
         * is missing.
         */
        @Override
        public void onLoseFocus() {
            if (getListItemType() == Constants.LISTITEM_TYPE_ALARM_MUSIC_MEDIA) {
                AlarmMixedMediaAdapter.HDPIViewHandler.AlarmMediaViewHolder holder = (AlarmMixedMediaAdapter.HDPIViewHandler.AlarmMediaViewHolder)mTargetView.getTag();
                holder.btnAudioPlay.setImageResource(R.drawable.btn_list_play);
            } else if (getListItemType() == Constants.LISTITEM_TYPE_MYBOX_MUSIC_MEDIA) {
                MyBoxMixedMediaAdapter.HDPIViewHandler.MyBoxViewHolder holder = (MyBoxMixedMediaAdapter.HDPIViewHandler.MyBoxViewHolder)mTargetView.getTag();
                holder.btnAudioPlay.setImageResource(R.drawable.btn_list_play);
            } else {
                ImageView btnPlay = (ImageView)mTargetView.findViewById(R.id.btn_play);
                TextView txtName = (TextView)mTargetView.findViewById(R.id.media_name);
                if (btnPlay != null && txtName != null) {
                    btnPlay.setImageResource(R.drawable.btn_list_play);
                    txtName.setSelected(false);
                }
            }
        }
    }

    /**
     * Same flow as the HDPI handler, but it casts row tags to the LDPIViewHandler holder classes
     * and has no share button step in clicks, draws or resets.
     */
    private class LDPIViewHandler implements ViewHandler {
        /**
         * Handles only play_layout, dispatching on the list item type exactly as the HDPI handler
         * does; other view ids are ignored.
         */
        @Override
        public void onClick(View v) {
            switch(v.getId()) {

            case R.id.play_layout:
                // Alarm music toggle for the LDPI alarm holder. Starting a preview releases any
                // other one first and registers this handler for focus loss.
                if( getListItemType() == Constants.LISTITEM_TYPE_ALARM_MUSIC_MEDIA ) {
                    AlarmMixedMediaAdapter.LDPIViewHandler.AlarmMediaViewHolder holder = (AlarmMixedMediaAdapter.LDPIViewHandler.AlarmMediaViewHolder)mTargetView.getTag();
                    Media media = getMedia();

                    ImageView btnPlay = holder.btnAudioPlay;

                    if ( !mMediaPlayController.isPlaying(media.getMediaUri()) ) {
                        mMediaPlayController.releaseMedia();
                        btnPlay.setImageResource(R.drawable.btn_list_stop);

                        mMediaPlayController.playAudio(media.getMediaUri(), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, false);
                        mMediaPlayController.addOnAudioLoseFocusListener(this);

                        holder.txtName.setSelected(true);
                        holder.txtArtist.setSelected(true);
                    } else {
                        mMediaPlayController.releaseMedia();
                        holder.txtName.setSelected(false);
                        holder.txtArtist.setSelected(false);
                    }

                } else if ( getListItemType() == Constants.LISTITEM_TYPE_ALARM_VIDEO_MEDIA ) {
                    // The media is passed to AlarmMediaSelectActivity as getMedia returns it;
                    // non-alarm activities only log.
                    AlarmMixedMediaAdapter.LDPIViewHandler.AlarmMediaViewHolder holder = (AlarmMixedMediaAdapter.LDPIViewHandler.AlarmMediaViewHolder)mTargetView.getTag();
                    Media media = getMedia();

                    if( mActivity != null ) {
                        if ( mActivity instanceof AlarmMediaSelectActivity ) {
                            AlarmMediaSelectActivity alarmMediaSelect = (AlarmMediaSelectActivity)mActivity;
                            alarmMediaSelect.startVideoAlarmPreviewActivity(media);
                        } else {
                            Log.e("dodolpop", "unknown activity tried to start AlarmPreviewActivity");
                        }
                    } else {
                        Log.e("dodolpop", "activity missing");
                    }

                    holder.txtName.setSelected(true);
                    holder.txtArtist.setSelected(true);

                } else if ( getListItemType() == Constants.LISTITEM_TYPE_MYBOX_MUSIC_MEDIA ) {
                    // MyBox music plays the media of the holder's listitem, and a second tap on
                    // the same URI releases it.
                    MyBoxMixedMediaAdapter.LDPIViewHandler.MyBoxViewHolder holder = (MyBoxMixedMediaAdapter.LDPIViewHandler.MyBoxViewHolder)mTargetView.getTag();
                    Media media = holder.listitem.getMedia();

                    if ( !mMediaPlayController.isPlaying(media.getMediaUri()) ) {
                        mMediaPlayController.releaseMedia();
                        holder.btnAudioPlay.setImageResource(R.drawable.btn_list_stop);

                        mMediaPlayController.playAudio(media.getMediaUri(), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, false);
                        mMediaPlayController.addOnAudioLoseFocusListener(this);

                        holder.txtName.setSelected(true);
                        holder.txtArtist.setSelected(true);
                    } else {
                        mMediaPlayController.releaseMedia();
                        holder.txtName.setSelected(false);
                        holder.txtArtist.setSelected(false);
                    }

                } else if ( getListItemType() == Constants.LISTITEM_TYPE_MYBOX_VIDEO_MEDIA ) {
                    // MyBox video previews start only through MyBoxActivity.
                    MyBoxMixedMediaAdapter.LDPIViewHandler.MyBoxViewHolder holder = (MyBoxMixedMediaAdapter.LDPIViewHandler.MyBoxViewHolder)mTargetView.getTag();
                    Media media = holder.listitem.getMedia();
                    if( media != null) {
                        if( mActivity != null ) {
                            if ( mActivity instanceof MyBoxActivity ) {
                                MyBoxActivity mybox = (MyBoxActivity)mActivity;
                                mybox.startVideoCallPreviewActivity(media);
                            } else {
                                Log.e("dodolpop", "unknown activity tried to start CallPreviewActivity");
                            }
                        } else {
                            Log.e("dodolpop", "activity missing");
                        }
                    } else {
                        Log.e("dodolpop", "media null");
                    }
                    holder.txtName.setSelected(true);
                    holder.txtArtist.setSelected(true);

                } else if ( getListItemType() == Constants.LISTITEM_TYPE_LIST_PACKAGE ) {
                    // Opens PackageDetailActivity with the package id of the holder's listitem
                    // under "packageId".
                    MyBoxMixedMediaAdapter.LDPIViewHandler.MyBoxViewHolder holder = (MyBoxMixedMediaAdapter.LDPIViewHandler.MyBoxViewHolder)mTargetView.getTag();
                    SmPackage smpackage = holder.listitem.getSmPackage();

                    Intent intent = new Intent(mActivity, PackageDetailActivity.class);
                    intent.putExtra("packageId", smpackage.getPackId());
                    mActivity.startActivity(intent);

                } else {
                    // Main-list types: video content goes to MainListActivity's preview and
                    // returns; the audio types below toggle in place.
                    final Media media = getMedia();

                    if( media.getContentsType() == Constants.CONTENTS_VIDEO ) {
                        if( mActivity != null ) {
                            if ( mActivity instanceof MainListActivity ) {
                                MainListActivity mainList = (MainListActivity)mActivity;
                                mainList.startVideoCallPreviewActivity(media);
                            } else {
                                Log.e("dodolpop", "unknown activity tried to start CallPreviewActivity");
                            }
                        } else {
                            Log.e("dodolpop", "activity missing");
                        }
                        return;
                    }

                    if( media.getContentsType() == Constants.CONTENTS_MUSIC ) {
                        // The URI comes from the play area's tag, which LDPI fillContents sets for
                        // music and user music rows.
                        ImageView btnPlay = (ImageView)v.findViewById(R.id.btn_play);
                        String uri = (String)v.getTag();

                        if( uri != null ) {

                            TextView txtName = (TextView)((View)v.getParent()).findViewById(R.id.media_name);

                            // A different URI already playing is stopped first, so at most one
                            // preview runs through the shared controller.
                            if ( mMediaPlayController.isPlaying() ) {
                                if ( mMediaPlayController.isPlaying(uri) ) {
                                    mMediaPlayController.releaseMedia();
                                    mMediaPlayController.addOnAudioLoseFocusListener(null);
                                    btnPlay.setImageResource(R.drawable.btn_list_play);
                                    txtName.setSelected(false);
                                    return;
                                } else {
                                    mMediaPlayController.releaseMedia();
                                }
                            }

                            mMediaPlayController.playAudio(uri, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, media.isLocal());
                            mMediaPlayController.addOnAudioLoseFocusListener(mCurrentListItem.mViewHandler);

                            btnPlay.setImageResource(R.drawable.btn_list_stop);
                            txtName.setSelected(true);
                        }
                    } else if( media.getContentsType() == Constants.CONTENTS_SOUND_CLIP ) {
                        // Sound clips reuse the music toggle unchanged.
                        ImageView btnPlay = (ImageView)v.findViewById(R.id.btn_play);
                        String uri = (String)v.getTag();

                        if( uri != null ) {

                            TextView txtName = (TextView)((View)v.getParent()).findViewById(R.id.media_name);

                            if ( mMediaPlayController.isPlaying() ) {
                                if ( mMediaPlayController.isPlaying(uri) ) {
                                    mMediaPlayController.releaseMedia();
                                    mMediaPlayController.addOnAudioLoseFocusListener(null);
                                    btnPlay.setImageResource(R.drawable.btn_list_play);
                                    txtName.setSelected(false);
                                    return;
                                } else {
                                    mMediaPlayController.releaseMedia();
                                }
                            }

                            mMediaPlayController.playAudio(uri, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, media.isLocal());
                            mMediaPlayController.addOnAudioLoseFocusListener(mCurrentListItem.mViewHandler);

                            btnPlay.setImageResource(R.drawable.btn_list_stop);
                            txtName.setSelected(true);
                        }
                    } else if( media.getContentsType() == Constants.CONTENTS_UNKNOWN ) {
                        // Unknown content gets the same toggle.
                        ImageView btnPlay = (ImageView)v.findViewById(R.id.btn_play);
                        String uri = (String)v.getTag();

                        if( uri != null ) {

                            TextView txtName = (TextView)((View)v.getParent()).findViewById(R.id.media_name);

                            if ( mMediaPlayController.isPlaying() ) {
                                if ( mMediaPlayController.isPlaying(uri) ) {
                                    mMediaPlayController.releaseMedia();
                                    mMediaPlayController.addOnAudioLoseFocusListener(null);
                                    btnPlay.setImageResource(R.drawable.btn_list_play);
                                    txtName.setSelected(false);
                                    return;
                                } else {
                                    mMediaPlayController.releaseMedia();
                                }
                            }

                            mMediaPlayController.playAudio(uri, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, media.isLocal());
                            mMediaPlayController.addOnAudioLoseFocusListener(mCurrentListItem.mViewHandler);

                            btnPlay.setImageResource(R.drawable.btn_list_stop);
                            txtName.setSelected(true);
                        }
                    }
                }
                break;

            default:
                break;
            }

        }

        /**
         * LDPI redraw with the same rules as the HDPI version: a tag check for media, user music
         * and banner rows, and id guards against the holder for alarm, MyBox and package rows, all
         * posted to the UI thread.
         */
        @Override
        public void fillContents() {
            final ListItem requestDrawingListItem = mCurrentListItem;
            mActivity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    switch ( getListItemType() ) {
                    // If the row tag is a different ListItem, this late draw is logged and
                    // skipped, so the reused row keeps showing its newer item.
                    case Constants.LISTITEM_TYPE_MUSIC_MEDIA:
                        // check goal view and scrolled unused view
                        if ( mTargetView.getTag() == null || !(mTargetView.getTag() instanceof ListItem) || requestDrawingListItem.equals(mTargetView.getTag()) ) {
                            Media media = getMedia();

                            String media_uri; // local path or absolute remote path used for playback
                            // A local URI is used as is; a remote one is expanded to an absolute
                            // path so it matches what a tap later plays.
                            if( !Util.isRemotePath(media.getMediaUri()) ) {
                                media_uri = media.getMediaUri();
                            } else {
                                media_uri = RemoteMediaManager.getInstance(mActivity).getAbsoluteMediaPath(media.getMediaUri());
                            }

                            TextView txtName = (TextView)mTargetView.findViewById(R.id.media_name);
                            TextView txtArtist = (TextView)mTargetView.findViewById(R.id.media_artist);
                            ImageView txtPrice = (ImageView)mTargetView.findViewById(R.id.txt_price);
                            ImageView imgSet = (ImageView)mTargetView.findViewById(R.id.img_set);
                            ImageView txtSetted = (ImageView)mTargetView.findViewById(R.id.txt_setted);
                            ImageView txtDownload = (ImageView)mTargetView.findViewById(R.id.txt_download);
                            View baseLayout = mTargetView.findViewById(R.id.li_baselayout);

                            ImageView btnPlay = (ImageView)mTargetView.findViewById(R.id.btn_play);
                            View playLayout = mTargetView.findViewById(R.id.play_layout);

                            if( media.getMediaName() != null ) {
                                txtName.setText(media.getMediaName());
                            }
                            if( media.getMediaArtist() != null ) {
                                txtArtist.setText(media.getMediaArtist());
                            }

                            // Not downloaded shows the price marker. Downloaded rows show "setted"
                            // with the highlight when selected, and the set icon otherwise.
                            if( mMediaController.isDownloaded(media) ) {
                                if ( mIsSelected ) {
                                    txtPrice.setVisibility(View.GONE);
                                    imgSet.setVisibility(View.GONE);
                                    txtSetted.setVisibility(View.VISIBLE);
                                    txtDownload.setVisibility(View.GONE);
                                    baseLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.list_common_selected_bgcolor));
                                    txtName.setSelected(true);
                                    txtArtist.setSelected(true);
                                } else {
                                    txtPrice.setVisibility(View.GONE);
                                    imgSet.setVisibility(View.VISIBLE);
                                    txtSetted.setVisibility(View.GONE);
                                    txtDownload.setVisibility(View.GONE);
                                    baseLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.list_common_bgcolor));
                                    txtName.setSelected(false);
                                    txtArtist.setSelected(false);
                                }
                            } else {
                                txtPrice.setVisibility(View.VISIBLE);
                                imgSet.setVisibility(View.GONE);
                                txtSetted.setVisibility(View.GONE);
                                txtDownload.setVisibility(View.GONE);
                                baseLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.list_common_bgcolor));
                                txtName.setSelected(false);
                                txtArtist.setSelected(false);
                            }

                            // A preview already playing keeps the stop icon and selected name when
                            // the row is redrawn.
                            if ( mMediaPlayController.isPlaying(media_uri) ) {
                                btnPlay.setImageResource(R.drawable.btn_list_stop);
                                txtName.setSelected(true);
                            } else {
                                btnPlay.setImageResource(R.drawable.btn_list_play);
                            }
                            // The URI tag set here is what onClick plays or stops.
                            playLayout.setOnClickListener(mViewHandler);
                            playLayout.setTag(media_uri);

                            mTargetView.invalidate();
                        } else {
                            Log.d("dodolpop", "Missmatched request listitem");
                        }
                        break;

                    // Video rows load a thumbnail and wire the play area; taps open a preview
                    // rather than playing audio.
                    case Constants.LISTITEM_TYPE_VIDEO_MEDIA:
                        // check goal view and scrolled unused view
                        if ( mTargetView.getTag() == null || !(mTargetView.getTag() instanceof ListItem) || requestDrawingListItem.equals(mTargetView.getTag()) ) {
                            Media media = getMedia();

                            TextView txtName = (TextView)mTargetView.findViewById(R.id.media_name);
                            TextView txtArtist = (TextView)mTargetView.findViewById(R.id.media_artist);
                            ImageView txtPrice = (ImageView)mTargetView.findViewById(R.id.txt_price);
                            ImageView imgSet = (ImageView)mTargetView.findViewById(R.id.img_set);
                            ImageView txtSetted = (ImageView)mTargetView.findViewById(R.id.txt_setted);
                            ImageView txtDownload = (ImageView)mTargetView.findViewById(R.id.txt_download);
                            View baseLayout = mTargetView.findViewById(R.id.li_baselayout);
                            View playLayout = mTargetView.findViewById(R.id.play_layout);

                            ImageView imgThumb;
                            // The search feature moves the thumbnail to btn_play_video;
                            // prepareReuse clears the same view.
                            switch ( mAdditionalFeature ) {
                            case Constants.LISTITEM_ADDITIONAL_FEATURE_SEARCH:
                                imgThumb = (ImageView)mTargetView.findViewById(R.id.btn_play_video);
                                break;
                            default:
                                imgThumb = (ImageView)mTargetView.findViewById(R.id.media_thumb);
                                break;
                            }

                            if( media.getMediaName() != null ) {
                                txtName.setText(media.getMediaName());
                            }
                            if( media.getMediaArtist() != null ) {
                                txtArtist.setText(media.getMediaArtist());
                            }

                            // With a non-null path the thumbnail is fetched as a background from
                            // the resource prefix plus that path.
                            String path = media.getMediaThumb();
                            if( path != null ) {
                                mImageLoader.DisplayImageBackground(UrlBuilder.getResourcePrefixUrl() + path, imgThumb);
                            }

                            if( mMediaController.isDownloaded(media) ) {
                                if ( mIsSelected ) {
                                    txtPrice.setVisibility(View.GONE);
                                    imgSet.setVisibility(View.GONE);
                                    txtSetted.setVisibility(View.VISIBLE);
                                    txtDownload.setVisibility(View.GONE);
                                    baseLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.list_common_selected_bgcolor));
                                    txtName.setSelected(true);
                                    txtArtist.setSelected(true);
                                } else {
                                    txtPrice.setVisibility(View.GONE);
                                    imgSet.setVisibility(View.VISIBLE);
                                    txtSetted.setVisibility(View.GONE);
                                    txtDownload.setVisibility(View.GONE);
                                    baseLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.list_common_bgcolor));
                                    txtName.setSelected(false);
                                    txtArtist.setSelected(false);
                                }
                            } else {
                                txtPrice.setVisibility(View.VISIBLE);
                                imgSet.setVisibility(View.GONE);
                                txtSetted.setVisibility(View.GONE);
                                txtDownload.setVisibility(View.GONE);
                                baseLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.list_common_bgcolor));
                                txtName.setSelected(false);
                                txtArtist.setSelected(false);
                            }

                            playLayout.setOnClickListener(mViewHandler);

                            mTargetView.invalidate();
                        } else {
                            Log.d("dodolpop", "Missmatched request listitem");
                        }
                        break;

                    case Constants.LISTITEM_TYPE_USER_MUSIC_MEDIA:
                        // User music rows show name and artist without null checks and use
                        // selection to switch between the edit icon and the editing marker.
                        if ( mTargetView.getTag() == null || !(mTargetView.getTag() instanceof ListItem) || requestDrawingListItem.equals(mTargetView.getTag()) ) {
                            Media media = getMedia();

                            String media_uri; // local path or absolute remote path used for playback
                            if( !Util.isRemotePath(media.getMediaUri()) ) {
                                media_uri = media.getMediaUri();
                            } else {
                                media_uri = RemoteMediaManager.getInstance(mActivity).getAbsoluteMediaPath(media.getMediaUri());
                            }

                            TextView txtName = (TextView)mTargetView.findViewById(R.id.media_name);
                            TextView txtArtist = (TextView)mTargetView.findViewById(R.id.media_artist);
                            View baseLayout = mTargetView.findViewById(R.id.li_baselayout);
                            ImageView btnPlay = (ImageView)mTargetView.findViewById(R.id.btn_play);
                            View playLayout = mTargetView.findViewById(R.id.play_layout);

                            txtName.setText(media.getMediaName());
                            txtArtist.setText(media.getMediaArtist());
                            txtName.setSelected(false);

                            ImageView imgEdit = (ImageView)mTargetView.findViewById(R.id.img_edit);
                            ImageView textView = (ImageView)mTargetView.findViewById(R.id.txt_editing);

                            baseLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.list_common_bgcolor));
                            // Unselected rows get the edit icon on the plain background; selected
                            // rows get the editing marker and the highlight.
                            if ( !mIsSelected ) {
                                imgEdit.setVisibility(View.VISIBLE);
                                textView.setVisibility(View.INVISIBLE);
                                baseLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.list_common_bgcolor));

                            } else {
                                imgEdit.setVisibility(View.INVISIBLE);
                                textView.setVisibility(View.VISIBLE);
                                baseLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.list_common_selected_bgcolor));

                            }

                            if ( mMediaPlayController.isPlaying(media.getMediaUri()) ) {
                                btnPlay.setImageResource(R.drawable.btn_list_stop);
                                txtName.setSelected(true);
                            } else {
                                btnPlay.setImageResource(R.drawable.btn_list_play);
                            }
                            playLayout.setOnClickListener(mViewHandler);
                            playLayout.setTag(media_uri);

                            mTargetView.invalidate();
                        } else {
                            Log.d("dodolpop", "Missmatched request listitem");
                        }
                        break;

                    // Package guards: a null holder, listitem or package, differing package ids,
                    // or a missing activity each reset the row and stop drawing.
                    case Constants.LISTITEM_TYPE_LIST_PACKAGE: {
                            MyBoxMixedMediaAdapter.LDPIViewHandler.MyBoxViewHolder holder = (MyBoxMixedMediaAdapter.LDPIViewHandler.MyBoxViewHolder)mTargetView.getTag();

                            if ( holder == null ) {
                                prepareReuse();
                                return;
                            }

                            ListItem holderItem = holder.listitem;
                            if ( holderItem == null ) {
                                prepareReuse();
                                return;
                            }

                            if ( getSmPackage() == null ) {
                                prepareReuse();
                                return;
                            }

                            SmPackage holderSmPackage = holderItem.getSmPackage();
                            if ( holderSmPackage == null ) {
                                prepareReuse();
                                return;
                            }

                            if ( !getSmPackage().getPackId().equals(holderSmPackage.getPackId()) ) {
                                prepareReuse();
                                return;
                            }

                            if ( mActivity == null ) {
                                prepareReuse();
                                return;
                            }

                            Resources resource = mActivity.getResources();
                            boolean settingMe = false;
                            SystemSoundManager ssManager = SystemSoundManager.getInstance(mActivity);

                            // After these calls the audio button is hidden and the video button,
                            // which holds the thumbnail, is shown.
                            holder.playLayout.setOnClickListener(mViewHandler);
                            holder.btnVideoPlay.setVisibility(View.GONE);
                            holder.btnAudioPlay.setVisibility(View.VISIBLE);
                            holder.btnAudioPlay.setVisibility(View.GONE);
                            holder.btnVideoPlay.setVisibility(View.VISIBLE);

                            mImageLoader.DisplayImageBackground(UrlBuilder.getResourcePrefixUrl() + holderSmPackage.getPackThumb(), holder.btnVideoPlay);
                            holder.btnVideoPlay.setImageDrawable(null);
                            holder.btnVideoPlay.setTag(holder);
                            holder.txtName.setText(holderSmPackage.getPackName());
                            holder.txtArtist.setText(holderSmPackage.getComment());

                            // a package counts as current only when both ringtone and notification are set by it
                            if (ssManager.getCurrentSmPackageId().equals(holderSmPackage.getPackId())) {
                                // Example: with both slots set by the app from package 5, a
                                // package 5 row gets settingMe true; if only the ringtone slot is
                                // set, it stays false.
                                if (!ssManager.isDodolSetting(SystemSoundManager.PURPOSE_RINGTONE) || !ssManager.isDodolSetting(SystemSoundManager.PURPOSE_NOTIFICATION)) {
                                    settingMe = false;
                                }
                                else {
                                    settingMe = true;
                                }
                            }

                            if ( settingMe ) {
                                holder.root.setBackgroundColor(resource.getColor(R.color.list_common_selected_bgcolor));
                                holder.txtName.setSelected(true);
                                holder.txtArtist.setSelected(true);
                            } else {
                                holder.root.setBackgroundColor(resource.getColor(R.color.list_common_bgcolor));
                            }

                            if ( holder.isSearch ) {
                                holder.txtType.setText(R.string.product_package);
                                holder.txtType.setVisibility(View.VISIBLE);
                            } else {
                                holder.txtType.setVisibility(View.GONE);
                            }

                            // Edit mode shows only the delete button; otherwise settingMe decides
                            // between the "setted" marker and the set icon.
                            if ( holder.isEditing ) {
                                holder.btnDelete.setVisibility(View.VISIBLE);
                                holder.txtDownload.setVisibility(View.GONE);
                                holder.imgSet.setVisibility(View.GONE);
                                holder.txtSetted.setVisibility(View.GONE);
                            } else {
                                holder.btnDelete.setVisibility(View.GONE);
                                holder.txtDownload.setVisibility(View.GONE);

                                if ( settingMe ) {
                                    holder.imgSet.setVisibility(View.GONE);
                                    holder.txtSetted.setVisibility(View.VISIBLE);
                                } else {
                                    holder.imgSet.setVisibility(View.VISIBLE);
                                    holder.txtSetted.setVisibility(View.GONE);
                                }
                            }
                        }
                        break;

                    case Constants.LISTITEM_TYPE_LIST_BANNER:
                    // Banner rows pass the usual tag check before drawing into banner_imageview.
                    case Constants.LISTITEM_TYPE_THUMBNAIL_BANNER:
                        // check goal view and scrolled unused view
                        if ( mTargetView.getTag() == null || !(mTargetView.getTag() instanceof ListItem) || requestDrawingListItem.equals(mTargetView.getTag()) ) {
                            ImageView imageView = (ImageView)mTargetView.findViewById(R.id.banner_imageview);

                            Banner currentBanner = getBanner();
                            // No banner means no image request; the row goes to
                            // fillLocalDefaultContents instead.
                            if ( currentBanner == null ) {
                                fillLocalDefaultContents();
                                return;
                            }

                            String imageUrl;
                            // High-density screens (XHDPI and above) load getBannerImageHigh();
                            // lower densities load getBannerImageLow().
                            if( Util.getScreenDPI(mActivity) == Constants.DENSITY_XHDPI || Util.getScreenDPI(mActivity) == Constants.DENSITY_XXHDPI || Util.getScreenDPI(mActivity) == Constants.DENSITY_XXXHDPI ) {
                                imageUrl = UrlBuilder.getResourcePrefixUrl() + currentBanner.getBannerImageHigh();
                            } else {
                                imageUrl = UrlBuilder.getResourcePrefixUrl() + currentBanner.getBannerImageLow();
                            }

                            // The outer item is the load listener, so a failure ends in
                            // onImageLoadResult.
                            mImageLoader.DisplayImage(imageUrl, imageView, mImageLoadResultListener);

                            mTargetView.invalidate();
                        } else {
                            Log.d("dodolpop", "Missmatched request listitem");
                        }
                        break;

                    // Alarm music draws only when the holder's media equals this item's media and
                    // is complete; any other case shows the placeholder.
                    case Constants.LISTITEM_TYPE_ALARM_MUSIC_MEDIA: {
                            AlarmMixedMediaAdapter.LDPIViewHandler.AlarmMediaViewHolder holder = (AlarmMixedMediaAdapter.LDPIViewHandler.AlarmMediaViewHolder)mTargetView.getTag();
                            Media media = holder.listitem.getMedia();

                            if ( media == null ) {
                                prepareReuse();
                                return;
                            }

                            if ( !getMedia().equals(media) ) {
                                prepareReuse();
                                return;
                            }

                            if( mMediaController.isPartialMediaInfo(media) ) {
                                prepareReuse();
                                return;
                            }

                            holder.txtName.setText(media.getMediaName());
                            holder.txtArtist.setText(media.getMediaArtist());
                            holder.btnAudioPlay.setVisibility(View.VISIBLE);
                            holder.btnVideoPlay.setVisibility(View.GONE);

                            // The icon and selection follow the shared player, so a row redrawn
                            // during playback keeps its stop icon.
                            if ( mMediaPlayController.isPlaying(media.getMediaUri()) ) {
                                holder.btnAudioPlay.setImageResource(R.drawable.btn_list_stop);
                                holder.txtName.setSelected(true);
                                holder.txtArtist.setSelected(true);
                            } else {
                                holder.btnAudioPlay.setImageResource(R.drawable.btn_list_play);
                                holder.txtName.setSelected(false);
                                holder.txtArtist.setSelected(false);
                            }

                            holder.btnAudioPlay.setTag(holder);
                            holder.playLayout.setOnClickListener(mViewHandler);

                            // The set icon appears for downloaded media and the download icon for
                            // the rest.
                            if ( mMediaController.isDownloaded(media) ) {
                                holder.imgSet.setVisibility(View.VISIBLE);
                                holder.imgDownload.setVisibility(View.GONE);
                            } else {
                                holder.imgSet.setVisibility(View.GONE);
                                holder.imgDownload.setVisibility(View.VISIBLE);
                            }

                            holder.imgSet.invalidate();
                            holder.imgDownload.invalidate();

                            mTargetView.invalidate();
                        }
                        break;

                    // Alarm video draws only when the media ids match and the info is complete,
                    // then shows the thumbnail under the video glyph.
                    case Constants.LISTITEM_TYPE_ALARM_VIDEO_MEDIA: {
                            AlarmMixedMediaAdapter.LDPIViewHandler.AlarmMediaViewHolder holder = (AlarmMixedMediaAdapter.LDPIViewHandler.AlarmMediaViewHolder)mTargetView.getTag();
                            Media media = holder.listitem.getMedia();

                            if ( media == null ) {
                                prepareReuse();
                                return;
                            }

                            if ( !getMedia().getMediaId().equals(media.getMediaId()) ) {
                                prepareReuse();
                                return;
                            }

                            if( mMediaController.isPartialMediaInfo(media) ) {
                                prepareReuse();
                                return;
                            }

                            holder.txtName.setText(media.getMediaName());
                            holder.txtArtist.setText(media.getMediaArtist());

                            holder.btnAudioPlay.setVisibility(View.GONE);
                            holder.btnVideoPlay.setVisibility(View.VISIBLE);
                            mImageLoader.DisplayImageBackground(UrlBuilder.getResourcePrefixUrl() + media.getMediaThumb(), holder.btnVideoPlay);
                            holder.btnVideoPlay.setImageResource(R.drawable.ic_list_videoplay);
                            holder.txtName.setSelected(false);
                            holder.txtArtist.setSelected(false);

                            holder.btnVideoPlay.setTag(holder);
                            holder.playLayout.setOnClickListener(mViewHandler);

                            if ( mMediaController.isDownloaded(media) ) {
                                holder.imgSet.setVisibility(View.VISIBLE);
                                holder.imgDownload.setVisibility(View.GONE);
                            } else {
                                holder.imgSet.setVisibility(View.GONE);
                                holder.imgDownload.setVisibility(View.VISIBLE);
                            }

                            holder.imgSet.invalidate();
                            holder.imgDownload.invalidate();
                            mTargetView.invalidate();
                        }
                        break;

                    // MyBox music checks holder, listitem, both media, matching ids, complete info
                    // and a live activity before drawing; any failure shows the placeholder.
                    case Constants.LISTITEM_TYPE_MYBOX_MUSIC_MEDIA: {
                            MyBoxMixedMediaAdapter.LDPIViewHandler.MyBoxViewHolder holder = (MyBoxMixedMediaAdapter.LDPIViewHandler.MyBoxViewHolder)mTargetView.getTag();
                            if ( holder == null ) {
                                prepareReuse();
                                return;
                            }

                            ListItem holderItem = holder.listitem;
                            if ( holderItem == null ) {
                                prepareReuse();
                                return;
                            }

                            if ( getMedia() == null ) {
                                prepareReuse();
                                return;
                            }

                            Media holderMedia = holderItem.getMedia();
                            if ( holderMedia == null ) {
                                prepareReuse();
                                return;
                            }

                            if ( !getMedia().getMediaId().equals(holderMedia.getMediaId()) ) {
                                prepareReuse();
                                return;
                            }

                            if( mMediaController.isPartialMediaInfo(holderMedia) ) {
                                prepareReuse();
                                return;
                            }

                            if ( mActivity == null ) {
                                prepareReuse();
                                return;
                            }

                            Resources resource = mActivity.getResources();
                            boolean settingMe = false;
                            SystemSoundManager ssManager = SystemSoundManager.getInstance(mActivity);

                            holder.playLayout.setOnClickListener(mViewHandler);
                            holder.btnVideoPlay.setVisibility(View.GONE);
                            holder.btnAudioPlay.setVisibility(View.VISIBLE);

                            if ( mMediaPlayController.isPlaying(holderMedia.getMediaUri()) ) {
                                holder.btnAudioPlay.setImageResource(R.drawable.btn_list_stop);
                                holder.txtName.setSelected(true);
                                holder.txtArtist.setSelected(true);
                            } else {
                                holder.btnAudioPlay.setImageResource(R.drawable.btn_list_play);
                                holder.txtName.setSelected(false);
                                holder.txtArtist.setSelected(false);
                            }

                            holder.btnAudioPlay.setTag(holder);
                            holder.txtName.setText(holderMedia.getMediaName());
                            holder.txtArtist.setText(holderMedia.getMediaArtist());

                            // 0 = ringtone, 1 = notification
                            int purpose = SystemSoundManager.PURPOSE_RINGTONE;
                            // Ringtone and notification products map to their slots; any other
                            // product logs and falls back to the ringtone slot.
                            if ( holderMedia.getProductType() == Constants.PRODUCT_RINGTONE ) {
                                purpose = SystemSoundManager.PURPOSE_RINGTONE;
                            } else if ( holderMedia.getProductType() == Constants.PRODUCT_NOTIFICATION ) {
                                purpose = SystemSoundManager.PURPOSE_NOTIFICATION;
                            } else {
                                Log.d("dodolpop", "invalid productType "+holderMedia.getProductType() );
                            }

                            // The row counts as set only if the slot's current media has this id,
                            // is downloaded, and the slot is reported by isDodolSetting.
                            if (ssManager.getCurrentMedia(purpose).getMediaId().equals(holderMedia.getMediaId())) {
                                if ( !mMediaController.isDownloaded(holderMedia) || !ssManager.isDodolSetting(purpose) ) {
                                    settingMe = false;
                                }
                                else {
                                    settingMe = true;
                                }
                            }

                            if ( settingMe ) {
                                holder.root.setBackgroundColor(resource.getColor(R.color.list_common_selected_bgcolor));
                                holder.txtName.setSelected(true);
                                holder.txtArtist.setSelected(true);
                            } else {
                                holder.root.setBackgroundColor(resource.getColor(R.color.list_common_bgcolor));
                            }

                            if ( holder.isSearch ) {
                                int ptype = holderMedia.getProductType();
                                switch ( ptype ) {
                                case Constants.PRODUCT_RINGTONE :
                                    holder.txtType.setText(resource.getString(R.string.product_ringtone));
                                    break;

                                case Constants.PRODUCT_NOTIFICATION :
                                    holder.txtType.setText(resource.getString(R.string.product_notification));
                                    break;

                                default :
                                    holder.txtType.setText(resource.getString(R.string.product_unknown));
                                    break;
                                }
                                holder.txtType.setVisibility(View.VISIBLE);
                            } else {
                                holder.txtType.setVisibility(View.GONE);
                            }

                            if ( holder.isEditing ) {
                                holder.btnDelete.setVisibility(View.VISIBLE);
                                holder.txtDownload.setVisibility(View.GONE);
                                holder.imgSet.setVisibility(View.GONE);
                                holder.txtSetted.setVisibility(View.GONE);
                                // Downloaded media gets an opaque delete button (alpha 255), and
                                // others get Constants.HALF_TRANSPARENT; outside edit mode the set
                                // icon uses the same alpha rule.
                                holder.btnDelete.setAlpha(mMediaController.isDownloaded(holderMedia) ? 255 : Constants.HALF_TRANSPARENT);
                            } else {
                                holder.btnDelete.setVisibility(View.GONE);
                                holder.txtDownload.setVisibility(View.GONE);
                                holder.imgSet.setAlpha(mMediaController.isDownloaded(holderMedia) ? 255 : Constants.HALF_TRANSPARENT);
                                if ( settingMe ) {
                                    holder.imgSet.setVisibility(View.GONE);
                                    holder.txtSetted.setVisibility(View.VISIBLE);
                                } else {
                                    holder.imgSet.setVisibility(View.VISIBLE);
                                    holder.txtSetted.setVisibility(View.GONE);
                                }
                            }
                        }
                        break;

                    // MyBox video uses the same guards as music but compares only the ringtone
                    // slot and labels search results as ringtones.
                    case Constants.LISTITEM_TYPE_MYBOX_VIDEO_MEDIA: {
                            MyBoxMixedMediaAdapter.LDPIViewHandler.MyBoxViewHolder holder = (MyBoxMixedMediaAdapter.LDPIViewHandler.MyBoxViewHolder)mTargetView.getTag();
                            if ( holder == null ) {
                                prepareReuse();
                                return;
                            }

                            ListItem holderItem = holder.listitem;
                            if ( holderItem == null ) {
                                prepareReuse();
                                return;
                            }

                            if ( getMedia() == null ) {
                                prepareReuse();
                                return;
                            }

                            Media holderMedia = holderItem.getMedia();
                            if ( holderMedia == null ) {
                                prepareReuse();
                                return;
                            }

                            if ( !getMedia().getMediaId().equals(holderMedia.getMediaId()) ) {
                                prepareReuse();
                                return;
                            }

                            if( mMediaController.isPartialMediaInfo(holderMedia) ) {
                                prepareReuse();
                                return;
                            }

                            if ( mActivity == null ) {
                                prepareReuse();
                                return;
                            }

                            Resources resource = mActivity.getResources();
                            SystemSoundManager ssManager = SystemSoundManager.getInstance(mActivity);

                            holder.playLayout.setOnClickListener(mViewHandler);
                            holder.btnAudioPlay.setVisibility(View.GONE);
                            holder.btnVideoPlay.setVisibility(View.VISIBLE);
                            mImageLoader.DisplayImageBackground(UrlBuilder.getResourcePrefixUrl() + holderMedia.getMediaThumb(), holder.btnVideoPlay);
                            holder.btnVideoPlay.setImageResource(R.drawable.ic_list_videoplay);

                            holder.btnVideoPlay.setTag(holder);
                            holder.txtName.setText(holderMedia.getMediaName());
                            holder.txtArtist.setText(holderMedia.getMediaArtist());

                            boolean settingMe;
                            // Example: if this video's id equals the current ringtone's id, it is
                            // downloaded, and the ringtone slot is reported by isDodolSetting, the
                            // row is highlighted; any one of those false leaves it plain.
                            if (ssManager.getCurrentMedia(SystemSoundManager.PURPOSE_RINGTONE).getMediaId().equals(holderMedia.getMediaId())) {
                                if ( !mMediaController.isDownloaded(holderMedia) || !ssManager.isDodolSetting(SystemSoundManager.PURPOSE_RINGTONE) ) {
                                    settingMe = false;
                                }
                                else {
                                    settingMe = true;
                                }
                            } else {
                                settingMe = false;
                            }

                            if ( settingMe ) {
                                holder.root.setBackgroundColor(resource.getColor(R.color.list_common_selected_bgcolor));
                                holder.txtName.setSelected(true);
                                holder.txtArtist.setSelected(true);
                            } else {
                                holder.root.setBackgroundColor(resource.getColor(R.color.list_common_bgcolor));
                            }

                            if( holder.isSearch ) {
                                holder.txtType.setText(resource.getString(R.string.product_ringtone));
                                holder.txtType.setVisibility(View.VISIBLE);
                            } else {
                                holder.txtType.setVisibility(View.GONE);
                            }

                            if ( holder.isEditing ) {
                                holder.btnDelete.setVisibility(View.VISIBLE);
                                holder.txtDownload.setVisibility(View.GONE);
                                holder.imgSet.setVisibility(View.GONE);
                                holder.txtSetted.setVisibility(View.GONE);
                            } else {
                                holder.btnDelete.setVisibility(View.GONE);
                                holder.txtDownload.setVisibility(View.GONE);
                                if( settingMe ) {
                                    holder.imgSet.setVisibility(View.GONE);
                                    holder.txtSetted.setVisibility(View.VISIBLE);
                                } else {
                                    holder.imgSet.setVisibility(View.VISIBLE);
                                    holder.txtSetted.setVisibility(View.GONE);
                                }
                            }
                        }
                        break;

                    default:
                        break;
                    }
                }
            });
        }

        /**
         * LDPI reset to the loading state, posted to the UI thread. It detaches the play area's
         * click listener, and banner rows are only invalidated.
         */
        @Override
        public void prepareReuse() {
            mActivity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    switch ( getListItemType() ) {
                    case Constants.LISTITEM_TYPE_MUSIC_MEDIA:
                        {
                            TextView txtName = (TextView)mTargetView.findViewById(R.id.media_name);
                            TextView txtArtist = (TextView)mTargetView.findViewById(R.id.media_artist);
                            ImageView txtPrice = (ImageView)mTargetView.findViewById(R.id.txt_price);
                            ImageView imgSet = (ImageView)mTargetView.findViewById(R.id.img_set);
                            ImageView txtSetted = (ImageView)mTargetView.findViewById(R.id.txt_setted);
                            ImageView txtDownload = (ImageView)mTargetView.findViewById(R.id.txt_download);

                            View baseLayout = mTargetView.findViewById(R.id.li_baselayout);

                            View playLayout = mTargetView.findViewById(R.id.play_layout);

                            // Falls back to the literal "Loading..." when getText returns null.
                            String loadingMsg = (String)mActivity.getText(R.string.loading);
                            if ( loadingMsg == null ) loadingMsg = "Loading...";

                            txtName.setText(loadingMsg);
                            txtArtist.setText("");
                            txtName.setSelected(false);
                            txtPrice.setVisibility(View.GONE);
                            imgSet.setVisibility(View.GONE);
                            txtSetted.setVisibility(View.GONE);
                            txtDownload.setVisibility(View.GONE);
                            baseLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.list_common_bgcolor));

                            playLayout.setOnClickListener(null);
                            mTargetView.invalidate();
                        }
                        break;

                    case Constants.LISTITEM_TYPE_VIDEO_MEDIA:
                        {
                            TextView txtName = (TextView)mTargetView.findViewById(R.id.media_name);
                            TextView txtArtist = (TextView)mTargetView.findViewById(R.id.media_artist);
                            ImageView txtPrice = (ImageView)mTargetView.findViewById(R.id.txt_price);
                            ImageView imgSet = (ImageView)mTargetView.findViewById(R.id.img_set);
                            ImageView txtSetted = (ImageView)mTargetView.findViewById(R.id.txt_setted);
                            ImageView txtDownload = (ImageView)mTargetView.findViewById(R.id.txt_download);
                            View playLayout = mTargetView.findViewById(R.id.play_layout);

                            ImageView imgThumb;
                            switch ( mAdditionalFeature ) {
                            case Constants.LISTITEM_ADDITIONAL_FEATURE_SEARCH:
                                imgThumb = (ImageView)mTargetView.findViewById(R.id.btn_play_video);
                                break;
                            default:
                                imgThumb = (ImageView)mTargetView.findViewById(R.id.media_thumb);
                                break;
                            }

                            View baseLayout = mTargetView.findViewById(R.id.li_baselayout);

                            String loadingMsg = (String)mActivity.getText(R.string.loading);
                            if ( loadingMsg == null ) loadingMsg = "Loading...";

                            txtName.setText(loadingMsg);
                            txtArtist.setText("");
                            txtName.setSelected(false);
                            txtPrice.setVisibility(View.GONE);
                            imgSet.setVisibility(View.GONE);
                            txtSetted.setVisibility(View.GONE);
                            txtDownload.setVisibility(View.GONE);
                            baseLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.list_common_bgcolor));
                            // The previous thumbnail background is removed and replaced by the
                            // solid alarm_layout_bg colour.
                            imgThumb.setBackgroundDrawable(null);
                            imgThumb.setBackgroundColor(mActivity.getResources().getColor(R.color.alarm_layout_bg));

                            playLayout.setOnClickListener(null);
                            mTargetView.invalidate();
                        }
                        break;

                    case Constants.LISTITEM_TYPE_USER_MUSIC_MEDIA:
                        {
                            TextView alarmTxtName = (TextView)mTargetView.findViewById(R.id.media_name);
                            TextView alarmTxtArtist = (TextView)mTargetView.findViewById(R.id.media_artist);

                            View alarmBaseLayout = mTargetView.findViewById(R.id.li_baselayout);
                            ImageView alarmImgEdit = (ImageView)mTargetView.findViewById(R.id.img_edit);
                            ImageView alarmTxtEdit = (ImageView)mTargetView.findViewById(R.id.txt_editing);
                            View alarmPlayLayout = mTargetView.findViewById(R.id.play_layout);

                            String loadingMsg = (String)mActivity.getText(R.string.loading);
                            if ( loadingMsg == null ) loadingMsg = "Loading...";

                            alarmTxtName.setText(loadingMsg);
                            alarmTxtArtist.setText("");
                            alarmTxtName.setSelected(false);
                            // Overridden below: the edit icon ends visible and the editing marker
                            // invisible.
                            alarmImgEdit.setVisibility(View.GONE);

                            alarmBaseLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.list_common_bgcolor));
                            alarmImgEdit.setVisibility(View.VISIBLE);
                            alarmTxtEdit.setVisibility(View.INVISIBLE);
                            alarmPlayLayout.setOnClickListener(null);
                            mTargetView.invalidate();
                        }
                        break;

                    case Constants.LISTITEM_TYPE_LIST_PACKAGE:
                        {
                            // Package reset shows the video button and the loading text on the
                            // LDPI MyBox holder.
                            MyBoxMixedMediaAdapter.LDPIViewHandler.MyBoxViewHolder holder = (MyBoxMixedMediaAdapter.LDPIViewHandler.MyBoxViewHolder)mTargetView.getTag();
                            holder.btnVideoPlay.setVisibility(View.VISIBLE);
                            holder.btnAudioPlay.setVisibility(View.GONE);
                            holder.btnDelete.setVisibility(View.GONE);
                            holder.imgSet.setVisibility(View.GONE);

                            String loadingMsg = (String)mActivity.getText(R.string.loading);
                            if ( loadingMsg == null ) loadingMsg = "Loading...";

                            holder.txtName.setText(loadingMsg);
                            holder.txtArtist.setText("");
                            holder.txtName.setSelected(false);
                            holder.txtArtist.setSelected(false);
                            holder.txtDownload.setVisibility(View.GONE);
                            holder.txtSetted.setVisibility(View.GONE);
                            holder.txtType.setVisibility(View.GONE);
                            mTargetView.invalidate();
                        }
                        break;

                    // Banners keep their old image and are just invalidated.
                    case Constants.LISTITEM_TYPE_LIST_BANNER:
                        mTargetView.invalidate();
                        break;

                    case Constants.LISTITEM_TYPE_THUMBNAIL_BANNER:
                        mTargetView.invalidate();
                        break;

                    case Constants.LISTITEM_TYPE_ALARM_MUSIC_MEDIA:
                        {
                            // Alarm music reset to the play icon, with the video button hidden and
                            // its background cleared.
                            AlarmMixedMediaAdapter.LDPIViewHandler.AlarmMediaViewHolder holder = (AlarmMixedMediaAdapter.LDPIViewHandler.AlarmMediaViewHolder)mTargetView.getTag();
                            holder.btnVideoPlay.setVisibility(View.GONE);
                            holder.btnVideoPlay.setBackgroundDrawable(null);
                            holder.btnAudioPlay.setImageResource(R.drawable.btn_list_play);
                            holder.btnAudioPlay.setVisibility(View.VISIBLE);
                            String loadingMsg = (String)mActivity.getText(R.string.loading);
                            if ( loadingMsg == null ) loadingMsg = "Loading...";
                            holder.txtName.setText(loadingMsg);
                            holder.txtArtist.setText("");
                            holder.playLayout.setOnClickListener(null);
                            holder.txtName.setSelected(false);
                            holder.txtArtist.setSelected(false);
                            holder.imgSet.setVisibility(View.GONE);
                            holder.imgDownload.setVisibility(View.GONE);
                            mTargetView.invalidate();
                        }
                        break;

                    case Constants.LISTITEM_TYPE_ALARM_VIDEO_MEDIA:
                        {
                            // Alarm video reset to the bare video glyph without a thumbnail.
                            AlarmMixedMediaAdapter.LDPIViewHandler.AlarmMediaViewHolder holder = (AlarmMixedMediaAdapter.LDPIViewHandler.AlarmMediaViewHolder)mTargetView.getTag();
                            holder.btnAudioPlay.setVisibility(View.GONE);
                            holder.btnVideoPlay.setBackgroundDrawable(null);
                            holder.btnVideoPlay.setImageResource(R.drawable.ic_list_videoplay);
                            holder.btnVideoPlay.setVisibility(View.VISIBLE);
                            String loadingMsg = (String)mActivity.getText(R.string.loading);
                            if ( loadingMsg == null ) loadingMsg = "Loading...";
                            holder.txtName.setText(loadingMsg);
                            holder.txtArtist.setText("");
                            holder.playLayout.setOnClickListener(null);
                            holder.txtName.setSelected(false);
                            holder.txtArtist.setSelected(false);
                            holder.imgSet.setVisibility(View.GONE);
                            holder.imgDownload.setVisibility(View.GONE);
                            mTargetView.invalidate();
                        }
                        break;

                    case Constants.LISTITEM_TYPE_MYBOX_MUSIC_MEDIA:
                    case Constants.LISTITEM_TYPE_MYBOX_VIDEO_MEDIA:
                        {
                            // Both MyBox types reset to the audio layout until fillContents
                            // confirms the data.
                            MyBoxMixedMediaAdapter.LDPIViewHandler.MyBoxViewHolder holder = (MyBoxMixedMediaAdapter.LDPIViewHandler.MyBoxViewHolder)mTargetView.getTag();
                            holder.btnVideoPlay.setVisibility(View.GONE);
                            holder.btnAudioPlay.setVisibility(View.VISIBLE);
                            holder.btnDelete.setVisibility(View.GONE);
                            holder.imgSet.setVisibility(View.GONE);

                            String loadingMsg = (String)mActivity.getText(R.string.loading);
                            if ( loadingMsg == null ) loadingMsg = "Loading...";

                            holder.txtName.setText(loadingMsg);
                            holder.txtArtist.setText("");
                            holder.txtName.setSelected(false);
                            holder.txtArtist.setSelected(false);
                            holder.txtDownload.setVisibility(View.GONE);
                            holder.txtSetted.setVisibility(View.GONE);
                            holder.txtType.setVisibility(View.GONE);
                            mTargetView.invalidate();
                        }
                        break;

                    default:
                        break;
                    }
                }
            });
        }

        /**
         * Posts a Runnable whose switch has only a default case, so no views change.
         */
        @Override
        public void fillLocalDefaultContents() {
            mActivity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    switch ( getListItemType() ) {
                    default:
                        break;
                    }
                }
            });
        }

        /**
         * Restores the play icon after focus loss: alarm and MyBox music through the LDPI holders,
         * other rows through btn_play and media_name when both views exist.
         */
        @Override
        public void onLoseFocus() {
            if (getListItemType() == Constants.LISTITEM_TYPE_ALARM_MUSIC_MEDIA) {
                AlarmMixedMediaAdapter.LDPIViewHandler.AlarmMediaViewHolder holder = (AlarmMixedMediaAdapter.LDPIViewHandler.AlarmMediaViewHolder)mTargetView.getTag();
                holder.btnAudioPlay.setImageResource(R.drawable.btn_list_play);
            } else if (getListItemType() == Constants.LISTITEM_TYPE_MYBOX_MUSIC_MEDIA) {
                MyBoxMixedMediaAdapter.LDPIViewHandler.MyBoxViewHolder holder = (MyBoxMixedMediaAdapter.LDPIViewHandler.MyBoxViewHolder)mTargetView.getTag();
                holder.btnAudioPlay.setImageResource(R.drawable.btn_list_play);
            } else {
                ImageView btnPlay = (ImageView)mTargetView.findViewById(R.id.btn_play);
                TextView txtName = (TextView)mTargetView.findViewById(R.id.media_name);
                if (btnPlay != null && txtName != null) {
                    btnPlay.setImageResource(R.drawable.btn_list_play);
                    txtName.setSelected(false);
                }
            }
        }
    }

}
