/*
 * Exercises the media, path, member and banner tables on Robolectric's SQLite through
 * DataController, the same way the app does. Each test drops the controller singletons first, so
 * DataController.getInstance opens its database again. Rows are mostly written in two stages, as
 * partial rows first and then as full ones, to check that the second write completes the first
 * instead of adding a new row.
 */
package com.peldatia.android.dodolpop.control.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.peldatia.android.dodolpop.control.DataController;
import com.peldatia.android.dodolpop.control.ServerTestCase;
import com.peldatia.android.dodolpop.model.Banner;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.model.Member;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The DAOs on Robolectric's SQLite, reached as the app reaches them, through DataController. */
@RunWith(RobolectricTestRunner.class)
public class DataControllerDbTest {
    private Context context;
    private DataController data;

    @Before
    public void openDatabase() throws Exception {
        // Without dropping the singletons, a DataController left over from an earlier test could
        // be reused.
        ServerTestCase.dropSingletons();
        context = RuntimeEnvironment.getApplication();
        data = DataController.getInstance(context);
    }

    /**
     * The last update time is set equal to the id, so among ids 1 and 2 the newest last update is
     * 2.
     */
    private static Media media(int id, int priority, String name) {
        Media media = new Media();
        media.setMediaId(id);
        media.setMediaLocale("US");
        media.setMediaName(name);
        media.setMediaArtist("Bell & Co");
        media.setProductType(8002);
        media.setContentsType(6702);
        media.setMediaPriority(priority);
        media.setMediaUri("media/" + id + ".wav");
        media.setMediaThumb("thumb/" + id + ".png");
        media.setMediaLastUpdate(id);
        return media;
    }

    @Test
    public void partialMediaRowsAreCompletedAndListedByPriority() {
        // Rows written through updateSimpleMediaTable count as partial, so both of these are
        // partial.
        data.updateSimpleMediaTable(new ArrayList<Media>(Arrays.asList(media(1, 10, ""), media(2, 20, ""))));
        assertEquals(2, data.getCountPartialMedia("US"));
        assertEquals(2, data.findMediaLastUpdate("US"));

        // Only id 1 is completed, now with priority 30 and a name.
        data.updateMediaTable(new ArrayList<Media>(Arrays.asList(media(1, 30, "Bell's Tune"))));

        assertEquals(1, data.getCountPartialMedia("US"));
        ArrayList<Media> list = data.findMediaListByTypes(8002, 6702, "US");
        // The first row listed is id 1 with its full name, so the full write replaced the partial
        // row rather than adding a second one.
        assertEquals(1, list.get(0).getMediaId().intValue());
        assertEquals("Bell's Tune", list.get(0).getMediaName());
    }

    @Test
    public void downloadedPathJoinsItsMedia() {
        data.updateMediaTable(new ArrayList<Media>(Arrays.asList(media(1, 10, "One"), media(2, 20, "Two"))));

        // The path is keyed by the same relative uri that media(1) set, which is how it joins to
        // its media.
        data.updateAbsolutePath("media/1.wav", "/sdcard/media/1.wav");

        assertEquals("/sdcard/media/1.wav", data.findAbsolutePath("media/1.wav"));
        // Only media 1 has a stored path, so only media 1 is listed.
        ArrayList<Media> local = data.findMediaListHavingLocalPath("US");
        assertEquals(1, local.size());
        assertEquals(1, local.get(0).getMediaId().intValue());
        data.deleteAbsolutePath("media/1.wav");
        // Deleting the path also removes the media from the list of ones with a local path.
        assertTrue(data.findMediaListHavingLocalPath("US").isEmpty());
    }

    @Test
    public void memberIsKeptAsOneRow() throws Exception {
        Member member = new Member();
        member.setStoreAccount("device-1");
        member.setDeviceId("device-1");
        member.setMemberLastUpdate(1);
        data.saveMember(member);
        member.setOwnedMedia("101,103");
        member.setMemberLastUpdate(2);
        // A second save of the same member updates its owned media and last update time.
        data.saveMember(member);

        // Dropping the singletons forces a new DataController, so the values read next must come
        // from the database.
        ServerTestCase.dropSingletons();
        Member saved = DataController.getInstance(context).findMember();

        assertEquals("101,103", saved.getOwnedMedia());
        assertEquals(2, saved.getMemberLastUpdate());
    }

    @Test
    public void partialBannerIsCompletedAndHiddenOnesLeftOut() {
        Banner shown = new Banner();
        shown.setBannerId(1);
        shown.setBannerLocale("US");
        shown.setBannerPriority(5);
        shown.setBannerProductType(8002);
        shown.setBannerContentsType(6701);
        shown.setBannerEnable(1);
        Banner hidden = new Banner();
        hidden.setBannerId(2);
        hidden.setBannerLocale("US");
        hidden.setBannerPriority(4);
        hidden.setBannerProductType(8002);
        hidden.setBannerContentsType(6701);
        hidden.setBannerEnable(0);
        // Two banners share product and contents type; the second has enable set to 0.
        data.updateSimpleBannerTable(new ArrayList<Banner>(Arrays.asList(shown, hidden)));

        shown.setBannerImageLow("banner/low.png");
        // Only the enabled banner is completed with its image.
        data.updateBannerInfo(shown);

        assertEquals("banner/low.png", data.findBannerById(1, "US", false).getBannerImageLow());
        // The banner with enable 0 is left out of both the list and the lookup by id.
        assertEquals(1, data.findAllBanner("US", 8002, 6701, false).size());
        assertNull(data.findBannerById(2, "US", false));
    }
}
