/*
 * Collects a media removal reply, keeping the result code, the media id and locale, and the Member
 * object from items matched by name.
 */
package com.peldatia.android.dodolpop.control.xml.parser.response;

import com.peldatia.android.dodolpop.control.xml.XmlParser;
import com.peldatia.android.dodolpop.model.Member;

/**
 * 미디어 삭제 결과를 응답합니다.
 *
 */
public class RemoveMediaResponseXmlParser extends XmlParser {
    // 응답 결과
    public int resultCode = 500;

    // 삭제할 미디어 id
    public int mediaId = -1;

    // 삭제할 미디어 로케일
    public String mediaLocale = "";

    // 사용자의 정보
    public Member member = null;

    public RemoveMediaResponseXmlParser() {
        super();
    }

    @Override
    public void onParsingItemComplete(String name, Object value, boolean isBegin) {
        if (name == null || value == null)
            return;

        if (name.equals("resultcode")) {
            this.resultCode = Integer.parseInt((String) value);

        } else if (name.equals("mediaid")) {
            // mediaId stays -1 when no mediaid item arrives; "15" becomes 15, and non-numeric text
            // makes parseInt throw.
            this.mediaId = Integer.parseInt((String) value);

        } else if (name.equals("medialocale")) {
            // The locale is stored as the string given, without parsing or trimming, and a later
            // item replaces an earlier one.
            this.mediaLocale = (String) value;

        } else if (name.equals("member")) {
            this.member = (Member) value;
        }
    }
}
