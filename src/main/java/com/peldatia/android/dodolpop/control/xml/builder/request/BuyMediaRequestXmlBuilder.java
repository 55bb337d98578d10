/*
 * Builds a "buymediarequest" document that holds the member's data and then the key of the bought
 * media, which is its id and its locale. Both objects must be present in the data map under
 * "member" and "media".
 */
package com.peldatia.android.dodolpop.control.xml.builder.request;

import com.peldatia.android.dodolpop.control.xml.ElementNotFoundException;
import com.peldatia.android.dodolpop.control.xml.XmlBuilder;
import com.peldatia.android.dodolpop.control.xml.XmlTag;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.model.Member;

public class BuyMediaRequestXmlBuilder extends XmlBuilder {
	
	@Override
	public void initializeRootElementName() {
		rootElementName = "buymediarequest";
	}

	@Override
	public XmlBuilder buildDocument() throws ElementNotFoundException {
		// get data
		Member member = (Member) getData().get(XmlTag.MEMBER);
		Media boughtedMedia = (Media) getData().get(XmlTag.MEDIA);
		// Both inputs are checked before anything is inserted, so a missing one leaves the
		// document without partial content.
		if(member == null || boughtedMedia == null)
			throw new ElementNotFoundException("build target xml:" + rootElementName);
		// insert member
		insertMember(member);
		// insert media key pair
		insertTextElement(XmlTag.MEDIA + XmlTag.ID, Integer.toString(boughtedMedia.getMediaId()), false);
		// The element written just before this one is "mediaid", with the int id turned into text,
		// so 42 becomes "42". The locale is written unchanged under "medialocale".
		insertTextElement(XmlTag.MEDIA_LOCALE, boughtedMedia.getMediaLocale(), false);
		
		return this;
	}
}
