/*
 * Turns an XML string into model objects by walking pull-parser events and keeping a stack of
 * per-element builders. Each start tag is mapped by makeElementClass to a builder: a record
 * builder for member, media, smpackage, banner, event or notice, a container builder for request,
 * response and list wrappers, and a plain string holder for any other tag. Text goes to the
 * builder on top of the stack. When a tag closes, its result is either handed to the parent
 * builder as a field value or, if the parent does not claim that tag, passed to the subclass
 * through onParsingItemComplete. Callers set the XML text first and then call parse().
 */
package com.peldatia.android.dodolpop.control.xml;

import com.peldatia.android.dodolpop.model.Banner;
import com.peldatia.android.dodolpop.model.EventInfo;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.model.Member;
import com.peldatia.android.dodolpop.model.NoticeModel;
import com.peldatia.android.dodolpop.model.SmPackage;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Subclasses only implement onParsingItemComplete; parse() does all the traversal and calls it
 * once for each finished element that no enclosing builder absorbed.
 */
public abstract class XmlParser extends XmlTag {

    /**
     * Replaced by a fresh parser from openParser on every parse() call, so no parser state carries
     * over between documents.
     */
    private XmlPullParser xpp;
    /**
     * Source text for parse(); it has to be set before parse() is called because parse() reads it
     * through a StringReader.
     */
    private String xmlDoucment;
	public String getXmlDoucment() {
		return xmlDoucment;
	}
	public void setXmlDoucment(String xmlDoucment) {
		this.xmlDoucment = xmlDoucment;
	}
	/**
	 * Name of the most recently opened tag, or "" after any closing tag, so whitespace between a
	 * closing tag and the next opening tag is offered to builders under a name none of them lists.
	 */
	private String currentTagName;

    /**
     * One builder per currently open element, innermost on top; kept between calls and emptied at
     * the start of each document.
     */
    private Stack<ParsingElement> elementStack = new Stack<ParsingElement>();

    /**
     * Builder for one XML element: tagName is filled in by parse() right after construction,
     * object is the value being built, and subTagNames are the child tags whose results this
     * builder absorbs instead of letting them reach the callback.
     */
    public abstract class ParsingElement {

        public String tagName;
        public Object object;

        /**
         * Created by the field initializer before the constructor body runs, so initializeMember
         * can already add names to it.
         */
        public ArrayList<String> subTagNames = new ArrayList<String>();

        public abstract void initializeMember();

        /**
         * Matches ignoring case, while the record builders' parsingObject branches compare with
         * equals, so a tag that differs only in case passes here but is then rejected there.
         */
        public boolean isAttribute(String tagName) {
            for (String subTagName : subTagNames) {
                if (subTagName.equalsIgnoreCase(tagName)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Receives either text for the element itself or the finished object of a closed child,
         * keyed by tag name; no caller in this class looks at the returned flag.
         */
        public abstract boolean parsingObject(String tagName, Object content);

        /**
         * initializeMember runs from the base constructor, before any field initializers a
         * subclass might declare, so it must not depend on such fields.
         */
        public ParsingElement() {
            initializeMember();
        }
    }

    /**
     * Default builder for every tag not listed in makeElementClass; its object ends up as the
     * element's text.
     */
    public class StringParsingElement extends ParsingElement {

        @Override
        public boolean parsingObject(String tagName, Object content) {
            // Each call overwrites the previous value, so when several pieces arrive the last one
            // wins, and a child's object can replace the text too.
            this.object = content;
            return true;
        }

        @Override
        public void initializeMember() {
            // Starts as an empty string, so an element with no text such as a self-closing leaf
            // delivers "" to its parent; numeric fields then fail in Integer.parseInt or
            // Long.parseLong.
            this.object = new String();
        }

        @Override
        public boolean isAttribute(String tagName) {
            // Claims every child. For example, an unlisted wrapper holding a member element ends
            // up with the Member as its object, and no separate callback fires for the member
            // itself.
            return true;
        }
    }

    /**
     * Builder for wrapper tags: object stays null and no child is claimed, so every closed child
     * reaches onParsingItemComplete directly.
     */
    public class RootParsingElement extends ParsingElement {

        @Override
        public void initializeMember() {
        }

        @Override
        public boolean parsingObject(String tagName, Object content) {
            return false;
        }

        @Override
        public boolean isAttribute(String tagName) {
            return false;
        }
    }

    /**
     * Collects member leaf tags into a Member that is reported through the callback when the
     * member tag closes.
     */
    public class MemberParsingElement extends ParsingElement {

        @Override
        public void initializeMember() {
            subTagNames.add("storeaccount");
            subTagNames.add("deviceid");
            subTagNames.add("auxid");
            subTagNames.add("ownedsmpackage");
            subTagNames.add("ownedmedia");
            subTagNames.add("memberlastupdate");
            this.object = new Member();
        }

        @Override
        public boolean parsingObject(String tagName, Object content) {
            // Filters out whitespace text arriving under the member's own tag name or under "", as
            // well as any child tag not in the list.
            if (isAttribute(tagName) == false) {
                return false;
            }
            // Listed child tags build StringParsingElements, so the value handed over for them is
            // a String.
            String value = (String) content;
            Member member = (Member) this.object;
            if (tagName.equals("storeaccount")) {
                member.setStoreAccount(value);
            } else if (tagName.equals("deviceid")) {
                member.setDeviceId(value);
            } else if (tagName.equals("auxid")) {
                member.setAuxId(value);
            } else if (tagName.equals("ownedsmpackage")) {
                member.setOwnedPack(value);
            } else if (tagName.equals("ownedmedia")) {
                member.setOwnedMedia(value);
            } else if (tagName.equals("memberlastupdate")) {
                // Long.parseLong throws NumberFormatException on empty or non-numeric text, and
                // parse() does not catch it, so the exception leaves parse() unchanged.
                member.setMemberLastUpdate(Long.parseLong(value));
            } else {
                return false;
            }
            return true;
        }

    }

    /**
     * Collects smpackage leaf tags into an SmPackage; the branches below and the list in
     * initializeMember must name the same tags, or a value is either ignored or never reaches this
     * method.
     */
    public class PackParsingElement extends ParsingElement {

        @Override
        public boolean parsingObject(String tagName, Object content) {
            if (isAttribute(tagName) == false) {
                return false;
            }

            String value = (String) content;

            SmPackage pack = (SmPackage) this.object;

            if (tagName.equals("smpackageid")) {
                // Numeric tags use Integer.parseInt, so text such as "12a" or "" throws
                // NumberFormatException out of parse().
                pack.setPackId(Integer.parseInt(value));
            } else if (tagName.equals("smpackagelocale")) {
                pack.setPackLocale(value);
            } else if (tagName.equals("smpackagename")) {
                pack.setPackName(value);
            } else if (tagName.equals("smpackageprice")) {
                pack.setPackPrice(Integer.parseInt(value));
            } else if (tagName.equals("eventtype")) {
                pack.setEventType(Integer.parseInt(value));
            } else if (tagName.equals("smpackagepriority")) {
                pack.setPackPriority(Integer.parseInt(value));
            } else if (tagName.equals("smpackagethumb")) {
                pack.setPackThumb(value);
            } else if (tagName.equals("videocount")) {
                pack.setVideoCount(Integer.parseInt(value));
            } else if (tagName.equals("musiccount")) {
                pack.setMusicCount(Integer.parseInt(value));
            } else if (tagName.equals("soundclipcount")) {
                pack.setSoundClipCount(Integer.parseInt(value));
            } else if (tagName.equals("wallpaper")) {
                pack.setWallpaper(value);
            } else if (tagName.equals("comment")) {
                pack.setComment(value);
            } else if (tagName.equals("smpackageprovider")) {
                pack.setPackProvider(value);
            } else if (tagName.equals("smpackagelastupdate")) {
                pack.setPackLastUpdate(Long.parseLong(value));
            } else if (tagName.equals("smpackageenable")) {
                pack.setPackEnable(Integer.parseInt(value));
            } else if (tagName.equals("smpackagebannerimagehigh")) {
            	pack.setPackBannerImageHigh(value);
            } else if (tagName.equals("smpackagebannerimagelow")) {
            	pack.setPackBannerImageLow(value);
            } else if (tagName.equals("smpackagebanneruri")) {
            	pack.setPackBannerUri(value);
            } else if (tagName.equals("smpackagethemepack1imagehigh")) {
            	pack.setPackThemePack1ImageHigh(value);
            } else if (tagName.equals("smpackagethemepack1imagelow")) {
            	pack.setPackThemePack1ImageLow(value);
            } else if (tagName.equals("smpackagethemepack1uri")) {
            	pack.setPackThemePack1Uri(value);
            } else if (tagName.equals("smpackagethemepack2imagehigh")) {
            	pack.setPackThemePack2ImageHigh(value);
            } else if (tagName.equals("smpackagethemepack2imagelow")) {
            	pack.setPackThemePack2ImageLow(value);
            } else if (tagName.equals("smpackagethemepack2uri")) {
            	pack.setPackThemePack2Uri(value);
            } else{
            	return false;
            }
            return true;
        }

        @Override
        public void initializeMember() {
            // Registering a name here is what makes handlePopElement hand that child's value to
            // this builder rather than to the callback.
            subTagNames.add("smpackageid");
            subTagNames.add("smpackagelocale");
            subTagNames.add("smpackagename");
            subTagNames.add("smpackageprice");
            subTagNames.add("eventtype");
            subTagNames.add("smpackagepriority");
            subTagNames.add("smpackagethumb");
            subTagNames.add("videocount");
            subTagNames.add("musiccount");
            subTagNames.add("soundclipcount");
            subTagNames.add("wallpaper");
            subTagNames.add("comment");
            subTagNames.add("smpackageprovider");
            subTagNames.add("smpackagelastupdate");
            subTagNames.add("smpackageenable");
            subTagNames.add("smpackagebannerimagehigh");
            subTagNames.add("smpackagebannerimagelow");
            subTagNames.add("smpackagebanneruri");
            subTagNames.add("smpackagethemepack1imagehigh");
            subTagNames.add("smpackagethemepack1imagelow");
            subTagNames.add("smpackagethemepack1uri");
            subTagNames.add("smpackagethemepack2imagehigh");
            subTagNames.add("smpackagethemepack2imagelow");
            subTagNames.add("smpackagethemepack2uri");
            this.object = new SmPackage();
        }
    }

    /**
     * Collects event leaf tags into an EventInfo, writing its fields directly.
     */
    public class EventParsingElement extends ParsingElement {

        @Override
        public boolean parsingObject(String tagName, Object content) {
            if (isAttribute(tagName) == false) {
                return false;
            }

            String value = (String) content;

            EventInfo eventInfo = (EventInfo) this.object;

            if (tagName.equals("eventtitle")) {
                eventInfo.mEventTitle = value;
            } else if (tagName.equals("eventstart")) {
				// The pattern is year.month.day.hour.minute separated by dots, read in the default
				// time zone. SimpleDateFormat is lenient by default, so out-of-range fields roll
				// over. Text that does not fit is only logged: mEventUpDate is left unchanged and
				// the method still returns true.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy.MM.dd.HH.mm", Locale.KOREA);
				try {
					Date upDate = sdf.parse(value);
					eventInfo.mEventUpDate =  upDate;
				} catch (ParseException e) {
					e.printStackTrace();
				}

			} else if (tagName.equals("eventend")) {
				// Same pattern and failure handling as eventstart, but the result goes to
				// mEventEndDate.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy.MM.dd.HH.mm", Locale.KOREA);
				try {
					Date endDate = sdf.parse(value);
					eventInfo.mEventEndDate = endDate;
				} catch (ParseException e) {
					e.printStackTrace();
				}

			} else if (tagName.equals("eventuri")) {
				eventInfo.mEventUri = value;
			} else if (tagName.equals("popupcount")){
				// Text such as "3" becomes 3, while empty or non-numeric text throws
				// NumberFormatException out of parse().
				eventInfo.mPopupCount = Integer.parseInt(value);
			} else {
                return false;
            }
            return true;
        }

        @Override
        public void initializeMember() {
            subTagNames.add("eventtitle");
            subTagNames.add("eventstart");
            subTagNames.add("eventend");
            subTagNames.add("eventuri");
            subTagNames.add("popupcount");
			this.object = new EventInfo();
        }
    }

	/**
	 * Collects notice leaf tags into a NoticeModel, using the same date pattern and error handling
	 * as the event builder.
	 */
	public class NoticeParsingElement extends ParsingElement {

		@Override
		public boolean parsingObject(String tagName, Object content) {
			if (isAttribute(tagName) == false) {
				return false;
			}

			String value = (String) content;

			NoticeModel noticeInfo = (NoticeModel) this.object;

			if (tagName.equals("noticetitle")) {
				noticeInfo.mNoticeTitle = value;
			} else if (tagName.equals("noticeupdate")) {
				// A value that does not parse leaves mNoticeUpDate unchanged after logging, and
				// the tag still counts as handled.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy.MM.dd.HH.mm", Locale.KOREA);
				try {
					Date upDate = sdf.parse(value);
					noticeInfo.mNoticeUpDate =  upDate;
				} catch (ParseException e) {
					e.printStackTrace();
				}

			} else if (tagName.equals("noticeenddate")) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy.MM.dd.HH.mm", Locale.KOREA);
				try {
					Date endDate = sdf.parse(value);
					noticeInfo.mNoticeEndDate = endDate;
				} catch (ParseException e) {
					e.printStackTrace();
				}

			} else if (tagName.equals("noticeuri")) {
				noticeInfo.mNoticeUri = value;
			} else if (tagName.equals("noticeispopup")) {
				// Only 0 means not a popup; any other integer, for example "2" or "-1", sets
				// mIsPopup to true, and non-numeric text throws.
				int isPop = Integer.parseInt(value);
				if(isPop == 0)
					noticeInfo.mIsPopup = false;
				else
					noticeInfo.mIsPopup = true;
			} else {
				return false;
			}
			return true;
		}

		@Override
		public void initializeMember() {
			subTagNames.add("noticetitle");
			subTagNames.add("noticeupdate");
			subTagNames.add("noticeenddate");
			subTagNames.add("noticeuri");
			subTagNames.add("noticeispopup");
			this.object = new NoticeModel();
		}
	}


    /**
     * Collects media leaf tags into a Media; a media element inside an smpackage is not listed
     * there, so it still reaches the callback on its own.
     */
    public class MediaParsingElement extends ParsingElement {

        @Override
        public boolean parsingObject(String tagName, Object content) {
            if (isAttribute(tagName) == false) {
                return false;
            }

            String value = (String) content;

            Media media = (Media) this.object;

            if (tagName.equals("mediaid")) {
                media.setMediaId(Integer.parseInt(value));
            } else if (tagName.equals("medialocale")) {
                media.setMediaLocale(value);
            } else if (tagName.equals("medianame")) {
                media.setMediaName(value);
            } else if (tagName.equals("mediaprice")) {
                media.setMediaPrice(Integer.parseInt(value));
            } else if (tagName.equals("mediaartist")) {
                media.setMediaArtist(value);
            } else if (tagName.equals("producttype")) {
                media.setProductType(Integer.parseInt(value));
            } else if (tagName.equals("contentstype")) {
                media.setContentsType(Integer.parseInt(value));
            } else if (tagName.equals("belongingpack")) {
                media.setBelongingPack(Integer.parseInt(value));
            } else if (tagName.equals("mediapriority")) {
                media.setMediaPriority(Integer.parseInt(value));
            } else if (tagName.equals("mediathumb")) {
                media.setMediaThumb(value);
            } else if (tagName.equals("mediauri")) {
                media.setMediaUri(value);
            } else if (tagName.equals("playtime")) {
                media.setPlayTime(Integer.parseInt(value));
            } else if (tagName.equals("videowidth")) {
                media.setVideoWidth(Integer.parseInt(value));
            } else if (tagName.equals("videoheight")) {
                media.setVideoHeight(Integer.parseInt(value));
            } else if (tagName.equals("medialastupdate")) {
                media.setMediaLastUpdate(Long.parseLong(value));
            } else if (tagName.equals("mediaenable")) {
                media.setMediaEnable(Integer.parseInt(value));
            } else {
                return false;
            }
            return true;
        }

        @Override
        public void initializeMember() {
            subTagNames.add("mediaid");
            subTagNames.add("medialocale");
            subTagNames.add("medianame");
            subTagNames.add("mediaprice");
            subTagNames.add("mediaartist");
            subTagNames.add("producttype");
            subTagNames.add("contentstype");
            subTagNames.add("belongingpack");
            subTagNames.add("mediapriority");
            subTagNames.add("mediathumb");
            subTagNames.add("mediauri");
            subTagNames.add("playtime");
            subTagNames.add("videowidth");
            subTagNames.add("videoheight");
            subTagNames.add("medialastupdate");
            subTagNames.add("mediaenable");
            this.object = new Media();
        }
    }
    
    /**
     * Collects banner leaf tags into a Banner that is reported when the banner tag closes.
     */
    public class BannerParsingElement extends ParsingElement {

        @Override
        public boolean parsingObject(String tagName, Object content) {
            if (isAttribute(tagName) == false) {
                return false;
            }

            String value = (String) content;

            Banner banner = (Banner) this.object;

            if (tagName.equals("bannerid")) {
                banner.setBannerId(Integer.parseInt(value));
            } else if (tagName.equals("bannerlocale")) {
                banner.setBannerLocale(value);
            } else if (tagName.equals("bannerpriority")) {
                banner.setBannerPriority(Integer.parseInt(value));
            } else if (tagName.equals("bannerproducttype")) {
            	banner.setBannerProductType(Integer.parseInt(value));
            } else if (tagName.equals("bannercontentstype")) {
            	banner.setBannerContentsType(Integer.parseInt(value));
            } else if (tagName.equals("bannerimagehigh")) {
            	banner.setBannerImageHigh(value);
            } else if (tagName.equals("bannerimagelow")) {
            	banner.setBannerImageLow(value);
            } else if (tagName.equals("banneruri")) {
            	banner.setBannerUri(value);
            } else if (tagName.equals("bannername")) {
            	banner.setBannerName(value);        
            } else if (tagName.equals("bannerlastupdate")) {
                banner.setBannerLastUpdate(Long.parseLong(value));
            } else if (tagName.equals("bannerenable")) {
            	banner.setBannerEnable(Integer.parseInt(value));
            } else {
                return false;
            }
            return true;
        }

        @Override
        public void initializeMember() {
            subTagNames.add("bannerid");
            subTagNames.add("bannerlocale");
            subTagNames.add("bannerpriority");
            subTagNames.add("bannerproducttype");
            subTagNames.add("bannercontentstype");
            subTagNames.add("bannerimagehigh");
            subTagNames.add("bannerimagelow");
            subTagNames.add("banneruri");
            subTagNames.add("bannername");
            subTagNames.add("bannerlastupdate");
            subTagNames.add("bannerenable");
            
            this.object = new Banner();
        }
    }

    /**
     * Chooses the builder for a start tag by exact, case-sensitive name, and any unmatched tag
     * falls back to the StringParsingElement created first.
     */
    public ParsingElement makeElementClass(String tagName) {
        ParsingElement element = new StringParsingElement();
        // The request and response names and the list wrappers below all map to
        // RootParsingElement, so the records inside them are reported one by one instead of being
        // collected.
        if (tagName.equals("findmemberrequest")) {
            element = new RootParsingElement();
        } else if (tagName.equals("registermemberrequest")) {
            element = new RootParsingElement();
        } else if (tagName.equals("refreshmemberrequest")) {
            element = new RootParsingElement();
        } else if (tagName.equals("findmedialistrequest")) {
            element = new RootParsingElement();
        } else if (tagName.equals("findmediasimplelistrequest")) {
            element = new RootParsingElement();
        } else if (tagName.equals("findmediadetaillistrequest")) {
            element = new RootParsingElement();
        } else if (tagName.equals("findsmpackagelistrequest")) {
            element = new RootParsingElement();
        } else if (tagName.equals("buymediarequest")) {
            element = new RootParsingElement();
        } else if (tagName.equals("buysmpackagerequest")) {
            element = new RootParsingElement();
        } else if (tagName.equals("removemediarequest")) {
            element = new RootParsingElement();
        } else if (tagName.equals("removesmpackagerequest")) {
            element = new RootParsingElement();
        } else if (tagName.equals("findmediadbversionrequest")) {
            element = new RootParsingElement();
        } else if (tagName.equals("findsmpackagedbversionrequest")) {
            element = new RootParsingElement();
        } else if (tagName.equals("findmemberresponse")) {
            element = new RootParsingElement();
        } else if (tagName.equals("registermemberresponse")) {
            element = new RootParsingElement();
        } else if (tagName.equals("refreshmemberresponse")) {
            element = new RootParsingElement();
        } else if (tagName.equals("findmedialistresponse")) {
            element = new RootParsingElement();
        } else if (tagName.equals("findmediasimplelistresponse")) {
            element = new RootParsingElement();
        } else if (tagName.equals("findmediadetaillistresponse")) {
            element = new RootParsingElement();
        } else if (tagName.equals("findsmpackagelistresponse")) {
            element = new RootParsingElement();
        } else if (tagName.equals("buymediaresponse")) {
            element = new RootParsingElement();
        } else if (tagName.equals("buysmpackageresponse")) {
            element = new RootParsingElement();
        } else if (tagName.equals("removemediaresponse")) {
            element = new RootParsingElement();
        } else if (tagName.equals("removesmpackageresponse")) {
            element = new RootParsingElement();
        } else if (tagName.equals("findmediadbversionresponse")) {
            element = new RootParsingElement();
        } else if (tagName.equals("findsmpackagedbversionresponse")) {
            element = new RootParsingElement();
        } else if (tagName.equals("findbannersimplelistrequest")) {
            element = new RootParsingElement();
        } else if (tagName.equals("findbannerdetailrequest")) {
            element = new RootParsingElement();
        } else if (tagName.equals("findbannersimplelistresponse")) {
            element = new RootParsingElement();
        } else if (tagName.equals("findbannerdetailresponse")) {
			element = new RootParsingElement();
		} else if (tagName.equals("findbannerlistrequest")) {
		    element = new RootParsingElement();
		} else if (tagName.equals("findbannerlistresponse")) {
		    element = new RootParsingElement();
		} else if (tagName.equals("findbannerdbversionrequest")) {
		    element = new RootParsingElement();
		} else if (tagName.equals("findbannerdbversionresponse")) {
		    element = new RootParsingElement();
		} else if (tagName.equals("noticelist")) {
			element = new RootParsingElement();
        } else if (tagName.equals("member")) {
            // Only these six names produce record builders; tags read as fields must appear both
            // here as children and in the matching builder's subTagNames.
            element = new MemberParsingElement();
        } else if (tagName.equals("media")) {
            element = new MediaParsingElement();
        } else if (tagName.equals("smpackage")) {
            element = new PackParsingElement();
        } else if (tagName.equals("banner")) {
            element = new BannerParsingElement();
        } else if (tagName.equals("smpackageinfo")) {
            element = new RootParsingElement();
        } else if (tagName.equals("smpackagemedialist")) {
            element = new RootParsingElement();
        } else if (tagName.equals("notice")) {
            element = new NoticeParsingElement();
        }else if (tagName.equals("event")) {
        	element = new EventParsingElement();
		}else if (tagName.equals("eventlist")) {
        	element = new RootParsingElement();
		}

        return element;
    }

    /**
     * Walks events until END_DOCUMENT: a start tag pushes a new builder, text goes to the top
     * builder, and an end tag pops a builder and either merges it into the new top or reports it.
     */
    public void parse() throws ParseFailedException {

        int eventType;
        ParsingElement newElement = null;

        try {

            openParser();
            // The document text is read once per call; whatever setXmlDoucment holds at this
            // moment is what gets parsed.
            xpp.setInput(new StringReader(xmlDoucment));

            // Right after setInput the parser reports START_DOCUMENT, so the first pass through
            // the loop clears the stack.
            eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // Drops builders left over from an earlier call that stopped partway, so
                        // they cannot become parents of this document's elements.
                        elementStack.clear();
                        break;

                    case XmlPullParser.END_DOCUMENT:
                        while (elementStack.size() > 0) {
                            handlePopElement(elementStack.pop());
                        }

                        break;

                    case XmlPullParser.START_TAG:

                        currentTagName = xpp.getName();

                        newElement = makeElementClass(xpp.getName());
                        // The builder's tagName is set here and not in its constructor;
                        // handlePopElement relies on it to decide who takes the result.
                        newElement.tagName = xpp.getName();

                        handlePushElement(newElement);
                        break;

                    case XmlPullParser.END_TAG:
                        // Cleared so that whitespace after a closing tag is sent to the parent
                        // under "", which no builder lists, and is ignored.
                        currentTagName = "";

                        // Pops the builder pushed for the matching start tag; the pull parser
                        // rejects mismatched tags with an exception before this could pop the
                        // wrong one.
                        handlePopElement(elementStack.pop());

                        break;

                    case XmlPullParser.TEXT:
                        // Text is given to the top builder with the current tag name; for a leaf
                        // this is the leaf's own StringParsingElement, which keeps the text as its
                        // object.
                        setContentAtElement(currentTagName, xpp.getText());
                        break;
                }
                // next() merges character data and skips comments and processing instructions, so
                // only these event types reach the switch.
                eventType = xpp.next();
            }
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
            // Malformed XML and read errors are logged and rethrown as ParseFailedException;
            // runtime exceptions from number parsing or casts pass through unwrapped.
            throw new ParseFailedException();
        }
        catch (IOException e) {
            e.printStackTrace();
            throw new ParseFailedException();
        }

    }

    /**
     * Namespace awareness makes getName return local names without prefixes, so a prefixed tag is
     * matched by its local name in makeElementClass.
     */
    protected XmlParser openParser() throws XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        xpp = factory.newPullParser();
        return this;
    }

    private void handlePushElement(ParsingElement element) {
        // Pushed on every start tag, which keeps stack depth equal to the number of currently open
        // elements.
        this.elementStack.push(element);
    }

    // A closed element is stored into its parent if the parent knows the tag, otherwise it is reported as complete.
    private void handlePopElement(ParsingElement element) {
        // Example: closing storeaccount pops its StringParsingElement; the member builder on top
        // lists that tag, so it stores the text and nothing is reported. Closing member then finds
        // a RootParsingElement on top, which lists nothing, so the Member goes to the callback.
        if (this.elementStack.empty() == false) {
            ParsingElement lastObject = this.elementStack.peek();
            if (lastObject.isAttribute(element.tagName)) {
                lastObject.parsingObject(element.tagName, element.object);
                return;
            }
        }
        // isLast is true only when the popped element was the outermost one, so it marks the end
        // of the document's root; a wrapper's object is null here.
        onParsingItemComplete(element.tagName, element.object, this.elementStack.empty());
    }

    private void setContentAtElement(String tagName, String content) {
        // The top of the stack is the innermost open element; text directly under a record tag is
        // passed with that record's own name and ignored because the tag is not in its list.
        ParsingElement parsingElement = elementStack.peek();
        parsingElement.parsingObject(tagName, content);
    }

    /**
     * Receives each unclaimed finished element: a model object for record tags, a String for
     * unlisted leaf tags, or null for wrapper tags, with isLast set only for the root.
     */
    public abstract void onParsingItemComplete(String tagName, Object content, boolean isLast);
}
