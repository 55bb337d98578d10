/*
 * Reads a package purchase request, where the member, the package id and its locale each come from
 * their own element, and callers read the public fields afterwards.
 */
package com.peldatia.android.dodolpop.control.xml.parser.request;

import com.peldatia.android.dodolpop.control.xml.XmlParser;
import com.peldatia.android.dodolpop.model.Member;

/**
 * 패키지 구매 요청 XML 파서
 */
public class BuyPackageRequestXmlParser extends XmlParser {

    public Member member = null;
    /**
     * Remains -1, and the locale remains empty, when the matching element never arrives.
     */
    public int packId = -1;
    public String packLocale = ""; //$NON-NLS-1$

    @Override
    public void onParsingItemComplete(String elementName, Object object, boolean isMember) {
        // The smpackageid text must parse as an int, so a value like abc throws
        // NumberFormatException out of the callback.
        if (elementName.equals("member")) //$NON-NLS-1$
            member = (Member) object;
        else if (elementName.equals("smpackageid")) //$NON-NLS-1$
            packId = Integer.parseInt((String) object);
        else if (elementName.equals("smpackagelocale")) //$NON-NLS-1$
            packLocale = (String) object;
    }
}
