package com.braritra.ciyam;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * The README's start command: starts the app as Android does, against the replacement server
 * already running, and leaves what the screen shows in target/start (ciyam.start.dir): the visible
 * texts in &lt;state&gt;.txt and the window in &lt;state&gt;.png. Its name is outside surefire's
 * default includes, so it runs only when named: -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final File folder = new File(System.getProperty("ciyam.start.dir", "target/start"));

    @Test
    public void firstRun() throws Exception {
        MainActivity activity = AppFixture.launch(false);
        // The change log shows once on a fresh install; the user closes it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        save(activity, "first-run");
    }

    @Test
    public void mapInstalled() throws Exception {
        AppFixture.installMap(1);
        save(AppFixture.launch(true), "map-installed");
    }

    private void save(MainActivity activity, String state) throws Exception {
        ShadowLooper.idleMainLooper();
        folder.mkdirs();
        View window = activity.getWindow().getDecorView();
        try (PrintWriter texts = new PrintWriter(new File(folder, state + ".txt"), "UTF-8")) {
            writeTexts(window, texts);
        }
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (OutputStream png = new FileOutputStream(new File(folder, state + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    private static void writeTexts(View view, PrintWriter texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                writeTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
