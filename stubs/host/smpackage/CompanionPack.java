/*
 * Stand-in for a companion sound-pack app, com.peldatia.android.dodolpop.smpackage<id>, which
 * can't be had here. Host only: compiled with the tests and the start, never with the app.
 *
 * Its raw resources (packageinfo, medialist, the media and images) are the files of
 * stubs/host/smpackage/smpackage<id>/, a raw name being a file name without its extension; pack 2
 * of the server stand-in's data set ships. install() puts the package, its launcher activity and
 * these Resources into Robolectric's package manager and delivers PACKAGE_ADDED to the app's
 * receivers; remove() takes them out again and delivers PACKAGE_REMOVED.
 */
package smpackage;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;

import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class CompanionPack extends Resources {
    private static final int FIRST_RAW_ID = 0x7f990000;
    private final File mDir;
    private final List<String> mFiles;

    private CompanionPack(Context app, File dir) {
        super(app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration());
        mDir = dir;
        mFiles = Arrays.asList(dir.list());
    }

    @Override
    public int getIdentifier(String name, String defType, String defPackage) {
        for (int i = 0; "raw".equals(defType) && i < mFiles.size(); i++) {
            if (mFiles.get(i).startsWith(name + ".")) {
                return FIRST_RAW_ID + i;
            }
        }
        return 0;
    }

    @Override
    public InputStream openRawResource(int id) throws NotFoundException {
        try {
            return new FileInputStream(new File(mDir, mFiles.get(id - FIRST_RAW_ID)));
        } catch (IndexOutOfBoundsException | FileNotFoundException e) {
            throw new NotFoundException("raw resource " + id);
        }
    }

    public static String packageName(int packId) {
        return "com.peldatia.android.dodolpop.smpackage" + packId;
    }

    public static void install(Context app, int packId) {
        String pkg = packageName(packId);
        CompanionPack res = new CompanionPack(app, new File("stubs/host/smpackage/smpackage" + packId));
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ShadowPackageManager.resources.put(pkg, res);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Launcher";
        pm.addResolveInfoForIntent(launcherIntent(), launcher);
        broadcast(app, Intent.ACTION_PACKAGE_ADDED, pkg);
    }

    public static void remove(Context app, int packId) {
        String pkg = packageName(packId);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.removePackage(pkg);
        ShadowPackageManager.resources.remove(pkg);
        pm.removeResolveInfosForIntent(launcherIntent(), pkg);
        broadcast(app, Intent.ACTION_PACKAGE_REMOVED, pkg);
    }

    /**
     * Robolectric registers the manifest's receivers without the data part of their filters, so
     * the package broadcast is handed, as the system hands it, to each receiver that the package
     * manager resolves for it.
     */
    private static void broadcast(Context app, String action, String pkg) {
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }
}
