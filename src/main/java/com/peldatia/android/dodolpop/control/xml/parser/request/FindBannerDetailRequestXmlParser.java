/*
 * Pulls the banner id and locale out of a banner detail request into public fields.
 */
package com.peldatia.android.dodolpop.control.xml.parser.request;

import com.peldatia.android.dodolpop.control.xml.XmlParser;

/**
 * 배너 상세 정보 요청 XML 파서
 */
public class FindBannerDetailRequestXmlParser extends XmlParser {

    /**
     * A boxed Integer, but it defaults to -1 rather than null.
     */
    public Integer bannerId = -1;
    public String bannerLocale = ""; //$NON-NLS-1$

    @Override
    public void onParsingItemComplete(String elementName, Object object, boolean isMember) {
        // The bannerid text goes through Integer.parseInt, so non-numeric text throws
        // NumberFormatException.
        if (elementName.equals("bannerid")) //$NON-NLS-1$
            bannerId = Integer.parseInt((String) object);
        else if (elementName.equals("bannerlocale")) //$NON-NLS-1$
            bannerLocale = (String) object;
    }
}
