package com.peldatia.android.dodolpop.packagedetail;

import android.view.View;

import com.peldatia.android.dodolpop.model.Media;

/**
 * 사운드팩 상세 화면 내, 플레이어 재생 관련 리스너..
 *
 */
public interface OnMediaPlayEventListener {
    /**
     * 현재 미디어(media)가 빨간 버튼 클릭에 의해 play 시작되었을 경우의 logic 을 구성한다.
     * 새 미디어에 대해 이전 미디어의 play 가 이어져 있을 경우를 대비해 구현부의 logic 을 구성한다.
     * @param media
     * @param view
     */
    public void onPlayStart(Media media, View view);
    /**
     * 현재 미디어(media)의 play 가 중단(빨간 버튼 클릭 or play 종료)되었을 경우의 logic 을 구성한다.
     * @param media
     */
    public void onPlayStop(Media media);
}
