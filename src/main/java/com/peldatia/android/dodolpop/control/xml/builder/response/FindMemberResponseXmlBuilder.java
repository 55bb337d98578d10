/*
 * Builds the member lookup reply under "findmemberresponse": the result code, then the member's
 * element when the data lookup holds one.
 */
package com.peldatia.android.dodolpop.control.xml.builder.response;

import com.peldatia.android.dodolpop.control.xml.XmlBuilder;
import com.peldatia.android.dodolpop.model.Member;

public class FindMemberResponseXmlBuilder extends XmlBuilder {

    @Override
    public void initializeRootElementName() {
        this.rootElementName = "findmemberresponse";
    }

    @Override
    public XmlBuilder buildDocument() {
        String resultCodeStr = this.data.get("resultcode").toString();
        // A missing "member" entry gives null, so the reply carries only the result code, as when
        // no member is found.
        Member member = (Member) this.data.get("member");

        insertResultCode(resultCodeStr);

        if (member != null) {
            insertMember(member);
        }

        return this;
    }

}
