/*
 * Builds a "findmediadbversionrequest" document that holds one element, the media locale taken
 * from the data map under "medialocale".
 */
package com.peldatia.android.dodolpop.control.xml.builder.request;

import com.peldatia.android.dodolpop.control.xml.ElementNotFoundException;
import com.peldatia.android.dodolpop.control.xml.XmlBuilder;
import com.peldatia.android.dodolpop.control.xml.XmlTag;

public class FindMediaDbVersionRequestXmlBuilder extends XmlBuilder {

	@Override
	public void initializeRootElementName() {
		rootElementName = "findmediadbversionrequest";
	}
	
	@Override
	public XmlBuilder buildDocument() throws ElementNotFoundException {
		
		// Any non-null object is accepted because its toString() text is what gets written. Null
		// throws ElementNotFoundException.
		Object mediaLocale = getData().get(XmlTag.MEDIA_LOCALE);
		if(mediaLocale==null)
			throw new ElementNotFoundException("build target xml:" + rootElementName);
		String mediaLocaleStr = mediaLocale.toString();
		
		insertTextElement(XmlTag.MEDIA_LOCALE, mediaLocaleStr, false);
		
		return this;
	}
}
