/*
 * Gathers a package purchase reply into public fields by matching each parsed item's name, so
 * after parsing callers read resultCode, pack and member.
 */
package com.peldatia.android.dodolpop.control.xml.parser.response;

import com.peldatia.android.dodolpop.control.xml.XmlParser;
import com.peldatia.android.dodolpop.model.Member;
import com.peldatia.android.dodolpop.model.SmPackage;

/**
 * 패키지 구매 결과를 응답합니다.
 *
 */
public class BuyPackageResponseXmlParser extends XmlParser {
    // 응답 결과
    public int resultCode = 500;

    // 패키지 정보
    public SmPackage pack = null;

    // 구매자 정보
    public Member member = null;

    public BuyPackageResponseXmlParser() {
        super();
    }

    @Override
    public void onParsingItemComplete(String name, Object value, boolean isBegin) {
        if (name == null || value == null)
            return;

        // A later resultcode item overwrites an earlier one; text like "7" becomes 7, and
        // non-numeric text makes parseInt throw.
        if (name.equals("resultcode")) {
            this.resultCode = Integer.parseInt((String) value);

        } else if (name.equals("smpackage")) {
            this.pack = (SmPackage) value;

        } else if (name.equals("member")) {
            this.member = (Member) value;
        }
    }
}
