/*
 * Shows packages as a grid of cover-art cells, with banner cells possibly mixed in. onAttach picks
 * a ViewHandler by screen density. onCreateView reads the LISTUP_OWNED_ONLY argument and builds
 * packInfos from one of two sources: owned packages filtered to installed apps, or all packages
 * plus the handler's banners. It then registers for DataController and SystemSoundManager updates
 * and lets the handler inflate the grid and create the adapter. The adapter reads packInfos and
 * delegates each cell to the handler, which applies edit mode and the "set" mark. Observer
 * updates, onResume, setPackInfos and setEditingMode redraw the grid, and onDestroyView
 * unregisters the observers.
 */
package com.peldatia.android.dodolpop.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.DataController;
import com.peldatia.android.dodolpop.control.LocaleHelper;
import com.peldatia.android.dodolpop.control.RemoteMediaManager;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.control.Util;
import com.peldatia.android.dodolpop.medialist.ListItem;
import com.peldatia.android.dodolpop.medialist.ListItemBuilder;
import com.peldatia.android.dodolpop.model.Banner;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.SmPackage;
import com.peldatia.android.dodolpop.widget.CoverartView;
import com.fedorvlasov.lazylist.ImageLoader;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/*
 * 	-	coverart 그리드로 패키지 목록을 표시하는 fragment
 * */
public class PackageListFragment extends Fragment implements Observer {

	/**
	 * Read by getCoverArtView for every package cell. setEditingMode changes it and invalidates
	 * the adapter so cells are rebuilt with the new mode.
	 */
	private boolean mIsEditing = false;
	/**
	 * Set again on each onCreateView from the arguments. When true, the grid lists only owned and
	 * installed packages, shows no banners, and hides the new badge on every package cell.
	 */
	private boolean mShowOwnedOnly = false;

	/**
	 * Argument key; when it is absent or false, the full package list with banners is shown.
	 */
	public static final String LISTUP_OWNED_ONLY = "ownedOnly";
	
	// PackageListFragment 의 View 생성은 ViewHandler 구현체에 의해서 결정된다.
	// 화면 density 에 따라 구현체가 선택되며, banner 목록 제공도 담당한다.
	private ViewHandler mViewHandler = null;

	// 현 system 에서 활용되는 전역 context
	private Context mContext;
	// 현 fragment 에서 표출시킬 main data controller
	private DataController mDataController;
	/**
	 * Created anew in each onCreateView. onResume and HDPIViewHandler.getBannerList read the
	 * current DB locale through it, so it must exist before they run.
	 */
	public LocaleHelper mLocaleHelper;
	// system sound manager
	private SystemSoundManager mSystemSoundManager;
	//image loader
	private ImageLoader imageLoader;
	//====================================================================
	// sub view
	private View baseView;
	// coverart 를 그리기 위한 base view adapter
	private CoverArtViewAdapter viewAdapter;
	// coverart 를 그릴 grid view
	private GridView gridview;
	
	// ListItem element 집합체
	private ArrayList<ListItem> packInfos; 
	
	// grid view 각각에 대한 item click listener
	private AdapterView.OnItemClickListener packageItemClickListener;
	//=====================================================================
	// fragment level 에서 context 정보 get
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The ImageLoader is created here, before onCreateView, because the list builders and the
		// package cells created by the handlers need it.
		mContext = activity;
		imageLoader = new ImageLoader(mContext);
		// LDPI screens get LDPIViewHandler, which returns no banners and pads the first cell.
		// Every other density gets HDPIViewHandler.
		if ((Util.getScreenDPI(activity) == Constants.DENSITY_LDPI)) {
			// low density 계열일 경우, 특정한 logic 을 가지는 ViewHandler 구현체가 생성되어서 할당됨.
			mViewHandler = new LDPIViewHandler();
		} else {
			mViewHandler = new HDPIViewHandler();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the owned-only list is rebuilt on resume, so changes in which packages are
		// installed show up. The full list keeps the data built in onCreateView.
		if (mShowOwnedOnly) {
			ArrayList<SmPackage> mAllpackInfos = filterDownloadedSmPackage(DataController.getInstance(mContext)
					.findAllOwnedPackList(mLocaleHelper.getCurrentDbLocale()));
			packInfos = ListItemBuilder.mergePackList(mAllpackInfos, null, getActivity(), imageLoader);
		}

		// list ui table refresh
		viewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		// onCreateView() registers these observers again when the view is recreated.
		mDataController.deleteObserver(this);
		mSystemSoundManager.deleteObserver(this);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The loader's memory cache is cleared on destroy and cleared again in onDetach.
		imageLoader.clearMemoryCache();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		imageLoader.clearMemoryCache();
	}

	/*
	 * 	-	해당 fragment의 view 생성시 호출되는 초기화 함수.
	 * 	-	view 구성은 ViewHandler 구현체에 위임한다.
	 * */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// tryInitializeDBLocale runs before any query below that passes getCurrentDbLocale.
		mLocaleHelper = new LocaleHelper(mContext);
		mLocaleHelper.tryInitializeDBLocale();

		Bundle bundle = getArguments();
		// Missing arguments and a missing key both select the full list.
		if (bundle != null && bundle.getBoolean(LISTUP_OWNED_ONLY, false)) {
			mShowOwnedOnly = true;
		} else {
			mShowOwnedOnly = false;
		}

		mDataController = DataController.getInstance(mContext);
		if (mShowOwnedOnly) {
			ArrayList<SmPackage> mAllpackInfos = filterDownloadedSmPackage(mDataController.findAllOwnedPackList(mLocaleHelper.getCurrentDbLocale()));
			packInfos = ListItemBuilder.mergePackList(mAllpackInfos, null, getActivity(), imageLoader);
		} else {
			ArrayList<SmPackage> mAllpackInfos = mDataController.findAllPackList(mLocaleHelper.getCurrentDbLocale());
			// Banners come from the density-specific handler. LDPIViewHandler returns null here,
			// the same value the owned-only path passes.
			ArrayList<Banner> bannerList = mViewHandler.getBannerList(mContext);
			packInfos = ListItemBuilder.mergePackList(mAllpackInfos, bannerList, getActivity(), imageLoader);
		}

		// system sound setting list 에 관한 service 생성
		mSystemSoundManager = SystemSoundManager.getInstance(mContext);

		// ui 갱신 등의 event 를 받을 수 있도록 register
		mDataController.addObserver(this);
		// Registered each time the view is created. onDestroyView removes both registrations, so
		// there is one registration per view.
		mSystemSoundManager.addObserver(this);

		// list 에 대한 rendering 관련 view 컴포넌트 정의 
		if(mViewHandler!=null) {
			// initializeView also assigns gridview and viewAdapter as side effects.
			// setPackageItemClickListener, setPackInfos, onResume and update depend on those
			// fields.
			baseView = mViewHandler.initializeView(inflater, container);
		} else {
			Log.e("dodolpop","mViewHandler null");
		}
		return baseView;
	}

	 //====================================================================================
	 // Supporting Utilities
	 // ===================================================================================
	 
	/**
	 * 설치되어 있는 패키지만 남기도록 필터링한다.
	 * 
	 * @param origin SmPackage source set
	 * @return 설치된 SmPackage 만 담은 목록
	 */
	public ArrayList<SmPackage> filterDownloadedSmPackage(ArrayList<SmPackage> origin) {
        // Keeps the input order. A package stays only when RemoteMediaManager reports an app
        // installed under its pack id, and an empty input gives an empty list.
        ArrayList<SmPackage> filtered = new ArrayList<SmPackage>();
        RemoteMediaManager remoteMediaManager = RemoteMediaManager.getInstance(mContext);
        for (SmPackage p : origin) {
            if (remoteMediaManager.isAppInstalled(p.getPackId())) {
                filtered.add(p);
            }
        }
        return filtered;
	}
	
	 // ListItemClick Listener info
	public AdapterView.OnItemClickListener getPackageItemClickListener() {
		return packageItemClickListener;
	}

	public void setPackageItemClickListener(AdapterView.OnItemClickListener packageItemClickListener) {
		// Can be called before or after the view exists. The stored listener is applied by
		// initializeView when the grid is created later, or here to an existing grid.
		this.packageItemClickListener = packageItemClickListener;
		if (gridview != null) {
			gridview.setOnItemClickListener(this.packageItemClickListener);
		}
	}
	
	// list item element info
	public ArrayList<ListItem> getPackInfos() {
		return packInfos;
	}

	public void setPackInfos(ArrayList<ListItem> packInfos) {
		// Requires onCreateView to have run, since viewAdapter is assigned only in initializeView.
		this.packInfos = packInfos;
		viewAdapter.notifyDataSetChanged();
	}
	
	// Lazy loading 관련 Image loader get/set
	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		// Affects only cells created afterwards. Existing CoverartView cells keep the loader they
		// were given when first built.
		this.imageLoader = imageLoader;
	}

	
	 // ===========================================================================================
	 // Observer implementation
	// ===========================================================================================
	/**
	 * DataController, SystemSoundManager 에서 오는 이벤트를 받아 UI 를 갱신하는 Observer 구현부
	 */
	@Override
	public void update (Observable observable, Object data) {
		// Posts the refresh with runOnUiThread, so it runs on the UI thread whichever thread calls
		// update. The data argument is ignored, and nothing happens while detached or before the
		// adapter exists.
		Activity activity = getActivity();
		if (activity != null) {
			try {
				if (viewAdapter != null) {
					activity.runOnUiThread(new Runnable() { 
						@Override
						public void run() {
							// table data information rendering 을 위해서 adapter 를 통해 데이터를 refresh 시켜준다
							viewAdapter.notifyDataSetChanged();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	 // ===========================================================================================
	 //  Edit Mode 관련 function implementation
	// ===========================================================================================
	public void setEditingMode(boolean isEditing) {
		mIsEditing = isEditing;
		if (viewAdapter != null) {
			// Invalidating the data set makes the grid request every cell again, so each one picks
			// up the new mIsEditing value.
			viewAdapter.notifyDataSetInvalidated();
			
		}
	}
	
	 // ===========================================================================================
	 //  ViewHandler 구현체로서의 class 정의
	// ===========================================================================================

	private class LDPIViewHandler implements ViewHandler {
		/**
		 * Low-density screens get no banners, so their full list holds package cells only.
		 */
		@Override
		public ArrayList<Banner> getBannerList (Context c) {
			return null;
		}
		
		@Override
		public View initializeView (LayoutInflater inflater, ViewGroup container) {
			// fragment layout view 생성.
			View base = inflater.inflate(R.layout.fragment_package_list, container, false);
			
			// main gridview 생성.
			gridview = (GridView) base.findViewById(R.id.package_gridview);
			
			// gridview 에 아이템이 클릭될 시 반응할 수 있는 listener를 설정
			if (packageItemClickListener != null) {
				gridview.setOnItemClickListener(packageItemClickListener);
			}
			
			viewAdapter = new CoverArtViewAdapter(mContext);
			
			gridview.setAdapter(viewAdapter);
			return base;
		}
		/**
		 * 각각의 커버아트 뷰별 생성 및 초기화 작업. 첫번째 셀에는 상단 padding 을 준다.
		 */
		@Override
		public View getCoverArtView (Context context, int position, View convertView, CoverArtViewAdapter adapter) {
			if (adapter == null) {
				Log.e("dodolpop","adapter null");
			} else if (context == null) {
				Log.e("dodolpop","context null");
			} else {
				// a top layer level widget, coverart
				ListItem listItem = adapter.getItem(position);
				if (listItem.getListItemType() == Constants.LISTITEM_TYPE_THUMBNAIL_PACKAGE) {
					// New package cells receive the image loader once, at creation. Recycled cells
					// are reused as they are and rebound below.
					if (convertView == null) {
						convertView = new CoverartView(context, null);
						((CoverartView) convertView).setImageLoader(imageLoader);
					}
					SmPackage targetInfo = listItem.getSmPackage();
					CoverartView cell = (CoverartView) convertView;
					cell.setEditMode(mIsEditing);
					// A cell is marked set only when four conditions all hold: the current pack id
					// is not -1, it equals this package's id, and both the ringtone and the
					// notification purposes report a dodol setting. Every other branch clears the
					// mark explicitly, because a recycled cell may still carry an old state.
					int currentSetPackId = mSystemSoundManager.getCurrentSmPackageId();
					if (currentSetPackId != -1 ) {
						if (currentSetPackId == targetInfo.getPackId()) {
							if (mSystemSoundManager.isDodolSetting(SystemSoundManager.PURPOSE_RINGTONE)) {  
								if (mSystemSoundManager.isDodolSetting(SystemSoundManager.PURPOSE_NOTIFICATION)) {
									cell.setSetted(true);
								} else {
									cell.setSetted(false); 
								}
							} else {
								cell.setSetted(false); 
							}
						} else {
							cell.setSetted(false); 
						}
					} else {
						cell.setSetted(false); 
					}
					cell.setPackInfo(targetInfo);
					// Only owned-only mode hides the new badge. No branch here shows it again.
					if (mShowOwnedOnly) {
						cell.hideNewBadge();
					}
				} else if (listItem.getListItemType() == Constants.LISTITEM_TYPE_THUMBNAIL_BANNER) {
					// getItemViewType keeps banner and package views in separate recycle pools, so
					// a recycled view here came from an earlier banner cell and is returned
					// without rebinding. Only a freshly inflated view is bound to this item and
					// asked to load its contents.
					if (convertView == null) {
						convertView = LayoutInflater.from(mContext).inflate(R.layout.view_thumb_banner, null);
						listItem.setTargetView(convertView);
						listItem.requestContents();
					}
				}
				// Position 0 gets the top padding from resources. Every later cell is reset to
				// zero padding, because a recycled view may have come from the first cell. A
				// negative position is only logged.
				if (position == 0) {
					Resources resources = getResources();
					if (resources != null) {
						int firstPaddingTop = resources.getDimensionPixelSize(R.dimen.coverart_first_cell_padding_top);
						convertView.setPadding(0, firstPaddingTop, 0, 0);
					} else {
						Log.e("dodolpop","cannot resolve resources");
					}
				} else if (position > 0) {
					convertView.setPadding(0, 0, 0, 0);
				} else {
					Log.e("dodolpop","invalid coverart position");
				}
			}
			return convertView;
		}
	}

	/**
	 * Works like LDPIViewHandler, except that banners for PRODUCT_PACKAGE in the current DB locale
	 * are loaded from DataController and no first-cell padding is applied.
	 */
	private class HDPIViewHandler implements ViewHandler {
		@Override
		public ArrayList<Banner> getBannerList (Context c) {
			return DataController.getInstance(c).findAllBanner(
							mLocaleHelper.getCurrentDbLocale(), Constants.PRODUCT_PACKAGE, false);
		}
		
		@Override
		public View initializeView (LayoutInflater inflater, ViewGroup container) {
			View base = inflater.inflate(R.layout.fragment_package_list, container, false);
			gridview = (GridView) base.findViewById(R.id.package_gridview);
			if (packageItemClickListener != null) {
				gridview.setOnItemClickListener(packageItemClickListener);
			}
			viewAdapter = new CoverArtViewAdapter(mContext);
			gridview.setAdapter(viewAdapter);
			return base;
		}
		
		@Override
		public View getCoverArtView (Context context, int position, View convertView, CoverArtViewAdapter adapter) {
			if (adapter == null) {
				Log.e("dodolpop","adapter null");
			} else if (context == null) {
				Log.e("dodolpop","context null");
			} else {
				// a top layer level widget, coverart
				ListItem listItem = adapter.getItem(position);
				if (listItem.getListItemType() == Constants.LISTITEM_TYPE_THUMBNAIL_PACKAGE) {
					if (convertView == null) {
						convertView = new CoverartView(context, null);
						((CoverartView) convertView).setImageLoader(imageLoader);
					}
					SmPackage targetInfo = listItem.getSmPackage();
					CoverartView cell = (CoverartView) convertView;
					cell.setEditMode(mIsEditing);
					int currentSetPackId = mSystemSoundManager.getCurrentSmPackageId();
					if (currentSetPackId != -1 ) {
						if (currentSetPackId == targetInfo.getPackId()) {
							if (mSystemSoundManager.isDodolSetting(SystemSoundManager.PURPOSE_RINGTONE)) {  
								if (mSystemSoundManager.isDodolSetting(SystemSoundManager.PURPOSE_NOTIFICATION)) {
									cell.setSetted(true);
								} else {
									cell.setSetted(false); 
								}
							} else {
								cell.setSetted(false); 
							}
						} else {
							cell.setSetted(false); 
						}
					} else {
						cell.setSetted(false); 
					}
					cell.setPackInfo(targetInfo);
					if (mShowOwnedOnly) {
						cell.hideNewBadge();
					}
				} else if (listItem.getListItemType() == Constants.LISTITEM_TYPE_THUMBNAIL_BANNER) {
					if (convertView == null) {
						convertView = LayoutInflater.from(mContext).inflate(R.layout.view_thumb_banner, null);
						listItem.setTargetView(convertView);
						listItem.requestContents();
					}
				}
			}
			return convertView;
		}
	}
	
	 // ===========================================================================================
	 // ViewHandler interface
	// ===========================================================================================
	
	/**
	 * 패키지 목록 화면의 view 구성과 banner 목록을 담당하는 interface
	 */
	private interface ViewHandler {
		/**
		 * Must inflate the layout and assign gridview and viewAdapter, which the rest of the
		 * fragment uses after onCreateView returns.
		 */
		View initializeView (LayoutInflater inflater, ViewGroup container);
		ArrayList<Banner> getBannerList (Context c);
		/**
		 * Called from the adapter's getView for each position. Returns the view to display, which
		 * may be the given convertView.
		 */
		View getCoverArtView (Context context, int position, View convertView, CoverArtViewAdapter adapter);
	}
	
	 // ===========================================================================================
	 // coverArt view adapter
	// ===========================================================================================
	private class CoverArtViewAdapter extends BaseAdapter {
		private Context context;

		public CoverArtViewAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			// packInfos must be set before the grid asks for a count. onCreateView assigns it
			// before initializeView attaches this adapter.
			return packInfos.size();
		}

		@Override
		public ListItem getItem(int position) {
			return packInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return packInfos.get(position).getItemId();
		}
		
		@Override
		public int getViewTypeCount() {
			// Two view types let the grid recycle package and banner views separately.
			// getItemViewType must return only 0 or 1.
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			ListItem listItem = packInfos.get(position);
			// Any item type other than banner is treated as a package view (type 0).
			if (listItem.getListItemType() == Constants.LISTITEM_TYPE_THUMBNAIL_PACKAGE) {
				return 0;
			} else if (listItem.getListItemType() == Constants.LISTITEM_TYPE_THUMBNAIL_BANNER) {
				return 1;
			}
			// should not happen
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(mViewHandler!=null) {
				// Cell creation is delegated to the density-specific handler. If there is no
				// handler, convertView is returned unchanged.
				convertView = mViewHandler.getCoverArtView(context, position, convertView,this);
			} else {
				Log.e("dodolpop","mViewHandler null");
			}
			return convertView;
		}
	}
}
