/*
 * Builds the XML reply to a package purchase under the root "buysmpackageresponse". buildDocument
 * takes the result code, package and member from the inherited data lookup and inserts them in
 * that order, skipping a null package or member.
 */
package com.peldatia.android.dodolpop.control.xml.builder.response;

import com.peldatia.android.dodolpop.control.xml.XmlBuilder;
import com.peldatia.android.dodolpop.model.Member;
import com.peldatia.android.dodolpop.model.SmPackage;

public class BuyPackageResponseXmlBuilder extends XmlBuilder {

    @Override
    public void initializeRootElementName() {
        this.rootElementName = "buysmpackageresponse";
    }

    @Override
    public XmlBuilder buildDocument() {
        // The "resultcode" entry is required, since toString on a missing entry throws
        // NullPointerException.
        String resultCodeStr = this.data.get("resultcode").toString();
        // The package is read from the "smpackage" key, and the cast fails with ClassCastException
        // if that entry holds another type.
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
