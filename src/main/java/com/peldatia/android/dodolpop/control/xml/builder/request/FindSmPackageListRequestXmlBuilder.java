/*
 * Builds a "findsmpackagelistrequest" document from the package locale and the last-update value,
 * both read as Strings from the data map.
 */
package com.peldatia.android.dodolpop.control.xml.builder.request;

import com.peldatia.android.dodolpop.control.xml.ElementNotFoundException;
import com.peldatia.android.dodolpop.control.xml.XmlBuilder;
import com.peldatia.android.dodolpop.control.xml.XmlTag;

public class FindSmPackageListRequestXmlBuilder extends XmlBuilder {

	@Override
	public void initializeRootElementName() {
		rootElementName = "findsmpackagelistrequest";
	}

	@Override
	public XmlBuilder buildDocument() throws ElementNotFoundException {
		// The prefix is "smpackage", so the keys and element names are "smpackagelocale" and
		// "smpackagelastupdate". Both values must be present.
		String locale = (String) getData().get(XmlTag.PACKAGE+"locale");
		String lastUpdate = (String)getData().get(XmlTag.PACKAGE+"lastupdate");
		if(locale == null || lastUpdate==null)
			throw new ElementNotFoundException("build target xml:" + rootElementName);
		insertTextElement(XmlTag.PACKAGE+"locale", locale, false);
		insertTextElement(XmlTag.PACKAGE+"lastupdate", lastUpdate, false);
		
		return this;
	}
}
