/*
 * Keeps the member item of a member lookup request for callers to read after parsing.
 */
package com.peldatia.android.dodolpop.control.xml.parser.request;

import com.peldatia.android.dodolpop.control.xml.XmlParser;
import com.peldatia.android.dodolpop.model.Member;

/**
 * 회원 조회 요청 XML 파서
 */
public class FindMemberRequestXmlParser extends XmlParser {

    /**
     * Null until a member element is reported, and a later one replaces it.
     */
    public Member member;
    @Override
    public void onParsingItemComplete(String elementName, Object object, boolean isMember) {
        if (elementName.equals("member")) //$NON-NLS-1$
            member = (Member) object;
    }
}
