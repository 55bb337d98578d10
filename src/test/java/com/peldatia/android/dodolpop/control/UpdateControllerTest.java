/*
 * Checks UpdateController's start-up refreshes and the later completion of partial media and
 * banner rows, against RemoteServer. Each refresh reports through one shared listener into a map
 * keyed by update type, so waiting for the map to reach a given size means that many refreshes
 * have finished. syncCatalog runs the media, package and banner refreshes together. Most tests
 * start from that catalog; the others probe locale fallback, incremental fetching, unknown banners
 * and a stopped server.
 */
package com.peldatia.android.dodolpop.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peldatia.android.dodolpop.model.Banner;
import com.peldatia.android.dodolpop.model.Media;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start-up sync and the completion of partial rows, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateControllerTest extends ServerTestCase {
    /**
     * Written from refresh callbacks and read by the polling test thread, and keyed by type, so
     * each refresh adds exactly one entry.
     */
    private final Map<String, Boolean> reports = new ConcurrentHashMap<String, Boolean>();
    private final UpdateController.OnUpdateEventListener listener = (type, result, e) -> reports.put(type, result);

    private DataController syncCatalog(String locale) throws Exception {
        UpdateController update = UpdateController.getInstance(context);
        update.refreshMediaList(locale, listener);
        update.refreshPackageList(locale, listener);
        update.refreshBannerSimpleList(locale, listener);
        // Three entries means all three refreshes have reported, successful or not.
        await(() -> reports.size() == 3);
        return DataController.getInstance(context);
    }

    @Test
    public void startUpSyncFillsEachTableAndReportsIt() throws Exception {
        DataController data = syncCatalog("US");

        assertEquals(3, reports.size());
        // Each of the three refreshes has to have reported success.
        assertFalse(reports.containsValue(false));
        // These counts come from the server's catalog; right after a refresh, every media row is
        // still partial.
        assertEquals(8, data.findAllPartialMedia("US").size());
        assertEquals(2, data.findAllPackList("US").size());
        // findPackageList is URL-decoded by the client: '%' and '+' in names survive it.
        assertEquals("Chimes 100% + Pings", data.findPackById(2, "US").getPackName());
        // Banners are counted per product type: one for 8001, three for 8002 and two for 8003.
        assertEquals(1, data.findAllBanner("US", 8001, false).size());
        assertEquals(3, data.findAllBanner("US", 8002, false).size());
        assertEquals(2, data.findAllBanner("US", 8003, false).size());
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void localeWithoutDataFallsBackToUs() throws Exception {
        UpdateController.getInstance(context).refreshMediaList("KR", listener);
        await(() -> reports.size() == 1);
        DataController data = DataController.getInstance(context);

        assertTrue(reports.get(UpdateController.KEY_MEDIA));
        assertFalse(data.hasLocaleDB("KR", "media"));
        assertTrue(data.hasLocaleDB("US", "media"));
        LocaleHelper locale = new LocaleHelper(context);
        // With no KR rows, the DB locale is mapped to US and reported as SETTED_MAPPED_LOCALE.
        assertEquals(LocaleHelper.SETTED_MAPPED_LOCALE, locale.tryInitializeDBLocale());
        assertEquals("US", locale.getCurrentDbLocale());
    }

    @Test
    public void onlyRowsNewerThanTheLocalLastUpdateAreFetched() throws Exception {
        DataController data = DataController.getInstance(context);
        Media local = new Media();
        local.setMediaId(999);
        local.setMediaLocale("US");
        local.setMediaUri("media/local.wav");
        local.setMediaLastUpdate(202512010950L);
        ArrayList<Media> rows = new ArrayList<Media>();
        rows.add(local);
        // The single local row sets the last update time that the next refresh sends to the
        // server.
        data.updateSimpleMediaTable(rows);

        UpdateController.getInstance(context).refreshMediaList("US", listener);
        await(() -> reports.size() == 1);
        // 107 and 108 are the only server rows newer than 202512010950.
        assertEquals(3, data.findAllPartialMedia("US").size());
        assertNull(data.findMediaById(106, "US"));

        reports.clear();
        // A second refresh finds nothing newer, still reports success, and leaves the count at 3.
        UpdateController.getInstance(context).refreshMediaList("US", listener);
        await(() -> reports.size() == 1);
        assertTrue(reports.get(UpdateController.KEY_MEDIA));
        assertEquals(3, data.findAllPartialMedia("US").size());
    }

    @Test
    public void partialMediaGetTheirDetails() throws Exception {
        DataController data = syncCatalog("US");

        // Partial rows are filled in asynchronously, so the test waits until none are left.
        MediaController.getInstance(context).loadAllPartailMedia("US");
        await(() -> data.getCountPartialMedia("US") == 0);

        Media media = data.findMediaById(103, "US");
        // The name keeps its '%' and '+' after the detail fetch too.
        assertEquals("100% Fun + Bells", media.getMediaName());
        assertEquals("thumb/music.png", media.getMediaThumb());
    }

    @Test
    public void partialBannerGetsItsDetails() throws Exception {
        DataController data = syncCatalog("US");
        Banner partial = data.findBannerById(203, "US", true);
        BannerController banners = BannerController.getInstance(context);
        // Right after the start-up sync, banner 203 still holds only partial details.
        assertTrue(banners.isPartialBannerInfo(partial));
        final Banner[] answer = new Banner[1];

        // The callback receives the completed banner, or the failure as an exception.
        banners.requestFullBannerInfoUpdate(partial, (banner, e) -> answer[0] = banner);
        await(() -> answer[0] != null);

        // The details are written to the database, not only handed to the callback.
        assertEquals("banner/ringtone_low.png", data.findBannerById(203, "US", true).getBannerImageLow());
        assertFalse(banners.isPartialBannerInfo(answer[0]));
    }

    @Test
    public void unknownBannerIsReportedAsFailed() throws Exception {
        Banner unknown = new Banner();
        unknown.setBannerId(299);
        unknown.setBannerLocale("US");
        unknown.setBannerImageLow("NO_IMAGE");
        final Exception[] failure = new Exception[1];

        BannerController.getInstance(context).requestFullBannerInfoUpdate(unknown, (banner, e) -> failure[0] = e);
        await(() -> failure[0] != null);

        // A failed lookup leaves no row for the unknown id.
        assertNull(DataController.getInstance(context).findBannerById(299, "US", true));
    }

    @Test
    public void unreachableServerIsReportedAsFailure() throws Exception {
        // The server is stopped before the request, so the listener must report false rather than
        // never being called.
        server.stop();

        UpdateController.getInstance(context).refreshPackageList("US", listener);
        await(() -> reports.size() == 1);

        assertFalse(reports.get(UpdateController.KEY_PACKAGE));
    }
}
