/*
 * Builds a "removemediarequest" document that holds the member's data followed by the media's id
 * and locale. The body is the same as the media purchase request, and only the root name differs.
 */
package com.peldatia.android.dodolpop.control.xml.builder.request;

import com.peldatia.android.dodolpop.control.xml.ElementNotFoundException;
import com.peldatia.android.dodolpop.control.xml.XmlBuilder;
import com.peldatia.android.dodolpop.control.xml.XmlTag;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.model.Member;

public class RemoveMediaRequestXmlBuilder extends XmlBuilder {

	@Override
	public void initializeRootElementName() {
		rootElementName = "removemediarequest";
	}

	@Override
	public XmlBuilder buildDocument() throws ElementNotFoundException {
		// get data
		Member member = (Member) getData().get(XmlTag.MEMBER);
		Media boughtedMedia = (Media) getData().get(XmlTag.MEDIA);
		// The member and the media must both be present before anything is inserted. Either one
		// missing throws ElementNotFoundException.
		if(member == null || boughtedMedia == null)
			throw new ElementNotFoundException("build target xml:" + rootElementName);
		// insert member
		insertMember(member);
		// insert media key pair
		insertTextElement(XmlTag.MEDIA + XmlTag.ID, Integer.toString(boughtedMedia.getMediaId()), false);
		// This follows the "mediaid" element, whose int id is written as decimal text. The locale
		// string is written under "medialocale".
		insertTextElement(XmlTag.MEDIA_LOCALE, boughtedMedia.getMediaLocale(), false);
		
		return this;
	}
	
	
}
