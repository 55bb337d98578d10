/*
 * Builds the full banner list reply. buildDocument writes the result code and the count under the
 * root, then one detail block per banner in list order, with every value read from the inherited
 * data lookup.
 */
package com.peldatia.android.dodolpop.control.xml.builder.response;

import com.peldatia.android.dodolpop.control.xml.XmlBuilder;
import com.peldatia.android.dodolpop.model.Banner;

import java.util.ArrayList;

public class FindBannerListResponseXmlBuilder extends XmlBuilder {

    @Override
    public void initializeRootElementName() {
        this.rootElementName = "findbannerlistresponse";
    }

    @Override
    public XmlBuilder buildDocument() {
        String resultCodeStr = this.data.get("resultcode").toString();
        // The count comes from its own "count" entry, not from the list size, so the two can
        // differ. The entry must be present, or toString throws NullPointerException.
        String resultCountStr = this.data.get("count").toString();
        // The unchecked cast tests only that the value is an ArrayList. A wrong element type
        // surfaces as ClassCastException inside the loop.
        ArrayList<Banner> bannerList = (ArrayList<Banner>) this.data.get("banner");

        insertResultCode(resultCodeStr, this.rootElement);

        if (resultCountStr != null) {
            insertCount(resultCountStr, this.rootElement);
        }

        if (bannerList != null) {
            // An empty list inserts no banner elements, leaving just the result code and count.
            for (Banner banner : bannerList) {
                insertBannerDetail(banner);
            }
        }

        return this;
    }

}
