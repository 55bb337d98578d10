/*
 * Builds an "eventlist" document by adding one event entry under the root element for each
 * EventInfo in the list stored under the "event" key.
 */
package com.peldatia.android.dodolpop.control.xml.builder;

import com.peldatia.android.dodolpop.control.xml.ElementNotFoundException;
import com.peldatia.android.dodolpop.control.xml.XmlBuilder;
import com.peldatia.android.dodolpop.control.xml.XmlTag;
import com.peldatia.android.dodolpop.model.EventInfo;

import java.util.ArrayList;

public class EventListXmlBuilder extends XmlBuilder {

	@Override
	public void initializeRootElementName() {
		rootElementName = "eventlist";
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public XmlBuilder buildDocument() throws ElementNotFoundException {
		// The list is read directly from the data field with an unchecked cast. Entries are
		// inserted in list order, and an empty list produces a root element with no children.
		ArrayList<EventInfo> eventInfos = (ArrayList<EventInfo>) data.get(XmlTag.EVENT);
		for(EventInfo target : eventInfos) {
			insertEventInfo(target, rootElement);
		}
		return this;
	}
}
