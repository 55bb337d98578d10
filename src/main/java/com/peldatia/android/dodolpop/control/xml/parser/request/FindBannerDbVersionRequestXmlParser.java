/*
 * Takes the banner locale from a version request, and a later bannerlocale value overwrites an
 * earlier one.
 */
package com.peldatia.android.dodolpop.control.xml.parser.request;

import com.peldatia.android.dodolpop.control.xml.XmlParser;

/**
 * 배너 DB 버전 조회 요청 XML 파서
 */
public class FindBannerDbVersionRequestXmlParser extends XmlParser {
    /**
     * Null until a bannerlocale element is reported.
     */
    public String bannerLocale;

    @Override
    public void onParsingItemComplete(String elementName, Object object, boolean isMember) {
        if (elementName.equals("bannerlocale")) { //$NON-NLS-1$
            // Uses toString rather than a cast, so any non-null value type is accepted.
            bannerLocale = object.toString();
        }
    }
}
