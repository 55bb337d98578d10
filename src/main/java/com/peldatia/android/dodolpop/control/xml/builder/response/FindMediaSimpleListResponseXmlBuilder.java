/*
 * Builds the compact media list reply. The result code, the count and the media database version
 * come first, then one simple entry per media item in list order, all from the inherited data
 * lookup.
 */
package com.peldatia.android.dodolpop.control.xml.builder.response;

import com.peldatia.android.dodolpop.control.xml.XmlBuilder;
import com.peldatia.android.dodolpop.model.Media;

import java.util.ArrayList;

public class FindMediaSimpleListResponseXmlBuilder extends XmlBuilder {

    @Override
    public void initializeRootElementName() {
        this.rootElementName = "findmediasimplelistresponse";
    }

    @Override
    public XmlBuilder buildDocument() {
        String resultCodeStr = this.data.get("resultcode").toString();
        String resultCountStr = this.data.get("count").toString();
        // All three scalar entries are required. toString throws NullPointerException on a missing
        // one before anything is inserted.
        String resultDbVersionStr = this.data.get("mediadbversion").toString();
        // The unchecked cast tests only for ArrayList. A wrong element type throws
        // ClassCastException inside the loop.
        ArrayList<Media> mediaList = (ArrayList<Media>) this.data.get("media");

        insertResultCode(resultCodeStr, this.rootElement);

        if (resultCountStr != null) {
            insertCount(resultCountStr, this.rootElement);
        }

        if (resultDbVersionStr != null) {
            insertTextElement("mediadbversion", resultDbVersionStr, false);
        }

        if (mediaList != null) {
            for (Media media : mediaList) {
                // The compact form is used in place of the full block written by the other media
                // list builders. An empty list adds no entries.
                insertMediaSimple(media);
            }
        }

        return this;
    }

}
