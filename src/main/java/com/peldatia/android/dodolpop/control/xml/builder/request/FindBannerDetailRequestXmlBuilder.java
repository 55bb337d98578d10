/*
 * Builds a "findbannerdetailrequest" document from a banner id and a banner locale, both stored as
 * Strings in the data map.
 */
package com.peldatia.android.dodolpop.control.xml.builder.request;

import com.peldatia.android.dodolpop.control.xml.ElementNotFoundException;
import com.peldatia.android.dodolpop.control.xml.XmlBuilder;
import com.peldatia.android.dodolpop.control.xml.XmlTag;

public class FindBannerDetailRequestXmlBuilder extends XmlBuilder {

	@Override
	public void initializeRootElementName() {
		rootElementName = "findbannerdetailrequest";
	}

	@Override
	public XmlBuilder buildDocument() throws ElementNotFoundException {
		// The key "bannerid" is also the element name written below. A value that is not a String
		// fails the cast with ClassCastException before the null check runs.
		String bannerId = (String) getData().get(XmlTag.BANNER + XmlTag.ID);
		String bannerLocale = (String) getData().get(XmlTag.BANNER_LOCALE);
		
		if(bannerId == null || bannerLocale == null)
			throw new ElementNotFoundException("build target xml:" + rootElementName);
		insertTextElement(XmlTag.BANNER + XmlTag.ID, bannerId, false);
		insertTextElement(XmlTag.BANNER_LOCALE, bannerLocale, false);
		
		return this;
	}
}
