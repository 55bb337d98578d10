package com.peldatia.android.dodolpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.peldatia.android.dodolpop.alarm.AlarmListActivity;
import com.peldatia.android.dodolpop.main.fragment.NotificationFragment;
import com.peldatia.android.dodolpop.main.fragment.PackageListFragment;
import com.peldatia.android.dodolpop.main.fragment.RingtoneFragment;
import com.peldatia.android.dodolpop.medialist.ListItem;
import com.peldatia.android.dodolpop.medialist.MediaListPagerAdapter;
import com.peldatia.android.dodolpop.model.Banner;
import com.peldatia.android.dodolpop.mybox.MyBoxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainListActivityTest extends HostTestCase {

    private static Fragment tab(MainListActivity list) {
        return list.getSupportFragmentManager().findFragmentById(R.id.tabPlaceLayout);
    }

    @Test
    public void tabBarSwitchesTabsAndMoreOpensTheOtherScreens() throws Exception {
        MainListActivity list = openTab("ringtone");
        assertTrue(tab(list) instanceof RingtoneFragment);
        list.findViewById(R.id.main_notification_label).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(tab(list) instanceof NotificationFragment);
        list.findViewById(R.id.main_PackageButton).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(tab(list) instanceof PackageListFragment);

        View more = list.findViewById(R.id.moreMenuView);
        list.findViewById(R.id.main_MoreButton).performClick();
        assertEquals(View.VISIBLE, more.getVisibility());
        assertTrue(list.findViewById(R.id.main_MoreButton).isSelected());
        list.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertEquals(View.INVISIBLE, more.getVisibility());
        list.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, more.getVisibility());

        ShadowActivity shadow = shadowOf(list);
        int[] entries = {R.id.more_my_box, R.id.more_alarm, R.id.more_guide, R.id.more_help};
        Class<?>[] screens = {MyBoxActivity.class, AlarmListActivity.class, SNSGuideActivity.class, HelpActivity.class};
        for (int i = 0; i < entries.length; i++) {
            list.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void notificationTabShowsItsPagesTheSnsBannerAndLandsAPromotionOnSearch() throws Exception {
        MainListActivity list = openTab("notification");
        ViewPager pager = (ViewPager) list.findViewById(R.id.list_pager);
        MediaListPagerAdapter pages = (MediaListPagerAdapter) pager.getAdapter();
        assertEquals(3, pages.getPageCount());
        assertEquals(0, pager.getCurrentItem() % 3);
        assertNotNull(findText(list.getWindow().getDecorView(), "Soft Chime"));
        for (ListItem item : pages.getData().get(0)) {
            assertTrue(item.getListItemType() == 9120 || item.getMedia().getProductType() == 8003);
        }

        View banner = list.findViewById(R.id.sns_guide_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        list.findViewById(R.id.banner_image).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(SNSGuideActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // the banner shows while its counters last
        context.getSharedPreferences("dodolpop_pref", 0).edit().putInt("bannerCounterClick", 0).commit();
        Intent promotion = new Intent(context, MainListActivity.class).putExtra("tab_open", "notification")
                .putExtra(MainListActivity.REQUEST_PROMOTION, true).putExtra(MainListActivity.KEY_SEARCH_CONSTRAINT, "ping");
        MainListActivity search = Robolectric.buildActivity(MainListActivity.class, promotion).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("the search page", 2, ((ViewPager) search.findViewById(R.id.list_pager)).getCurrentItem() % 3);
        assertEquals("ping", ((TextView) search.findViewById(R.id.search_edittext)).getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.sns_guide_banner).getVisibility());
    }

    @Test
    public void packageTabShowsThePacksAndOpensAPackAndABannerWithALink() throws Exception {
        MainListActivity list = openTab("package");
        PackageListFragment packages = (PackageListFragment) tab(list);
        GridView grid = (GridView) list.findViewById(R.id.package_gridview);
        assertNotNull(findText(grid, "Morning Pack"));
        View chimes = (View) findText(grid, "Chimes 100% + Pings").getParent();
        assertEquals("Free", ((TextView) chimes.findViewById(R.id.coverart2_package_price)).getText().toString());
        assertEquals("2", ((TextView) chimes.findViewById(R.id.coverart2_icon_notisound_count)).getText().toString());
        assertEquals("0", ((TextView) chimes.findViewById(R.id.coverart2_icon_video_count)).getText().toString());

        int packAt = -1;
        int bannerAt = -1;
        for (int i = 0; i < packages.getPackInfos().size(); i++) {
            int type = packages.getPackInfos().get(i).getListItemType();
            packAt = type == 9104 && packAt < 0 ? i : packAt;
            bannerAt = type == 9121 ? i : bannerAt;
        }
        ShadowActivity shadow = shadowOf(list);
        grid.performItemClick(grid.getChildAt(packAt), packAt, 0);
        Intent detail = shadow.getNextStartedActivity();
        assertEquals(PackageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals((int) packages.getPackInfos().get(packAt).getSmPackage().getPackId(), detail.getIntExtra("packageId", -1));

        final Banner banner = packages.getPackInfos().get(bannerAt).getBanner();
        await(() -> !"NO_URI".equals(banner.getBannerUri()));
        grid.performItemClick(grid.getChildAt(bannerAt), bannerAt, 0);
        assertEquals("dodolpop://sharepackage?packageid=1", shadow.getNextStartedActivity().getDataString());
        banner.setBannerUri("NO_URI");
        grid.performItemClick(grid.getChildAt(bannerAt), bannerAt, 0);
        assertNull("a banner without its link opens nothing", shadow.getNextStartedActivity());
    }
}
