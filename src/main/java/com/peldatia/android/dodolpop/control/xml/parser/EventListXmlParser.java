/*
 * Collects the result code and each completed event item that reaches the onParsingItemComplete
 * override, and callers read both public fields after parsing.
 */
package com.peldatia.android.dodolpop.control.xml.parser;

import com.peldatia.android.dodolpop.control.xml.ResultCode;
import com.peldatia.android.dodolpop.control.xml.XmlParser;
import com.peldatia.android.dodolpop.model.EventInfo;

import java.util.ArrayList;

/**
 * 이벤트 목록 XML 파서
 */
public class EventListXmlParser extends XmlParser {

    /**
     * Stays at the unknown-error code unless a resultcode element arrives, and its text must be a
     * numeric String, or parseInt throws.
     */
    public int resultCode = ResultCode.ERROR_UNKNOWN;
    public ArrayList<EventInfo> eventInfos = new ArrayList<EventInfo>();

    @Override
    public void onParsingItemComplete(String elementName, Object object, boolean isMember) {

        if (elementName.equals("resultcode")) //$NON-NLS-1$
            resultCode = Integer.parseInt((String) object);
        else if (elementName.equals("event")) //$NON-NLS-1$
            eventInfos.add((EventInfo) object);
    }
}
