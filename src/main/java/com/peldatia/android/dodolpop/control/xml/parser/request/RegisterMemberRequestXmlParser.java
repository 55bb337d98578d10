/*
 * Keeps the member item of a registration request and fills its owned media and package values
 * with empty strings when they are missing.
 */
package com.peldatia.android.dodolpop.control.xml.parser.request;

import com.peldatia.android.dodolpop.control.xml.XmlParser;
import com.peldatia.android.dodolpop.model.Member;

/**
 * 회원 가입 요청 XML 파서
 */
public class RegisterMemberRequestXmlParser extends XmlParser {

    public Member member;
    @Override
    public void onParsingItemComplete(String elementName, Object object, boolean isMember) {
        if (elementName.equals("member")) { //$NON-NLS-1$
            member = (Member) object;
            // After these two lines, a parsed member's owned media and owned package are never
            // null, so later code can use them without a null check.
            if (member.getOwnedMedia() == null) member.setOwnedMedia(""); //$NON-NLS-1$
            if (member.getOwnedPack() == null) member.setOwnedPack(""); //$NON-NLS-1$
        }
    }
}
