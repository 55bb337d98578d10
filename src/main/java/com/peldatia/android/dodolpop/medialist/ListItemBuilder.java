/*
 * Turns model lists of media, packages and banners into ListItem rows, each with a view type, a
 * position index and its source object set through setDataObject. The two merge methods place
 * banners among media or packages by comparing priorities with the head of the banner list, and
 * they remove banners from the caller's list as they go. The user and alarm conversions map each
 * media to exactly one row. The MyBox method groups packs and media into a fixed order. Every
 * method returns a new list, and each row keeps the activity and the shared ImageLoader.
 */
package com.peldatia.android.dodolpop.medialist;

import android.app.Activity;
import android.util.Log;

import com.peldatia.android.dodolpop.control.RemoteMediaManager;
import com.peldatia.android.dodolpop.model.Banner;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.model.SmPackage;
import com.fedorvlasov.lazylist.ImageLoader;

import java.util.ArrayList;

/**
 * This class provide create listitems for listview uses.
 *
 */
public class ListItemBuilder {
	
	/**
	 * Merge two List(medialist and bannerlist) to one listitem list.
	 * Banners are consumed from the head of bannerList as they are merged.
	 * @param mediaList
	 * @param bannerList
	 * @param activity
	 * @param sharedImageLoader
	 * @param additionalFeature
	 * @return merged listitem list
	 */
	public static ArrayList<ListItem> mergeList(ArrayList<Media> mediaList, ArrayList<Banner> bannerList, Activity activity, ImageLoader sharedImageLoader, int additionalFeature) {
		// i is the position handed to each ListItem; in the interleaving branch it is the media
		// index, so a banner gets the index of the media it is placed before.
		int i=0;
		
		ArrayList<ListItem> mergedList = new ArrayList<ListItem>();
		// With no banners every media becomes one row, indexed 0, 1, 2 in input order.
		if (bannerList == null) {
			i=0;
			for (Media m : mediaList) {
				// map the contents type to the list item view type
				int listitemViewType = Constants.LISTITEM_TYPE_MUSIC_MEDIA;
				
				// VIDEO and ALL map to the video row, MUSIC and SOUND_CLIP to the music row,
				// UNKNOWN to the user-music row; any other contents type keeps the music default.
				if (m.getContentsType() == Constants.CONTENTS_VIDEO) {
					listitemViewType = Constants.LISTITEM_TYPE_VIDEO_MEDIA;
				} 
				else if (m.getContentsType() == Constants.CONTENTS_MUSIC){
					listitemViewType = Constants.LISTITEM_TYPE_MUSIC_MEDIA;
				} 	
				else if (m.getContentsType() == Constants.CONTENTS_SOUND_CLIP){
					listitemViewType = Constants.LISTITEM_TYPE_MUSIC_MEDIA;
				} 
				else if (m.getContentsType() == Constants.CONTENTS_ALL){
					listitemViewType = Constants.LISTITEM_TYPE_VIDEO_MEDIA;
				} 	
				else if (m.getContentsType() == Constants.CONTENTS_UNKNOWN){
					listitemViewType = Constants.LISTITEM_TYPE_USER_MUSIC_MEDIA;
				} 
				
				ListItem listItem = new ListItem(i, listitemViewType, 
						                         m.getMediaId(), m.getMediaLocale(),
						                         activity, sharedImageLoader, additionalFeature);
				listItem.setDataObject(m);
				mergedList.add(listItem);
				i++;
			}
			return mergedList;

		} 
		
		else {
			
			// With banners but no media, every banner becomes a row in input order, and bannerList
			// is left untouched, unlike in the interleaving branch below.
			if (mediaList == null) {
				i=0;
				for (Banner banner : bannerList) {
					ListItem listItem = new ListItem(i, Constants.LISTITEM_TYPE_LIST_BANNER, 
							                         banner.getBannerId(), banner.getBannerLocale(),
							                         activity, sharedImageLoader, additionalFeature);
					listItem.setDataObject(banner);
					mergedList.add(listItem);
					i++;
				}
			} 
			
			else {
				
				// Walks the media in order and peeks at the head banner each time: an
				// equal-priority banner is emitted before the media, a higher-priority banner is
				// emitted before it along with any following banners still higher, and a
				// lower-priority banner waits at the head for a later media. With media priorities
				// 5, 3 and one banner of priority 3 the result is M5 (5 > 3), then B3 (equal),
				// then M3.
				for (i = 0; i < mediaList.size(); i++) 
				{
					Media m = mediaList.get(i);
					Banner b = null;
					if (bannerList.size() > 0) {
						b = bannerList.get(0);
					}
					
					// Once the banners run out, each remaining media adds one row per iteration.
					if (b == null) {
						int listitemViewType = Constants.LISTITEM_TYPE_MUSIC_MEDIA;
						
						if (m.getContentsType() == Constants.CONTENTS_VIDEO) {
							listitemViewType = Constants.LISTITEM_TYPE_VIDEO_MEDIA;
						} 
						else if (m.getContentsType() == Constants.CONTENTS_MUSIC){
							listitemViewType = Constants.LISTITEM_TYPE_MUSIC_MEDIA;
						} 
						else if (m.getContentsType() == Constants.CONTENTS_SOUND_CLIP){
							listitemViewType = Constants.LISTITEM_TYPE_MUSIC_MEDIA;
						} 
						else if (m.getContentsType() == Constants.CONTENTS_ALL){
							listitemViewType = Constants.LISTITEM_TYPE_VIDEO_MEDIA;
						} 
						else if (m.getContentsType() == Constants.CONTENTS_UNKNOWN){
							listitemViewType = Constants.LISTITEM_TYPE_USER_MUSIC_MEDIA;
						}
						
						ListItem listItem = new ListItem(i, listitemViewType, 
								                         m.getMediaId(), m.getMediaLocale(),
								                         activity, sharedImageLoader, additionalFeature);
						listItem.setDataObject(m);
						mergedList.add(listItem);
					
					} else {
						
						// An equal priority emits only the banner in this pass, and i-- makes the
						// loop revisit the same media, so several same-priority banners all land
						// before it; each pass shrinks bannerList, which keeps the loop finite.
						if (m.getMediaPriority() == b.getBannerPriority()) {
							
							ListItem listItem = new ListItem(i, Constants.LISTITEM_TYPE_LIST_BANNER, 
									                         b.getBannerId(), b.getBannerLocale(), 
									                         activity, sharedImageLoader, additionalFeature);
							listItem.setDataObject(b);
							mergedList.add(listItem);
							// Removing the head mutates the caller's list, so the same list cannot
							// be merged twice. The same media is then merged against the next
							// banner.
							bannerList.remove(0);
							i--;
							
						} else if (m.getMediaPriority() < b.getBannerPriority()) {
							
							// Emits head banners while their priority stays above the media's,
							// then stops at the first banner that is not above it or when the list
							// empties. Media 1 with banners 3, 2 yields B3, B2, M1; with banners
							// 3, 1 it yields B3, M1, and B1 is compared with the next media
							// instead.
							while (b != null && m.getMediaPriority() < b.getBannerPriority()) {
								ListItem listItemb = new ListItem(i, Constants.LISTITEM_TYPE_LIST_BANNER, 
										                          b.getBannerId(), b.getBannerLocale(), 
										                          activity, sharedImageLoader, additionalFeature);
								listItemb.setDataObject(b);
								mergedList.add(listItemb);
								bannerList.remove(0);
								b = null;
								if (bannerList.size() > 0) {
									b = bannerList.get(0);
								}
							}
							
							int listitemViewType = Constants.LISTITEM_TYPE_MUSIC_MEDIA;
							
							if (m.getContentsType() == Constants.CONTENTS_VIDEO) {
								listitemViewType = Constants.LISTITEM_TYPE_VIDEO_MEDIA;
							} 
							else if (m.getContentsType() == Constants.CONTENTS_MUSIC){
								listitemViewType = Constants.LISTITEM_TYPE_MUSIC_MEDIA;
							} 	
							else if (m.getContentsType() == Constants.CONTENTS_SOUND_CLIP){
								listitemViewType = Constants.LISTITEM_TYPE_MUSIC_MEDIA;
							} 
							else if (m.getContentsType() == Constants.CONTENTS_ALL){
								listitemViewType = Constants.LISTITEM_TYPE_VIDEO_MEDIA;
							} 	
							else if (m.getContentsType() == Constants.CONTENTS_UNKNOWN){
								listitemViewType = Constants.LISTITEM_TYPE_USER_MUSIC_MEDIA;
							}
							ListItem listItem = new ListItem(i, listitemViewType, 
									                         m.getMediaId(), m.getMediaLocale(), 
							                                 activity, sharedImageLoader, additionalFeature);
							listItem.setDataObject(m);
							mergedList.add(listItem);
							
						} else {
							
							// The media's priority is above the head banner's, so only the media
							// row is added and the banner stays at the head for the next media.
							int listitemViewType = Constants.LISTITEM_TYPE_MUSIC_MEDIA;
							
							if (m.getContentsType() == Constants.CONTENTS_VIDEO) {
								listitemViewType = Constants.LISTITEM_TYPE_VIDEO_MEDIA;
							} 
							else if (m.getContentsType() == Constants.CONTENTS_MUSIC){
								listitemViewType = Constants.LISTITEM_TYPE_MUSIC_MEDIA;
							} 	
							else if (m.getContentsType() == Constants.CONTENTS_SOUND_CLIP){
								listitemViewType = Constants.LISTITEM_TYPE_MUSIC_MEDIA;
							} 
							else if (m.getContentsType() == Constants.CONTENTS_ALL){
								listitemViewType = Constants.LISTITEM_TYPE_VIDEO_MEDIA;
							} 	
							else if (m.getContentsType() == Constants.CONTENTS_UNKNOWN){
								listitemViewType = Constants.LISTITEM_TYPE_USER_MUSIC_MEDIA;
							}
							ListItem listItem = new ListItem(i, listitemViewType, 
									                         m.getMediaId(), m.getMediaLocale(), 
							                                 activity, sharedImageLoader, additionalFeature);
							listItem.setDataObject(m);
							mergedList.add(listItem);
						}

					}
				
				} // for
				
				// Banners not placed before any media are appended after all media, each with
				// index mediaList.size() because the loop left i there; clear then empties the
				// caller's list.
				for (Banner rest : bannerList) {
					ListItem listItem = new ListItem(i, Constants.LISTITEM_TYPE_LIST_BANNER, 
							                         rest.getBannerId(), rest.getBannerLocale(),
							                         activity, sharedImageLoader, additionalFeature);
					listItem.setDataObject(rest);
					mergedList.add(listItem);
				}
				bannerList.clear();

			}

		}
		
		return mergedList;
	}
	
	/**
     * Merge two List(packlist and bannerlist) to one listitem list.
     * Banners are consumed from the head of bannerList as they are merged.
     * @param packList
     * @param bannerList
     * @param activity
     * @param sharedImageLoader
     * @return merged listitem list
     */
	public static ArrayList<ListItem> mergePackList(ArrayList<SmPackage> packList, ArrayList<Banner> bannerList, Activity activity, ImageLoader sharedImageLoader) {
		// Uses the same interleaving as mergeList, with priorities from getPackPriority; package
		// and banner rows use the thumbnail view types and never carry an additional feature.
		int i=0;
		
		ArrayList<ListItem> mergedList = new ArrayList<ListItem>();
		if (bannerList == null) {
			i=0;
			for (SmPackage pack : packList) {
				ListItem listItem = new ListItem(i, Constants.LISTITEM_TYPE_THUMBNAIL_PACKAGE, 
						                         pack.getPackId(), pack.getPackLocale(),
						                         activity, sharedImageLoader, Constants.LISTITEM_ADDITIONAL_FEATURE_NONE);

				listItem.setDataObject(pack);
				mergedList.add(listItem);
				i++;
			}
			return mergedList;

		} 
		
		else {
			
			// As in mergeList, banners alone are listed without being removed from bannerList.
			if (packList == null) {
				i=0;
				for (Banner banner : bannerList) {
					ListItem listItem = new ListItem(i, Constants.LISTITEM_TYPE_THUMBNAIL_BANNER, 
							                         banner.getBannerId(), banner.getBannerLocale(),
							                         activity, sharedImageLoader, Constants.LISTITEM_ADDITIONAL_FEATURE_NONE);
					listItem.setDataObject(banner);
					mergedList.add(listItem);
					i++;
				}
			} 
			
			else {
				
				for (i = 0; i < packList.size(); i++) 
				{
					SmPackage pack = packList.get(i);
					Banner b = null;
					if (bannerList.size() > 0) {
						b = bannerList.get(0);
					}
					
					if (b == null) {
						
						ListItem listItem = new ListItem(i, Constants.LISTITEM_TYPE_THUMBNAIL_PACKAGE, 
				                         pack.getPackId(), pack.getPackLocale(),
				                         activity, sharedImageLoader, Constants.LISTITEM_ADDITIONAL_FEATURE_NONE);
						listItem.setDataObject(pack);
						mergedList.add(listItem);
					} else {
						
						// Banner first, then i-- revisits this package against the next head
						// banner.
						if (pack.getPackPriority() == b.getBannerPriority()) {
							
							ListItem listItem = new ListItem(i, Constants.LISTITEM_TYPE_THUMBNAIL_BANNER, 
									                         b.getBannerId(), b.getBannerLocale(), 
									                         activity, sharedImageLoader, Constants.LISTITEM_ADDITIONAL_FEATURE_NONE);
							listItem.setDataObject(b);
							mergedList.add(listItem);
							bannerList.remove(0);
							i--;
							
						} else if (pack.getPackPriority() < b.getBannerPriority()) {
							
							// Only banners ranked strictly above the package are emitted here; an
							// equal one after them waits for the next package.
							while (b != null && pack.getPackPriority() < b.getBannerPriority()) {
								ListItem listItemb = new ListItem(i, Constants.LISTITEM_TYPE_THUMBNAIL_BANNER, 
										                          b.getBannerId(), b.getBannerLocale(), 
										                          activity, sharedImageLoader, Constants.LISTITEM_ADDITIONAL_FEATURE_NONE);
								listItemb.setDataObject(b);
								mergedList.add(listItemb);
								bannerList.remove(0);
								b = null;
								if (bannerList.size() > 0) {
									b = bannerList.get(0);
								}
							}
							

							ListItem listItem = new ListItem(i, Constants.LISTITEM_TYPE_THUMBNAIL_PACKAGE, 
									                         pack.getPackId(), pack.getPackLocale(), 
							                                 activity, sharedImageLoader, Constants.LISTITEM_ADDITIONAL_FEATURE_NONE);
							listItem.setDataObject(pack);
							mergedList.add(listItem);
							
						} else {
							

							ListItem listItem = new ListItem(i, Constants.LISTITEM_TYPE_THUMBNAIL_PACKAGE, 
									                         pack.getPackId(), pack.getPackLocale(), 
							                                 activity, sharedImageLoader, Constants.LISTITEM_ADDITIONAL_FEATURE_NONE);
							listItem.setDataObject(pack);
							mergedList.add(listItem);
						}

					}
				
				} // for
				
				// Leftover banners all share index packList.size() and are then cleared from the
				// caller's list.
				for (Banner rest : bannerList) {
					ListItem listItem = new ListItem(i, Constants.LISTITEM_TYPE_THUMBNAIL_BANNER, 
							                         rest.getBannerId(), rest.getBannerLocale(),
							                         activity, sharedImageLoader, Constants.LISTITEM_ADDITIONAL_FEATURE_NONE);
					listItem.setDataObject(rest);
					mergedList.add(listItem);
				}
				bannerList.clear();

			}

		}
		
		return mergedList;
	}
	
	
	/**
	 * Each user media becomes a UserMediaListItem built from the Media itself, always with the
	 * user-music view type and indexed by list position.
	 */
	public static ArrayList<ListItem> convertUserMediasToListItem(ArrayList<Media> userMediaList, Activity activity, ImageLoader sharedImageLoader) 
	{
		ArrayList<ListItem> listItems = new ArrayList<ListItem>();
		int listItemType = Constants.LISTITEM_TYPE_USER_MUSIC_MEDIA;
		
		for (int i=0; i<userMediaList.size(); i++) {
			Media m = userMediaList.get(i);
			
			UserMediaListItem l = new UserMediaListItem(i, listItemType, m, activity, sharedImageLoader);
			l.setDataObject(m);
			listItems.add(l);
		}
		
		return listItems;
	}
	
	
	
	/**
	 * Alarm rows have only two view types: video contents get the alarm-video row and every other
	 * contents type the alarm-music row.
	 */
	public static ArrayList<ListItem> convertAlarmMediasToListItem(ArrayList<Media> mediaList, Activity activity, ImageLoader sharedImageLoader) 
	{
		int i=0;
		
		ArrayList<ListItem> mergedList = new ArrayList<ListItem>();
		
		// A null activity, media list or image loader yields an empty list after logging; they are
		// checked in that order, so only the first missing one is logged.
		if(activity == null) {
			Log.e("dodolpop", "convertAlarmMediasToListItem :: activity null");
			return mergedList;
		}
		else if(mediaList == null) {
			Log.e("dodolpop", "convertAlarmMediasToListItem :: medialist null");
			return mergedList;
		}
		else if(sharedImageLoader == null) {
			Log.e("dodolpop", "convertAlarmMediasToListItem :: sharedImageLoader null");
			return mergedList;
		}
		
		i=0;
		for (Media m : mediaList) {
			
			int listitemViewType = Constants.LISTITEM_TYPE_ALARM_MUSIC_MEDIA;
			
			if (m.getContentsType() == Constants.CONTENTS_VIDEO) {
				listitemViewType = Constants.LISTITEM_TYPE_ALARM_VIDEO_MEDIA;
			}
			
			ListItem listItem = new ListItem(i, listitemViewType, 
											 m.getMediaId(), m.getMediaLocale(), 
					                         activity, sharedImageLoader, Constants.LISTITEM_ADDITIONAL_FEATURE_NONE);

			listItem.setDataObject(m);
			mergedList.add(listItem);
			i++;
		}

		return mergedList;
	}

	/**
	 * Builds the MyBox list in a fixed order: installed packs, then video ringtones, then other
	 * ringtones, then every non-ringtone media, keeping input order within each group.
	 */
	public static ArrayList<ListItem> mergeMyBoxProductsToListItem(ArrayList<Media> mediaList, ArrayList<SmPackage> packList, Activity activity, ImageLoader sharedImageLoader) {
		int i=0;
		
		ArrayList<ListItem> mergedList = new ArrayList<ListItem>();
		
		ArrayList<Media> saveds = new ArrayList<Media>();
		ArrayList<Media> videoRingtones = new ArrayList<Media>();
		ArrayList<Media> notVideoRingtones = new ArrayList<Media>();
		
		
		// A null activity or loader returns an empty list, while a null mediaList or packList only
		// skips that group.
		if(activity == null) {
			Log.e("dodolpop", "convertAlarmMediasToListItem :: activity null");
			return mergedList;
		}
		else if(sharedImageLoader == null) {
			Log.e("dodolpop", "convertAlarmMediasToListItem :: sharedImageLoader null");
			return mergedList;
		}
		
		// media item separate
		if (mediaList != null) {
			
			for (Media media : mediaList) {
				
				// Media are split by product type first, and ringtones then by contents type.
				if (media.getProductType() == Constants.PRODUCT_RINGTONE) {
					
					// video ringtones
					if (media.getContentsType() == Constants.CONTENTS_VIDEO) {
						videoRingtones.add(media);
						
					} else { // others
						notVideoRingtones.add(media);
					}
					
				} else { // others
					saveds.add(media);
				}
				
			}
			
		}
		
		
		// prepare for pack item, only installed packs are listed
		i=0;
		// i restarts at 0 here and runs on through the media groups, so indices go 0..n-1 across
		// the whole result and packs that are not installed take no index.
		RemoteMediaManager mRemoteMediaManager = RemoteMediaManager.getInstance(activity);
		
		if (packList != null) {
			
			for (SmPackage pack : packList) {
				
				if(mRemoteMediaManager.isAppInstalled(pack.getPackId())){
					ListItem listItem = new ListItem(i, Constants.LISTITEM_TYPE_LIST_PACKAGE, 
							pack.getPackId(), pack.getPackLocale(), 
							activity, sharedImageLoader, Constants.LISTITEM_ADDITIONAL_FEATURE_NONE);
					listItem.setDataObject(pack);
					
					mergedList.add(listItem);
					i++;
				}
				
			}
			
		}

		
		// prepare for video-ringtone item
		for (Media videoRingtone : videoRingtones) {
			
			ListItem listItem = new ListItem(i, Constants.LISTITEM_TYPE_MYBOX_VIDEO_MEDIA, 
					videoRingtone.getMediaId(), videoRingtone.getMediaLocale(), 
					                         activity, sharedImageLoader, Constants.LISTITEM_ADDITIONAL_FEATURE_NONE);

			listItem.setDataObject(videoRingtone);
			mergedList.add(listItem);
			i++;
		}
		
		// prepare for not-video-ringtone item
		for (Media notVideoRingtone : notVideoRingtones) {
			
			ListItem listItem = new ListItem(i, Constants.LISTITEM_TYPE_MYBOX_MUSIC_MEDIA, 
					notVideoRingtone.getMediaId(), notVideoRingtone.getMediaLocale(), 
					                         activity, sharedImageLoader, Constants.LISTITEM_ADDITIONAL_FEATURE_NONE);

			listItem.setDataObject(notVideoRingtone);
			mergedList.add(listItem);
			i++;
		}
		
		// prepare for saveds item
		for (Media media : saveds) {
			
			// Non-ringtone media use the MyBox music row type whatever their contents type.
			ListItem listItem = new ListItem(i, Constants.LISTITEM_TYPE_MYBOX_MUSIC_MEDIA, 
					media.getMediaId(), media.getMediaLocale(), 
	                         activity, sharedImageLoader, Constants.LISTITEM_ADDITIONAL_FEATURE_NONE);

			listItem.setDataObject(media);
			mergedList.add(listItem);
			i++;
		}
		
		
		return mergedList;
	}
}
