/*
 * Builds a "findbannerdbversionrequest" document that holds one element, the banner locale taken
 * from the data map under "bannerlocale".
 */
package com.peldatia.android.dodolpop.control.xml.builder.request;

import com.peldatia.android.dodolpop.control.xml.ElementNotFoundException;
import com.peldatia.android.dodolpop.control.xml.XmlBuilder;
import com.peldatia.android.dodolpop.control.xml.XmlTag;

public class FindBannerDbVersionRequestXmlBuilder extends XmlBuilder {

	@Override
	public void initializeRootElementName() {
		rootElementName = "findbannerdbversionrequest";
	}
	
	@Override
	public XmlBuilder buildDocument() throws ElementNotFoundException {
		
		// The value is read as an Object and written through toString(), so any non-null type is
		// accepted. Null throws ElementNotFoundException with the root name.
		Object bannerLocale = getData().get(XmlTag.BANNER_LOCALE);
		if(bannerLocale==null)
			throw new ElementNotFoundException("build target xml:" + rootElementName);
		String bannerLocaleStr = bannerLocale.toString();
		
		insertTextElement(XmlTag.BANNER_LOCALE, bannerLocaleStr, false);
		
		return this;
	}
}
