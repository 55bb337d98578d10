/*
 * Builds the package database version reply: a result code followed by an "smpackagedbversion"
 * text element, both read as strings from the inherited data lookup.
 */
package com.peldatia.android.dodolpop.control.xml.builder.response;

import com.peldatia.android.dodolpop.control.xml.XmlBuilder;

public class FindSmPackageDbVersionResponseXmlBuilder extends XmlBuilder {

    @Override
    public void initializeRootElementName() {
        this.rootElementName = "findsmpackagedbversionresponse";
    }

    @Override
    public XmlBuilder buildDocument() {
        String resultCodeStr = this.data.get("resultcode").toString();
        // Both entries are required. They are read before any insert, so a missing one throws
        // NullPointerException while the document is still empty.
        String smPackageDbVersionStr = this.data.get("smpackagedbversion").toString();

        insertResultCode(resultCodeStr);
        insertTextElement("smpackagedbversion", smPackageDbVersionStr, false);

        return this;
    }

}
