/*
 * Builds the member refresh reply under "refreshmemberresponse": the result code, then the member
 * when one is supplied. The member's XML is written by the same insertMember call that the
 * register and find replies use.
 */
package com.peldatia.android.dodolpop.control.xml.builder.response;

import com.peldatia.android.dodolpop.control.xml.XmlBuilder;
import com.peldatia.android.dodolpop.model.Member;

public class RefreshMemberResponseXmlBuilder extends XmlBuilder {

    @Override
    public void initializeRootElementName() {
        this.rootElementName = "refreshmemberresponse";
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
