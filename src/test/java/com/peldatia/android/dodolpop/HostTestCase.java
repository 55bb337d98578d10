package com.peldatia.android.dodolpop;

import static org.robolectric.Shadows.shadowOf;

import com.peldatia.android.dodolpop.control.MediaPlayController;
import com.peldatia.android.dodolpop.control.ServerTestCase;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.pkg.SmPackageService;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Map;

import mediastore.MediaStoreProvider;

/**
 * The rest of the phone's part for the start and the screen tests: the media store stand-in with
 * the phone's own sounds set, a media player that can play every source, and the app's other
 * statics as a new process has them.
 */
public abstract class HostTestCase extends ServerTestCase {

    @Before
    public void startHost() throws Exception {
        for (Class<?> singleton : new Class<?>[] {SystemSoundManager.class, MediaPlayController.class}) {
            Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        SmPackageService.mContext = null;
        SmPackageService.status = 0;
        MainActivity.started = false;
        MediaStoreProvider.install();
        // a phone comes with its own ringtone, notification and alarm sounds set
        String[][] tones = {{Settings.System.RINGTONE, "Phone Ring", MediaStore.Audio.Media.IS_RINGTONE},
                {Settings.System.NOTIFICATION_SOUND, "Phone Note", MediaStore.Audio.Media.IS_NOTIFICATION},
                {Settings.System.ALARM_ALERT, "Phone Alarm", MediaStore.Audio.Media.IS_ALARM}};
        for (String[] tone : tones) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DATA, "/system/media/audio/" + tone[1] + ".ogg");
            row.put(MediaStore.MediaColumns.TITLE, tone[1]);
            row.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
            row.put(tone[2], 1);
            Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, row);
            Settings.System.putString(context.getContentResolver(), tone[0], uri.toString());
        }
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
    }

    /** Launches the app by its launcher intent and lets the start-up sync finish (its spinner closes). */
    protected Activity launch() throws Exception {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        // the sync's last steps run on the thread of its last reply, after the spinner is told to close
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return !(dialog instanceof ProgressDialog && dialog.isShowing()) && !runningOnAWorker(MainActivity.class);
        });
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** After the start-up sync, MainListActivity as the main menu opens it on the given tab. */
    protected MainListActivity openTab(String tab) throws Exception {
        Activity main = launch();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start-up opened (an event page) is not what the test looks for
        }
        Intent intent = new Intent(context, MainListActivity.class).putExtra(MainListActivity.REQUEST_TAB_OPEN, tab);
        MainListActivity list = Robolectric.buildActivity(MainListActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return list;
    }

    /** The first shown view under root whose text is the given one. */
    protected static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean runningOnAWorker(Class<?> code) {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith(code.getName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
