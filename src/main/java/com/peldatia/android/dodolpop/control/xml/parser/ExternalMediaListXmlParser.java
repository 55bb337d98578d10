/*
 * Appends each completed media item to mediaList in the order it is reported, and ignores every
 * other element name.
 */
package com.peldatia.android.dodolpop.control.xml.parser;

import com.peldatia.android.dodolpop.control.xml.XmlParser;
import com.peldatia.android.dodolpop.model.Media;

import java.util.ArrayList;

public class ExternalMediaListXmlParser extends XmlParser {

    public ArrayList<Media> mediaList = new ArrayList<Media>();
    @Override
    public void onParsingItemComplete(String elementName, Object object, boolean isRoot) {
        // Null names or values are skipped, so this path never adds a null entry to mediaList.
        if(elementName != null && object != null){
            if(elementName.equals("media")){ //$NON-NLS-1$
                mediaList.add((Media) object);
            }
        }
    }
}
