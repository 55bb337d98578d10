/*
 * Tests sound packs and My Box under Robolectric. Before each test, syncCatalogue asks
 * UpdateController for the US media and package lists and waits until pack 2 and media 108 are
 * stored, so every test starts with that catalogue. Tests open PackageDetailActivity,
 * MyBoxActivity or SmPackageService, act on their views, and wait through settle, which runs the
 * main looper in 50 ms steps until a condition holds. CompanionPack.install and remove are called
 * to bring a pack's companion app in or take it out. The helpers download media, find the My Box
 * lists, and read row names, texts and media-store paths for the asserts.
 */
package com.peldatia.android.dodolpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peldatia.android.dodolpop.control.AccountController;
import com.peldatia.android.dodolpop.control.DataController;
import com.peldatia.android.dodolpop.control.FileManager;
import com.peldatia.android.dodolpop.control.RemoteMediaManager;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.control.UpdateController;
import com.peldatia.android.dodolpop.control.Util;
import com.peldatia.android.dodolpop.logger.CountingLogHelper;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.mybox.MyBoxActivity;
import com.peldatia.android.dodolpop.mybox.MyBoxMediaListFragment;
import com.peldatia.android.dodolpop.pkg.SmPackageService;
import com.peldatia.android.dodolpop.widget.CustomAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import smpackage.CompanionPack;

/** Sound packs and My Box: package detail, the companion pack app coming and going and launching the app, My Box. */
@RunWith(RobolectricTestRunner.class)
public class PacksTest extends HostTestCase {
    /**
     * This is the shared DataController singleton, set before every test and read by the tests and
     * the download helper.
     */
    private DataController data;

    /** The start-up sync has brought the server's packs and (partial) media. */
    @Before
    public void syncCatalogue() throws Exception {
        data = DataController.getInstance(context);
        UpdateController update = UpdateController.getInstance(context);
        update.refreshMediaList("US");
        update.refreshPackageList("US");
        // Both ids are needed because later tests look up pack 2 and media 106 and 108 through
        // this controller.
        await(() -> data.findPackById(2, "US") != null && data.findMediaById(108, "US") != null);
    }

    @Test
    public void packNotInstalledIsCompletedFromServerAndBuyOpensItsStorePage() throws Exception {
        // The pack's companion app is not installed here, so the detail has to fetch the pack's
        // media from the server; settle waits until the first pager shows a title.
        PackageDetailActivity detail = open(1);
        settle(() -> !text(detail, R.id.first_pager_current_title).isEmpty());
        assertTrue(server.requests.contains("findMediaDetailList.nhn"));
        assertEquals("Morning Pack", text(detail, R.id.top_bar_title));
        assertEquals("1", text(detail, R.id.txt_video_count));
        assertEquals("2", text(detail, R.id.first_pager_max_index));
        // Without the companion app, the action button offers to buy the pack.
        assertEquals(detail.getString(R.string.package_detail_buy), text(detail, R.id.btn_set));

        detail.findViewById(R.id.btn_set).performClick();
        // Buying opens the store page for the pack's companion package and finishes the detail
        // screen.
        assertEquals("market://details?id=com.peldatia.android.dodolpop.smpackage1",
                shadowOf(detail).getNextStartedActivity().getDataString());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void detailPreviewsVideoSharesOpensLinksAndCloses() throws Exception {
        PackageDetailActivity detail = open(1);
        settle(() -> !text(detail, R.id.first_pager_current_title).isEmpty());
        ((ViewPager) detail.findViewById(R.id.first_pager)).setCurrentItem(0, false);
        settle(() -> "Sunset Drive".equals(text(detail, R.id.first_pager_current_title)));
        // Only the disc in the centre shows its play button, so centredPlayButton finds the disc
        // now on screen.
        centredPlayButton(detail, R.id.first_pager).performClick();
        settle(() -> detail.findViewById(R.id.view_play_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.video_surface).getVisibility());
        assertEquals("Sunset Drive", text(detail, R.id.view_play_title));

        detail.findViewById(R.id.btn_share).performClick();
        // The started intent is a chooser, and the share intent itself is carried in EXTRA_INTENT.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text must end with a space followed by the share URL for pack 1.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + com.peldatia.android.dodolpop.control.UrlBuilder.buildSharePackageUrl(1)));
        detail.findViewById(R.id.btn_packbannerlink).performClick();
        assertEquals("dodolpop://sharepackage?packageid=1", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.btn_themelink1).performClick();
        // The theme link opens the app's own sharemedia URI for media 102.
        assertEquals("dodolpop://sharemedia?mediaid=102", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.btn_previous).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void installedPackPreviewsItsOwnMediaAndSetMakesThemTheSoundsAndThePackCurrent() throws Exception {
        // The companion app is installed before the screen opens, so the detail reads the pack's
        // media from it and the button reads "set" instead of "buy".
        CompanionPack.install(context, 2);
        PackageDetailActivity detail = open(2);
        settle(() -> "Door Bell".equals(text(detail, R.id.first_pager_current_title))
                && "Ping".equals(text(detail, R.id.second_pager_current_title)));
        assertEquals(detail.getString(R.string.package_detail_set), text(detail, R.id.btn_set));
        // INVISIBLE rather than GONE keeps the price button's space in the layout.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.package_price_btn).getVisibility());

        centredPlayButton(detail, R.id.second_pager).performClick();
        settle(() -> detail.findViewById(R.id.view_play_layout).getVisibility() == View.VISIBLE);
        assertEquals("Ping", text(detail, R.id.view_play_title));

        detail.findViewById(R.id.btn_set).performClick();
        // Set does its work and then finishes the screen, so settle waits for the finish before
        // the sounds are read.
        settle(detail::isFinishing);
        SystemSoundManager sound = SystemSoundManager.getInstance(context);
        assertEquals(Integer.valueOf(2), sound.getCurrentSmPackageId());
        // Slot 0 is the ringtone and slot 1 the notification sound, as the two asserts below show.
        assertEquals(Integer.valueOf(106), sound.getCurrentMedia(0).getMediaId());
        assertEquals(Integer.valueOf(108), sound.getCurrentMedia(1).getMediaId());
        // The default ringtone points to a media-store row whose file is named from the slot and
        // the media id; slot 0 with media 106 gives currentSet0id106.
        assertTrue(pathOf(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE)).endsWith("/currentSet0id106"));
        assertTrue(pathOf(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION)).endsWith("/currentSet1id108"));
    }

    @Test
    public void companionInstallOwnsAndMapsThePackAndItsRemovalUndoesItsSounds() throws Exception {
        String account = CountingLogHelper.getInstance(context).loadUUID();
        AtomicInteger memberSaves = new AtomicInteger();
        // Integer.valueOf(...).equals(what) is false for null or any other kind of notification,
        // so only member-info updates are counted.
        data.addObserver((observable, what) -> {
            if (Integer.valueOf(DataController.NOTIFY_MEMBER_INFO_UPDATED).equals(what)) {
                memberSaves.incrementAndGet();
            }
        });
        AccountController.getInstance(context).syncAccount("US");
        // syncAccount must save member info twice before the test goes on.
        await(() -> memberSaves.get() == 2);
        // The phone's default ringtone is kept so that, after the pack is removed, the test can
        // check it has come back.
        Uri defaultRingtone = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);

        CompanionPack.install(context, 2);
        // Installing the companion app makes pack 2 owned, and with it both of its media, 106 and
        // 108.
        settle(() -> data.isOwnedPack(2));
        assertTrue(data.isOwnedMedia(106) && data.isOwnedMedia(108));
        // The pack must also be recorded as owned on the server for this account's member.
        await(() -> "2".equals(server.member(account).getOwnedPack()));
        RemoteMediaManager media = RemoteMediaManager.getInstance(context);
        // While the companion app is installed, the media path resolves to a raw resource inside
        // the companion package.
        assertEquals("android.resource://com.peldatia.android.dodolpop.smpackage2/raw/door_bell",
                media.getAbsoluteMediaPath("media/door_bell.wav"));
        FileManager files = new FileManager(context);
        // Installing also writes a file named ping into the notification media folder on the SD
        // card.
        assertTrue(new File(files.getRootPath(FileManager.PathType.PathTypeSDMediaNotification), "ping").exists());

        SystemSoundManager sound = SystemSoundManager.getInstance(context);
        assertTrue(sound.setSystemSound(data.findMediaById(106, "US"), 0));
        sound.setCurrentSmPackage(data.findPackById(2, "US"));
        // Setting media 106 in slot 0 creates the currentSet0id106 copy that the removal must
        // delete.
        File currentSet = new File(files.getRootPath(FileManager.PathType.PathTypeMedia), "currentSet0id106");
        assertTrue(currentSet.exists());

        CompanionPack.remove(context, 2);
        // Removing the app deletes that copy, clears the current pack to -1, restores the saved
        // default ringtone, and makes the media path remote again.
        settle(() -> !currentSet.exists());
        assertEquals(Integer.valueOf(-1), sound.getCurrentSmPackageId());
        assertEquals(defaultRingtone, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
        assertTrue(Util.isRemotePath(media.getAbsoluteMediaPath("media/door_bell.wav")));
    }

    @Test
    public void companionLaunchOpensTheAppOnThePackageTabAndThePacksDetail() throws Exception {
        Intent launch = new Intent(context, SmPackageService.class).putExtra("packId", 2);
        // The service is started with packId 2, using flags 0 and start id 1.
        Robolectric.buildService(SmPackageService.class, launch).create().startCommand(0, 1);
        // The service starts MainActivity from the application context, so the intent is read from
        // the application's shadow.
        Intent main = shadowOf((android.app.Application) context).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity app = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Map<String, Intent> opened = new HashMap<String, Intent>();
        settle(() -> {
            // Every started intent is drained into a map keyed by class name, so the order of
            // starts does not matter; a later intent for the same class replaces an earlier one.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                opened.put(next.getComponent().getClassName(), next);
            }
            return opened.containsKey(PackageDetailActivity.class.getName());
        });
        assertEquals(2, opened.get(PackageDetailActivity.class.getName()).getIntExtra("packageId", -1));
        // Besides the detail, the app must also have opened the main list on the package tab.
        assertEquals("package", opened.get(MainListActivity.class.getName()).getStringExtra(MainListActivity.REQUEST_TAB_OPEN));
    }

    @Test
    public void myBoxListsDownloadsSetsOnePicksFromPhoneDeletesTheOtherAndSearches() throws Exception {
        download(103);
        download(105);
        Uri phoneRingtone = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        MyBoxActivity box = Robolectric.buildActivity(MyBoxActivity.class).setup().get();
        // Purpose 0 selects the ringtone list among the My Box tabs.
        ListView ringtones = tabList(box, 0);
        settle(() -> names(ringtones).equals(Arrays.asList("100% Fun + Bells", "Bird Call")));

        // Child 0 opens the system ringtone picker, so media rows start at child 1: child 1 is
        // "100% Fun + Bells" (media 103) and child 2 is "Bird Call".
        ringtones.performItemClick(ringtones.getChildAt(1), 1, 0);
        SystemSoundManager sound = SystemSoundManager.getInstance(context);
        assertEquals(Integer.valueOf(103), sound.getCurrentMedia(0).getMediaId());
        assertTrue(pathOf(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE)).endsWith("/fun_bells.wav"));

        ringtones.performItemClick(ringtones.getChildAt(0), 0, 0);
        Intent picker = shadowOf(box).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // Returning the phone's own ringtone from the picker makes it the default ringtone again.
        shadowOf(box).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, phoneRingtone));
        assertEquals(phoneRingtone, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));

        box.findViewById(R.id.btn_edit).performClick();
        // Edit mode shows delete buttons on the rows; settle waits until the row's button is
        // visible.
        settle(() -> ringtones.getChildAt(2).findViewById(R.id.btn_delete).getVisibility() == View.VISIBLE);
        File birdCall = new File(RemoteMediaManager.getInstance(context).getAbsoluteMediaPath("media/bird_call.wav"));
        ringtones.getChildAt(2).findViewById(R.id.btn_delete).performClick();
        // Confirming the dialog removes the row from the list and deletes the downloaded file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(() -> names(ringtones).equals(Arrays.asList("100% Fun + Bells")));
        assertFalse(birdCall.exists());

        box.findViewById(R.id.btn_tab4).performClick();
        // The search tab is used only once no partial media is left for US.
        settle(() -> data.findAllPartialMedia("US").isEmpty());
        // Purpose 5 selects the search list.
        ListView search = tabList(box, 5);
        ((EditText) box.findViewById(R.id.search_edittext)).setText("fun");
        settle(() -> names(search).equals(Arrays.asList("100% Fun + Bells")));
    }

    @Test
    public void myBoxDeleteRefusesPackAndMissingMediaNamesUsesAndAMissingOneIsDownloadedBeforeItIsSet() throws Exception {
        download(103);
        download(105);
        // Media 103 is made the ringtone so that deleting it asks for confirmation naming that
        // use.
        assertTrue(SystemSoundManager.getInstance(context).setSystemSound(data.findMediaById(103, "US"), 0));
        // Deleting the file leaves Bird Call listed but not downloaded.
        new File(RemoteMediaManager.getInstance(context).getAbsoluteMediaPath("media/bird_call.wav")).delete();
        CompanionPack.install(context, 2);
        MyBoxActivity box = Robolectric.buildActivity(MyBoxActivity.class).setup().get();
        ListView ringtones = tabList(box, 0);
        // With the companion app installed, the pack's Door Bell is listed as a third row.
        settle(() -> names(ringtones).equals(Arrays.asList("100% Fun + Bells", "Bird Call", "Door Bell")));
        box.findViewById(R.id.btn_edit).performClick();
        settle(() -> ringtones.getChildAt(3).findViewById(R.id.btn_delete).getVisibility() == View.VISIBLE);

        ringtones.getChildAt(3).findViewById(R.id.btn_delete).performClick();
        // Door Bell belongs to an installed pack, so deleting it shows a toast asking to remove
        // the package first.
        assertEquals(box.getString(R.string.mybox_toast_remove_package_first), ShadowToast.getTextOfLatestToast());
        ringtones.getChildAt(2).findViewById(R.id.btn_delete).performClick();
        // Bird Call has no file, so deleting it shows the not-downloaded toast.
        assertEquals(box.getString(R.string.toast_not_downloaded_media), ShadowToast.getTextOfLatestToast());
        ringtones.getChildAt(1).findViewById(R.id.btn_delete).performClick();
        // The message is the remove title followed by the use in brackets, here the ringtone that
        // media 103 is set as.
        assertEquals(box.getString(R.string.mybox_popup_title_really_remove) + "(" + box.getString(R.string.product_ringtone) + ")",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Dismissing the dialog without confirming leaves all three rows.
        assertEquals(3, names(ringtones).size());

        // The second click turns edit mode off, so the next row tap sets the media instead of
        // deleting it.
        box.findViewById(R.id.btn_edit).performClick();
        ringtones.performItemClick(ringtones.getChildAt(2), 2, 0);
        // Tapping the missing Bird Call first shows a CustomAlertDialog, and its OK button
        // downloads the file and then sets it.
        settle(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        settle(() -> Integer.valueOf(105).equals(SystemSoundManager.getInstance(context).getCurrentMedia(0).getMediaId()));
        // After the download the file exists at its path again.
        assertTrue(new File(RemoteMediaManager.getInstance(context).getAbsoluteMediaPath("media/bird_call.wav")).exists());
    }

    @Test
    public void myBoxListsAPackOnlyWhileItsCompanionIsInstalledOpensItAndEditUninstallsIt() throws Exception {
        CompanionPack.install(context, 2);
        MyBoxActivity box = Robolectric.buildActivity(MyBoxActivity.class).setup().get();
        box.findViewById(R.id.btn_tab4).performClick();
        settle(() -> data.findAllPartialMedia("US").isEmpty());
        ListView search = tabList(box, 5);
        ((EditText) box.findViewById(R.id.search_edittext)).setText("chime");
        // With the companion app installed, searching "chime" finds the pack row.
        settle(() -> names(search).equals(Arrays.asList("Chimes 100% + Pings")));
        search.performItemClick(search.getChildAt(0), 0, 0);
        // Tapping the pack row starts a screen with packageId 2.
        assertEquals(2, shadowOf(box).getNextStartedActivity().getIntExtra("packageId", -1));
        box.findViewById(R.id.btn_edit).performClick();
        settle(() -> search.getChildAt(0).findViewById(R.id.btn_delete).getVisibility() == View.VISIBLE);
        search.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The uninstall start is posted to the main looper, so the looper is idled before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent uninstall = shadowOf(box).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // Edit mode does not delete a pack's row directly; confirming asks the system to uninstall
        // the pack's companion package.
        assertEquals("package:com.peldatia.android.dodolpop.smpackage2", uninstall.getDataString());

        CompanionPack.remove(context, 2);
        ((EditText) box.findViewById(R.id.search_edittext)).setText("chime ");
        // With the companion app gone, the pack is no longer listed for the changed search text.
        settle(() -> names(search).isEmpty());
    }

    private PackageDetailActivity open(int packId) {
        // PackageDetailActivity is given the pack through its packageId extra.
        Intent intent = new Intent(context, PackageDetailActivity.class).putExtra("packageId", packId);
        return Robolectric.buildActivity(PackageDetailActivity.class, intent).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        // Throws ClassCastException if the view with this id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The play button of the pager's centred disc, the only one shown. */
    private static View centredPlayButton(android.app.Activity activity, int pagerId) {
        ViewGroup pager = (ViewGroup) activity.findViewById(pagerId);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages without their own play button return null from findViewById and are skipped.
            View button = pager.getChildAt(i).findViewById(R.id.media_play_btn);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                return button;
            }
        }
        // When no play button is visible, the search fails the test instead of returning null.
        throw new AssertionError("no centred disc");
    }

    private void download(int mediaId) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // The request goes through RemoteMediaManager for the stored US media with this id.
        RemoteMediaManager.getInstance(context).requestDownload(context, data.findMediaById(mediaId, "US"),
                new RemoteMediaManager.OnDownloadEventListener() {
                    @Override
                    public void onDownloadProgress(int progress) {
                    }

                    @Override
                    public void onDownloadComplete(Media media, boolean isCompleted) {
                        // A failed download leaves done false, so settle keeps waiting and ends in
                        // a timeout.
                        done.set(isCompleted);
                    }
                });
        settle(done::get);
    }

    /** The list of the My Box tab that shows the given purpose. */
    private static ListView tabList(MyBoxActivity box, int purpose) {
        // The first MyBoxMediaListFragment whose argument_purpose equals the given value is
        // chosen; a tab with no arguments would throw here.
        for (Fragment tab : box.getSupportFragmentManager().getFragments()) {
            if (tab instanceof MyBoxMediaListFragment && tab.getArguments().getInt("argument_purpose") == purpose) {
                return ((ListFragment) tab).getListView();
            }
        }
        throw new AssertionError("no tab " + purpose);
    }

    /** The names the list's media rows show, header left out. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        // Rows are counted from getHeaderViewsCount, so header children are skipped and only
        // laid-out child views are read.
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.media_name)).getText().toString());
        }
        return names;
    }

    private String pathOf(Uri uri) {
        // Only the DATA column is asked for, so column 0 is the file path; a URI with no row makes
        // moveToFirst false and getString throw.
        Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.Audio.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(0);
        cursor.close();
        return path;
    }

    /** Lets the screen's clock and threads run until the condition holds; fails after ten seconds. */
    static void settle(Callable<Boolean> condition) throws Exception {
        // The deadline is 30000 ms of real time; the condition is checked first, so a condition
        // that already holds returns at once.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass moves the main looper's clock on by 50 ms and runs what falls due, then
            // sleeps 10 ms of real time so that other threads can make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
