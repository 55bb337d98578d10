package com.peldatia.android.dodolpop.packagedetail;

import com.peldatia.android.dodolpop.model.Media;

/**
 * 사운드팩 상세 화면 중, 포커스 된 미디어 정보를 상단 다이얼로그에 반영시키기 위한 리스너
 *
 */
public interface OnChangeFocusItemListener {
    /**
     * 현재 포커스에 따라 선택 된 새 Media 정보를 전달받아 상단에 Notification 해준다.
     * @param media
     */
    public void onChangeFocusItem(Media media);
}
