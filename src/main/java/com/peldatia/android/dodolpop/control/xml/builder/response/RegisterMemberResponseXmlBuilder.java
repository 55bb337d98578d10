/*
 * Builds the registration reply under "registermemberresponse". The result code from the inherited
 * data lookup is inserted first, then the member element only when a non-null "member" entry
 * exists. A missing "resultcode" entry throws NullPointerException.
 */
package com.peldatia.android.dodolpop.control.xml.builder.response;

import com.peldatia.android.dodolpop.control.xml.XmlBuilder;
import com.peldatia.android.dodolpop.model.Member;

public class RegisterMemberResponseXmlBuilder extends XmlBuilder {

    @Override
    public void initializeRootElementName() {
        this.rootElementName = "registermemberresponse";
    }

    @Override
    public XmlBuilder buildDocument() {
        String resultCodeStr = this.data.get("resultcode").toString();
        Member member = (Member) this.data.get("member");

        insertResultCode(resultCodeStr);

        if (member != null) {
            insertMember(member);
        }

        return this;
    }

}
