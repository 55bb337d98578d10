/*
 * Takes the media locale from a version request, and a later medialocale value overwrites an
 * earlier one.
 */
package com.peldatia.android.dodolpop.control.xml.parser.request;

import com.peldatia.android.dodolpop.control.xml.XmlParser;

/**
 * 미디어 DB 버전 조회 요청 XML 파서
 */
public class FindMediaDbVersionRequestXmlParser extends XmlParser {

    /**
     * Null until a medialocale element is reported.
     */
    public String mediaLocale;

    @Override
    public void onParsingItemComplete(String elementName, Object object, boolean isMember) {
        if (elementName.equals("medialocale")) { //$NON-NLS-1$
            // Uses toString rather than a cast, so any non-null value type is accepted.
            mediaLocale = object.toString();
        }
    }
}
