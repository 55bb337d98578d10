/*
 * Builds the banner database version reply: a result code followed by a "bannerdbversion" text
 * element, with both values taken as strings from the inherited data lookup.
 */
package com.peldatia.android.dodolpop.control.xml.builder.response;

import com.peldatia.android.dodolpop.control.xml.XmlBuilder;

public class FindBannerDbVersionResponseXmlBuilder extends XmlBuilder {

    @Override
    public void initializeRootElementName() {
        this.rootElementName = "findbannerdbversionresponse";
    }

    @Override
    public XmlBuilder buildDocument() {
        String resultCodeStr = this.data.get("resultcode").toString();
        // Both entries are required. Both reads happen before any insert, so a missing entry
        // throws NullPointerException while the document is still empty.
        String bannerListVersionStr = this.data.get("bannerdbversion").toString();

        insertResultCode(resultCodeStr);
        insertTextElement("bannerdbversion", bannerListVersionStr, false);

        return this;
    }

}
