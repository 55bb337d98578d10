/*
 * Builds a "findmediasimplelistrequest" document from the media locale and the last-update value.
 */
package com.peldatia.android.dodolpop.control.xml.builder.request;

import com.peldatia.android.dodolpop.control.xml.ElementNotFoundException;
import com.peldatia.android.dodolpop.control.xml.XmlBuilder;
import com.peldatia.android.dodolpop.control.xml.XmlTag;

public class FindMediaSimpleListRequestXmlBuilder extends XmlBuilder {

	@Override
	public void initializeRootElementName() {
		rootElementName = "findmediasimplelistrequest";
	}

	@Override
	public XmlBuilder buildDocument() throws ElementNotFoundException {
		// "media" + "locale" and "media" + "lastupdate" are the same strings that
		// FindMediaListRequestXmlBuilder composes from constants. The two builders therefore read
		// the same keys and write the same elements, and only the root name differs.
		String locale = (String) getData().get(XmlTag.MEDIA+"locale");
		String lastUpdate = (String)getData().get(XmlTag.MEDIA+"lastupdate");
		if(locale == null || lastUpdate==null)
			throw new ElementNotFoundException("build target xml:" + rootElementName);
		insertTextElement(XmlTag.MEDIA+"locale", locale, false);
		insertTextElement(XmlTag.MEDIA+"lastupdate", lastUpdate, false);
		
		return this;
	}
}
