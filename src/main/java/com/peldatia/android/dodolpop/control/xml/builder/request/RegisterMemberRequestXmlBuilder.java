/*
 * Builds a "registermemberrequest" document whose only content is the Member stored under the
 * "member" key, written by insertMember.
 */
package com.peldatia.android.dodolpop.control.xml.builder.request;

import com.peldatia.android.dodolpop.control.xml.ElementNotFoundException;
import com.peldatia.android.dodolpop.control.xml.XmlBuilder;
import com.peldatia.android.dodolpop.control.xml.XmlTag;
import com.peldatia.android.dodolpop.model.Member;

/**
 * 회원등록 요청 XML
 */
public class RegisterMemberRequestXmlBuilder extends XmlBuilder {

	/**
	 * root element name 초기화
	 */
	@Override
	public void initializeRootElementName() {
		this.rootElementName = "registermemberrequest";
	}

	@Override
	public XmlBuilder buildDocument() throws ElementNotFoundException {
		// get data
		Member newMember = (Member) getData().get(XmlTag.MEMBER);
		// Without a member nothing is inserted, and ElementNotFoundException reports the root name
		// "registermemberrequest".
		if(newMember == null)
			throw new ElementNotFoundException("build target xml:" + rootElementName);
		// insert member
		insertMember(newMember);
		
		return this;
	}
}
