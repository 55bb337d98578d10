/*
 * Collects a short-form media list reply: media objects go into mediaList in arrival order, while
 * count, resultCode and mediaDbVersion come from text items parsed as numbers.
 */
package com.peldatia.android.dodolpop.control.xml.parser.response;

import com.peldatia.android.dodolpop.control.xml.ResultCode;
import com.peldatia.android.dodolpop.control.xml.XmlParser;
import com.peldatia.android.dodolpop.model.Media;

import java.util.ArrayList;

/**
 * 다수의 미디어를 간략한 정보로 응답합니다.
 *
 */
public class FindMediaSimpleListResponseXmlParser extends XmlParser {
    // 응답 결과
    public int resultCode = ResultCode.ERROR_UNKNOWN;

    // 미디어 전체 갯수
    public int count = 0;

    // 미디어 목록
    public ArrayList<Media> mediaList = new ArrayList<Media>();

    // DB 버전
    public Long mediaDbVersion;


    public FindMediaSimpleListResponseXmlParser() {
        super();
    }

    @Override
    public void onParsingItemComplete(String name, Object value, boolean isBegin) {
        // The null check on name comes before any name test, which keeps name.equals from throwing
        // on a nameless item.
        if (name == null || value == null)
            return;

        if (name.equals("count")) {
            this.count = Integer.parseInt((String) value);

        } else if (name.equals("resultcode")) {
            this.resultCode = Integer.parseInt((String) value);

        } else if (name.equals("media")) {
            this.mediaList.add((Media) value);

        } else if (name.equals("mediadbversion")) {
            // Unlike the primitive counters, mediaDbVersion is null by default, so callers must
            // test it before unboxing.
            this.mediaDbVersion = Long.parseLong((String) value);
        }
    }
}
