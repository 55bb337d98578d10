/*
 * Builds the media list reply. The result code, the count and the media database version go under
 * the root in that order, followed by a full media block for each list item. All values are read
 * from the inherited data lookup.
 */
package com.peldatia.android.dodolpop.control.xml.builder.response;

import com.peldatia.android.dodolpop.control.xml.XmlBuilder;
import com.peldatia.android.dodolpop.model.Media;

import java.util.ArrayList;

public class FindMediaListResponseXmlBuilder extends XmlBuilder {

    @Override
    public void initializeRootElementName() {
        this.rootElementName = "findmedialistresponse";
    }

    @Override
    public XmlBuilder buildDocument() {
        String resultCodeStr = this.data.get("resultcode").toString();
        String resultCountStr = this.data.get("count").toString();
        // "resultcode", "count" and "mediadbversion" must all exist. toString on a missing entry
        // throws NullPointerException before any element is written.
        String resultDbVersionStr = this.data.get("mediadbversion").toString();
        ArrayList<Media> medialist = (ArrayList<Media>) this.data.get("media");

        insertResultCode(resultCodeStr, this.rootElement);

        if (resultCountStr != null) {
            insertCount(resultCountStr, this.rootElement);
        }

        if (resultDbVersionStr != null) {
            // The version follows the count and comes before every media block.
            insertTextElement("mediadbversion", resultDbVersionStr, false);
        }

        if (medialist != null) {
            for (Media media : medialist) {
                // This builder writes the full block through insertMedia, where the simple list
                // builder uses insertMediaSimple.
                insertMedia(media);
            }
        }

        return this;
    }

}
