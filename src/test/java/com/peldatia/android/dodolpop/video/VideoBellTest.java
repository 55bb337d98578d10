/*
 * Drives the incoming-call path end to end. callState sets the phone's call state and broadcasts
 * it. The app then starts a monitor service and either VideoBellActivity or, on one device model,
 * VideoBellService, and the tests build that screen or service from the captured intent. setUp
 * gives every test a known ringer mode and known volumes, and registers a video through
 * SystemSoundManager as slot 0, so the bell has something to play and the tests can check what is
 * put back. PhoneContacts answers caller-name lookups from a static map. The last test shows that
 * a ringtone not set through the app, or set with another contents type, starts no bell.
 */
package com.peldatia.android.dodolpop.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.SysConfigMonitorService;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.video.call.VideoBellActivity;
import com.peldatia.android.dodolpop.video.call.VideoBellService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/** A call rings while a video set through the app is the ringtone: the video bell shows it. */
@RunWith(RobolectricTestRunner.class)
public class VideoBellTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Shared by setUp and the tests to set, and later read back, the ringer mode and stream
     * volumes.
     */
    private AudioManager audio;
    /**
     * The video made the ringtone in setUp; the bell's player must use its URI as the data source.
     */
    private Media video;

    @Before
    public void setUp() throws Exception {
        VideoPhone.setUp();
        audio = (AudioManager) context.getSystemService(AudioManager.class);
        // Starting from a normal ringer, ring volume 5 and music volume 3 lets the tests see the
        // bell silence the ringer, raise the music stream, and then restore both.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        video = VideoPhone.phoneVideo(context, "Dance", 10);
        // The bell only appears for a ringtone set through the app, so setup makes that setting
        // and fails early if it is refused.
        assertTrue(SystemSoundManager.getInstance(context).setSystemSound(video, 0));
    }

    /** The phone's contacts, as far as a lookup of a caller's number goes. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Static so a test can fill it before the provider instance exists; keys are numbers as
         * stored in contacts, values are display names.
         */
        static final Map<String, String> NAMES = new HashMap<String, String>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every lookup gets the display-name and number columns, whatever projection,
            // selection or sort order was passed.
            MatrixCursor rows = new MatrixCursor(new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.NUMBER });
            for (Map.Entry<String, String> contact : NAMES.entrySet()) {
                // The last path segment of a phone lookup URI is the number being looked up;
                // PhoneNumberUtils.compare lets "555-0100" match "5550100" despite the dash.
                if (PhoneNumberUtils.compare(contact.getKey(), uri.getLastPathSegment())) {
                    rows.addRow(new Object[] { contact.getValue(), contact.getKey() });
                }
            }
            // With no match the cursor is empty rather than null, so the screen sees a caller with
            // no contact name.
            return rows;
        }

        @Override
        public boolean onCreate() {
            // Returns true so the provider counts as loaded; the type and write methods below do
            // nothing, since lookups only query.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The phone's call state changes and it tells the apps. */
    private void callState(int state, String number) {
        // The telephony shadow is updated first so code that asks TelephonyManager for the state
        // while handling the broadcast sees the same state.
        shadowOf(context.getSystemService(TelephonyManager.class)).setCallState(state, number);
        // Maps the int state to the string extra the broadcast carries: ringing to RINGING,
        // off-hook to OFFHOOK, anything else to IDLE.
        String extra = state == TelephonyManager.CALL_STATE_RINGING ? TelephonyManager.EXTRA_STATE_RINGING
                : state == TelephonyManager.CALL_STATE_OFFHOOK ? TelephonyManager.EXTRA_STATE_OFFHOOK : TelephonyManager.EXTRA_STATE_IDLE;
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extra).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Runs the queued receivers on the main looper so their effects are visible when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextBell() {
        Intent next;
        // Drains started activities in order, discarding any that are not the bell, and returns
        // null once the queue is empty; activities dropped here are gone for later checks.
        while ((next = shadowOf(context).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(VideoBellActivity.class.getName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void ringingShowsTheCallerAndPlaysTheVideoSilencingTheRingerUntilHangUp() throws Exception {
        // Registers PhoneContacts under the contacts authority so the bell's caller-name lookup
        // reaches the map.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        PhoneContacts.NAMES.put("555-0100", "Mina");
        callState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        // The monitor service is the first service started on a ringing broadcast.
        assertEquals(SysConfigMonitorService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        Intent bell = nextBell();
        assertEquals("5550100", bell.getStringExtra("incomingNumber"));

        ActivityController<VideoBellActivity> controller = Robolectric.buildActivity(VideoBellActivity.class, bell).setup();
        VideoBellActivity screen = controller.get();
        String shown = ((TextView) screen.findViewById(R.id.incoming_number_field)).getText().toString();
        // Only the trailing digits are checked, with spaces removed, since the screen may format
        // the number.
        assertTrue(shown, shown.replace(" ", "").endsWith("5550100"));
        assertEquals("Mina", ((TextView) screen.findViewById(R.id.caller_name_field)).getText().toString());
        // While the bell shows, the ringer mode is silent.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // Ring volume 5 plays the video at music volume 9.
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        VideoPhone.showSurface((SurfaceView) screen.findViewById(R.id.video_surface));
        // The activity's player is read from its private mPlayer field.
        MediaPlayer player = ReflectionHelpers.getField(screen, "mPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(video.getMediaUri()), shadowOf(player).getDataSource());
        // Looping keeps the video going for as long as the call rings.
        assertTrue(player.isLooping());

        // Accept presses the headset button; refuse asks the phone service to end the call, and
        // closes the bell where the phone service answers no ITelephony, as here.
        screen.findViewById(R.id.btn_call_accept).performClick();
        Intent press = shadowOf(context).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_BUTTON.equals(i.getAction())).findFirst().get();
        KeyEvent key = press.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, key.getKeyCode());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.btn_call_refusal).performClick();
        assertTrue(screen.isFinishing());

        // Hanging up dismisses the bell; leaving it puts the ringer and volume back.
        callState(TelephonyManager.CALL_STATE_IDLE, null);
        // The idle state makes the app send the dismiss broadcast; the ringer and volume are only
        // checked after the screen is paused and stopped.
        assertTrue(shadowOf(context).getBroadcastIntents().stream()
                .anyMatch(i -> "com.peldatia.android.dodolpop.action.VIDEO_BELL_DISMISS".equals(i.getAction())));
        controller.pause().stop();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // END means the player was released when the screen stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void onTheModelsTheCodeNamesTheBellIsAWindowOverTheCallScreen() throws Exception {
        // On the device model set here, the bell is a window added by a service rather than an
        // activity.
        ShadowBuild.setModel("IM-A870K");
        callState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertNull(nextBell());
        // The first started service is the monitor service and is skipped; the second is the
        // bell's service.
        shadowOf(context).getNextStartedService();
        Intent start = shadowOf(context).getNextStartedService();
        assertEquals(VideoBellService.class.getName(), start.getComponent().getClassName());

        // The service is driven by hand: created, then given one start command carrying the
        // captured intent.
        ServiceController<VideoBellService> service = Robolectric.buildService(VideoBellService.class, start).create().startCommand(0, 1);
        WindowManager windows = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The bell's view is the first view added to the window manager.
        View overlay = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().get(0);
        assertTrue(((TextView) overlay.findViewById(R.id.incoming_number_field)).getText().toString().replace(" ", "").endsWith("5550100"));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        VideoPhone.showSurface((SurfaceView) overlay.findViewById(R.id.video_surface));
        MediaPlayer player = ReflectionHelpers.getField(service.get(), "mPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        // Answered: the window goes and the ringer comes back.
        callState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        // Going off-hook makes the service stop itself; destroying it then removes the window and
        // restores the ringer.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().isEmpty());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void noBellWhenTheRingtoneWasChangedOutsideTheAppOrIsNotAVideo() throws Exception {
        // The ringtone is changed directly through RingtoneManager, bypassing SystemSoundManager;
        // ringing then starts no bell.
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE,
                Uri.parse("content://media/internal/audio/media/3"));
        callState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertNull(nextBell());
        // Returning to idle ends the first call, so the next ringing broadcast is a new call.
        callState(TelephonyManager.CALL_STATE_IDLE, null);

        Media song = VideoPhone.phoneVideo(context, "Song", 10);
        // With this contents type and media id, the app still accepts the setting, yet ringing
        // starts no bell.
        song.setContentsType(6702);
        song.setMediaId(12);
        assertTrue(SystemSoundManager.getInstance(context).setSystemSound(song, 0));
        callState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertNull(nextBell());
    }
}
