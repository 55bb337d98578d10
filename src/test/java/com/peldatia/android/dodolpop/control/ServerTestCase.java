package com.peldatia.android.dodolpop.control;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.peldatia.android.dodolpop.logger.CountingLogHelper;
import com.peldatia.android.dodolpop.server.RemoteServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Runs each test against a fresh server stand-in, with the app pointed at it, external storage
 * mounted as on a phone, and the controllers' singletons dropped so each test has its own database.
 */
public abstract class ServerTestCase {
    protected RemoteServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        dropSingletons();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context = RuntimeEnvironment.getApplication();
        server = new RemoteServer();
        UrlBuilder.DEF_SERVICE_TYPE = server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        dropSingletons();
    }

    public static void dropSingletons() throws Exception {
        Class<?>[] singletons = {DataController.class, UpdateController.class, MediaController.class,
                BannerController.class, AccountController.class, PurchaseController.class,
                RemoteMediaManager.class, EventController.class, NoticeHelper.class, CountingLogHelper.class};
        for (Class<?> singleton : singletons) {
            Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
