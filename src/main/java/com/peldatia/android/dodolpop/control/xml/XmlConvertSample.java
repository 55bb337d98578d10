/*
 * Round-trips sample data through the XML request and response builders and parsers. Each
 * operation fills a HashMap, turns it into an XML string with a builder's makeXml, logs that
 * string, then feeds the same string back into the matching parser. Package and media lists are
 * read once from DataController at the start and reused by the find, buy-media and buy-package
 * rounds, while the remove rounds build their own objects. The rounds run in a fixed order: find
 * package list, find media list, buy media, buy package, remove media, remove package. None of
 * them catches an exception, so the first failure stops all later rounds.
 */
package com.peldatia.android.dodolpop.control.xml;

import android.content.Context;
import android.util.Log;

import com.peldatia.android.dodolpop.control.DataController;
import com.peldatia.android.dodolpop.control.LocaleHelper;
import com.peldatia.android.dodolpop.control.xml.builder.request.BuyMediaRequestXmlBuilder;
import com.peldatia.android.dodolpop.control.xml.builder.request.BuyPackageRequestXmlBuilder;
import com.peldatia.android.dodolpop.control.xml.builder.request.FindMediaListRequestXmlBuilder;
import com.peldatia.android.dodolpop.control.xml.builder.request.FindSmPackageListRequestXmlBuilder;
import com.peldatia.android.dodolpop.control.xml.builder.request.RemoveMediaRequestXmlBuilder;
import com.peldatia.android.dodolpop.control.xml.builder.request.RemovePackageRequestXmlBuilder;
import com.peldatia.android.dodolpop.control.xml.builder.response.BuyMediaResponseXmlBuilder;
import com.peldatia.android.dodolpop.control.xml.builder.response.BuyPackageResponseXmlBuilder;
import com.peldatia.android.dodolpop.control.xml.builder.response.FindMediaListResponseXmlBuilder;
import com.peldatia.android.dodolpop.control.xml.builder.response.FindSmPackageListResponseXmlBuilder;
import com.peldatia.android.dodolpop.control.xml.parser.request.BuyMediaRequestXmlParser;
import com.peldatia.android.dodolpop.control.xml.parser.request.BuyPackageRequestXmlParser;
import com.peldatia.android.dodolpop.control.xml.parser.request.FindMediaListRequestXmlParser;
import com.peldatia.android.dodolpop.control.xml.parser.request.FindSmPackageListRequestXmlParser;
import com.peldatia.android.dodolpop.control.xml.parser.request.RemoveMediaRequestXmlParser;
import com.peldatia.android.dodolpop.control.xml.parser.request.RemovePackageRequestXmlParser;
import com.peldatia.android.dodolpop.control.xml.parser.response.BuyMediaResponseXmlParser;
import com.peldatia.android.dodolpop.control.xml.parser.response.BuyPackageResponseXmlParser;
import com.peldatia.android.dodolpop.control.xml.parser.response.FindMediaListResponseXmlParser;
import com.peldatia.android.dodolpop.control.xml.parser.response.FindSmPackageListResponseXmlParser;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.model.Member;
import com.peldatia.android.dodolpop.model.SmPackage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds no state; every builder, parser and map lives only inside one call of sample.
 */
public class XmlConvertSample {

    /**
     * Runs every round once against the database reached through the given Context and returns
     * nothing. The parsed results are never read, so the only output is the log plus any exception
     * passed on to the caller.
     */
    public void sample(Context context) throws XmlPullParserException, IOException, ElementNotFoundException, ParseFailedException {

        LocaleHelper helper = new LocaleHelper(context);
        // Initialization runs before the two queries below because both pass
        // helper.getCurrentDbLocale() as their locale argument.
        helper.tryInitializeDBLocale();

        // This package list supplies the "count" and "smpackage" entries of the find-package
        // response, and its first element through get(0) for the buy-package round.
        ArrayList<SmPackage> packInfos = DataController.getInstance(context).findAllPackList(helper.getCurrentDbLocale());

        // Media list filtered by the notification product type and music content type; its size
        // becomes the find-media "count" and its first element is sent in both buy-media messages.
        ArrayList<Media> medias = DataController.getInstance(context).findMediaListByTypes(Constants.PRODUCT_NOTIFICATION, Constants.CONTENTS_MUSIC, helper.getCurrentDbLocale());

        // --------------------------------------------------------
        // find sm package list test
        // --------------------------------------------------------
        // 패키지 리스트 req(빌더)
        FindSmPackageListRequestXmlBuilder findSmPackReqBuild = new FindSmPackageListRequestXmlBuilder();

        // req 데이터
        HashMap<String, Object> mapFindSmPackReq = new HashMap<String, Object>();
        // The request locale is the literal "kr", independent of the DB locale used for the
        // queries above.
        mapFindSmPackReq.put("locale", "kr");
        // lastupdate is put in as the string "12", not an int; every map value here that is not a
        // model object or list is a String.
        mapFindSmPackReq.put("lastupdate", Integer.toString(12));

        // req xml 생성
        String xmlFindSmPackReq = findSmPackReqBuild.makeXml(mapFindSmPackReq);

        // Logs under the tag "SoundMaster" so the generated XML can be inspected before it is
        // parsed.
        Log.d("SoundMaster", xmlFindSmPackReq);

        // req 파싱(파서), 필요한가?
        FindSmPackageListRequestXmlParser findSmPackListReqParser = new FindSmPackageListRequestXmlParser();
        // The parser must receive the document before parse() is called; each parser here gets
        // exactly the string its builder just produced.
        findSmPackListReqParser.setXmlDoucment(xmlFindSmPackReq);

        // The result is ignored; reaching the next log line only shows that parsing did not throw.
        findSmPackListReqParser.parse();

        Log.d("SoundMaster", "parse ok");

        // 패키지 리스트 resp(빌더)
        FindSmPackageListResponseXmlBuilder findSmPackRespBuild = new FindSmPackageListResponseXmlBuilder();

        // resp 데이터
        HashMap<String, Object> mapFindSmPackResp = new HashMap<String, Object>();
        mapFindSmPackResp.put("resultcode", "0");
        // The count comes from the list itself, e.g. 3 packages give "3", so it always matches the
        // number of entries placed under "smpackage".
        mapFindSmPackResp.put("count", Integer.toString(packInfos.size()));
        // The whole ArrayList goes in as an Object value; the map is typed HashMap<String, Object>
        // so strings and model objects can share it.
        mapFindSmPackResp.put("smpackage", packInfos);

        // resp xml 생성
        String xmlFindSmPackResp = findSmPackRespBuild.makeXml(mapFindSmPackResp);

        Log.d("SoundMaster", xmlFindSmPackResp);

        // resp 파싱(파서)
        FindSmPackageListResponseXmlParser findSmPackListRespParser = new FindSmPackageListResponseXmlParser();
        findSmPackListRespParser.setXmlDoucment(xmlFindSmPackResp);

        // Parses a response built from database rows, so it checks the builder's output for the
        // actual package data rather than fixed sample values.
        findSmPackListRespParser.parse();

        Log.d("SoundMaster", "parse ok");

        // --------------------------------------------------------
        // find media list test
        // --------------------------------------------------------
        // 미디어 리스트 req(빌더)
        FindMediaListRequestXmlBuilder findMediaReqBuild = new FindMediaListRequestXmlBuilder();

        // req 데이터
        HashMap<String, Object> mapFindMediaReq = new HashMap<String, Object>();
        mapFindMediaReq.put("locale", "kr");
        mapFindMediaReq.put("lastupdate", Integer.toString(12));

        // req xml 생성
        String xmlFindMediaReq = findMediaReqBuild.makeXml(mapFindMediaReq);

        Log.d("SoundMaster", xmlFindMediaReq);

        // req 파싱(파서), 필요한가?
        FindMediaListRequestXmlParser findMediaListReqParser = new FindMediaListRequestXmlParser();
        findMediaListReqParser.setXmlDoucment(xmlFindMediaReq);

        findMediaListReqParser.parse();

        Log.d("SoundMaster", "parse ok");

        // 미디어 리스트 resp(빌더)
        FindMediaListResponseXmlBuilder findMediaRespBuild = new FindMediaListResponseXmlBuilder();

        // resp 데이터
        HashMap<String, Object> mapFindMediaResp = new HashMap<String, Object>();
        mapFindMediaResp.put("resultcode", "0");
        // Same derivation as for packages: an empty media list gives "0" here, but the buy-media
        // round further down still calls get(0).
        mapFindMediaResp.put("count", Integer.toString(medias.size()));
        mapFindMediaResp.put("media", medias);

        // resp xml 생성
        String xmlFindSmMediaResp = findMediaRespBuild.makeXml(mapFindMediaResp);

        Log.d("SoundMaster", xmlFindSmMediaResp);

        // resp 파싱(파서)
        FindMediaListResponseXmlParser findMediaListRespParser = new FindMediaListResponseXmlParser();
        // Parses the media-list response built just above from the queried rows.
        findMediaListRespParser.setXmlDoucment(xmlFindSmMediaResp);

        findMediaListRespParser.parse();

        Log.d("SoundMaster", "parse ok");

        // --------------------------------------------------------
        // buy media test
        // --------------------------------------------------------
        // req
        // --------------------------------------------------------
        BuyMediaRequestXmlBuilder buyMidiaReqBuild = new BuyMediaRequestXmlBuilder();

        HashMap<String, Object> mapBuyMediaReq = new HashMap<String, Object>();

        // The Member carries fixed sample strings for aux id, device id and store account; the
        // same three values are repeated in every round that sends a member.
        Member buyMediaReqUserInfo = new Member();
        buyMediaReqUserInfo.setAuxId("auxid");
        buyMediaReqUserInfo.setDeviceId("deviceid");
        buyMediaReqUserInfo.setStoreAccount("memberid");
        mapBuyMediaReq.put("member", buyMediaReqUserInfo);

        // Requires medias to be non-empty; with no rows, ArrayList.get(0) throws
        // IndexOutOfBoundsException and the buy and remove rounds never run.
        mapBuyMediaReq.put("media", medias.get(0));

        String xmlBuyMediaReq = buyMidiaReqBuild.makeXml(mapBuyMediaReq);

        Log.d("SoundMaster", xmlBuyMediaReq);

        // req 파싱(파서)
        BuyMediaRequestXmlParser buyMidiaReqParser = new BuyMediaRequestXmlParser();
        buyMidiaReqParser.setXmlDoucment(xmlBuyMediaReq);

        buyMidiaReqParser.parse();

        Log.d("SoundMaster", "parse ok");

        // resp
        BuyMediaResponseXmlBuilder buyMidiaRespBuild = new BuyMediaResponseXmlBuilder();

        HashMap<String, Object> mapBuyMediaResp = new HashMap<String, Object>();

        mapBuyMediaResp.put("resultcode", "0");

        // The response reuses the same Media instance as the request, so both XML documents are
        // built from identical field values.
        mapBuyMediaResp.put("media", medias.get(0));

        String xmlBuyMediaResp = buyMidiaRespBuild.makeXml(mapBuyMediaResp);

        Log.d("SoundMaster", xmlBuyMediaResp);

        // resp 파싱(파서)
        BuyMediaResponseXmlParser buyMidiaRespParser = new BuyMediaResponseXmlParser();
        buyMidiaRespParser.setXmlDoucment(xmlBuyMediaResp);

        buyMidiaRespParser.parse();

        Log.d("SoundMaster", "parse ok");

        // --------------------------------------------------------
        // buy package test
        // --------------------------------------------------------
        // req
        // --------------------------------------------------------
        BuyPackageRequestXmlBuilder buyPackReqBuild = new BuyPackageRequestXmlBuilder();

        HashMap<String, Object> mapBuyPackageReq = new HashMap<String, Object>();

        Member buyPackageReqUserInfo = new Member();
        buyPackageReqUserInfo.setAuxId("auxid");
        buyPackageReqUserInfo.setDeviceId("deviceid");
        buyPackageReqUserInfo.setStoreAccount("memberid");
        mapBuyPackageReq.put("member", buyPackageReqUserInfo);

        // Same non-empty requirement for packInfos: get(0) throws if the query returned no package
        // rows.
        mapBuyPackageReq.put("smpackage", packInfos.get(0));

        String xmlByPackageReq = buyPackReqBuild.makeXml(mapBuyPackageReq);

        Log.d("SoundMaster", xmlByPackageReq);

        // req 파싱(파서)
        BuyPackageRequestXmlParser buyPackReqParser = new BuyPackageRequestXmlParser();
        buyPackReqParser.setXmlDoucment(xmlByPackageReq);

        buyPackReqParser.parse();

        Log.d("SoundMaster", "parse ok");

        // resp
        BuyPackageResponseXmlBuilder buyPackRespBuild = new BuyPackageResponseXmlBuilder();

        HashMap<String, Object> mapBuyPackageResp = new HashMap<String, Object>();

        // Unlike the buy-media response, the buy-package response map also carries a member entry,
        // built as a fresh Member with the same three values.
        Member buyPackageRespUserInfo = new Member();
        buyPackageRespUserInfo.setAuxId("auxid");
        buyPackageRespUserInfo.setDeviceId("deviceid");
        buyPackageRespUserInfo.setStoreAccount("memberid");
        mapBuyPackageResp.put("member", buyPackageRespUserInfo);

        mapBuyPackageResp.put("resultcode", "0");

        // The same SmPackage as the request, so request and response describe one package.
        mapBuyPackageResp.put("smpackage", packInfos.get(0));

        String xmlBuyPackageResp = buyPackRespBuild.makeXml(mapBuyPackageResp);

        Log.d("SoundMaster", xmlBuyPackageResp);

        // resp 파싱(파서)
        BuyPackageResponseXmlParser buyPackRespParser = new BuyPackageResponseXmlParser();
        buyPackRespParser.setXmlDoucment(xmlBuyPackageResp);

        buyPackRespParser.parse();

        Log.d("SoundMaster", "parse ok");

        // --------------------------------------------------------
        // delete media list test
        // --------------------------------------------------------
        // req
        // --------------------------------------------------------
        RemoveMediaRequestXmlBuilder removeMediaReqBuild = new RemoveMediaRequestXmlBuilder();

        HashMap<String, Object> mapRemoveMediaReq = new HashMap<String, Object>();

        // Built by hand with only media id 1 and locale "kr" set, so this request does not depend
        // on the queried media list.
        Media removeMedia = new Media();
        removeMedia.setMediaId(1);
        removeMedia.setMediaLocale("kr");
        mapRemoveMediaReq.put("media", removeMedia);

        Member removeMediaReqUserInfo = new Member();
        removeMediaReqUserInfo.setAuxId("auxid");
        removeMediaReqUserInfo.setDeviceId("deviceid");
        removeMediaReqUserInfo.setStoreAccount("memberid");
        mapRemoveMediaReq.put("member", removeMediaReqUserInfo);

        String xmlRemoveMediaReq = removeMediaReqBuild.makeXml(mapRemoveMediaReq);

        Log.d("SoundMaster", xmlRemoveMediaReq);

        // req 파싱(파서)
        RemoveMediaRequestXmlParser removeMediaReqParser = new RemoveMediaRequestXmlParser();
        removeMediaReqParser.setXmlDoucment(xmlRemoveMediaReq);

        removeMediaReqParser.parse();

        Log.d("SoundMaster", "parse ok");

        // --------------------------------------------------------
        // delete package test
        // --------------------------------------------------------
        // req
        // --------------------------------------------------------
        RemovePackageRequestXmlBuilder removePackReqBuild = new RemovePackageRequestXmlBuilder();

        HashMap<String, Object> mapRemovePackageReq = new HashMap<String, Object>();

        // Likewise built by hand with pack id 1 and locale "kr"; no other SmPackage fields are set
        // here.
        SmPackage removeSmpackInfo = new SmPackage();
        removeSmpackInfo.setPackId(1);
        removeSmpackInfo.setPackLocale("kr");
        mapRemovePackageReq.put("smpackage", removeSmpackInfo);

        Member removePackageReqUserInfo = new Member();
        removePackageReqUserInfo.setAuxId("auxid");
        removePackageReqUserInfo.setDeviceId("deviceid");
        removePackageReqUserInfo.setStoreAccount("memberid");
        mapRemovePackageReq.put("member", removePackageReqUserInfo);

        // Both remove rounds only build and parse a request; no response builder or parser runs
        // for either removal.
        String xmlByPackageReq1 = removePackReqBuild.makeXml(mapRemovePackageReq);

        Log.d("SoundMaster", xmlByPackageReq1);

        // req 파싱(파서)
        RemovePackageRequestXmlParser removePackReqParser = new RemovePackageRequestXmlParser();
        removePackReqParser.setXmlDoucment(xmlByPackageReq1);

        removePackReqParser.parse();

        // The last log of the method; seeing it means every builder and parser call above finished
        // without throwing.
        Log.d("SoundMaster", "parse ok");


    }
}
