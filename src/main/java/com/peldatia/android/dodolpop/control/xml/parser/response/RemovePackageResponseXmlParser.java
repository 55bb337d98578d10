/*
 * Collects a package removal reply: the result code and the package id come from numeric text
 * items, the locale is stored as text, and member takes the delivered Member object.
 */
package com.peldatia.android.dodolpop.control.xml.parser.response;

import com.peldatia.android.dodolpop.control.xml.XmlParser;
import com.peldatia.android.dodolpop.model.Member;

/**
 * 패키지 삭제 결과를 응답합니다.
 *
 */
public class RemovePackageResponseXmlParser extends XmlParser {
    // 응답 결과
    public int resultCode = 500;

    // 삭제할 패키지 id
    public int packId = -1;

    // 삭제할 패키지 로케일
    public String packLocale = "";

    // 사용자의 정보
    public Member member = null;

    public RemovePackageResponseXmlParser() {
        super();
    }

    @Override
    public void onParsingItemComplete(String name, Object value, boolean isBegin) {
        if (name == null || value == null)
            return;

        if (name.equals("resultcode")) {
            this.resultCode = Integer.parseInt((String) value);

        } else if (name.equals("smpackageid")) {
            // The id arrives under smpackageid, not packid; it stays -1 when missing, and "9"
            // becomes 9.
            this.packId = Integer.parseInt((String) value);

        } else if (name.equals("smpackagelocale")) {
            // A later smpackagelocale item replaces an earlier one.
            this.packLocale = (String) value;

        } else if (name.equals("member")) {
            this.member = (Member) value;
        }
    }
}
