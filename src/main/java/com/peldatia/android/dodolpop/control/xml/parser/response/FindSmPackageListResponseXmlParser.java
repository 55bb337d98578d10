/*
 * Collects a package list reply: SmPackage objects named smpackage are appended to packList in
 * order, and count, resultCode and smPackageDbVersion are parsed from text items.
 */
package com.peldatia.android.dodolpop.control.xml.parser.response;

import com.peldatia.android.dodolpop.control.xml.ResultCode;
import com.peldatia.android.dodolpop.control.xml.XmlParser;
import com.peldatia.android.dodolpop.model.SmPackage;

import java.util.ArrayList;

/**
 * 다수의 패키지를 응답합니다.
 *
 */
public class FindSmPackageListResponseXmlParser extends XmlParser {
    // 응답 결과
    public int resultCode = ResultCode.ERROR_UNKNOWN;

    // 패키지 전체 갯수
    public int count = 0;

    // 패키지 목록
    public ArrayList<SmPackage> packList = new ArrayList<SmPackage>();

    // DB 버전
    public Long smPackageDbVersion;


    public FindSmPackageListResponseXmlParser() {
        super();
    }

    @Override
    public void onParsingItemComplete(String name, Object value, boolean isBegin) {
        if (name == null || value == null)
            return;

        if (name.equals("count")) {
            // count holds the figure stated by the reply and is not derived from packList.size().
            this.count = Integer.parseInt((String) value);

        } else if (name.equals("resultcode")) {
            this.resultCode = Integer.parseInt((String) value);

        } else if (name.equals("smpackage")) {
            this.packList.add((SmPackage) value);

        } else if (name.equals("smpackagedbversion")) {
            // smPackageDbVersion is a boxed Long left null until this item is parsed, so it must
            // be checked before unboxing; "4" gives 4L.
            this.smPackageDbVersion = Long.parseLong((String) value);
        }
    }
}
