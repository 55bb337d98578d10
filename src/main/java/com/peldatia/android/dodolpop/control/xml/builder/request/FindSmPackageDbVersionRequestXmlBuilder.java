/*
 * Builds a "findsmpackagedbversionrequest" document that holds one element, the package locale
 * taken from the data map under "smpackagelocale".
 */
package com.peldatia.android.dodolpop.control.xml.builder.request;

import com.peldatia.android.dodolpop.control.xml.ElementNotFoundException;
import com.peldatia.android.dodolpop.control.xml.XmlBuilder;
import com.peldatia.android.dodolpop.control.xml.XmlTag;

public class FindSmPackageDbVersionRequestXmlBuilder extends XmlBuilder {

	@Override
	public void initializeRootElementName() {
		rootElementName = "findsmpackagedbversionrequest";
	}
	
	@Override
	public XmlBuilder buildDocument() throws ElementNotFoundException {
		
		// The value is read as an Object and written through toString(), so it does not have to be
		// a String. Null throws ElementNotFoundException.
		Object mediaLocale = getData().get(XmlTag.SMPACKAGE_LOCALE);
		if(mediaLocale==null)
			throw new ElementNotFoundException("build target xml:" + rootElementName);
		String mediaLocaleStr = mediaLocale.toString();
		
		insertTextElement(XmlTag.SMPACKAGE_LOCALE, mediaLocaleStr, false);
		
		return this;
	}
}
