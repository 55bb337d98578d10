/*
 * Collects a banner list reply: each item named banner is appended to bannerList in arrival order,
 * while count and resultCode are parsed from text items.
 */
package com.peldatia.android.dodolpop.control.xml.parser.response;

import com.peldatia.android.dodolpop.control.xml.ResultCode;
import com.peldatia.android.dodolpop.control.xml.XmlParser;
import com.peldatia.android.dodolpop.model.Banner;

import java.util.ArrayList;

/**
 * 배너 전체 리스트를 응답합니다.
 *
 */
public class FindBannerListResponseXmlParser extends XmlParser {
    // 응답 결과
    public int resultCode = ResultCode.ERROR_UNKNOWN;

    // 배너 전체 갯수
    public int count = 0;

    // 배너 목록
    public ArrayList<Banner> bannerList = new ArrayList<Banner>();


    public FindBannerListResponseXmlParser() {
        super();
    }

    @Override
    public void onParsingItemComplete(String name, Object value, boolean isBegin) {
        if (name == null || value == null)
            return;

        if (name.equals("count")) {
            // count is the number the reply states, not bannerList.size(); if the reply says "10"
            // but holds three banners, count is 10 and the list has three entries.
            this.count = Integer.parseInt((String) value);

        } else if (name.equals("resultcode")) {
            this.resultCode = Integer.parseInt((String) value);

        } else if (name.equals("banner")) {
            this.bannerList.add((Banner) value);
        }
    }
}
