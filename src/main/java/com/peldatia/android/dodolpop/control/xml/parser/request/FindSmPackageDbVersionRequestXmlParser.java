/*
 * Takes the package locale from a version request, and a later value overwrites an earlier one.
 */
package com.peldatia.android.dodolpop.control.xml.parser.request;

import com.peldatia.android.dodolpop.control.xml.XmlParser;

/**
 * 패키지 DB 버전 조회 요청 XML 파서
 */
public class FindSmPackageDbVersionRequestXmlParser extends XmlParser {
    /**
     * Null until a smpackagelocale element is reported.
     */
    public String smPackageLocale;

    @Override
    public void onParsingItemComplete(String elementName, Object object, boolean isMember) {
        // Uses toString rather than a cast, so any non-null value type is accepted.
        if (elementName.equals("smpackagelocale")) //$NON-NLS-1$
            smPackageLocale = object.toString();
    }
}
