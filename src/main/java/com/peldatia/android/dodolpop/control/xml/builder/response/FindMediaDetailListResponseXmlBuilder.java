/*
 * Builds the detailed media list reply. The result code and count go under the root, then one full
 * media block per list item in order, all taken from the inherited data lookup.
 */
package com.peldatia.android.dodolpop.control.xml.builder.response;

import com.peldatia.android.dodolpop.control.xml.XmlBuilder;
import com.peldatia.android.dodolpop.model.Media;

import java.util.ArrayList;

public class FindMediaDetailListResponseXmlBuilder extends XmlBuilder {

    @Override
    public void initializeRootElementName() {
        this.rootElementName = "findmediadetaillistresponse";
    }

    @Override
    public XmlBuilder buildDocument() {
        String resultCodeStr = this.data.get("resultcode").toString();
        // The count is its own entry and is never checked against the list size. It must be
        // present, because toString throws NullPointerException on a missing entry.
        String resultCountStr = this.data.get("count").toString();
        // The cast is unchecked, so only ArrayList is tested here. A non-Media element throws
        // ClassCastException when the loop reaches it.
        ArrayList<Media> medialist = (ArrayList<Media>) this.data.get("media");

        insertResultCode(resultCodeStr, this.rootElement);

        if (resultCountStr != null) {
            insertCount(resultCountStr, this.rootElement);
        }

        if (medialist != null) {
            for (Media media : medialist) {
                // Each item gets the full media block. A null or empty list leaves only the result
                // code and count.
                insertMedia(media);
            }
        }

        return this;
    }

}
