/*
 * Keeps the smpackage item from the parsed XML in a public field, and if several arrive, the last
 * one replaces the earlier ones.
 */
package com.peldatia.android.dodolpop.control.xml.parser;

import com.peldatia.android.dodolpop.control.xml.XmlParser;
import com.peldatia.android.dodolpop.model.SmPackage;

public class ExternalSmPackageXmlParser extends XmlParser {

    /**
     * Stays null when no non-null smpackage item is reported.
     */
    public SmPackage smpackage;

    @Override
    public void onParsingItemComplete(String elementName, Object object, boolean isRoot) {
        if (elementName != null && object != null) {
            if (elementName.equals("smpackage")) {
                smpackage = (SmPackage) object;
            }
        }
    }
}
