/*
 * Shows one package as a cover art card with its title, its price or set state, media counts, an
 * event banner, a thumbnail and a delete button. The constructor picks a view handler by screen
 * density; the handler inflates the layout and keeps references to its child views. setPackInfo
 * then has the handler refresh every view from the package, its ownership and install state, and
 * the setted and editing flags. setSetted and setEditMode only store flags, so they take effect on
 * the next setPackInfo call. setImageLoader must be called before that, because the refresh loads
 * the thumbnail through it.
 */
package com.peldatia.android.dodolpop.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.DataController;
import com.peldatia.android.dodolpop.control.RemoteMediaManager;
import com.peldatia.android.dodolpop.control.UrlBuilder;
import com.peldatia.android.dodolpop.control.Util;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.SmPackage;
import com.fedorvlasov.lazylist.ImageLoader;

public class CoverartView extends FrameLayout {
  /**
   * Must be set before setPackInfo is given a non-null package, since updateView calls it without
   * a null check.
   */
  private ImageLoader imageLoader;
  private boolean isSetted;
  private SmPackage packInfo;

  private interface ViewHandler {
    /**
     * coverart 를 inflate하고, layout전체를 return한다.
     * 
     * @param c
     * @return layoutView
     */
    View inflateView(Context c);

    /**
     * 변경된 data를 이용하여 view를 갱신한다.
     */
    void updateView();

    /**
     * hide New Badge
     */
    void hideNewBadge();
  }

  /**
   * LDPI 화면에서 사용하는 coverart 를 관리한다.
   */
  private class LDPIViewHandler implements ViewHandler {
    /**
     * The child views are looked up once in inflateView, and updateView assumes that lookup has
     * already run.
     */
    private ImageView banner;

    private ImageView btnDelete;
    private ImageView coverart;
    private FrameLayout thumbFrame;
    private TextView iconMusicCount;
    private TextView iconNotiSoundCount;
    private TextView iconVideoCount;
    private TextView packagePrice;
    private TextView packageTitle;
    private ImageView packageSetted;
    private ImageView packageSetImage;

    @Override
    public View inflateView(Context c) {
      // common layout widget/view_coverart2.xml
      LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View view = inflater.inflate(R.layout.view_coverart2, null);

      thumbFrame = (FrameLayout) view.findViewById(R.id.coverart2_frame);
      packageTitle = (TextView) view.findViewById(R.id.coverart2_package_title);
      packagePrice = (TextView) view.findViewById(R.id.coverart2_package_price);
      packageSetted = (ImageView) view.findViewById(R.id.coverart2_package_setted);
      packageSetImage = (ImageView) view.findViewById(R.id.coverart2_package_set);
      iconVideoCount = (TextView) view.findViewById(R.id.coverart2_icon_video_count);
      iconMusicCount = (TextView) view.findViewById(R.id.coverart2_icon_music_count);
      iconNotiSoundCount = (TextView) view.findViewById(R.id.coverart2_icon_notisound_count);
      banner = (ImageView) view.findViewById(R.id.coverart2_event_banner);
      coverart = (ImageView) view.findViewById(R.id.coverart2_thumbnail);
      btnDelete = (ImageView) view.findViewById(R.id.btn_delete);

      return view;
    }

    @Override
    public void updateView() {
      // 패키지 SETTING 됐는가?
      if (CoverartView.this.isSetted()) {
        // The border width comes from a dimension resource. If no resources are available, the
        // padding stays 0 but the selected border is still applied.
        Resources resources = getResources();
        int highlightedBorderWidth = 0;
        if (resources != null) {
          highlightedBorderWidth = resources.getDimensionPixelSize(R.dimen.coverart_frame_highlighted_border_width);
        }
        thumbFrame.setPadding(highlightedBorderWidth, highlightedBorderWidth, highlightedBorderWidth, highlightedBorderWidth);
        thumbFrame.setBackgroundResource(R.drawable.coverart_border_selected);
      } else {
        thumbFrame.setBackgroundResource(R.drawable.coverart_border);
        thumbFrame.setPadding(0, 0, 0, 0);
      }

      // 패키지명
      packageTitle.setText(packInfo.getPackName());
      // The title is refreshed on every update, whatever the ownership state.
      packageTitle.setSelected(true);

      // 오너십 검사
      if (dataController.isOwnedPack(packInfo.getPackId())) {
        // 구입한 패키지이고
        if (CoverartView.this.isSetted()) {
          // 세팅 되어 있다.
          packagePrice.setVisibility(View.INVISIBLE);
          // An owned pack that is already set shows only the set marker, with no price and no set
          // button.
          packageSetImage.setVisibility(View.INVISIBLE);
          packageSetted.setVisibility(View.VISIBLE);
          btnDelete.setAlpha(255);
        } else {
          // 가젯에 세팅이 되어 있지 않다.
          if (packInfo != null && RemoteMediaManager.getInstance(getContext()).isAppInstalled(packInfo.getPackId())) {
            // 설치 되어 있으면 세팅버튼 활성화, 가격정보 숨김
            packagePrice.setVisibility(View.INVISIBLE);
            // An owned pack that is installed but not set gets a fully opaque set button in place
            // of the price.
            packageSetImage.setVisibility(View.VISIBLE);
            packageSetImage.setAlpha(255);
            btnDelete.setAlpha(255);

          } else {
            // 설치 되어 있지 않으면, 가격정보 보여주기
            packagePrice.setVisibility(View.VISIBLE);

            // The price text is formatted for the current locale by Util from the package price.
            String priceString = Util.buildLocaleCurrency(packInfo.getPackPrice(), getContext());
            packagePrice.setText(priceString);
            packageSetImage.setVisibility(View.INVISIBLE);
            // Half opacity (128 of 255) marks the delete button for an owned pack that is not
            // installed; owned packs that are set or installed use 255.
            btnDelete.setAlpha(128);
          }
          // This runs for every owned pack that is not set, whether installed or not.
          packageSetted.setVisibility(View.INVISIBLE);
        }
      } else {
        // 구입한 패키지 아닌데
        // 가젯에 세팅이 되어 있지 않다.
        packageSetted.setVisibility(View.INVISIBLE);
        // For packs that are not owned, btnDelete's alpha is not touched, so it keeps whatever
        // value the last update of this view gave it.
        packageSetImage.setVisibility(View.INVISIBLE);
        // 가격 정보 보여주기 가능
        packagePrice.setVisibility(View.VISIBLE);

        String priceString = Util.buildLocaleCurrency(packInfo.getPackPrice(), getContext());
        packagePrice.setText(priceString);
      }

      // 동영상, 음악, 알림음 개수
      iconVideoCount.setText(packInfo.getVideoCount() + "");
      iconMusicCount.setText(packInfo.getMusicCount() + "");
      iconNotiSoundCount.setText(packInfo.getSoundClipCount() + "");
      // event type 6900 has no banner
      if (packInfo.getEventType() == Constants.EVENT_NONE) {
        // The banner shows for any event type other than EVENT_NONE. hideNewBadge can hide it, but
        // only until the next update.
        banner.setVisibility(View.INVISIBLE);
      } else {
        banner.setVisibility(View.VISIBLE);
      }

      // The thumbnail URL is the resource prefix plus the package's thumb path, and it is loaded
      // into the coverart view's background.
      imageLoader.DisplayImageBackground(UrlBuilder.getResourcePrefixUrl() + packInfo.getPackThumb(), coverart);

      // In edit mode this handler only shows the delete button; the price, set and setted views
      // keep the state chosen above.
      if (isEditing) {
        btnDelete.setVisibility(View.VISIBLE);
      } else {
        btnDelete.setVisibility(View.GONE);
      }
    }

    @Override
    public void hideNewBadge() {
      // banner is null only until inflateView has run.
      if (banner != null) {
        banner.setVisibility(View.INVISIBLE);
      } else {
        Log.e("dodolpop", "banner view null");
      }
    }
  }

  /**
   * Uses the same layout and view lookups as the LDPI handler. It differs in three ways: it uses
   * GONE rather than INVISIBLE for the price and setted views, so they free their layout space; it
   * pads the border by a fixed amount; and it hides the price and set controls in edit mode.
   */
  private class HDPIViewHandler implements ViewHandler {
    private ImageView banner;
    private ImageView btnDelete;
    private ImageView coverart;
    private FrameLayout thumbFrame;
    private TextView iconMusicCount;
    private TextView iconNotiSoundCount;
    private TextView iconVideoCount;
    private TextView packagePrice;
    private TextView packageTitle;
    private ImageView packageSetted;
    private ImageView packageSetImage;

    @Override
    public View inflateView(Context c) {
      // for hdpi > refer to widget/view_coverart2.xml
      LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View view = inflater.inflate(R.layout.view_coverart2, null);

      thumbFrame = (FrameLayout) view.findViewById(R.id.coverart2_frame);
      packageTitle = (TextView) view.findViewById(R.id.coverart2_package_title);
      packagePrice = (TextView) view.findViewById(R.id.coverart2_package_price);
      packageSetted = (ImageView) view.findViewById(R.id.coverart2_package_setted);
      packageSetImage = (ImageView) view.findViewById(R.id.coverart2_package_set);
      iconVideoCount = (TextView) view.findViewById(R.id.coverart2_icon_video_count);
      iconMusicCount = (TextView) view.findViewById(R.id.coverart2_icon_music_count);
      iconNotiSoundCount = (TextView) view.findViewById(R.id.coverart2_icon_notisound_count);
      banner = (ImageView) view.findViewById(R.id.coverart2_event_banner);
      coverart = (ImageView) view.findViewById(R.id.coverart2_thumbnail);
      btnDelete = (ImageView) view.findViewById(R.id.btn_delete);

      return view;
    }

    @Override
    public void updateView() {
      // 패키지 SETTING 됐는가?
      if (CoverartView.this.isSetted()) {
        thumbFrame.setBackgroundResource(R.drawable.coverart_border_selected);
        // A fixed 2 pixels on each side, not scaled by density, unlike the LDPI handler's
        // dimension resource.
        thumbFrame.setPadding(2, 2, 2, 2);
      } else {
        thumbFrame.setBackgroundResource(R.drawable.coverart_border);
        thumbFrame.setPadding(0, 0, 0, 0);
      }

      // 패키지명
      packageTitle.setText(packInfo.getPackName());
      packageTitle.setSelected(true);

      // 오너십 검사
      if (dataController.isOwnedPack(packInfo.getPackId())) {
        // 구입한 패키지이고
        if (CoverartView.this.isSetted()) {
          // 세팅 되어 있다.
          packagePrice.setVisibility(View.GONE);
          packageSetImage.setVisibility(View.INVISIBLE);
          packageSetted.setVisibility(View.VISIBLE);
          btnDelete.setAlpha(255);
        } else {
          // 가젯에 세팅이 되어 있지 않다.
          if (packInfo != null && RemoteMediaManager.getInstance(getContext()).isAppInstalled(packInfo.getPackId())) {
            // 설치 되어 있으면 세팅버튼 활성화, 가격정보 GONE
            packagePrice.setVisibility(View.GONE);
            packageSetImage.setVisibility(View.VISIBLE);
            packageSetImage.setAlpha(255);
            btnDelete.setAlpha(255);

          } else {
            // 설치 되어 있지 않으면, 가격정보 보여주기
            packagePrice.setVisibility(View.VISIBLE);

            String priceString = Util.buildLocaleCurrency(packInfo.getPackPrice(), getContext());
            packagePrice.setText(priceString);
            packageSetImage.setVisibility(View.INVISIBLE);
            btnDelete.setAlpha(128);
          }
          // GONE removes the view from layout, while INVISIBLE would keep its space in the card.
          packageSetted.setVisibility(View.GONE);
        }
      } else {
        // 구입한 패키지 아닌데
        // 가젯에 세팅이 되어 있지 않다.
        packageSetted.setVisibility(View.GONE);
        packageSetImage.setVisibility(View.INVISIBLE);
        // 가격 정보 보여주기 가능
        packagePrice.setVisibility(View.VISIBLE);
        String priceString = Util.buildLocaleCurrency(packInfo.getPackPrice(), getContext());
        packagePrice.setText(priceString);
      }

      // 동영상, 음악, 알림음 개수
      iconVideoCount.setText(packInfo.getVideoCount() + "");
      iconMusicCount.setText(packInfo.getMusicCount() + "");
      iconNotiSoundCount.setText(packInfo.getSoundClipCount() + "");
      // event type 6900 has no banner
      if (packInfo.getEventType() == Constants.EVENT_NONE) {
        banner.setVisibility(View.INVISIBLE);
      } else {
        banner.setVisibility(View.VISIBLE);
      }

      imageLoader.DisplayImageBackground(UrlBuilder.getResourcePrefixUrl() + packInfo.getPackThumb(), coverart);

      if (isEditing) {
        btnDelete.setVisibility(View.VISIBLE);
        // These calls come last, so edit mode overrides the state chosen above and leaves the
        // delete button as the only visible control of this group.
        packageSetted.setVisibility(View.GONE);
        packageSetImage.setVisibility(View.INVISIBLE);
        packagePrice.setVisibility(View.GONE);

      } else {
        btnDelete.setVisibility(View.GONE);
      }
    }

    @Override
    public void hideNewBadge() {
      if (banner != null) {
        banner.setVisibility(View.INVISIBLE);
      } else {
        Log.e("dodolpop", "banner view null");
      }
    }
  };

  /**
   * A singleton fetched in the constructor; both handlers use it for their ownership checks.
   */
  private DataController dataController;
  /**
   * Read only inside updateView, so changing it has no visible effect until the next refresh.
   */
  private boolean isEditing = false;
  private ViewHandler mViewHandler = null;

  public CoverartView(Context context, AttributeSet attrs) {
    super(context, attrs);

    dataController = DataController.getInstance(context);

    // LDPI screens get LDPIViewHandler, and every other density falls to HDPIViewHandler.
    if (Util.getScreenDPI(context) == Constants.DENSITY_LDPI) {
      // LDPI
      mViewHandler = new LDPIViewHandler();
    } else {
      // other densities
      mViewHandler = new HDPIViewHandler();
    }
    // The handler's view fields exist only after this inflate; the inflated card is then added as
    // a child of this FrameLayout.
    View view = mViewHandler.inflateView(context);
    addView(view);
  }

  public SmPackage getPackInfo() {
    return packInfo;
  }

  public void setPackInfo(SmPackage packInfo) {
    this.packInfo = packInfo;
    // A null package is stored but triggers no refresh, so the views keep showing the previous
    // package.
    if (this.packInfo != null) {
      mViewHandler.updateView();
    }
  }

  public boolean isSetted() {
    return this.isSetted;
  }

  public void setSetted(boolean isSetted) {
    // Only stores the flag; call setPackInfo afterwards to redraw the border and the set state.
    this.isSetted = isSetted;
  }

  public void setEditMode(boolean isEditing) {
    // Only stores the flag; the delete button changes on the next setPackInfo.
    this.isEditing = isEditing;
  }

  /**
   * Remove NewBadge onto CoverArt Thumnail
   */
  public void hideNewBadge() {
    // mViewHandler is assigned in the constructor, so the else branch is reached only if that
    // never ran.
    if(mViewHandler != null) {
      mViewHandler.hideNewBadge();
    } else {
      Log.e("dodolpop", "mViewHandler null");
    }
  }

  public ImageLoader getImageLoader() {
    return imageLoader;
  }

  public void setImageLoader(ImageLoader imageLoader) {
    this.imageLoader = imageLoader;
  }

}
