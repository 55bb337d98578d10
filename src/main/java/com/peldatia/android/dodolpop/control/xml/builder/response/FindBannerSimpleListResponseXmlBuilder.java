/*
 * Builds the compact banner list reply. The result code, the count and the banner database version
 * go under the root in that order, followed by one simple entry per banner. All values come from
 * the inherited data lookup.
 */
package com.peldatia.android.dodolpop.control.xml.builder.response;

import com.peldatia.android.dodolpop.control.xml.XmlBuilder;
import com.peldatia.android.dodolpop.model.Banner;

import java.util.ArrayList;

public class FindBannerSimpleListResponseXmlBuilder extends XmlBuilder {

    @Override
    public void initializeRootElementName() {
        this.rootElementName = "findbannersimplelistresponse";
    }

    @Override
    public XmlBuilder buildDocument() {
        String resultCodeStr = this.data.get("resultcode").toString();
        String resultCountStr = this.data.get("count").toString();
        // "resultcode", "count" and "bannerdbversion" are all required. toString on any missing
        // entry throws NullPointerException before anything is inserted.
        String resultDbVersionStr = this.data.get("bannerdbversion").toString();
        ArrayList<Banner> bannerList = (ArrayList<Banner>) this.data.get("banner");

        insertResultCode(resultCodeStr, this.rootElement);

        if (resultCountStr != null) {
            insertCount(resultCountStr, this.rootElement);
        }

        if (resultDbVersionStr != null) {
            // The version is placed after the count and before the banners, so a reader gets it
            // without walking the list.
            insertTextElement("bannerdbversion", resultDbVersionStr, false);
        }

        if (bannerList != null) {
            for (Banner banner : bannerList) {
                // The simple form is used here in place of the detail block that the full banner
                // list reply writes.
                insertBannerSimple(banner);
            }
        }

        return this;
    }

}
