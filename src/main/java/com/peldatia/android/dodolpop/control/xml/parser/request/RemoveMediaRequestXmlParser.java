/*
 * Reads a media removal request, where the member, the media id and its locale each come from
 * their own element, and callers read the public fields afterwards.
 */
package com.peldatia.android.dodolpop.control.xml.parser.request;

import com.peldatia.android.dodolpop.control.xml.XmlParser;
import com.peldatia.android.dodolpop.model.Member;

/**
 * 미디어 삭제(구매해제) 요청 XML 파서
 */
public class RemoveMediaRequestXmlParser extends XmlParser {

    public Member member = null;
    /**
     * Remains -1, and the locale remains empty, when the matching element never arrives.
     */
    public int mediaId = -1;
    public String mediaLocale = ""; //$NON-NLS-1$

    @Override
    public void onParsingItemComplete(String elementName, Object object, boolean isMember) {
        // The mediaid text must parse as an int, so a value like abc throws NumberFormatException
        // out of the callback.
        if (elementName.equals("member")) //$NON-NLS-1$
            member = (Member) object;
        else if (elementName.equals("mediaid")) //$NON-NLS-1$
            mediaId = Integer.parseInt((String) object);
        else if (elementName.equals("medialocale")) //$NON-NLS-1$
            mediaLocale = (String) object;
    }
}
