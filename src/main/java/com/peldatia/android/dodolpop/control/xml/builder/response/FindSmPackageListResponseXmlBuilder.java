/*
 * Builds the package list reply. The result code, the count and the package database version go
 * under the root in that order, then one package element per list item, all read from the
 * inherited data lookup.
 */
package com.peldatia.android.dodolpop.control.xml.builder.response;

import com.peldatia.android.dodolpop.control.xml.XmlBuilder;
import com.peldatia.android.dodolpop.model.SmPackage;

import java.util.ArrayList;

public class FindSmPackageListResponseXmlBuilder extends XmlBuilder {

    @Override
    public void initializeRootElementName() {
        this.rootElementName = "findsmpackagelistresponse";
    }

    @Override
    public XmlBuilder buildDocument() {
        String resultCodeStr = this.data.get("resultcode").toString();
        // The count is taken from its own entry, not from packList.size(). toString on a missing
        // "count" or "smpackagedbversion" entry throws NullPointerException.
        String resultCountStr = this.data.get("count").toString();
        String resultDbVersionStr = this.data.get("smpackagedbversion").toString();
        // The unchecked cast tests only ArrayList, so a non-SmPackage element throws
        // ClassCastException inside the loop.
        ArrayList<SmPackage> packList = (ArrayList<SmPackage>) this.data.get("smpackage");

        insertResultCode(resultCodeStr, this.rootElement);

        if (resultCountStr != null) {
            insertCount(resultCountStr, this.rootElement);
        }

        if (resultDbVersionStr != null) {
            // The version comes after the count and before the packages.
            insertTextElement("smpackagedbversion", resultDbVersionStr, false);
        }

        if (packList != null) {
            for (SmPackage pack : packList) {
                // Each package uses the same insertPack output as the buy and remove package
                // replies.
                insertPack(pack);
            }
        }

        return this;
    }

}
