/*
 * Reads the banner DB version reply: the result code and the version number are parsed from string
 * items named resultcode and bannerdbversion.
 */
package com.peldatia.android.dodolpop.control.xml.parser.response;

import com.peldatia.android.dodolpop.control.xml.ResultCode;
import com.peldatia.android.dodolpop.control.xml.XmlParser;

/**
 * 배너 DB 버전을 응답합니다.
 *
 */
public class FindBannerDbVersionResponseXmlParser extends XmlParser {
    // 응답 결과
    public int resultCode = ResultCode.ERROR_UNKNOWN;

    // DB 버전
    public long bannerDbVersion = 0L;


    public FindBannerDbVersionResponseXmlParser() {
        super();
    }

    @Override
    public void onParsingItemComplete(String name, Object value, boolean isBegin) {
        if (name == null || value == null)
            return;

        if (name.equals("resultcode")) {
            this.resultCode = Integer.parseInt((String) value);

        } else if (name.equals("bannerdbversion")) {
            // Long.parseLong turns "42" into 42L; if no such item arrives, or it is null, the
            // version stays 0.
            this.bannerDbVersion = Long.parseLong((String) value);
        }
    }
}
