package com.peldatia.android.dodolpop;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start: the phone's part only (HostTestCase, ServerTestCase), then MainActivity by its
 * launcher intent, until its
 * start-up sync is over; prints the texts on the screen and, under native graphics, saves
 * target/start-<size>.png.
 * Run: mvn -B test -Dtest=Start (pom.xml's start-screenshots profile gives it native graphics on
 * x86-64 Linux; on Arm, where Robolectric ships none for Linux, it runs without them)
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends HostTestCase {

    @Test
    public void hdpi() throws Exception {
        launch("hdpi");
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void ldpi() throws Exception {
        launch("ldpi");
    }

    private void launch(String size) throws Exception {
        Activity activity = launch();
        // what the start-up left to play out: the intro animation, the start sound, the notice
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        View screen = activity.getWindow().getDecorView();
        String screenshot = "no screenshot drawn (no native graphics)";
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/start-" + size + ".png");
            FileOutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            screenshot = "screenshot " + png;
        }

        StringBuilder texts = new StringBuilder();
        collectTexts(screen, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.append("\n  [dialog]");
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        System.out.println("== " + size + ": " + activity.getClass().getSimpleName() + " "
                + screen.getWidth() + "x" + screen.getHeight() + ", " + screenshot + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
