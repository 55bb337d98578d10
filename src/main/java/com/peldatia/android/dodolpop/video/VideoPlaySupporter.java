/*
 * Sizes a LinearLayout preview to the aspect ratio of the preview dimension resources, so that it
 * fills 70% of whichever screen side limits it, and centers it in a RelativeLayout parent.
 * fitPreviewSize must run before getPreviewVideoWidth, which returns 0 until then. On HDPI screens
 * only the width is recorded, and the layout params are left as they are.
 */
package com.peldatia.android.dodolpop.video;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peldatia.android.dodolpop.R;

public class VideoPlaySupporter {

	private final float SCREEN_DOWNSIZE_RATIO = 0.7f;
	private final int HDPI = 15;
	private final int DPI_SCALE = 10;
	private WindowManager windowManager;
	private Resources resources;
	private int previewVideoWidth;
	
	public VideoPlaySupporter(Context context) {

		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		resources = context.getResources();
	}
	
	public int getPreviewVideoWidth() {
		return previewVideoWidth;
	}

	public void fitPreviewSize(LinearLayout preview) {

		// get information about the display
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);

		// Density times 10 and truncated, so density 1.5 gives 15 and matches HDPI, while 2.0
		// gives 20 and the preview is resized.
		int currentDpi = (int) (displayMetrics.density * DPI_SCALE);
		
		int previewWidth = (int) resources.getDimension(R.dimen.preview_width);

		// if the current screen uses HDPI, no need to resize as default width & height are already set for HDPI
		if (currentDpi == HDPI) {
			
			// The stored width comes straight from the dimension resource, because the layout
			// already carries the default size on this path.
			previewVideoWidth = previewWidth;
			return;
		}
		
		int previewHeight = (int) resources.getDimension(R.dimen.preview_height);

		// previewAspectRatio represents (width/height) * SCALE
		int previewAspectRatio = (int) ((float) previewWidth / previewHeight * 10000f);

		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;

		// screenAspectRatio represents (width/height) * SCALE
		int screenAspectRatio = (int) ((float) screenWidth / screenHeight * 10000f);
		
		int contentWidth;
		int contentHeight;

		// compare the screen aspect ratio with preview aspect ratio and resize
		if (screenAspectRatio < previewAspectRatio) {
			
			// A narrower screen limits the width. For example, a 720 by 1280 screen has a ratio of
			// 5625, so the width becomes 504 and the height is derived from the preview ratio.
			contentWidth = (int) (screenWidth * SCREEN_DOWNSIZE_RATIO);
			contentHeight = contentWidth * previewHeight / previewWidth;
		} else {
			
			contentHeight = (int) (screenHeight * SCREEN_DOWNSIZE_RATIO);
			contentWidth = contentHeight * previewWidth / previewHeight;
		}
		
		// Stores the computed width for getPreviewVideoWidth.
		previewVideoWidth = contentWidth;
		
		RelativeLayout.LayoutParams previewViewContainerLayoutParams = new RelativeLayout.LayoutParams(contentWidth, contentHeight);
		previewViewContainerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		preview.setLayoutParams(previewViewContainerLayoutParams);
	}
	
}
