/*
 * Reads the locale and last-update value of a simple media list request into public fields.
 */
package com.peldatia.android.dodolpop.control.xml.parser.request;

import com.peldatia.android.dodolpop.control.xml.XmlParser;

/**
 * 미디어 목록 요청 XML 파서
 */
public class FindMediaSimpleListRequestXmlParser extends XmlParser {

    public String mediaLocale = ""; //$NON-NLS-1$
    /**
     * Stays -1 when no medialastupdate element arrives.
     */
    public long mediaLastUpdate = -1;

    @Override
    public void onParsingItemComplete(String elementName, Object object, boolean isMember) {
        // The locale is cast to String, while the timestamp goes through Long.parseLong, which
        // rejects non-numeric text.
        if (elementName.equals("medialocale")) //$NON-NLS-1$
            mediaLocale = (String) object;
        else if (elementName.equals("medialastupdate")) //$NON-NLS-1$
            mediaLastUpdate = Long.parseLong((String) object);
    }
}
