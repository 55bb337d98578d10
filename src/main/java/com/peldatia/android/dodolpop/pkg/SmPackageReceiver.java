/*
 * Reacts to package install and removal broadcasts for packages whose name starts with the
 * smpackage prefix, taking the digits after ".smpackage" as the pack id. On install it loads the
 * pack's details, from the installed package or else from the local database, and asks
 * PurchaseController to buy the pack if it is not already owned. On removal it resets the system
 * ringtone and notification to defaults wherever they come from that pack. It then unregisters and
 * deletes the per-purpose media files for the pack, updates the current-media status and
 * broadcasts the changed pack list.
 */
package com.peldatia.android.dodolpop.pkg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.peldatia.android.dodolpop.control.DataController;
import com.peldatia.android.dodolpop.control.FileManager;
import com.peldatia.android.dodolpop.control.LocaleHelper;
import com.peldatia.android.dodolpop.control.PurchaseController;
import com.peldatia.android.dodolpop.control.RemoteMediaManager;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.model.SmPackage;

public class SmPackageReceiver extends BroadcastReceiver {
	
	/**
	 * Broadcast받았을 때 사용할 이벤트 Listener 함수
	 * @param context
	 * @param intent 
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
			Uri data = intent.getData(); 
			
			if(data != null){
				// For a "package:" URI the scheme-specific part is the bare package name.
				String packageName = data.getSchemeSpecificPart();
				String action = intent.getAction();
				
				DataController dController = null;
				
				if(packageName != null && packageName.startsWith("com.peldatia.android.dodolpop.smpackage") && action.equals(Intent.ACTION_PACKAGE_ADDED)){
					// The id is whatever follows ".smpackage" (10 characters):
					// "com.peldatia.android.dodolpop.smpackage12" gives "12".
					String packIdStr = packageName.substring(packageName.indexOf(".smpackage") + new String(".smpackage").length());
					
					// validate packId
					if (packIdStr == null) {
						Log.e("dodolpop", (new StringBuilder("invalid packIdStr : ")).append(packIdStr).toString());
					} else {
						// Integer.valueOf throws NumberFormatException when the suffix is not a
						// plain integer, for example when it is empty.
						Integer packId = Integer.valueOf(packIdStr);
						if (packId == null) {
							Log.e("dodolpop", (new StringBuilder("invalid packId : ")).append(packId).toString());
						} else {
							dController = DataController.getInstance(context); 
							SmPackage smPack = null;
							try {
								// Details are read from the newly installed package itself, and
								// NameNotFoundException switches to the local database lookup
								// below.
								smPack = RemoteMediaManager.getInstance(context).getExternalSmPackageInfo(context, packId);
							} catch (PackageManager.NameNotFoundException e) {
								Log.e("dodolpop", "Package not properly installed");
								
								// 잘못 설치 된 팩은 local db에서 다시 정보를 구성해서 구매처리를 한다.
								LocaleHelper localeHelper = new LocaleHelper(context);
								// The DB locale must be initialized before getCurrentDbLocale is
								// used for the lookup.
								localeHelper.tryInitializeDBLocale();
								smPack = dController.findPackById(packId, localeHelper.getCurrentDbLocale());
							}
							
							// A purchase is requested only when the pack was found and is not yet
							// owned, so reinstalling an owned pack does nothing.
							if(smPack != null && dController.isOwnedPack(packId) == false){	
								PurchaseController pController = PurchaseController.getInstance(context);
								Log.d("dodolpop", "SmPackageReceiver ::: request buying");
								pController.requestBuyPackage(smPack);
							}
						}
					}
				} else if(packageName != null && packageName.startsWith("com.peldatia.android.dodolpop.smpackage") && action.equals(Intent.ACTION_PACKAGE_REMOVED)){
					SystemSoundManager sManager = SystemSoundManager.getInstance(context);
					LocaleHelper localeHelper = new LocaleHelper(context);
					localeHelper.tryInitializeDBLocale();
					String packIdStr = packageName.substring(packageName.indexOf(".smpackage") + new String(".smpackage").length());
					Integer packageId = Integer.valueOf(packIdStr);
					if (packageId != null && packIdStr != null) {
						// Both sides are Integer objects, so equals compares values, not
						// references.
						if (sManager.getCurrentSmPackageId().equals(packageId)) {
							// 삭제된 팩이 적용된 팩이면 현재 팩을 기본음으로 변경한다.
							sManager.setCurrentSmPackage(null);
							sManager.setDefaultRingtone(RingtoneManager.TYPE_RINGTONE);
							sManager.setDefaultRingtone(RingtoneManager.TYPE_NOTIFICATION);
						}
						RemoteMediaManager.getInstance(context).updateSmPackageMediaPathOff(packageId, localeHelper.getCurrentDbLocale());
						
						// 현재 팩에 속한 미디어들을 조회하여 시스템 미디어에서 삭제한다.
						dController = DataController.getInstance(context);
						FileManager mFileManager = new FileManager(context);
						// Each media of the removed pack is checked against the current ringtone
						// and notification, and only a purpose that currently uses that media is
						// reset.
						for (Media media : dController.findMediaListByPack(packageId, localeHelper.getCurrentDbLocale())) {
							if (sManager.getCurrentMedia(SystemSoundManager.PURPOSE_RINGTONE).getMediaId().equals(media.getMediaId())) {
								sManager.setDefaultRingtone(RingtoneManager.TYPE_RINGTONE);
							}
							if (sManager.getCurrentMedia(SystemSoundManager.PURPOSE_NOTIFICATION).getMediaId().equals(media.getMediaId())) {
								sManager.setDefaultRingtone(RingtoneManager.TYPE_NOTIFICATION);
							}
							
							for (int mediaPurpose : SystemSoundManager.PURPOSES) {
								// Each purpose has its own copied file, named <media
								// root>/currentSet<purpose>id<mediaId>, for example currentSet2id7
								// for purpose 2 and media 7.
								String filePath = (new StringBuilder())
										.append(mFileManager.getRootPath(FileManager.PathType.PathTypeMedia))
										.append("/").append("currentSet").append(mediaPurpose).append("id")
										.append(media.getMediaId()).toString();
							
								// The path is unregistered from the system first and then deleted,
								// for every purpose whether or not it was assigned.
								sManager.unregisterMediaOnSystem(filePath);
								mFileManager.deleteFile(filePath);
							}
						}
						
						// 기본음으로 변경된 경우 적용중인 팩이 없음을 업데이트 한다.
						sManager.updateCurrentMediaStatus();
						
						// 구매한팩 리스트 변경 적용.
						dController.broadcastChanged();						
					} else {
						Log.e("dodolpop", (new StringBuilder("invalid packId : ")).append(packIdStr).toString());
					}
				} 
			}
		}	
}
