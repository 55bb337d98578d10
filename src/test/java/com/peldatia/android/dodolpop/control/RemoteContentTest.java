/*
 * Runs the network features against a fresh RemoteServer: media file downloads, the notice list,
 * the event list and count logs. Every request completes asynchronously, so each test either
 * collects callback results in a list or polls shared state, and then waits with await. The two
 * download tests first refresh the media list, because requestDownload takes a Media row from the
 * catalog.
 */
package com.peldatia.android.dodolpop.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldatia.android.dodolpop.logger.CountingLogHelper;
import com.peldatia.android.dodolpop.logger.CountingTag;
import com.peldatia.android.dodolpop.model.EventInfo;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.model.NoticeModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Files, notices, events and count logs fetched from or sent to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemoteContentTest extends ServerTestCase {

    @Test
    public void downloadSavesTheFileAndItsPath() throws Exception {
        DataController data = DataController.getInstance(context);
        UpdateController.getInstance(context).refreshMediaList("US");
        await(() -> data.findMediaById(107, "US") != null);
        // Callbacks arrive off the test's call stack, so success flags are gathered here and await
        // polls the list.
        final List<Boolean> done = new ArrayList<Boolean>();

        RemoteMediaManager.getInstance(context).requestDownload(context, data.findMediaById(107, "US"),
                new RemoteMediaManager.OnDownloadEventListener() {
                    public void onDownloadProgress(int progress) {
                    }

                    public void onDownloadComplete(Media media, boolean success) {
                        done.add(success);
                    }
                });
        await(() -> !done.isEmpty());

        assertTrue(done.get(0));
        // The saved path is looked up by the media's relative uri, and its size must match the
        // server's resource file.
        String path = data.findAbsolutePath("media/soft_chime.wav");
        assertEquals(new File("stubs/server/resource/media/soft_chime.wav").length(), new File(path).length());
        assertEquals(path, RemoteMediaManager.getInstance(context).getAbsoluteMediaPath("media/soft_chime.wav"));
    }

    @Test
    public void aMediaMissingOnTheServerFailsAndTheNextDownloadStillRuns() throws Exception {
        DataController data = DataController.getInstance(context);
        UpdateController.getInstance(context).refreshMediaList("US");
        await(() -> data.findMediaById(107, "US") != null);
        // Built by hand with an id and uri that the server catalog does not contain, so its
        // download cannot succeed.
        Media missing = new Media();
        missing.setMediaId(199);
        missing.setMediaLocale("US");
        missing.setProductType(8003);
        missing.setMediaUri("media/no_such_chime.wav");
        final List<Boolean> done = new ArrayList<Boolean>();

        // The second download is requested only after the first has reported, so the test shows
        // that a failure does not stop later downloads.
        download(missing, done);
        await(() -> done.size() == 1);
        download(data.findMediaById(107, "US"), done);
        await(() -> done.size() == 2);

        // The results arrive in request order: the missing file fails and the known one succeeds.
        assertEquals(Arrays.asList(false, true), done);
        assertTrue(new File(data.findAbsolutePath("media/soft_chime.wav")).exists());
    }

    private void download(Media media, final List<Boolean> done) {
        RemoteMediaManager.getInstance(context).requestDownload(context, media,
                new RemoteMediaManager.OnDownloadEventListener() {
                    public void onDownloadProgress(int progress) {
                    }

                    public void onDownloadComplete(Media media, boolean success) {
                        done.add(success);
                    }
                });
    }

    @Test
    public void noticeListArrivesWithItsPopup() throws Exception {
        final List<ArrayList<NoticeModel>> lists = new ArrayList<ArrayList<NoticeModel>>();
        NoticeHelper notices = NoticeHelper.getInstance(context);

        notices.requestRemoteNoticeList("US", (complete, list) -> lists.add(list));
        await(() -> !lists.isEmpty());

        assertEquals(2, lists.get(0).size());
        assertTrue(notices.isPopupNotice(lists.get(0).get(0)));
        // The notice uri is prefixed with DEF_SERVICE_TYPE, which ServerTestCase points at the
        // running server.
        assertEquals(UrlBuilder.DEF_SERVICE_TYPE + "notices/US/notice1.html", lists.get(0).get(0).mNoticeUri);
    }

    @Test
    public void eventListGivesTheEventToShow() throws Exception {
        EventController events = EventController.getInstance(context);

        events.requestNewEventInfos("US");
        await(() -> !events.getAvailableEvents().isEmpty());

        EventInfo event = events.getAvailableEvents().get(0);
        // The event uri is built on the same server base as the notice uri.
        assertEquals(UrlBuilder.DEF_SERVICE_TYPE + "events/event1.html", event.mEventUri);
    }

    @Test
    public void countLogIsSentThenItsRecentIdsCleared() throws Exception {
        CountingLogHelper log = CountingLogHelper.getInstance(context);
        log.loadUUID();
        // The count is stored in preferences under the key id_ringtone_lastest_setted, with value
        // 103.
        log.addCount(CountingTag.ID_RINGTONE_LASTEST_SETTED, 103);

        log.sendCountInfo();
        // The wait needs both the server receiving the log and the stored value being cleared; the
        // default "?" keeps a missing key apart from an empty value.
        await(() -> !server.countLogs.isEmpty() && context.getSharedPreferences(CountingTag.getPreferenceName(), 0)
                .getString("id_ringtone_lastest_setted", "?").isEmpty());

        assertEquals("103", server.countLogs.get(0).get("id_ringtone_lastest_setted"));
    }
}
