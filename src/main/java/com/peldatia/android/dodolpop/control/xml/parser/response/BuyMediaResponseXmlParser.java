/*
 * Gathers a media purchase reply into public fields: each named item passed to
 * onParsingItemComplete is matched by exact, case-sensitive name and stored, and callers read
 * resultCode, media and member afterwards.
 */
package com.peldatia.android.dodolpop.control.xml.parser.response;

import com.peldatia.android.dodolpop.control.xml.XmlParser;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.model.Member;

/**
 * 미디어 구매 결과를 응답합니다.
 *
 */
public class BuyMediaResponseXmlParser extends XmlParser {
    // 응답 결과
    public int resultCode = 500;

    // 미디어 정보
    public Media media = null;

    // 구매자 정보
    public Member member = null;

    public BuyMediaResponseXmlParser() {
        super();
    }

    @Override
    public void onParsingItemComplete(String name, Object value, boolean isBegin) {
        // Items with a null name or value are skipped, so resultCode stays 500 and the objects
        // stay null until matching items arrive.
        if (name == null || value == null)
            return;

        if (name.equals("resultcode")) {
            this.resultCode = Integer.parseInt((String) value);

        } else if (name.equals("media")) {
            this.media = (Media) value;

        } else if (name.equals("member")) {
            this.member = (Member) value;
        }
    }
}
