/*
 * Stand-in for the app's remote server (the root UrlBuilder.DEF_SERVICE_TYPE points at), which
 * can't be had here. A plain JDK HTTP server on 127.0.0.1, on a free port, that answers the app's
 * requests from the small data set beside it (stubs/server/data, resource, notices, events,
 * snsguide), reading requests with the project's own request parsers and writing replies with its
 * own response builders. Members and what they own are kept in memory while it runs. A shared
 * link (share.nhn) is sent on to the app's own dodolpop:// link.
 * Tests and the start use start() / stop(); main() runs it on its own.
 */
package com.peldatia.android.dodolpop.server;

import com.peldatia.android.dodolpop.control.UrlBuilder;
import com.peldatia.android.dodolpop.control.xml.ResultCode;
import com.peldatia.android.dodolpop.control.xml.XmlBuilder;
import com.peldatia.android.dodolpop.control.xml.XmlParser;
import com.peldatia.android.dodolpop.control.xml.builder.EventListXmlBuilder;
import com.peldatia.android.dodolpop.control.xml.builder.response.*;
import com.peldatia.android.dodolpop.control.xml.parser.EventListXmlParser;
import com.peldatia.android.dodolpop.control.xml.parser.request.*;
import com.peldatia.android.dodolpop.control.xml.parser.response.FindBannerListResponseXmlParser;
import com.peldatia.android.dodolpop.control.xml.parser.response.FindMediaListResponseXmlParser;
import com.peldatia.android.dodolpop.control.xml.parser.response.FindSmPackageListResponseXmlParser;
import com.peldatia.android.dodolpop.model.Banner;
import com.peldatia.android.dodolpop.model.EventInfo;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.model.Member;
import com.peldatia.android.dodolpop.model.SmPackage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteServer {

    private final File root;
    private final List<Media> medias;
    private final List<SmPackage> packs;
    private final List<Banner> banners;
    private final Properties settings = new Properties();
    private final Map<String, Member> members = new HashMap<String, Member>();
    /** The name of each API request served, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Each countlog.nhn report as its key/value pairs. */
    public final List<Map<String, String>> countLogs = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private HttpServer http;
    private ExecutorService executor;
    private String baseUrl;

    public RemoteServer() throws Exception {
        this(new File("stubs/server"));
    }

    public RemoteServer(File root) throws Exception {
        this.root = root;
        medias = parse(new FindMediaListResponseXmlParser(), read(new File(root, "data/media.xml"))).mediaList;
        packs = parse(new FindSmPackageListResponseXmlParser(), read(new File(root, "data/smpackage.xml"))).packList;
        banners = parse(new FindBannerListResponseXmlParser(), read(new File(root, "data/banner.xml"))).bannerList;
        InputStream in = new FileInputStream(new File(root, "data/server.properties"));
        settings.load(in);
        in.close();
    }

    /** Starts on 127.0.0.1 at a free port and returns the root URL, ending with "/". */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", exchange -> {
            try {
                serve(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                reply(exchange, 500, "text/plain", new byte[0]);
            }
        });
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The member held under this store account, or null. */
    public synchronized Member member(String storeAccount) {
        return members.get(storeAccount);
    }

    public static void main(String[] args) throws Exception {
        RemoteServer server = args.length > 0 ? new RemoteServer(new File(args[0])) : new RemoteServer();
        System.out.println("Server stand-in at " + server.start());
        Thread.currentThread().join();
    }

    private void serve(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getRawQuery();
        if (path.equals(UrlBuilder.REQ_SHARE) && query != null && query.matches("action=\\w+(&.*)?")) {
            // A shared link sends the browser on to the app's own link: dodolpop://<action>?<the rest>
            String[] actionAndRest = query.substring("action=".length()).split("&", 2);
            exchange.getResponseHeaders().set("Location", "dodolpop://" + actionAndRest[0] + "?" + (actionAndRest.length > 1 ? actionAndRest[1] : ""));
            reply(exchange, 302, "text/plain", new byte[0]);
            return;
        }
        if (path.endsWith(".nhn")) {
            requests.add(path);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(exchange.getRequestBody(), body);
            // The body is percent-encoded XML (or a form) whatever its Content-Type says.
            String request = URLDecoder.decode(body.toString("UTF-8"), "UTF-8");
            String answer = answer(path, exchange.getRequestURI().getQuery(), request);
            if (answer == null) {
                reply(exchange, 404, "text/plain", new byte[0]);
            } else {
                reply(exchange, 200, "text/xml; charset=UTF-8", answer.getBytes("UTF-8"));
            }
            return;
        }
        // Both guide sizes are served from one set of pages.
        File file = new File(root, path.replaceFirst("^snsguide_ldpi/", "snsguide/"));
        boolean served = path.matches("(resource|notices|events|snsguide|snsguide_ldpi)/.+") && !path.contains("..") && file.isFile();
        if (!served) {
            reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String name = file.getName();
        if (name.endsWith(".xml") || name.endsWith(".html")) {
            bytes = new String(bytes, "UTF-8").replace("@ROOT@", baseUrl).getBytes("UTF-8");
        }
        reply(exchange, 200, contentType(name), bytes);
    }

    /** The reply to one API request, or null for a request this server doesn't know. */
    private synchronized String answer(String name, String query, String xml) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("resultcode", ResultCode.REQ_SUCCESS);
        if (name.equals("findMediaDbVersion.nhn")) {
            data.put("mediadbversion", mediaVersion(parse(new FindMediaDbVersionRequestXmlParser(), xml).mediaLocale));
            return new FindMediaDbVersionResponseXmlBuilder().makeXml(data);
        } else if (name.equals("findSmPackageDbVersion.nhn")) {
            data.put("smpackagedbversion", packVersion(parse(new FindSmPackageDbVersionRequestXmlParser(), xml).smPackageLocale));
            return new FindSmPackageDbVersionResponseXmlBuilder().makeXml(data);
        } else if (name.equals("findBannerDbVersion.nhn")) {
            data.put("bannerdbversion", bannerVersion(parse(new FindBannerDbVersionRequestXmlParser(), xml).bannerLocale));
            return new FindBannerDbVersionResponseXmlBuilder().makeXml(data);
        } else if (name.equals("findMediaSimpleList.nhn") || name.equals("findMediaList.nhn")) {
            boolean simple = name.equals("findMediaSimpleList.nhn");
            String locale;
            long lastUpdate;
            if (simple) {
                FindMediaSimpleListRequestXmlParser request = parse(new FindMediaSimpleListRequestXmlParser(), xml);
                locale = request.mediaLocale;
                lastUpdate = request.mediaLastUpdate;
            } else {
                FindMediaListRequestXmlParser request = parse(new FindMediaListRequestXmlParser(), xml);
                locale = request.mediaLocale;
                lastUpdate = request.mediaLastUpdate;
            }
            ArrayList<Media> list = new ArrayList<Media>();
            for (Media media : medias) {
                if (media.getMediaLocale().equals(locale) && media.getMediaLastUpdate() > lastUpdate) {
                    list.add(media);
                }
            }
            data.put("count", list.size());
            data.put("mediadbversion", mediaVersion(locale));
            data.put("media", list);
            return escape((simple ? new FindMediaSimpleListResponseXmlBuilder() : new FindMediaListResponseXmlBuilder()).makeXml(data));
        } else if (name.equals("findPackageList.nhn")) {
            FindSmPackageListRequestXmlParser request = parse(new FindSmPackageListRequestXmlParser(), xml);
            ArrayList<SmPackage> list = new ArrayList<SmPackage>();
            for (SmPackage pack : packs) {
                if (pack.getPackLocale().equals(request.packLocale) && pack.getPackLastUpdate() > request.packLastUpdate) {
                    list.add(pack);
                }
            }
            data.put("count", list.size());
            data.put("smpackagedbversion", packVersion(request.packLocale));
            data.put("smpackage", list);
            return escape(new FindSmPackageListResponseXmlBuilder().makeXml(data));
        } else if (name.equals("findMediaDetailList.nhn")) {
            // The request's count goes out as <count> but the parser reads <mediacount>: the list
            // itself is what is asked for.
            ArrayList<Media> list = new ArrayList<Media>();
            for (Media asked : parse(new FindMediaDetailListRequestXmlParser(), xml).mediaList) {
                Media media = findMedia(asked.getMediaId(), asked.getMediaLocale());
                if (media != null) {
                    list.add(media);
                }
            }
            data.put("count", list.size());
            data.put("media", list);
            return new FindMediaDetailListResponseXmlBuilder().makeXml(data);
        } else if (name.equals("findBannerSimpleList.nhn")) {
            FindBannerSimpleListRequestXmlParser request = parse(new FindBannerSimpleListRequestXmlParser(), xml);
            ArrayList<Banner> list = new ArrayList<Banner>();
            for (Banner banner : banners) {
                if (banner.getBannerLocale().equals(request.bannerLocale) && banner.getBannerLastUpdate() > request.bannerLastUpdate) {
                    list.add(banner);
                }
            }
            data.put("count", list.size());
            data.put("bannerdbversion", bannerVersion(request.bannerLocale));
            data.put("banner", list);
            return new FindBannerSimpleListResponseXmlBuilder().makeXml(data);
        } else if (name.equals("findBannerList.nhn")) {
            FindBannerListRequestXmlParser request = parse(new FindBannerListRequestXmlParser(), xml);
            ArrayList<Banner> list = new ArrayList<Banner>();
            for (Banner banner : banners) {
                if (banner.getBannerLocale().equals(request.bannerLocale)
                        && (request.bannerProductType == 0 || banner.getBannerProductType() == request.bannerProductType)
                        && (request.bannerContentsType == 0 || banner.getBannerContentsType() == request.bannerContentsType)
                        && banner.getBannerPriority() >= request.bannerStartPosition
                        && (request.bannerEndPosition == 0 || banner.getBannerPriority() <= request.bannerEndPosition)) {
                    list.add(banner);
                }
            }
            data.put("count", list.size());
            data.put("banner", list);
            return new FindBannerListResponseXmlBuilder().makeXml(data);
        } else if (name.equals("findBannerDetail.nhn")) {
            FindBannerDetailRequestXmlParser request = parse(new FindBannerDetailRequestXmlParser(), xml);
            FindBannerDetailResponseXmlBuilder builder = new FindBannerDetailResponseXmlBuilder();
            for (Banner banner : banners) {
                if (banner.getBannerId().equals(request.bannerId) && banner.getBannerLocale().equals(request.bannerLocale)) {
                    data.put("banner", banner);
                    return builder.makeXml(data);
                }
            }
            return ResultCode.getErrorPageXml(ResultCode.NOT_FOUND, builder.getRootElementName());
        } else if (name.equals("findMember.nhn")) {
            Member member = members.get(parse(new FindMemberRequestXmlParser(), xml).member.getStoreAccount());
            return memberReply(new FindMemberResponseXmlBuilder(), data, member == null ? ResultCode.NO_MEMBER : ResultCode.REQ_SUCCESS, member);
        } else if (name.equals("registerMember.nhn")) {
            Member member = parse(new RegisterMemberRequestXmlParser(), xml).member;
            if (members.containsKey(member.getStoreAccount())) {
                return memberReply(new RegisterMemberResponseXmlBuilder(), data, ResultCode.ALREADY_REGISTERED, null);
            }
            members.put(member.getStoreAccount(), member);
            return memberReply(new RegisterMemberResponseXmlBuilder(), data, ResultCode.REQ_SUCCESS, member);
        } else if (name.equals("refreshMember.nhn")) {
            Member member = parse(new RefreshMemberRequestXmlParser(), xml).member;
            if (!members.containsKey(member.getStoreAccount())) {
                return memberReply(new RefreshMemberResponseXmlBuilder(), data, ResultCode.NO_MEMBER, null);
            }
            members.put(member.getStoreAccount(), member);
            return memberReply(new RefreshMemberResponseXmlBuilder(), data, ResultCode.REQ_SUCCESS, member);
        } else if (name.equals("buyMedia.nhn") || name.equals("removeMedia.nhn")) {
            boolean buy = name.equals("buyMedia.nhn");
            Member asking;
            Media media;
            if (buy) {
                BuyMediaRequestXmlParser request = parse(new BuyMediaRequestXmlParser(), xml);
                asking = request.member;
                media = findMedia(request.mediaId, request.mediaLocale);
            } else {
                RemoveMediaRequestXmlParser request = parse(new RemoveMediaRequestXmlParser(), xml);
                asking = request.member;
                media = findMedia(request.mediaId, request.mediaLocale);
            }
            XmlBuilder builder = buy ? new BuyMediaResponseXmlBuilder() : new RemoveMediaReply();
            Member member = members.get(asking.getStoreAccount());
            if (member == null || media == null) {
                return ResultCode.getErrorPageXml(member == null ? ResultCode.NO_MEMBER : ResultCode.NOT_FOUND, builder.getRootElementName());
            }
            String id = media.getMediaId().toString();
            boolean owned = owns(member.getOwnedMedia(), id);
            if (buy != owned) {
                if (buy) {
                    member.addOwnedMedia(id);
                } else {
                    member.removeOwnedMedia(id);
                }
                member.setMemberLastUpdate(asking.getMemberLastUpdate());
            }
            data.put("resultcode", buy != owned ? ResultCode.REQ_SUCCESS : buy ? ResultCode.ALREADY_OWNED : ResultCode.NOT_OWNED);
            data.put("media", media);
            data.put("member", member);
            return builder.makeXml(data);
        } else if (name.equals("buyPackage.nhn") || name.equals("removePackage.nhn")) {
            boolean buy = name.equals("buyPackage.nhn");
            Member asking;
            SmPackage pack;
            if (buy) {
                BuyPackageRequestXmlParser request = parse(new BuyPackageRequestXmlParser(), xml);
                asking = request.member;
                pack = findPack(request.packId, request.packLocale);
            } else {
                RemovePackageRequestXmlParser request = parse(new RemovePackageRequestXmlParser(), xml);
                asking = request.member;
                pack = findPack(request.packId, request.packLocale);
            }
            XmlBuilder builder = buy ? new BuyPackageResponseXmlBuilder() : new RemovePackageReply();
            Member member = members.get(asking.getStoreAccount());
            if (member == null || pack == null) {
                return ResultCode.getErrorPageXml(member == null ? ResultCode.NO_MEMBER : ResultCode.NOT_FOUND, builder.getRootElementName());
            }
            String id = pack.getPackId().toString();
            boolean owned = owns(member.getOwnedPack(), id);
            if (buy && !owned) {
                member.addOwnedPack(id);
                // A pack brings all its media with it.
                for (Media media : medias) {
                    if (media.getBelongingPack().equals(pack.getPackId()) && media.getMediaLocale().equals(pack.getPackLocale())
                            && !owns(member.getOwnedMedia(), media.getMediaId().toString())) {
                        member.addOwnedMedia(media.getMediaId().toString());
                    }
                }
            } else if (!buy && owned) {
                member.removeOwnedPack(id);
            }
            if (buy != owned) {
                member.setMemberLastUpdate(asking.getMemberLastUpdate());
            }
            data.put("resultcode", buy != owned ? ResultCode.REQ_SUCCESS : buy ? ResultCode.ALREADY_OWNED : ResultCode.NOT_OWNED);
            data.put("smpackage", pack);
            data.put("member", member);
            return builder.makeXml(data);
        } else if (name.equals("appversion.nhn")) {
            return settings.getProperty("appversion").trim();
        } else if (name.equals("findEvent.nhn")) {
            Map<String, String> params = form(query);
            EventListReply builder = new EventListReply();
            if (!"eventlist".equals(params.get("action"))) {
                return ResultCode.getErrorPageXml(ResultCode.REQ_PARSING_ERROR, builder.getRootElementName());
            }
            ArrayList<EventInfo> events = new ArrayList<EventInfo>();
            File file = new File(root, "data/eventlist_" + params.get("locale") + ".xml");
            if (file.isFile()) {
                for (EventInfo event : parse(new EventListXmlParser(), read(file)).eventInfos) {
                    if (event.mEventEndDate.after(new Date())) {
                        event.mEventUri = baseUrl + event.mEventUri;
                        events.add(event);
                    }
                }
            }
            data.put("event", events);
            return builder.makeXml(data);
        } else if (name.equals("countlog.nhn")) {
            countLogs.add(form(xml));
            return ResultCode.getErrorPageXml(ResultCode.REQ_SUCCESS, "countlogresponse");
        }
        return null;
    }

    /** The event list the client reads carries a result code, which the cache writer leaves out. */
    private static class EventListReply extends EventListXmlBuilder {
        @Override
        public XmlBuilder buildDocument() throws com.peldatia.android.dodolpop.control.xml.ElementNotFoundException {
            insertResultCode(data.get("resultcode").toString());
            return super.buildDocument();
        }
    }

    /** The client reads the removed media's key at the top level, not as a nested media. */
    private static class RemoveMediaReply extends RemoveMediaResponseXmlBuilder {
        @Override
        public XmlBuilder buildDocument() {
            Media media = (Media) data.remove("media");
            super.buildDocument();
            insertMediaKey(media);
            return this;
        }
    }

    /** The client reads the removed pack's key at the top level, not as a nested smpackage. */
    private static class RemovePackageReply extends RemovePackageResponseXmlBuilder {
        @Override
        public XmlBuilder buildDocument() {
            SmPackage pack = (SmPackage) data.remove("smpackage");
            super.buildDocument();
            insertPackageKey(pack);
            return this;
        }
    }

    private String memberReply(XmlBuilder builder, Map<String, Object> data, int resultCode, Member member) throws Exception {
        data.put("resultcode", resultCode);
        data.put("member", member);
        return escape(builder.makeXml(data));
    }

    private Media findMedia(int id, String locale) {
        for (Media media : medias) {
            if (media.getMediaId() == id && media.getMediaLocale().equals(locale)) {
                return media;
            }
        }
        return null;
    }

    private SmPackage findPack(int id, String locale) {
        for (SmPackage pack : packs) {
            if (pack.getPackId() == id && pack.getPackLocale().equals(locale)) {
                return pack;
            }
        }
        return null;
    }

    /** A db version is the latest lastupdate of the locale's rows; 0 when it has none. */
    private long mediaVersion(String locale) {
        long version = 0;
        for (Media media : medias) {
            if (media.getMediaLocale().equals(locale)) {
                version = Math.max(version, media.getMediaLastUpdate());
            }
        }
        return version;
    }

    private long packVersion(String locale) {
        long version = 0;
        for (SmPackage pack : packs) {
            if (pack.getPackLocale().equals(locale)) {
                version = Math.max(version, pack.getPackLastUpdate());
            }
        }
        return version;
    }

    private long bannerVersion(String locale) {
        long version = 0;
        for (Banner banner : banners) {
            if (banner.getBannerLocale().equals(locale)) {
                version = Math.max(version, banner.getBannerLastUpdate());
            }
        }
        return version;
    }

    private static boolean owns(String ownedIds, String id) {
        return Arrays.asList(ownedIds.split(",")).contains(id);
    }

    /** Replies that the client URL-decodes keep their '%' and '+' this way. */
    private static String escape(String xml) {
        return xml.replace("%", "%25").replace("+", "%2B");
    }

    private static Map<String, String> form(String text) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int at = pair.indexOf('=');
                if (at > 0) {
                    map.put(pair.substring(0, at), pair.substring(at + 1));
                }
            }
        }
        return map;
    }

    private static <T extends XmlParser> T parse(T parser, String xml) throws Exception {
        parser.setXmlDoucment(xml);
        parser.parse();
        return parser;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".wav")) return "audio/wav";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".html")) return "text/html; charset=UTF-8";
        return "text/xml; charset=UTF-8";
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
