/*
 * Collects the reply for one banner's detail, storing the result code and the Banner object handed
 * over under the name banner.
 */
package com.peldatia.android.dodolpop.control.xml.parser.response;

import com.peldatia.android.dodolpop.control.xml.ResultCode;
import com.peldatia.android.dodolpop.control.xml.XmlParser;
import com.peldatia.android.dodolpop.model.Banner;

/**
 * 특정 배너 하나의 상세 정보을 응답합니다.
 *
 */
public class FindBannerDetailResponseXmlParser extends XmlParser {
    // 응답 결과
    public int resultCode = ResultCode.ERROR_UNKNOWN;

    // 배너 정보
    public Banner banner = null;


    public FindBannerDetailResponseXmlParser() {
        super();
    }

    @Override
    public void onParsingItemComplete(String name, Object value, boolean isBegin) {
        if (name == null || value == null)
            return;

        if (name.equals("resultcode")) {
            this.resultCode = Integer.parseInt((String) value);

        } else if (name.equals("banner")) {
            // Only the last banner item is kept, and banner stays null when none arrives, so
            // callers must check it before use.
            this.banner = (Banner) value;
        }
    }
}
