/*
 * Builds the media removal reply under "removemediaresponse": the result code, then the media and
 * the member, each only when present. The media is written first, so it comes before the member in
 * the output.
 */
package com.peldatia.android.dodolpop.control.xml.builder.response;

import com.peldatia.android.dodolpop.control.xml.XmlBuilder;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.model.Member;

public class RemoveMediaResponseXmlBuilder extends XmlBuilder {

    @Override
    public void initializeRootElementName() {
        this.rootElementName = "removemediaresponse";
    }

    @Override
    public XmlBuilder buildDocument() {
        String resultCodeStr = this.data.get("resultcode").toString();
        Media media = (Media) this.data.get("media");
        Member member = (Member) this.data.get("member");

        // The result code is written whether or not media or member data follows.
        insertResultCode(resultCodeStr);

        if (media != null) {
            insertMedia(media);
        }

        if (member != null) {
            insertMember(member);
        }

        return this;
    }

}
