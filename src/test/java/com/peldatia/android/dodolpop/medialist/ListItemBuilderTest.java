/*
 * Checks that ListItemBuilder's mergeList and mergePackList place one banner among media or packs
 * by priority, using an ImageLoader on a Robolectric activity. Each result is flattened into
 * type:id strings, so the assertions fix both the order and the item type of every entry.
 */
package com.peldatia.android.dodolpop.medialist;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.fedorvlasov.lazylist.ImageLoader;
import com.peldatia.android.dodolpop.model.Banner;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.model.SmPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Lists and banners are merged by descending priority, nothing dropped. */
@RunWith(RobolectricTestRunner.class)
public class ListItemBuilderTest {

    @Test
    public void mediaAndPacksOfABannersPriorityFollowTheBanner() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ImageLoader images = new ImageLoader(activity);
        ArrayList<Media> medias = new ArrayList<Media>();
        ArrayList<SmPackage> packs = new ArrayList<SmPackage>();
        // Priorities 9, 7 and 5 double as ids, so each id in the result shows which item landed
        // where.
        for (int priority : new int[] {9, 7, 5}) {
            Media media = new Media();
            media.setMediaId(priority);
            media.setMediaPriority(priority);
            media.setContentsType(6702);
            medias.add(media);
            SmPackage pack = new SmPackage();
            pack.setPackId(priority);
            pack.setPackPriority(priority);
            packs.add(pack);
        }

        // With a banner of priority 7 and id 70 the order is 9, banner, 7, 5. The banner goes
        // before an item tied with it, after the items ranked above it.
        assertEquals(Arrays.asList("9101:9", "9120:70", "9101:7", "9101:5"),
                ids(ListItemBuilder.mergeList(medias, banners(7), activity, images, 8002)));
        assertEquals(Arrays.asList("9104:9", "9121:70", "9104:7", "9104:5"),
                ids(ListItemBuilder.mergePackList(packs, banners(7), activity, images)));
    }

    @Test
    public void aBannerRankedBelowTheLastMediaOrPackEndsTheList() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ImageLoader images = new ImageLoader(activity);
        Media media = new Media();
        media.setMediaId(9);
        media.setMediaPriority(9);
        media.setContentsType(6702);
        SmPackage pack = new SmPackage();
        pack.setPackId(9);
        pack.setPackPriority(9);

        // A banner at priority 3, below the only item at 9, is appended after that item rather
        // than dropped.
        assertEquals(Arrays.asList("9101:9", "9120:30"), ids(ListItemBuilder.mergeList(
                new ArrayList<Media>(Arrays.asList(media)), banners(3), activity, images, 8003)));
        assertEquals(Arrays.asList("9104:9", "9121:30"), ids(ListItemBuilder.mergePackList(
                new ArrayList<SmPackage>(Arrays.asList(pack)), banners(3), activity, images)));
    }

    /**
     * The banner id is ten times its priority, so priority 7 gives id 70, which no media or pack
     * here uses.
     */
    private static ArrayList<Banner> banners(int priority) {
        Banner banner = new Banner();
        banner.setBannerId(priority * 10);
        banner.setBannerPriority(priority);
        return new ArrayList<Banner>(Arrays.asList(banner));
    }

    /**
     * Renders each item as its list item type and id joined by a colon.
     */
    private static List<String> ids(List<ListItem> items) {
        List<String> ids = new ArrayList<String>();
        for (ListItem item : items) {
            ids.add(item.getListItemType() + ":" + item.getItemId());
        }
        return ids;
    }
}
