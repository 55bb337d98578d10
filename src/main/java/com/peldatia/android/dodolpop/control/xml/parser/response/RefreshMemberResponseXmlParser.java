/*
 * Stores a refreshed-member reply, parsing resultCode from text and taking the Member object
 * handed over under the name member.
 */
package com.peldatia.android.dodolpop.control.xml.parser.response;

import com.peldatia.android.dodolpop.control.xml.XmlParser;
import com.peldatia.android.dodolpop.model.Member;

/**
 * 갱신된 회원 정보를 응답합니다.
 *
 */
public class RefreshMemberResponseXmlParser extends XmlParser {
    // 응답 결과
    public int resultCode = 500;

    // 가입 회원 정보
    public Member member = new Member();


    public RefreshMemberResponseXmlParser() {
        super();
    }

    @Override
    public void onParsingItemComplete(String name, Object value, boolean isBegin) {
        // Skipped items leave resultCode at 500 and member as the empty Member created with the
        // object.
        if (name == null || value == null)
            return;

        if (name.equals("resultcode")) {
            this.resultCode = Integer.parseInt((String) value);

        } else if (name.equals("member")) {
            this.member = (Member) value;
        }
    }
}
