/*
 * Starts MainActivity under Robolectric and checks what follows its start-up sync: the notice
 * popup, a stored event list reopened on the next start, the update prompt and shared links. start
 * builds the activity and waits until some dialog has appeared and the latest one is not a showing
 * progress dialog. dialogWith polls every shown dialog for a given message. Started activities
 * come off the shadow's queue in order, so nextStarted and link drain the entries they do not
 * want. redirect asks the server for a shared link's 302 Location, and that app-scheme URL is what
 * the tests feed in.
 */
package com.peldatia.android.dodolpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.peldatia.android.dodolpop.alarm.AlarmSettingActivity;
import com.peldatia.android.dodolpop.control.DataController;
import com.peldatia.android.dodolpop.control.NoticeHelper;
import com.peldatia.android.dodolpop.control.UrlBuilder;
import com.peldatia.android.dodolpop.control.UrlSchemeHandler;
import com.peldatia.android.dodolpop.model.EventInfo;
import com.peldatia.android.dodolpop.model.NoticeModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

/** What MainActivity shows after its start-up sync: the notice popup, the update prompt, shared links. */
@RunWith(RobolectricTestRunner.class)
public class StartPopupsTest extends HostTestCase {

    private MainActivity start(Intent intent) throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // progressShowing counts "no dialog yet" as still starting, so the wait ends only once a
        // dialog has been shown and the latest is not a showing ProgressDialog.
        await(() -> main.getWindow() != null && !progressShowing());
        return main;
    }

    private static boolean progressShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Note that a null latest dialog returns true here, so callers keep waiting.
        return dialog == null || (dialog instanceof android.app.ProgressDialog && dialog.isShowing());
    }

    /** Waits for a shown dialog, the platform's or the app's own, that says the text. */
    private static Dialog dialogWith(final CharSequence text) throws Exception {
        final Dialog[] found = new Dialog[1];
        await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView own = dialog.findViewById(R.id.txt_message);
                // Platform AlertDialogs keep their message in the shadow, and the app's own
                // dialogs in a txt_message view. Any other dialog yields null, which
                // String.valueOf turns into "null" before the comparison.
                CharSequence says = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage()
                        : own != null ? own.getText() : null;
                if (dialog.isShowing() && text.toString().equals(String.valueOf(says))) {
                    // A later match overwrites an earlier one, so the last matching dialog in
                    // shown order is returned.
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void noticePopupShowsOnceAndOpensTheNotice() throws Exception {
        MainActivity main = start(new Intent(context, MainActivity.class));
        AlertDialog popup = (AlertDialog) dialogWith("New sound packs");
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The positive button opens NoticeDetailActivity with the notice page URL made of the
        // service type, the US locale and notice1.html.
        Intent detail = nextStarted(main, NoticeDetailActivity.class);
        assertEquals(UrlBuilder.DEF_SERVICE_TYPE + "notices/US/notice1.html", detail.getStringExtra(NoticeDetailActivity.KEY_NOTICE_URI));
        // once read, neither notice pops up again
        for (NoticeModel notice : NoticeHelper.getInstance(context).getNoticeList()) {
            assertFalse(NoticeHelper.getInstance(context).isPopupNotice(notice));
        }
    }

    @Test
    public void storedLiveEventOpensOnTheNextStart() throws Exception {
        launch();
        final File saved = new File(context.getExternalFilesDir("data"), "eventlist.xml");
        // The event list is written to eventlist.xml. Waiting for the closing tag ensures the file
        // is complete before the restart reads it.
        await(() -> saved.isFile() && new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains("</eventlist>"));
        // a new process: the statics as it has them, the stored list kept
        dropSingletons();
        startHost();
        MainActivity main = (MainActivity) launch();
        // On the second start, the stored list opens EventNotiActivity with the event infos as a
        // parcelable list.
        Intent event = nextStarted(main, EventNotiActivity.class);
        ArrayList<EventInfo> events = event.getParcelableArrayListExtra(EventNotiActivity.KEY_EVENT_INFOS);
        assertTrue(events.get(0).mEventUri.endsWith("events/event1.html"));
    }

    @Test
    public void updatePromptShowsTwicePerNewerVersion() throws Exception {
        // the installed app is older than the server's version 1
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 0;
        final MainActivity main = start(new Intent(context, MainActivity.class));
        // With versionCode 0 and the server reporting 1, the sync shows the update prompt.
        AlertDialog prompt = (AlertDialog) dialogWith(context.getText(R.string.update_dialog_message));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(main).getNextStartedActivity();
        // Other screens may have started first, so the queue is read up to the first ACTION_VIEW
        // intent, which is the store link.
        while (!Intent.ACTION_VIEW.equals(store.getAction())) {
            store = shadowOf(main).getNextStartedActivity();
        }
        assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());

        // Counts the alerts shown so far. A reply of 1 adds one prompt, a further reply of 1 adds
        // none, and a reply of 2 adds one again. That gives two prompts per newer version,
        // counting the one from start-up.
        int shown = ShadowAlertDialog.getShownDialogs().size();
        versionReply(main, "1");
        assertEquals(shown + 1, ShadowAlertDialog.getShownDialogs().size());
        versionReply(main, "1");
        assertEquals(shown + 1, ShadowAlertDialog.getShownDialogs().size());
        versionReply(main, "2");
        assertEquals(shown + 2, ShadowAlertDialog.getShownDialogs().size());
    }

    private static void versionReply(final MainActivity main, final String version) throws Exception {
        // handleResponse runs on its own thread, which is joined before the looper is idled, so
        // any prompt it posts to the main thread is shown before the count.
        Thread reply = new Thread(() -> main.handleResponse(UrlBuilder.getUrlString("appversion.nhn"), version, null));
        reply.start();
        reply.join();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sharedMediaLinkOpensItsTab() throws Exception {
        // The shared link for media 103 redirects to an app-scheme URL. Opening it starts
        // MainListActivity on the forShare tab with media id 103.
        MainActivity main = start(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect(UrlBuilder.buildShareMediaUrl(103)))));
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent tab = shadowOf(main).getNextStartedActivity();
        assertEquals(MainListActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals("forShare", tab.getStringExtra("tab_open"));
        assertEquals(103, tab.getIntExtra("KEY_OPEN_MEDIA_ID", 0));
    }

    @Test
    public void sharedLinkOfAnUnknownMediaSaysSo() throws Exception {
        // Media 999 is unknown, so the app shows its wrong-media-info message.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("dodolpop://sharemedia?mediaid=999")));
        dialogWith(context.getString(R.string.popup_msg_wrong_media_info));
    }

    @Test
    public void linkParsingAndItsErrorCodes() throws Exception {
        MainActivity main = start(new Intent(context, MainActivity.class));
        // After the sync, pack 2 is known, which the sharepackage link below relies on.
        assertTrue(DataController.getInstance(context).findPackById(2, "US") != null);

        // Only the app's own scheme is handled; an http link with the same path is not.
        assertFalse(UrlSchemeHandler.isHandlingUrlIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://sharemedia?mediaid=103"))));
        // shared links as the app shares them, opened on a phone: the server sends them on to the app
        String alarmLink = redirect(UrlBuilder.buildShareAlarmUrl("Wake up", 1800000L, 62));
        // The redirect carries the alarm name, the time in milliseconds (1800000 is 30 minutes)
        // and the repeat value.
        assertEquals("dodolpop://sharealarm?version=1&alarmname=Wake+up&time=1800000&repeat=62", alarmLink);
        assertEquals(UrlSchemeHandler.HANDLE_ERROR_NONE, link(main, alarmLink));
        Intent alarm = shadowOf(main).getNextStartedActivity();
        assertEquals(AlarmSettingActivity.class.getName(), alarm.getComponent().getClassName());
        // Shared alarms open AlarmSettingActivity with alarm_id -2 and the link's name, time and
        // repeat.
        assertEquals(-2, alarm.getIntExtra("alarm_id", 0));
        assertEquals("Wake up", alarm.getStringExtra("name"));
        assertEquals(1800000L, alarm.getLongExtra("time", 0));
        assertEquals(62, alarm.getIntExtra("repeat", 0));

        assertEquals(UrlSchemeHandler.HANDLE_ERROR_NONE, link(main, redirect(UrlBuilder.buildSharePackageUrl(2))));
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("packageId", 0));
        // Unknown pack 9 gives HANDLE_ERROR_SHARE_PACKAGE, and the hex media id below gives
        // HANDLE_ERROR_SHARE_MEDIA.
        assertEquals(UrlSchemeHandler.HANDLE_ERROR_SHARE_PACKAGE, link(main, "dodolpop://sharepackage?packageid=9"));
        assertEquals(UrlSchemeHandler.HANDLE_ERROR_SHARE_MEDIA, link(main, "dodolpop://sharemedia?mediaid=0x3E7"));
        // The eventlist link starts MainActivity.
        assertEquals(UrlSchemeHandler.HANDLE_ERROR_NONE, link(main, "dodolpop://eventlist"));
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The next screen that main started of the given class, skipping the others; null if none. */
    private static Intent nextStarted(MainActivity main, Class<?> screen) {
        Intent started = shadowOf(main).getNextStartedActivity();
        // Discards started intents of other classes until one of the given class appears, or until
        // the queue is empty.
        while (started != null && !started.getComponent().getClassName().equals(screen.getName())) {
            started = shadowOf(main).getNextStartedActivity();
        }
        return started;
    }

    private static String redirect(String sharedLink) throws Exception {
        HttpURLConnection get = (HttpURLConnection) new URL(sharedLink).openConnection();
        // Redirects are not followed, so the 302 status and its Location header can be read.
        get.setInstanceFollowRedirects(false);
        assertEquals(302, get.getResponseCode());
        return get.getHeaderField("Location");
    }

    private static int link(MainActivity main, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        assertTrue(UrlSchemeHandler.isHandlingUrlIntent(intent));
        // Empties the started-activity queue first, so the caller's next read is the activity this
        // link started.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the links below are checked against what they start alone
        }
        // Handled with the US locale; the returned code is one of UrlSchemeHandler's HANDLE_ERROR
        // values.
        return UrlSchemeHandler.handleUrlScheme(main, intent, "US");
    }
}
