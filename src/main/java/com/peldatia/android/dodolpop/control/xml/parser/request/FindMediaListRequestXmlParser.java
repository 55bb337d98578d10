/*
 * Reads the locale and last-update value of a media list request into public fields.
 */
package com.peldatia.android.dodolpop.control.xml.parser.request;

import com.peldatia.android.dodolpop.control.xml.XmlParser;

/**
 * 미디어 목록 요청 XML 파서
 */
public class FindMediaListRequestXmlParser extends XmlParser {

    public String mediaLocale = ""; //$NON-NLS-1$
    /**
     * Stays -1 when no medialastupdate element arrives.
     */
    public long mediaLastUpdate = -1;

    @Override
    public void onParsingItemComplete(String elementName, Object object, boolean isMember) {
        // medialastupdate is parsed as a long, so non-numeric text throws NumberFormatException.
        if (elementName.equals("medialocale")) //$NON-NLS-1$
            mediaLocale = (String) object;
        else if (elementName.equals("medialastupdate")) //$NON-NLS-1$
            mediaLastUpdate = Long.parseLong((String) object);
    }
}
