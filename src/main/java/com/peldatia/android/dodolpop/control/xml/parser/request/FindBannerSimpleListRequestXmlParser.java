/*
 * Reads the locale and last-update value of a banner list request into public fields.
 */
package com.peldatia.android.dodolpop.control.xml.parser.request;

import com.peldatia.android.dodolpop.control.xml.XmlParser;

/**
 * 배너 목록 요청 XML 파서
 */
public class FindBannerSimpleListRequestXmlParser extends XmlParser {

    public String bannerLocale = ""; //$NON-NLS-1$
    /**
     * Defaults to 1, unlike the -1 that the media and package list parsers use.
     */
    public long bannerLastUpdate = 1;

    @Override
    public void onParsingItemComplete(String elementName, Object object, boolean isMember) {
        // bannerlastupdate is parsed as a long, so a value beyond int range, such as 3000000000,
        // still fits.
        if (elementName.equals("bannerlocale")) //$NON-NLS-1$
            bannerLocale = (String) object;
        else if (elementName.equals("bannerlastupdate")) //$NON-NLS-1$
            bannerLastUpdate = Long.parseLong((String) object);
    }
}
