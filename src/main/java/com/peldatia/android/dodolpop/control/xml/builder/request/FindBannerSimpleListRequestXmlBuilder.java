/*
 * Builds a "findbannersimplelistrequest" document from the banner locale and the last-update
 * value. Both are read as Strings from the data map and written under the same names they were
 * read from.
 */
package com.peldatia.android.dodolpop.control.xml.builder.request;

import com.peldatia.android.dodolpop.control.xml.ElementNotFoundException;
import com.peldatia.android.dodolpop.control.xml.XmlBuilder;
import com.peldatia.android.dodolpop.control.xml.XmlTag;

public class FindBannerSimpleListRequestXmlBuilder extends XmlBuilder {

	@Override
	public void initializeRootElementName() {
		rootElementName = "findbannersimplelistrequest";
	}

	@Override
	public XmlBuilder buildDocument() throws ElementNotFoundException {
		String locale = (String) getData().get(XmlTag.BANNER+"locale");
		String lastUpdate = (String)getData().get(XmlTag.BANNER+"lastupdate");
		// Both values are required. The element names "bannerlocale" and "bannerlastupdate" are
		// the same strings as the lookup keys.
		if(locale == null || lastUpdate==null)
			throw new ElementNotFoundException("build target xml:" + rootElementName);
		insertTextElement(XmlTag.BANNER+"locale", locale, false);
		insertTextElement(XmlTag.BANNER+"lastupdate", lastUpdate, false);
		
		return this;
	}
}
