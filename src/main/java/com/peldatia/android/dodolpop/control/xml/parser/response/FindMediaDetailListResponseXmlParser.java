/*
 * Collects a detailed media list reply: each item named media, already a Media object, is appended
 * to mediaList, and count and resultCode are parsed from text.
 */
package com.peldatia.android.dodolpop.control.xml.parser.response;

import com.peldatia.android.dodolpop.control.xml.ResultCode;
import com.peldatia.android.dodolpop.control.xml.XmlParser;
import com.peldatia.android.dodolpop.model.Media;

import java.util.ArrayList;

/**
 * 다수의 미디어를 상세한 정보로 응답합니다.
 *
 */
public class FindMediaDetailListResponseXmlParser extends XmlParser {
    // 응답 결과
    public int resultCode = ResultCode.ERROR_UNKNOWN;

    // 미디어 전체 갯수
    public int count = 0;

    // 미디어 목록
    public ArrayList<Media> mediaList = new ArrayList<Media>();


    public FindMediaDetailListResponseXmlParser() {
        super();
    }

    @Override
    public void onParsingItemComplete(String name, Object value, boolean isBegin) {
        if (name == null || value == null)
            return;

        // count is whatever the reply states and is kept apart from mediaList.size(); repeated
        // media items are all appended, so the two can differ.
        if (name.equals("count")) {
            this.count = Integer.parseInt((String) value);

        } else if (name.equals("resultcode")) {
            this.resultCode = Integer.parseInt((String) value);

        } else if (name.equals("media")) {
            this.mediaList.add((Media) value);
        }
    }
}
