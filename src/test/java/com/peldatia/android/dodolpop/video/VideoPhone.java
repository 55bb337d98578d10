package com.peldatia.android.dodolpop.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.peldatia.android.dodolpop.MainActivity;
import com.peldatia.android.dodolpop.control.DataController;
import com.peldatia.android.dodolpop.control.LocalMediaManager;
import com.peldatia.android.dodolpop.control.MediaPlayController;
import com.peldatia.android.dodolpop.control.RemoteMediaManager;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.model.Media;

import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import mediastore.MediaStoreProvider;

/** The phone's part for the video screens: storage, media store, player, surfaces and cameras. */
final class VideoPhone {

    private VideoPhone() {
    }

    /** Storage mounted, an empty media store, a player that plays the files that exist, the app started. */
    static void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The managers keep the first test's context; each test starts them anew.
        for (Class<?> c : new Class<?>[] { DataController.class, SystemSoundManager.class, LocalMediaManager.class,
                RemoteMediaManager.class, MediaPlayController.class }) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        MediaStoreProvider.install();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String path = ReflectionHelpers.getField(source, "dataSource");
            return path.startsWith("/") && !new File(path).isFile() ? null : new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        MainActivity.started = true;
    }

    /** Writes the short placeholder video to the given path, as a camera or a copy would. */
    static File writeVideo(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (InputStream in = VideoPhone.class.getResourceAsStream("/video/clip.mp4");
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    /** A video the phone holds: the file under DCIM and its row in the media store. */
    static Media phoneVideo(Application context, String name, int seconds) throws Exception {
        File file = writeVideo(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name + ".mp4"));
        return LocalMediaManager.getInstance(context).generateVideoObject(name, file.getPath(), seconds, "640x480");
    }

    /** The window shows the surface: its holder tells its callbacks. */
    static void showSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** A back camera (and a front one) recording at 640x480, as the phone reports them. */
    static void cameras(Application context, boolean front) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, front);
        for (int id = 0; id < (front ? 2 : 1); id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
            for (int quality : new int[] { CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_480P }) {
                ShadowCamcorderProfile.addProfile(id, quality, ShadowCamcorderProfile.createProfile(60, quality, 2, 2,
                        3000000, 30, 640, 480, 3, 96000, 2, 44100));
            }
        }
    }
}
