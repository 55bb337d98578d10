/*
 * Gathers each completed notice item into noticeList and skips null names and values.
 */
package com.peldatia.android.dodolpop.control.xml.parser;

import com.peldatia.android.dodolpop.control.xml.XmlParser;
import com.peldatia.android.dodolpop.model.NoticeModel;

import java.util.ArrayList;

public class NoticeListXmlParser extends XmlParser {

    public ArrayList<NoticeModel> noticeList = new ArrayList<NoticeModel>();

    @Override
    public void onParsingItemComplete(String elenemtName, Object object, boolean isRoot) {

        if(elenemtName !=null && object != null) {
            // Matches on a suffix, not on equality, so a name such as ns:notice also passes and is
            // cast to NoticeModel.
            if (elenemtName.endsWith("notice")) {
                noticeList.add((NoticeModel) object);
            }
        }
    }

}
