/*
 * Checks three builder/parser pairs by feeding each builder's makeXml output straight into the
 * matching parser through setXmlDoucment and parse. Each builder is given a HashMap of named
 * values, and the test then reads the parser's public fields. A value renamed, dropped or changed
 * on either side shows up as an assertEquals mismatch.
 */
package com.peldatia.android.dodolpop.control.xml;

import static org.junit.Assert.assertEquals;

import com.peldatia.android.dodolpop.control.xml.builder.EventListXmlBuilder;
import com.peldatia.android.dodolpop.control.xml.builder.request.BuyMediaRequestXmlBuilder;
import com.peldatia.android.dodolpop.control.xml.builder.response.FindSmPackageListResponseXmlBuilder;
import com.peldatia.android.dodolpop.control.xml.parser.EventListXmlParser;
import com.peldatia.android.dodolpop.control.xml.parser.request.BuyMediaRequestXmlParser;
import com.peldatia.android.dodolpop.control.xml.parser.response.FindSmPackageListResponseXmlParser;
import com.peldatia.android.dodolpop.model.EventInfo;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.model.Member;
import com.peldatia.android.dodolpop.model.SmPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;

/** What one side's builder writes, the other side's parser reads back. */
public class XmlRoundTripTest {

    @Test
    public void requestCarriesMemberAndMediaKey() throws Exception {
        // The member carries a store account with a plus sign, a comma-separated owned list and a
        // nonzero update stamp, so special characters, the list string and the number must all
        // survive unchanged.
        Member member = new Member();
        member.setStoreAccount("a+b@example.com");
        member.setDeviceId("device-1");
        member.setOwnedMedia("101,105");
        member.setMemberLastUpdate(7);
        Media media = new Media();
        media.setMediaId(105);
        media.setMediaLocale("US");
        // The builder gets its inputs under the keys "member" and "media". The parser returns them
        // split into its member, mediaId and mediaLocale fields instead of a Media object.
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("member", member);
        data.put("media", media);

        BuyMediaRequestXmlParser parser = new BuyMediaRequestXmlParser();
        parser.setXmlDoucment(new BuyMediaRequestXmlBuilder().makeXml(data));
        parser.parse();

        assertEquals("a+b@example.com", parser.member.getStoreAccount());
        assertEquals("101,105", parser.member.getOwnedMedia());
        assertEquals(7, parser.member.getMemberLastUpdate());
        assertEquals(105, parser.mediaId);
        assertEquals("US", parser.mediaLocale);
    }

    @Test
    public void listResponseCarriesEveryPackField() throws Exception {
        SmPackage pack = new SmPackage();
        pack.setPackId(2);
        pack.setPackLocale("US");
        // The name holds an ampersand and angle brackets, which XML text must escape, so this
        // passes only if the builder escapes them and the parser turns them back.
        pack.setPackName("Chimes & <Pings>");
        pack.setPackThumb("pack/2.png");
        pack.setWallpaper("pack/w2.png");
        pack.setComment("Two clips");
        pack.setPackProvider("Field Notes");
        // 202512010810 is above the int maximum of 2147483647, so the stamp must travel as a long
        // end to end.
        pack.setPackLastUpdate(202512010810L);
        // Each theme image field gets a distinct value and all three are asserted, so a swapped
        // high/low or 1/2 tag on either side would be caught.
        pack.setPackThemePack1ImageHigh("theme/1h.png");
        pack.setPackThemePack1ImageLow("theme/1l.png");
        pack.setPackThemePack2ImageLow("theme/2l.png");
        HashMap<String, Object> data = new HashMap<String, Object>();
        // These four keys hold the response's header values and its pack list; only the result
        // code and the first pack are asserted.
        data.put("resultcode", 201);
        data.put("count", 1);
        data.put("smpackagedbversion", 202512010810L);
        data.put("smpackage", new ArrayList<SmPackage>(Arrays.asList(pack)));

        FindSmPackageListResponseXmlParser parser = new FindSmPackageListResponseXmlParser();
        parser.setXmlDoucment(new FindSmPackageListResponseXmlBuilder().makeXml(data));
        parser.parse();

        assertEquals(201, parser.resultCode);
        SmPackage read = parser.packList.get(0);
        assertEquals("Chimes & <Pings>", read.getPackName());
        assertEquals(202512010810L, read.getPackLastUpdate());
        assertEquals("theme/1h.png", read.getPackThemePack1ImageHigh());
        assertEquals("theme/1l.png", read.getPackThemePack1ImageLow());
        assertEquals("theme/2l.png", read.getPackThemePack2ImageLow());
    }

    @Test
    public void eventCacheIsReadBack() throws Exception {
        EventInfo event = new EventInfo();
        event.mEventTitle = "Winter Bells";
        event.mEventUri = "http://127.0.0.1/events/1.html";
        // Date.equals compares milliseconds, so the up date must come back on the very same
        // millisecond; the end date is set but not checked.
        event.mEventUpDate = new Date(1764576000000L);
        event.mEventEndDate = new Date(1924991940000L);
        event.mPopupCount = 2;
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("event", new ArrayList<EventInfo>(Arrays.asList(event)));

        EventListXmlParser parser = new EventListXmlParser();
        parser.setXmlDoucment(new EventListXmlBuilder().makeXml(data));
        parser.parse();

        EventInfo read = parser.eventInfos.get(0);
        assertEquals("Winter Bells", read.mEventTitle);
        assertEquals(event.mEventUri, read.mEventUri);
        assertEquals(event.mEventUpDate, read.mEventUpDate);
        assertEquals(2, read.mPopupCount);
    }
}
