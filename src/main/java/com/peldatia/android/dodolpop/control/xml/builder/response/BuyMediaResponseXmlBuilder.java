/*
 * Builds the XML reply to a media purchase under the root "buymediaresponse". buildDocument reads
 * the result code, media and member from the inherited data lookup, inserts the result code first,
 * then the media and member, each only when present.
 */
package com.peldatia.android.dodolpop.control.xml.builder.response;

import com.peldatia.android.dodolpop.control.xml.XmlBuilder;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.model.Member;

public class BuyMediaResponseXmlBuilder extends XmlBuilder {

    @Override
    public void initializeRootElementName() {
        this.rootElementName = "buymediaresponse";
    }

    @Override
    public XmlBuilder buildDocument() {
        // The "resultcode" entry must be present, because calling toString on a missing entry
        // throws NullPointerException before anything is inserted.
        String resultCodeStr = this.data.get("resultcode").toString();
        // The cast throws ClassCastException if the "media" entry holds some other type; a missing
        // entry gives null and is skipped below.
        Media media = (Media) this.data.get("media");
        Member member = (Member) this.data.get("member");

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
