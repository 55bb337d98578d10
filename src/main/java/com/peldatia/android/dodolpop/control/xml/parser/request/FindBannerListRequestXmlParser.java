/*
 * Reads the filters of a banner list request into public fields: the locale, the product and
 * contents types, and a start and end priority bound, each from its own element.
 */
package com.peldatia.android.dodolpop.control.xml.parser.request;

import com.peldatia.android.dodolpop.control.xml.XmlParser;

/**
 * 배너 목록 요청 XML 파서
 */
public class FindBannerListRequestXmlParser extends XmlParser {

    public String bannerLocale = ""; //$NON-NLS-1$
    /**
     * Each numeric filter stays 0 when its element is absent.
     */
    public Integer bannerProductType = 0;
    public Integer bannerContentsType = 0;
    /**
     * Holds the bannerstartpriority value, and bannerEndPosition likewise holds bannerendpriority.
     */
    public Integer bannerStartPosition = 0;
    public Integer bannerEndPosition = 0;

    @Override
    public void onParsingItemComplete(String elementName, Object object, boolean isMember) {
        // Each branch compares the exact element name, and unmatched names leave every field
        // untouched. Each numeric branch throws NumberFormatException on non-numeric text.
        if (elementName.equals("bannerlocale")) //$NON-NLS-1$
            bannerLocale = (String) object;
        else if (elementName.equals("bannerproducttype")) //$NON-NLS-1$
            bannerProductType = Integer.parseInt((String) object);
        else if (elementName.equals("bannercontentstype")) //$NON-NLS-1$
            bannerContentsType = Integer.parseInt((String) object);
        else if (elementName.equals("bannerstartpriority")) //$NON-NLS-1$
            bannerStartPosition = Integer.parseInt((String) object);
        else if (elementName.equals("bannerendpriority")) //$NON-NLS-1$
            bannerEndPosition = Integer.parseInt((String) object);
    }
}
