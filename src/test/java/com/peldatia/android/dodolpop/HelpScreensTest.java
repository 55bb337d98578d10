/*
 * Robolectric tests that drive the help, notice, event, app info, SNS guide and
 * translation-volunteer screens against the server set up by ServerTestCase. Each test builds real
 * activities, clicks their views and reads the intents they start through shadows, then often
 * builds the next screen from that very intent, so a flow is followed from screen to screen.
 * Asynchronous work is waited on with await conditions. Page-script entry points are reached
 * through callPageScript, and singleton state is read by reflection or reset with dropSingletons.
 */
package com.peldatia.android.dodolpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peldatia.android.dodolpop.control.EventController;
import com.peldatia.android.dodolpop.control.NoticeHelper;
import com.peldatia.android.dodolpop.control.ServerTestCase;
import com.peldatia.android.dodolpop.control.UrlBuilder;
import com.peldatia.android.dodolpop.model.EventInfo;
import com.peldatia.android.dodolpop.model.NoticeModel;
import com.peldatia.android.dodolpop.relay.TransRelay;
import com.peldatia.android.dodolpop.trans.OnTransVolunteerRequestFinishListener;
import com.peldatia.android.dodolpop.trans.TransVolunteerRequestResult;
import com.peldatia.android.dodolpop.trans.TransVolunteerRequester;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

/** Help, notices, events, app info, the SNS guide and the translation volunteer, on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest extends ServerTestCase {
    private final Application app = RuntimeEnvironment.getApplication();
    private String root;

    @Before
    public void setUp() {
        MainActivity.started = true;
        // Every expected server URL below is built from this root, so the assertions follow
        // whatever service type UrlBuilder uses by default.
        root = UrlBuilder.DEF_SERVICE_TYPE;
    }

    @Test
    public void helpShowsNewNoticesUntilTheListIsReadAndTheVersionState() throws Exception {
        // The notice download is asynchronous; the callback's list is collected here and the test
        // waits for it so that HelpActivity finds the notices already loaded and still unread.
        final ArrayList<ArrayList<NoticeModel>> loaded = new ArrayList<ArrayList<NoticeModel>>();
        NoticeHelper.getInstance(app).requestRemoteNoticeList("US", new NoticeHelper.OnNoticeListDownloadEventListener() {
            public void onNoticeDownloadEvent(boolean ok, ArrayList<NoticeModel> list) {
                loaded.add(list);
            }
        });
        await(() -> !loaded.isEmpty());

        ActivityController<HelpActivity> help = Robolectric.buildActivity(HelpActivity.class).setup();
        View newMark = help.get().findViewById(R.id.ic_notice_new);
        assertEquals(View.VISIBLE, newMark.getVisibility());
        assertEquals(View.GONE, help.get().findViewById(R.id.item_trans).getVisibility());
        final TextView updateGuide = help.get().findViewById(R.id.update_guide);
        // The version check ends asynchronously; the guide becoming selected is the sign it is
        // done, after which the no-update text is expected.
        await(() -> updateGuide.isSelected());
        assertEquals(app.getString(R.string.help_guide_no_update), updateGuide.getText().toString());
        help.get().findViewById(R.id.item_report).performClick();
        // getNextStartedActivity consumes one started intent per call, so the report, share, rate
        // and app info checks must stay in this order, one click per read.
        Intent mail = shadowOf(help.get()).getNextStartedActivity();
        assertEquals("mailto:support@app-help.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.user_info_app_version) + ": 1.0"));
        help.get().findViewById(R.id.item_share).performClick();
        // Sharing goes through a chooser, so the actual share intent is the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(help.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
        help.get().findViewById(R.id.item_rate).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(help.get()).getNextStartedActivity().getDataString());
        help.get().findViewById(R.id.item_appinfo).performClick();
        assertEquals(AppInfoActivity.class.getName(), shadowOf(help.get()).getNextStartedActivity().getComponent().getClassName());

        help.get().findViewById(R.id.item_notice).performClick();
        Intent toNotices = shadowOf(help.get()).getNextStartedActivity();
        // NoticeActivity is built from the intent HelpActivity started, so whatever extras it
        // passes are part of what is checked.
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class, toNotices).setup().get();
        ListView list = notices.findViewById(R.id.notice_list);
        // The US notice list from the server holds two notices; the first is unread, so its row
        // shows the new icon.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("New sound packs", ((TextView) row.findViewById(R.id.li_notice_title)).getText().toString());
        assertEquals("12.01", ((TextView) row.findViewById(R.id.li_notice_update)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.li_notice_icon_new).getVisibility());
        row.performClick();
        Intent toDetail = shadowOf(notices).getNextStartedActivity();
        // A row click opens the detail with that notice's page URL, built from root and the
        // country code.
        assertEquals(root + "notices/US/notice1.html", toDetail.getStringExtra(NoticeDetailActivity.KEY_NOTICE_URI));

        // Leaving the list marks the notices read: the same row rebuilt afterwards hides its new
        // icon, and HelpActivity hides its new mark once it goes through restart and resume.
        notices.findViewById(R.id.btn_previous).performClick();
        assertTrue(notices.isFinishing());
        View reread = list.getAdapter().getView(0, null, list);
        assertEquals(View.INVISIBLE, reread.findViewById(R.id.li_notice_icon_new).getVisibility());
        help.pause().stop().restart().resume();
        assertEquals(View.INVISIBLE, newMark.getVisibility());
    }

    @Test
    public void noticeDetailShowsThePageAndItsContentSearch() throws Exception {
        Intent intent = new Intent(app, NoticeDetailActivity.class)
                .putExtra(NoticeDetailActivity.KEY_NOTICE_TITLE, "New sound packs")
                .putExtra(NoticeDetailActivity.KEY_NOTICE_URI, root + "notices/US/notice1.html");
        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, intent).setup().get();
        WebView page = detail.findViewById(R.id.notice_detail_webview);
        assertEquals(root + "notices/US/notice1.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("New sound packs", ((TextView) detail.findViewById(R.id.txt_titlebar)).getText().toString());

        // A page button calls the bridge; a content search opens MainListActivity with the keyword
        // and finishes the detail screen.
        callPageScript(page, "moveToContentSearch", "bell");
        Intent search = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainListActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("bell", search.getStringExtra(MainListActivity.KEY_SEARCH_CONSTRAINT));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void eventPopupShowsTheLiveEventUntilToldNotToAgain() throws Exception {
        final EventController events = EventController.getInstance(app);
        events.requestNewEventInfos("US");
        await(() -> events.getAvailableEvents().size() == 1);
        ArrayList<EventInfo> live = events.getAvailableEvents();

        // closed after the screen came back from its saved state, as after the process was ended
        Bundle state = new Bundle();
        // The saved state goes through a Parcel and back, as the system does when the process is
        // ended, so EventInfo must survive parceling; its class loader is needed to read the
        // bundle back.
        Robolectric.buildActivity(EventNotiActivity.class, eventIntent(live)).setup().saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        state = parcel.readBundle(EventInfo.class.getClassLoader());
        EventNotiActivity closed = Robolectric.buildActivity(EventNotiActivity.class, eventIntent(live)).setup(state).get();
        assertEquals(live.get(0).mEventUri, shadowOf((WebView) closed.findViewById(R.id.event_webview)).getLastLoadedUrl());
        // A plain close leaves the event available, so the count stays 1.
        closed.findViewById(R.id.event_close_button).performClick();
        assertTrue(closed.isFinishing());
        assertEquals(1, events.getAvailableEvents().size());

        EventNotiActivity searched = Robolectric.buildActivity(EventNotiActivity.class, eventIntent(live)).setup().get();
        callPageScript((WebView) searched.findViewById(R.id.event_webview), "moveToContentSearch", "bell");
        assertEquals("bell", shadowOf(searched).getNextStartedActivity().getStringExtra(MainListActivity.KEY_SEARCH_CONSTRAINT));

        EventNotiActivity noShow = Robolectric.buildActivity(EventNotiActivity.class, eventIntent(live)).setup().get();
        noShow.findViewById(R.id.event_no_show_button).performClick();
        assertTrue(noShow.isFinishing());
        // Don't-show-again finishes with result code 1048 and removes the event from the available
        // list.
        assertEquals(1048, shadowOf(noShow).getResultCode());
        assertEquals(0, events.getAvailableEvents().size());

        // the saved list keeps the count, and so does a later refresh from the server
        final File saved = new File(app.getExternalFilesDir("data"), "eventlist.xml");
        // The file is written asynchronously; the wait holds until it ends at its closing
        // eventlist tag and contains a popup count of 0.
        await(() -> saved.isFile() && new String(Files.readAllBytes(saved.toPath()), "UTF-8").matches("(?s).*popupcount>0<.*</eventlist>\\s*"));
        // With the singletons dropped, the new EventController has to load its events from that
        // file; the wait ends once its private list has entries.
        dropSingletons();
        final EventController reloaded = EventController.getInstance(app);
        await(() -> !eventInfos(reloaded).isEmpty());
        assertEquals(0, reloaded.getAvailableEvents().size());
        // The refresh replaces the list object, so reference inequality tells when the server
        // answer has been applied; a count still at 0 shows the refresh keeps the saved popup
        // count.
        final Object before = eventInfos(reloaded);
        reloaded.requestNewEventInfos("US");
        await(() -> eventInfos(reloaded) != before);
        assertEquals(0, reloaded.getAvailableEvents().size());
    }

    private Intent eventIntent(ArrayList<EventInfo> events) {
        return new Intent(app, EventNotiActivity.class).putParcelableArrayListExtra(EventNotiActivity.KEY_EVENT_INFOS, new ArrayList<EventInfo>(events));
    }

    private static ArrayList<?> eventInfos(EventController events) throws Exception {
        // The field name must match EventController's field, or getDeclaredField throws
        // NoSuchFieldException.
        Field list = EventController.class.getDeclaredField("mEventInfos");
        list.setAccessible(true);
        return (ArrayList<?>) list.get(events);
    }

    @Test
    public void appInfoOpensEachTextFromRaw() {
        AppInfoActivity info = Robolectric.setupActivity(AppInfoActivity.class);
        // Parallel arrays: the i-th click must open SimpleTextActivity titled with the i-th
        // string.
        int[] items = {R.id.item_licenses, R.id.item_terms, R.id.item_opensource_licenses};
        int[] titles = {R.string.appinfo_license, R.string.appinfo_terms_of_servicce, R.string.appinfo_opensource_license};
        for (int i = 0; i < items.length; i++) {
            info.findViewById(items[i]).performClick();
            Intent intent = shadowOf(info).getNextStartedActivity();
            String content = intent.getStringExtra(SimpleTextActivity.KEY_CONTENT);
            // More than 100 characters shows the raw text was actually read rather than left
            // empty.
            assertTrue(content.length() > 100);
            SimpleTextActivity text = Robolectric.buildActivity(SimpleTextActivity.class, intent).setup().get();
            assertEquals(app.getString(titles[i]), ((TextView) text.findViewById(R.id.text_title)).getText().toString());
            assertEquals(content, ((TextView) text.findViewById(R.id.simple_text)).getText().toString());
        }
    }

    @Test
    public void snsGuideOfAListedLocaleComesFromTheServer() throws Exception {
        SNSGuideActivity guide = Robolectric.setupActivity(SNSGuideActivity.class);
        WebView page = guide.findViewById(R.id.webview);
        // In this run the locale resolves to en_US, which the server lists, so pages come from
        // root; the first tab loads the kakao guide and tab 3 the whatsapp one.
        assertEquals(root + "snsguide/en_US/snsguide_kakao.html", shadowOf(page).getLastLoadedUrl());
        guide.findViewById(R.id.btn_tab3).performClick();
        assertEquals(root + "snsguide/en_US/snsguide_whatsapp.html", shadowOf(page).getLastLoadedUrl());

        // A store link inside the page is taken over by the client, which returns true and starts
        // an ACTION_VIEW intent; startApp from page script opens the market URL of the given
        // package.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://play.google.com/store/apps/details?id=com.whatsapp"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(guide).getNextStartedActivity().getAction());
        callPageScript(page, "startApp", "com.whatsapp");
        assertEquals("market://details?id=com.whatsapp", shadowOf(guide).getNextStartedActivity().getDataString());
    }

    @Test
    @Config(qualifiers = "ko-rKP-ldpi")
    public void snsGuideOfAnUnlistedLocaleIsBundled() throws Exception {
        // ko-rKP is not listed on the server, so the guide falls back to bundled assets chosen by
        // language and density, and the asset path it loads must really exist.
        SNSGuideActivity guide = Robolectric.setupActivity(SNSGuideActivity.class);
        WebView page = guide.findViewById(R.id.webview);
        guide.findViewById(R.id.btn_tab5).performClick();
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/snsguide_ko_ldpi/snsguide_band.html", url);
        assertNotNull(app.getAssets().open(url.substring("file:///android_asset/".length())));
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void volunteerAddressIsCheckedAndSentToTheRelay() throws Exception {
        // The relay receives the volunteer request; stopping it in finally keeps a failed
        // assertion from leaving it running.
        TransRelay relay = TransRelay.start();
        try {
            HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
            // The translation item is hidden in the default run of the first test and shown under
            // ja-rJP.
            assertEquals(View.VISIBLE, help.findViewById(R.id.item_trans).getVisibility());

            // An address without an at sign is refused before anything is sent, so only the second
            // one reaches the relay, with the sender and the locale as ja_JP.
            assertEquals(app.getString(R.string.trans_result_invalid_email), volunteer(help, "yuki.example.jp"));
            assertEquals(app.getString(R.string.trans_result_success), volunteer(help, "yuki@example.jp"));
            assertEquals(1, relay.outbox.size());
            assertEquals("yuki@example.jp", relay.outbox.get(0).get("from"));
            assertEquals("ja_JP", relay.outbox.get(0).get("lang"));
        } finally {
            relay.stop();
        }
    }

    @Test
    public void requesterRefusesKoreanKoreaAndEnglishAndReportsAFailedConnection() throws Exception {
        // Korean Korea and UK English are refused before any connection; plain ko is accepted, and
        // with no relay started in this test it reports CONNECTION_FAIL.
        assertEquals(TransVolunteerRequestResult.RESULT_UNSUPPORTED_LOCALE, request(Locale.KOREA));
        assertEquals(TransVolunteerRequestResult.RESULT_UNSUPPORTED_LOCALE, request(Locale.UK));
        assertEquals(TransVolunteerRequestResult.RESULT_CONNECTION_FAIL, request(new Locale("ko")));
    }

    private String volunteer(HelpActivity help, String address) throws Exception {
        help.findViewById(R.id.item_trans).performClick();
        final Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input_box_custom_input_dialog)).setText(address);
        input.findViewById(R.id.btn_positive_custom_input_dialog).performClick();
        // The result dialog opens after the request returns; waiting for a newer dialog that has a
        // message view skips the input dialog itself.
        await(() -> ShadowDialog.getLatestDialog() != input && ShadowDialog.getLatestDialog().findViewById(R.id.txt_message) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_message)).getText().toString();
    }

    private static TransVolunteerRequestResult request(Locale locale) throws InterruptedException {
        final TransVolunteerRequestResult[] result = new TransVolunteerRequestResult[1];
        TransVolunteerRequester requester = new TransVolunteerRequester("yuki@example.jp", locale, new OnTransVolunteerRequestFinishListener() {
            public void onTransVolunteerRequestFinish(TransVolunteerRequestResult r) {
                result[0] = r;
            }
        });
        requester.start();
        // Joins for up to 30 seconds; if the thread has not reported by then, result[0] stays null
        // and the caller's assertion fails.
        requester.join(30000);
        return result[0];
    }

    /** Calls a bridge method as page script would: only those marked for JavaScript are reachable. */
    private static void callPageScript(WebView page, String name, String argument) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("JSInterface");
        // getMethod finds only public methods taking one String; the annotation check then
        // confirms the page could really call it.
        Method method = bridge.getClass().getMethod(name, String.class);
        assertTrue(name + " is not reachable from the page", method.isAnnotationPresent(JavascriptInterface.class));
        method.invoke(bridge, argument);
    }
}
