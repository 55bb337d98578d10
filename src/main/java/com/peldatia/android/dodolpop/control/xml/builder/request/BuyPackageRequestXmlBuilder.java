/*
 * Builds a "buysmpackagerequest" document that holds the member's data and then the key of the
 * bought package, which is its id and its locale. Both objects must be present in the data map
 * under "member" and "smpackage".
 */
package com.peldatia.android.dodolpop.control.xml.builder.request;

import com.peldatia.android.dodolpop.control.xml.ElementNotFoundException;
import com.peldatia.android.dodolpop.control.xml.XmlBuilder;
import com.peldatia.android.dodolpop.control.xml.XmlTag;
import com.peldatia.android.dodolpop.model.Member;
import com.peldatia.android.dodolpop.model.SmPackage;

public class BuyPackageRequestXmlBuilder extends XmlBuilder {

	@Override
	public void initializeRootElementName() {
		rootElementName = "buysmpackagerequest";
	}

	@Override
	public XmlBuilder buildDocument() throws ElementNotFoundException {
		// get data
		Member member = (Member) getData().get(XmlTag.MEMBER);
		SmPackage boughtedPack = (SmPackage) getData().get(XmlTag.PACKAGE);
		// The null check runs before any insertion, so a failed build never writes a half-filled
		// document.
		if(member == null || boughtedPack == null)
			throw new ElementNotFoundException("build target xml:" + rootElementName);
		// insert member
		insertMember(member);
		// insert package key pair
		insertTextElement(XmlTag.PACKAGE + XmlTag.ID, Integer.toString(boughtedPack.getPackId()), false);
		// These elements follow the member data. The id element is named "smpackageid" and holds
		// the int id as text, for example 7 becomes "7". The locale is written under
		// "smpackagelocale".
		insertTextElement(XmlTag.SMPACKAGE_LOCALE, boughtedPack.getPackLocale(), false);
		
		return this;
	}
}
