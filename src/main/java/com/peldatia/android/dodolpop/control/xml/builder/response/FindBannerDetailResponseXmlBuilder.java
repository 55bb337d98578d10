/*
 * Builds the reply for one banner's details under "findbannerdetailresponse": the result code,
 * then the banner's detail block when a banner is supplied.
 */
package com.peldatia.android.dodolpop.control.xml.builder.response;

import com.peldatia.android.dodolpop.control.xml.XmlBuilder;
import com.peldatia.android.dodolpop.model.Banner;

public class FindBannerDetailResponseXmlBuilder extends XmlBuilder {

    @Override
    public void initializeRootElementName() {
        this.rootElementName = "findbannerdetailresponse";
    }

    @Override
    public XmlBuilder buildDocument() {
        String resultCodeStr = this.data.get("resultcode").toString();
        Banner banner = (Banner) this.data.get("banner");

        // This form names the root element as the parent of the result code, where the member and
        // purchase builders use the one-argument form.
        insertResultCode(resultCodeStr, this.rootElement);

        // A null banner still yields a reply that holds only the result code.
        if (banner != null) {
            insertBannerDetail(banner);
        }

        return this;
    }

}
