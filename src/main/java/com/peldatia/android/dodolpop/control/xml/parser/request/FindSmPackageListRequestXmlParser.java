/*
 * Reads the locale and last-update value of a package list request into public fields.
 */
package com.peldatia.android.dodolpop.control.xml.parser.request;

import com.peldatia.android.dodolpop.control.xml.XmlParser;

/**
 * 패키지 목록 요청 XML 파서
 */
public class FindSmPackageListRequestXmlParser extends XmlParser {
    public String packLocale = ""; //$NON-NLS-1$
    /**
     * Stays -1 when no smpackagelastupdate element arrives.
     */
    public long packLastUpdate = -1;

    @Override
    public void onParsingItemComplete(String elementName, Object object, boolean isMember) {
        // Both values go through toString, so neither needs to be a String object, but the
        // last-update text must still parse as a long.
        if (elementName.equals("smpackagelocale")) //$NON-NLS-1$
            packLocale = object.toString();
        else if (elementName.equals("smpackagelastupdate")) //$NON-NLS-1$
            packLastUpdate = Long.parseLong(object.toString());
    }
}
