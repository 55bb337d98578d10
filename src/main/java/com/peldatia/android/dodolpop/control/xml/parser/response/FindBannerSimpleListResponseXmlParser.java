/*
 * Collects a short-form banner list reply: banners are appended to bannerList in arrival order,
 * and count, resultCode and bannerDbVersion are parsed from text items of those names.
 */
package com.peldatia.android.dodolpop.control.xml.parser.response;

import com.peldatia.android.dodolpop.control.xml.ResultCode;
import com.peldatia.android.dodolpop.control.xml.XmlParser;
import com.peldatia.android.dodolpop.model.Banner;

import java.util.ArrayList;

/**
 * 배너 전체 리스트를 간략한 정보로 응답합니다.
 *
 */
public class FindBannerSimpleListResponseXmlParser extends XmlParser {
    // 응답 결과
    public int resultCode = ResultCode.ERROR_UNKNOWN;

    // 배너 전체 개수
    public int count = 0;

    // DB 버전
    public long bannerDbVersion = 1L;

    // 배너 목록
    public ArrayList<Banner> bannerList = new ArrayList<Banner>();


    public FindBannerSimpleListResponseXmlParser() {
        super();
    }

    @Override
    public void onParsingItemComplete(String name, Object value, boolean isBegin) {
        if (name == null || value == null)
            return;

        if (name.equals("count")) {
            this.count = Integer.parseInt((String) value);

        } else if (name.equals("resultcode")) {
            this.resultCode = Integer.parseInt((String) value);

        } else if (name.equals("bannerdbversion")) {
            // bannerDbVersion starts at 1, not 0, so a reply without bannerdbversion leaves 1 in
            // place; "5" would give 5L.
            this.bannerDbVersion = Long.parseLong((String) value);

        } else if (name.equals("banner")) {
            // Duplicate banners are kept as separate entries, and nothing here checks the list
            // against count.
            this.bannerList.add((Banner) value);
        }
    }
}
