package com.peldatia.android.dodolpop;

import com.peldatia.android.dodolpop.control.MediaPlayController;
import com.peldatia.android.dodolpop.control.ServerTestCase;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.pkg.SmPackageService;

import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

import mediastore.MediaStoreProvider;

/**
 * The rest of the phone's part for the start and the screen tests: the media store stand-in, a
 * media player that can play every source, and the app's other statics as a new process has them.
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
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
    }
}
