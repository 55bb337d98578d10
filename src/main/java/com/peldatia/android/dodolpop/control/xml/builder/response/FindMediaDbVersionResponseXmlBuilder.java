/*
 * Builds the media database version reply: the result code followed by a "mediadbversion" text
 * element, both read as strings from the inherited data lookup.
 */
package com.peldatia.android.dodolpop.control.xml.builder.response;

import com.peldatia.android.dodolpop.control.xml.XmlBuilder;

public class FindMediaDbVersionResponseXmlBuilder extends XmlBuilder {

    @Override
    public void initializeRootElementName() {
        this.rootElementName = "findmediadbversionresponse";
    }

    @Override
    public XmlBuilder buildDocument() {
        String resultCodeStr = this.data.get("resultcode").toString();
        // Both entries are required. Both are read before any insert, so a missing one throws
        // NullPointerException while the document is still empty.
        String mediaListVersionStr = this.data.get("mediadbversion").toString();

        insertResultCode(resultCodeStr);
        insertTextElement("mediadbversion", mediaListVersionStr, false);

        return this;
    }

}
