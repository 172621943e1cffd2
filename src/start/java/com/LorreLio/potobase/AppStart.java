/*
 * Starts the external server once per class, then waits until the network layer holds poster tags.
 * It resolves which activity to open and drives it to the resumed, focused state. Real sleeps
 * alternate with main-looper idling so that work on background threads and the callbacks it posts
 * both complete. Visible texts are then printed depth-first and the decor view is redrawn into a
 * PNG.
 */
package com.LorreLio.potobase;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.LorreLio.potobase.utils.network.NetworkManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric as a phone would: the application from the manifest, then the
 * launcher activity, or the one named by -Dstart.activity, resumed and laid out with its main
 * looper run. Prints the texts on screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @BeforeClass
    public static void startServer() throws Exception {
        ServerStandIn.start();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Lets the application's start-up request be answered, as it is before a user's first tap.
        ServerStandIn.waitFor(() -> NetworkManager.getInstance().getPosterTags() != null);
        // With -Dstart.activity=.SomeActivity the package name is put in front. A name that does
        // not start with a dot is used as a full class name, and an absent property falls back to
        // the launcher intent.
        String name = System.getProperty("start.activity", "");
        Intent intent = name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible; the focus call then acts as
        // the window gaining focus.
        Activity activity = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
        for (int i = 0; i < 20; i++) {
            // Lets network answers and their main-looper callbacks arrive.
            Thread.sleep(100);
            // Twenty rounds give about two seconds of both wall time and looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + type.getName() + (activity.isFinishing() ? " (finishing)" : ""));
        printTexts(root);
        // Measuring again at the window's current size refreshes views that changed during the
        // looper rounds before they are drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        // createBitmap rejects a zero width or height, so a root that was never laid out still
        // yields a 1 by 1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown is false if this view or any ancestor is not VISIBLE, so returning here prunes
        // the whole hidden branch.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
