/*
 * Collects a media count and the media items from a detail list request, and the count comes from
 * its own element without being checked against the list size.
 */
package com.peldatia.android.dodolpop.control.xml.parser.request;

import com.peldatia.android.dodolpop.control.xml.XmlParser;
import com.peldatia.android.dodolpop.model.Media;

import java.util.ArrayList;

/**
 * 미디어 상세 정보 리스트 요청 XML 파서
 */
public class FindMediaDetailListRequestXmlParser extends XmlParser {

    /**
     * Stays 0 when no mediacount element arrives, and its text must parse as an int.
     */
    public int count = 0;

    public ArrayList<Media> mediaList = new ArrayList<Media>();

    @Override
    public void onParsingItemComplete(String elementName, Object object, boolean isMember) {
        if (elementName.equals("mediacount")) { //$NON-NLS-1$
            count = Integer.parseInt((String) object);
        } else if (elementName.equals("media")) { //$NON-NLS-1$
            // A value that is not a Media throws ClassCastException at the cast. The catch prints
            // it, so that item is dropped and the callback returns normally.
            try {
                Media media = (Media) object;
                // Null values are skipped, so mediaList holds no nulls.
                if (media != null) {
                    mediaList.add(media);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
