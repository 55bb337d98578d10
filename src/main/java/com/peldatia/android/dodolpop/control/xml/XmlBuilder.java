/*
 * Renders model objects into a DOM tree and serializes it as a single-line XML string. makeXml
 * drives the whole flow: openDocument creates a fresh Document, setRootElement adds a root named
 * by rootElementName, setData stores the request map, the subclass's buildDocument fills the tree,
 * and exportDocument turns it into text. The subclass fills the tree through the insert and make
 * helpers. The one-argument insert overloads append to the shared rootElement field, so they only
 * work after setRootElement has run on the current document. The make helpers only create detached
 * elements from the current document; the insert helpers attach them.
 */
package com.peldatia.android.dodolpop.control.xml;

import com.peldatia.android.dodolpop.model.Banner;
import com.peldatia.android.dodolpop.model.EventInfo;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.model.Member;
import com.peldatia.android.dodolpop.model.SmPackage;

import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class XmlBuilder extends XmlTag {
	/**
	 * Document builder and document.
	 * **/
	protected DocumentBuilder docBuilder = null;
	/**
	 * Every element and text node is created from this document, because DOM only lets nodes of
	 * the same Document be appended together. Each openDocument call replaces it, so nodes from an
	 * earlier build cannot be reused.
	 */
	protected Document document = null;
	/**
	 * The root node object of the XML document.
	 * **/
	protected Element rootElement = null;
	/**
	 * Assigned by the subclass in initializeRootElementName. Besides naming the root in makeXml,
	 * ResultCode.getErrorPageXml reads it to wrap an error code in the same root tag.
	 */
	protected String rootElementName = null;
	/**
	 * Command condition data.
	 * **/
	protected Map data = null;

	/**
	 * Returns the map last passed to makeXml, or null if makeXml has not been called yet.
	 */
	public Map getData() {
		return data;
	}

	/**
	 * Build a XML document.
	 * **/
	public abstract XmlBuilder buildDocument() throws ElementNotFoundException;

	/**
	 * Set root element name.
	 * **/
	public abstract void initializeRootElementName();

	/**
	 * The abstract hook runs inside this constructor, before the subclass's own field
	 * initializers. The override should therefore only assign rootElementName and not rely on the
	 * subclass's fields.
	 */
	public XmlBuilder() {
		initializeRootElementName();
	}

	/**
	 * A new factory and builder are created on every call. If configuration fails, the stack trace
	 * is printed and document keeps its earlier value, which is null on a first call, so the
	 * following setRootElement call throws NullPointerException.
	 */
	public XmlBuilder openDocument() {
		try {
			docBuilder = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			document = docBuilder.newDocument();
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		}

		return this;
	}

	/**
	 * Generic xml document building method.
	 * **/
	protected XmlBuilder setRootElement(String rootElementName) {
		// The root becomes the document's single top-level element. Calling this twice on one
		// document would try to add a second document element, which DOM rejects.
		rootElement = document.createElement(rootElementName);
		document.appendChild(rootElement);

		return this;
	}

	/**
	 * The map is kept by reference, so buildDocument sees any changes the caller makes to it
	 * later.
	 */
	protected XmlBuilder setData(Map data) {
		this.data = data;

		return this;
	}

	/**
	 * Make XML string.
	 * 
	 * @return XML string
	 * **/
	public String exportDocument() {
		// Stays empty and is returned as "" when either transformer step fails.
		String ret = "";
		try {
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();

			StringWriter strWriter = new StringWriter();
			transformer
					.transform(new DOMSource(document), new StreamResult(
							strWriter));

			// Removes every CR and LF, including those inside text and CDATA values. For example,
			// a medianame of "a\nb" is exported as "ab", which keeps the whole response on one
			// line.
			ret = strWriter.getBuffer().toString()
					.replaceAll("\n|\r", "");
		} catch (TransformerConfigurationException tce) {
			tce.printStackTrace();
		} catch (TransformerException te) {
			te.printStackTrace();
		}
		return ret;
	}

	/**
	 * This method is used to build a XML document.
	 * 
	 * @param targetData
	 *            Request XML data.
	 * @return XML string
	 * @throws ElementNotFoundException
	 * **/
	public String makeXml(Map targetData) throws ElementNotFoundException {
		// The order is required: setRootElement needs the document from openDocument, and
		// buildDocument needs both the root and the data. An ElementNotFoundException from
		// buildDocument propagates, so nothing is exported.
		return openDocument().setRootElement(getRootElementName())
				.setData(targetData)
				.buildDocument()
				.exportDocument();
	}

	/**
	 * The one-argument overloads from here on all delegate to the rootElement field.
	 */
	protected Element insertMemberKey(Member member) {
		return insertMemberKey(member, rootElement);
	}

	/**
	 * The parameter shadows the field, so a child element such as a member node can be passed
	 * instead. It appends storeaccount, deviceid and auxid in that order and returns the parent it
	 * was given, not a new child.
	 */
	protected Element insertMemberKey(Member member, Element rootElement) {
		rootElement.appendChild(makeTextElement(document,
				"storeaccount",
				member.getStoreAccount(), false));
		rootElement.appendChild(makeTextElement(document,
				"deviceid",
				member.getDeviceId(), false));
		rootElement.appendChild(makeTextElement(document,
				"auxid", member.getAuxId(),
				false));

		return rootElement;
	}

	protected Element insertMediaKey(Media media) {
		return insertMediaKey(media, rootElement);
	}

	/**
	 * Numeric ids become decimal text; for example, mediaId 12 gives <mediaid>12</mediaid>.
	 */
	protected Element insertMediaKey(Media media, Element rootElement) {
		rootElement.appendChild(makeTextElement(document,
				"mediaid",
				Integer.toString(media.getMediaId()), false));
		rootElement.appendChild(makeTextElement(document,
				"medialocale",
				media.getMediaLocale(), false));

		return rootElement;
	}

	protected Element insertPackageKey(SmPackage pack) {
		return insertPackageKey(pack, rootElement);
	}

	/**
	 * Appends smpackageid and smpackagelocale, the same key pattern as insertMediaKey.
	 */
	protected Element insertPackageKey(SmPackage pack, Element rootElement) {
		rootElement.appendChild(makeTextElement(document,
				"smpackageid",
				Integer.toString(pack.getPackId()), false));
		rootElement.appendChild(makeTextElement(document,
				"smpackagelocale",
				pack.getPackLocale(), false));

		return rootElement;
	}

	protected Element insertCount(String countStr) {
		return insertCount(countStr, rootElement);
	}

	/**
	 * countStr is written as given, as plain escaped text.
	 */
	protected Element insertCount(String countStr, Element rootElement) {
		rootElement.appendChild(makeTextElement(document,
				"count", countStr, false));
		return rootElement;
	}

	protected Element insertResultCode(String resultCodeStr) {
		return insertResultCode(resultCodeStr, rootElement);
	}

	/**
	 * The code string is written as given; callers convert a ResultCode constant to text first.
	 */
	protected Element insertResultCode(String resultCodeStr, Element rootElement) {
		rootElement.appendChild(makeTextElement(document,
				"resultcode", resultCodeStr, false));
		return rootElement;
	}

	protected Element insertMedia(Media media) {
		return insertMedia(media, rootElement);
	}

	/**
	 * Add media node.
	 * **/
	protected Element insertMedia(Media media, Element rootElement) {
		// Builds the full media node and attaches it under the given parent; the parent is
		// returned.
		Element mediaElement = makeMedia(media);

		rootElement.appendChild(mediaElement);

		return rootElement;
	}

	protected Element insertMediaSimple(Media media) {
		return insertMediaSimple(media, rootElement);
	}

	/**
	 * Add media child simple data node.
	 * **/
	protected Element insertMediaSimple(Media media, Element rootElement) {
		// Builds the reduced media node and attaches it under the given parent; the parent is
		// returned.
		Element memberElement = makeMediaSimple(media);

		rootElement.appendChild(memberElement);

		return rootElement;
	}

	protected Element insertMediaKeyPair(Media media) {
		return insertMediaKeyPair(media, rootElement);
	}

	/**
	 * Add media child key data node.
	 * **/
	protected Element insertMediaKeyPair(Media media, Element rootElement) {
		// Builds a media node holding only the two key fields and attaches it under the given
		// parent; the parent is returned.
		Element memberElement = makeMediaKeyPair(media);

		rootElement.appendChild(memberElement);

		return rootElement;
	}

	protected Element insertPack(SmPackage pack) {
		return insertPack(pack, rootElement);
	}

	/**
	 * Add package child node.
	 * **/
	protected Element insertPack(SmPackage pack, Element rootElement) {
		Element packElement = makePack(pack);

		rootElement.appendChild(packElement);

		return rootElement;
	}

	protected Element insertMember(Member member) {
		return insertMember(member, rootElement);
	}

	/**
	 * Add member child node.
	 * **/
	protected Element insertMember(Member member, Element rootElement) {
		Element memberElement = makeMember(member);

		rootElement.appendChild(memberElement);

		return rootElement;
	}

	/**
	 * This has no one-argument overload, so the caller always chooses the parent element.
	 */
	protected Element insertEventInfo(EventInfo eventInfo, Element rootElement) {
		Element eventInfoElement = makeEventInfo(eventInfo);

		rootElement.appendChild(eventInfoElement);

		return rootElement;
	}

	public String getRootElementName() {
		return rootElementName;
	}

	public void setRootElementName(String rootElementName) {
		this.rootElementName = rootElementName;
	}

	protected Element insertTextElement(String elementName,
			String textNode, boolean isCDataSection) {
		return insertTextElement(rootElement, elementName, textNode,
				isCDataSection);
	}

	/**
	 * Unlike the other insert helpers, this returns the new child rather than the parent, so the
	 * caller can nest further elements under it.
	 */
	protected Element insertTextElement(Element rootElement,
			String elementName, String textNode, boolean isCDataSection) {
		Element element = makeTextElement(document, elementName, textNode,
				isCDataSection);

		rootElement.appendChild(element);

		return element;
	}

	/**
	 * Add text node.
	 * **/
	private Element makeTextElement(Document doc, String elementName,
			String textNode, boolean isCDataSection

	) {
		// The element comes from the doc parameter but its text node comes from the document
		// field. Every caller passes document, so both belong to the same Document.
		Element element = doc.createElement(elementName);

		// CDATA is chosen for free text such as names, artists and comments. The content then
		// appears literally inside a CDATA section, while plain text nodes have & and < escaped
		// when serialized.
		if (!isCDataSection) {
			element.appendChild(document.createTextNode(textNode));
		} else
			element.appendChild(document.createCDATASection(textNode));
		return element;
	}

	/**
	 * Create media node.
	 * **/
	protected Element makeMedia(Media media) {
		// Key fields come first, then the rest in a fixed order. toString is called on
		// belongingPack and mediaUri, so those must not be null here.
		Element mediaRoot = document.createElement("media");
		mediaRoot = insertMediaKey(media, mediaRoot);

		mediaRoot.appendChild(makeTextElement(document,
				"medianame",
				media.getMediaName(), true));
		mediaRoot.appendChild(makeTextElement(document,
				"mediaprice",
				Integer.toString(media.getMediaPrice()), false));
		mediaRoot.appendChild(makeTextElement(document,
				"mediaartist",
				media.getMediaArtist(), true));
		mediaRoot.appendChild(makeTextElement(document,
				"producttype",
				Integer.toString(media.getProductType()), false));
		mediaRoot.appendChild(makeTextElement(document,
				"contentstype",
				Integer.toString(media.getContentsType()), false));
		mediaRoot.appendChild(makeTextElement(document,
				"belongingpack",
				media.getBelongingPack().toString(), false));
		mediaRoot.appendChild(makeTextElement(document,
				"mediapriority",
				Integer.toString(media.getMediaPriority()), false));
		mediaRoot.appendChild(makeTextElement(document,
				"mediauri",
				media.getMediaUri().toString(), false));
		mediaRoot.appendChild(makeTextElement(document,
				"playtime",
				Integer.toString(media.getPlayTime()), false));
		mediaRoot.appendChild(makeTextElement(document,
				"videowidth",
				Integer.toString(media.getVideoWidth()), false));
		mediaRoot.appendChild(makeTextElement(document,
				"videoheight",
				Integer.toString(media.getVideoHeight()), false));
		mediaRoot.appendChild(makeTextElement(document,
				"medialastupdate",
				Long.toString(media.getMediaLastUpdate()), false));
		mediaRoot.appendChild(makeTextElement(document,
				"mediaenable",
				Integer.toString(media.getMediaEnable()), false));

		// mediathumb is the only optional child: it is left out entirely rather than written as an
		// empty element.
		if (media.getMediaThumb() != null) {
			mediaRoot.appendChild(makeTextElement(document,
					"mediathumb",
					media.getMediaThumb().toString(), false));
		}

		return mediaRoot;
	}

	/**
	 * Create media simple data.
	 * **/
	protected Element makeMediaSimple(Media media) {
		// A subset of makeMedia without name, price, artist, play time, dimensions or thumbnail.
		// getMediaUri is passed directly here, while makeMedia calls toString on it.
		Element mediaRoot = document.createElement("media");
		mediaRoot = insertMediaKey(media, mediaRoot);

		mediaRoot.appendChild(makeTextElement(document,
				"producttype",
				Integer.toString(media.getProductType()), false));
		mediaRoot.appendChild(makeTextElement(document,
				"contentstype",
				Integer.toString(media.getContentsType()), false));
		mediaRoot.appendChild(makeTextElement(document,
				"belongingpack",
				media.getBelongingPack().toString(), false));
		mediaRoot.appendChild(makeTextElement(document,
				"mediapriority",
				Integer.toString(media.getMediaPriority()), false));
		mediaRoot.appendChild(makeTextElement(document,
				"mediauri",
				media.getMediaUri(), false));
		mediaRoot.appendChild(makeTextElement(document,
				"medialastupdate",
				Long.toString(media.getMediaLastUpdate()), false));
		mediaRoot.appendChild(makeTextElement(document,
				"mediaenable",
				Integer.toString(media.getMediaEnable()), false));

		return mediaRoot;
	}

	/**
	 * Create media key pair data.
	 * **/
	protected Element makeMediaKeyPair(Media media) {
		// Holds only mediaid and medialocale, for responses that identify media without describing
		// them.
		Element mediaRoot = document.createElement("media");
		mediaRoot = insertMediaKey(media, mediaRoot);

		return mediaRoot;
	}

	/**
	 * Create media pack data.
	 * **/
	protected Element makePack(SmPackage pack) {
		// The package name, comment and provider are written as CDATA. packThumb and wallpaper go
		// through toString, so they must be non-null.
		Element packRoot = document.createElement("smpackage");
		packRoot = insertPackageKey(pack, packRoot);

		packRoot.appendChild(makeTextElement(document,
				"smpackagename",
				pack.getPackName(), true));
		packRoot.appendChild(makeTextElement(document,
				"smpackageprice",
				Integer.toString(pack.getPackPrice()), false));
		packRoot.appendChild(makeTextElement(document,
				"eventtype",
				Integer.toString(pack.getEventType()), false));
		packRoot.appendChild(makeTextElement(document,
				"smpackagepriority",
				Integer.toString(pack.getPackPriority()), false));
		packRoot.appendChild(makeTextElement(document,
				"smpackagethumb", pack.getPackThumb()
						.toString(), false));
		packRoot.appendChild(makeTextElement(document,
				"videocount",
				Integer.toString(pack.getVideoCount()), false));
		packRoot.appendChild(makeTextElement(document,
				"musiccount",
				Integer.toString(pack.getMusicCount()), false));
		packRoot.appendChild(makeTextElement(document,
				"soundclipcount",
				Integer.toString(pack.getSoundClipCount()), false));
		packRoot.appendChild(makeTextElement(document,
				"wallpaper", pack
						.getWallpaper().toString(), false));
		packRoot.appendChild(makeTextElement(document,
				"comment", pack.getComment(),
				true));
		packRoot.appendChild(makeTextElement(document,
				"smpackageprovider",
				pack.getPackProvider(), true));
		packRoot.appendChild(makeTextElement(document,
				"smpackagelastupdate",
				Long.toString(pack.getPackLastUpdate()), false));
		packRoot.appendChild(makeTextElement(document,
				"smpackageenable",
				Integer.toString(pack.getPackEnable()), false));
		// The banner image and URI fields of the package are written as returned, as plain text.
		packRoot.appendChild(makeTextElement(document,
				"smpackagebannerimagehigh",
				pack.getPackBannerImageHigh(), false));
		packRoot.appendChild(makeTextElement(document,
				"smpackagebannerimagelow",
				pack.getPackBannerImageLow(), false));
		packRoot.appendChild(makeTextElement(document,
				"smpackagebanneruri",
				pack.getPackBannerUri(), false));
		packRoot.appendChild(makeTextElement(document,
				"smpackagethemepack1imagehigh",
				pack.getPackThemePack1ImageHigh(), false));
		packRoot.appendChild(makeTextElement(document,
				"smpackagethemepack1imagelow",
				pack.getPackThemePack1ImageLow(), false));
		packRoot.appendChild(makeTextElement(document,
				"smpackagethemepack1uri",
				pack.getPackThemePack1Uri(), false));
		packRoot.appendChild(makeTextElement(document,
				"smpackagethemepack2imagehigh",
				pack.getPackThemePack2ImageHigh(), false));
		packRoot.appendChild(makeTextElement(document,
				"smpackagethemepack2imagelow",
				pack.getPackThemePack2ImageLow(), false));
		packRoot.appendChild(makeTextElement(document,
				"smpackagethemepack2uri",
				pack.getPackThemePack2Uri(), false));

		return packRoot;
	}

	/**
	 * Create member data.
	 * **/
	protected Element makeMember(Member member) {
		Element memberRoot = document.createElement("member");
		memberRoot = insertMemberKey(member, memberRoot);

		// A null owned list becomes "", so the ownedsmpackage and ownedmedia elements are always
		// present, possibly empty.
		String ownedPacks = "";
		String ownedMedias = "";
		if (member.getOwnedPack() != null) {
			ownedPacks = member.getOwnedPack();
		}

		if (member.getOwnedMedia() != null) {
			ownedMedias = member.getOwnedMedia();
		}

		memberRoot.appendChild(makeTextElement(document,
				"ownedsmpackage",
				ownedPacks.toString(), false));
		memberRoot.appendChild(makeTextElement(document,
				"ownedmedia",
				ownedMedias.toString(), false));
		memberRoot.appendChild(makeTextElement(document,
				"memberlastupdate",
				Long.toString(member.getMemberLastUpdate()), false));

		return memberRoot;
	}

	/**
	 * Create banner child node.
	 * **/
	protected Element makeBannerSimple(Banner banner) {
		// The simple banner node is the keys plus priority, product type, contents type, last
		// update and enable flag.
		Element bannerRoot = document.createElement("banner");
		bannerRoot = insertBannerKey(banner, bannerRoot);

		bannerRoot.appendChild(makeTextElement(document,
				"bannerpriority",
				Integer.toString(banner.getBannerPriority()), false));
		bannerRoot.appendChild(makeTextElement(document,
				"bannerproducttype",
				Integer.toString(banner.getBannerProductType()), false));
		bannerRoot.appendChild(makeTextElement(document,
				"bannercontentstype",
				Integer.toString(banner.getBannerContentsType()), false));
		bannerRoot.appendChild(makeTextElement(document,
				"bannerlastupdate",
				Long.toString(banner.getBannerLastUpdate()), false));
		bannerRoot.appendChild(makeTextElement(document,
				"bannerenable",
				Integer.toString(banner.getBannerEnable()), false));

		return bannerRoot;
	}

	/**
	 * Create banner detail data.
	 * **/
	protected Element makeBannerDetail(Banner banner) {
		// The detail node adds the high and low images, the URI and the name to the fields of the
		// simple form.
		Element bannerRoot = document.createElement("banner");
		bannerRoot = insertBannerKey(banner, bannerRoot);

		bannerRoot.appendChild(makeTextElement(document,
				"bannerpriority",
				Integer.toString(banner.getBannerPriority()), false));
		bannerRoot.appendChild(makeTextElement(document,
				"bannerproducttype",
				Integer.toString(banner.getBannerProductType()), false));
		bannerRoot.appendChild(makeTextElement(document,
				"bannercontentstype",
				Integer.toString(banner.getBannerContentsType()), false));
		bannerRoot.appendChild(makeTextElement(document,
				"bannerimagehigh",
				banner.getBannerImageHigh(),
				false));
		bannerRoot.appendChild(makeTextElement(document,
				"bannerimagelow",
				banner.getBannerImageLow(),
				false));
		bannerRoot.appendChild(makeTextElement(document,
				"banneruri",
				banner.getBannerUri(), false));
		// The banner name is plain text here, unlike media and package names, which are written as
		// CDATA.
		bannerRoot.appendChild(makeTextElement(document,
				"bannername",
				banner.getBannerName(), false));
		bannerRoot.appendChild(makeTextElement(document,
				"bannerlastupdate",
				Long.toString(banner.getBannerLastUpdate()), false));
		bannerRoot.appendChild(makeTextElement(document,
				"bannerenable",
				Integer.toString(banner.getBannerEnable()), false));

		return bannerRoot;
	}

	protected Element insertBannerSimple(Banner banner) {
		return insertBannerSimple(banner, rootElement);
	}

	/**
	 * Add banner child simple data node.
	 * **/
	protected Element insertBannerSimple(Banner banner,
			Element rootElement) {
		Element memberElement = makeBannerSimple(banner);

		rootElement.appendChild(memberElement);

		return rootElement;
	}

	protected Element insertBannerDetail(Banner banner) {
		return insertBannerDetail(banner, rootElement);
	}

	/**
	 * Add banner detail node.
	 * **/
	protected Element insertBannerDetail(Banner banner,
			Element rootElement) {
		Element memberElement = makeBannerDetail(banner);

		rootElement.appendChild(memberElement);

		return rootElement;
	}

	protected Element insertBannerKey(Banner banner) {
		return insertBannerKey(banner, rootElement);
	}

	/**
	 * Add banner key pair nodes.
	 * **/
	protected Element insertBannerKey(Banner banner, Element rootElement) {
		rootElement.appendChild(makeTextElement(document,
				"bannerid",
				Integer.toString(banner.getBannerId()), false));
		rootElement.appendChild(makeTextElement(document,
				"bannerlocale",
				banner.getBannerLocale(), false));

		return rootElement;
	}

	/**
	 * Create event information node.
	 * **/
	protected Element makeEventInfo(EventInfo eventInfo) {
		// Unlike the other make helpers, this node has no key children and reads the EventInfo
		// fields directly.
		Element memberRoot = document.createElement("event");

		// The pattern yields zero-padded year, month, day, 24-hour hour and minute joined by dots,
		// in the default time zone. A new formatter is made per call, so none is shared between
		// threads.
		DateFormat sdFormat = new SimpleDateFormat("yyyy.MM.dd.HH.mm");
		// eventstart is filled from mEventUpDate, and eventend from mEventEndDate.
		String updateString = sdFormat.format(eventInfo.mEventUpDate);
		String endDateString = sdFormat.format(eventInfo.mEventEndDate);

		memberRoot.appendChild(makeTextElement(document,
				"eventtitle", eventInfo.mEventTitle, true));
		memberRoot.appendChild(makeTextElement(document,
				"eventstart", updateString, false));
		memberRoot.appendChild(makeTextElement(document,
				"eventend", endDateString, false));
		memberRoot.appendChild(makeTextElement(document,
				"eventuri", eventInfo.mEventUri, false));
		// The popup count is written as decimal text.
		memberRoot.appendChild(makeTextElement(document,
				"popupcount",
				Integer.toString(eventInfo.mPopupCount), false));

		return memberRoot;
	}
}
