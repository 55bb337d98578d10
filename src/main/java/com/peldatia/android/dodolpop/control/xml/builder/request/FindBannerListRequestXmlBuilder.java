/*
 * Builds a "findbannerlistrequest" document from five String values: the locale, the product type,
 * the contents type and a start and end priority. Each value is read from a key formed by "banner"
 * plus a suffix and is written under the matching element name.
 */
package com.peldatia.android.dodolpop.control.xml.builder.request;

import com.peldatia.android.dodolpop.control.xml.ElementNotFoundException;
import com.peldatia.android.dodolpop.control.xml.XmlBuilder;
import com.peldatia.android.dodolpop.control.xml.XmlTag;

public class FindBannerListRequestXmlBuilder extends XmlBuilder {
	
	@Override
	public void initializeRootElementName() {
		rootElementName = "findbannerlistrequest";
	}
	
	@Override
	public XmlBuilder buildDocument() throws ElementNotFoundException {
		// The keys built here equal the element names written later. For example, "banner" +
		// "startpriority" gives "bannerstartpriority", which is the same as BANNER + START +
		// PRIORITY.
		String locale = (String) getData().get(XmlTag.BANNER+"locale");
		String productType = (String) getData().get(XmlTag.BANNER+"producttype");
		String contentsType = (String) getData().get(XmlTag.BANNER+"contentstype");
		String startPriority = (String) getData().get(XmlTag.BANNER+"startpriority");
		String endPriority = (String) getData().get(XmlTag.BANNER+"endpriority");
		
		// The values are checked in order and every failure gives the same message, so the
		// exception does not say which key was missing. No element is inserted unless all five are
		// present.
		if(locale==null) {
			throw new ElementNotFoundException("build target xml:" + rootElementName);
		} 
		else if(productType==null) {
			throw new ElementNotFoundException("build target xml:" + rootElementName);
		}
		else if(contentsType==null) {
			throw new ElementNotFoundException("build target xml:" + rootElementName);
		}
		else if(startPriority==null) {
			throw new ElementNotFoundException("build target xml:" + rootElementName);
		}
		else if(endPriority==null) {
			throw new ElementNotFoundException("build target xml:" + rootElementName);
		}
		
		
		// The elements are written in a fixed order: locale, product type, contents type, start
		// priority, end priority.
		insertTextElement(XmlTag.BANNER + XmlTag.LOCALE, locale, false);
		insertTextElement(XmlTag.BANNER + XmlTag.PRODUCT_TYPE, productType, false);
		insertTextElement(XmlTag.BANNER + XmlTag.CONTENTS_TYPE, contentsType, false);
		insertTextElement(XmlTag.BANNER + XmlTag.START + XmlTag.PRIORITY, startPriority, false);
		insertTextElement(XmlTag.BANNER + XmlTag.END + XmlTag.PRIORITY, endPriority, false);
		
		return this;
		
	}
}
