/*
 * Builds the package removal reply under "removesmpackageresponse". It reads the result code, the
 * package (key "smpackage") and the member from the inherited data lookup, inserts the result
 * code, then the package and the member in that order, skipping either if null.
 */
package com.peldatia.android.dodolpop.control.xml.builder.response;

import com.peldatia.android.dodolpop.control.xml.XmlBuilder;
import com.peldatia.android.dodolpop.model.Member;
import com.peldatia.android.dodolpop.model.SmPackage;

public class RemovePackageResponseXmlBuilder extends XmlBuilder {

    @Override
    public void initializeRootElementName() {
        this.rootElementName = "removesmpackageresponse";
    }

    @Override
    public XmlBuilder buildDocument() {
        String resultCodeStr = this.data.get("resultcode").toString();
        // The cast throws ClassCastException if the "smpackage" entry holds a type other than
        // SmPackage.
        SmPackage pack = (SmPackage) this.data.get("smpackage");
        Member member = (Member) this.data.get("member");

        insertResultCode(resultCodeStr);

        if (pack != null) {
            insertPack(pack);
        }

        if (member != null) {
            insertMember(member);
        }

        return this;
    }

}
