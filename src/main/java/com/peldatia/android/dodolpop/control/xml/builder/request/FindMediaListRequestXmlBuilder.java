/*
 * Builds a "findmedialistrequest" document from the media locale and the last-update value, both
 * read as Strings from the data map.
 */
package com.peldatia.android.dodolpop.control.xml.builder.request;

import com.peldatia.android.dodolpop.control.xml.ElementNotFoundException;
import com.peldatia.android.dodolpop.control.xml.XmlBuilder;
import com.peldatia.android.dodolpop.control.xml.XmlTag;

public class FindMediaListRequestXmlBuilder extends XmlBuilder {

	@Override
	public void initializeRootElementName() {
		rootElementName = "findmedialistrequest";
	}

	@Override
	public XmlBuilder buildDocument() throws ElementNotFoundException {
		// The keys are "medialocale" and "medialastupdate", and the same strings are used as the
		// element names. Either value missing throws ElementNotFoundException before anything is
		// inserted.
		String locale = (String) getData().get(XmlTag.MEDIA + XmlTag.LOCALE);
		String lastUpdate = (String) getData().get(XmlTag.MEDIA + XmlTag.LAST_UPDATE);
		if(locale == null || lastUpdate == null)
			throw new ElementNotFoundException("build target xml:" + rootElementName);
		insertTextElement(XmlTag.MEDIA + XmlTag.LOCALE, locale, false);
		insertTextElement(XmlTag.MEDIA + XmlTag.LAST_UPDATE, lastUpdate, false);
		
		return this;
	}
}
