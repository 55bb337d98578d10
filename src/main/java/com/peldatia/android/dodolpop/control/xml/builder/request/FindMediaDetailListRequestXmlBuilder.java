/*
 * Builds a "findmediadetaillistrequest" document that holds a count element followed by one media
 * key entry for each Media in the list stored under "media".
 */
package com.peldatia.android.dodolpop.control.xml.builder.request;

import com.peldatia.android.dodolpop.control.xml.ElementNotFoundException;
import com.peldatia.android.dodolpop.control.xml.XmlBuilder;
import com.peldatia.android.dodolpop.control.xml.XmlTag;
import com.peldatia.android.dodolpop.model.Media;

import java.util.ArrayList;

public class FindMediaDetailListRequestXmlBuilder extends XmlBuilder {

	@Override
	public void initializeRootElementName() {
		rootElementName = "findmediadetaillistrequest";
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public XmlBuilder buildDocument() throws ElementNotFoundException {
		// Both values are read without a null check, unlike the other request builders. The count
		// must be a String, and the list is read through the data field.
		String count = (String) getData().get(XmlTag.COUNT);
		ArrayList<Media> mediaList = (ArrayList<Media>) data.get(XmlTag.MEDIA);
		// The count is written before the media entries, and the media entries are added in list
		// order by insertMediaKeyPair.
		insertTextElement(XmlTag.COUNT, count, false);
		for(Media media : mediaList) {
			insertMediaKeyPair(media);
		}
		
		return this;
	}
	
}
