/*
 * Builds a "removesmpackagerequest" document that holds the member's data followed by the
 * package's id and locale. The body is the same as the package purchase request, and only the root
 * name differs.
 */
package com.peldatia.android.dodolpop.control.xml.builder.request;

import com.peldatia.android.dodolpop.control.xml.ElementNotFoundException;
import com.peldatia.android.dodolpop.control.xml.XmlBuilder;
import com.peldatia.android.dodolpop.control.xml.XmlTag;
import com.peldatia.android.dodolpop.model.Member;
import com.peldatia.android.dodolpop.model.SmPackage;

public class RemovePackageRequestXmlBuilder extends XmlBuilder {

	@Override
	public void initializeRootElementName() {
		rootElementName = "removesmpackagerequest";
	}

	@Override
	public XmlBuilder buildDocument() throws ElementNotFoundException {
		// get data
		Member member = (Member) getData().get(XmlTag.MEMBER);
		SmPackage boughtedPack = (SmPackage) getData().get(XmlTag.PACKAGE);
		// Both the member and the package are required. The check runs before insertion, so a
		// failed build adds no elements.
		if(member == null || boughtedPack == null)
			throw new ElementNotFoundException("build target xml:" + rootElementName);
		// insert member
		insertMember(member);
		// insert package key pair
		insertTextElement(XmlTag.PACKAGE + XmlTag.ID, Integer.toString(boughtedPack.getPackId()), false);
		// This follows the "smpackageid" element, whose int id is written as decimal text. The
		// locale is written under "smpackagelocale".
		insertTextElement(XmlTag.SMPACKAGE_LOCALE, boughtedPack.getPackLocale(), false);
		
		return this;
	}
	
	
}
