package com.peldatia.android.dodolpop.control;

import com.peldatia.android.dodolpop.model.Banner;

/**
 * ListView 배너 데이터에서 배너 풀이미지 URL, Landing URL을 전달 받기 위한 리스너 인터페이스 </br>
 *
 */
public interface OnResponseFullBannerInfoListener {

	/**
	 * A single callback carries both the banner and any exception, with no separate failure
	 * method.
	 */
	public void onResponseFullBannerInfo(Banner banner, Exception e);
}
