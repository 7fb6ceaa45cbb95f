/*
 * Runs the app under Robolectric the way a device would. It starts a local BackendServer on a free
 * port and passes its address to the app through the parking.baseUrl system property. It then
 * builds the activity the package manager names as launcher and lets three seconds of main-looper
 * time pass. If the launcher started another activity in that time, that one is shown too. For
 * each shown screen, show() prints the visible non-empty texts depth-first and draws the decor
 * view into a PNG under target/. The server is stopped in a finally block, so a failing launch
 * does not leave it bound to its port.
 */
package com.dralavex.smart.parking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: plays Android's part. Starts the backend stand-in, launches the launcher activity
 * that the manifest names, prints the texts each screen shows and writes a PNG of it under target/.
 * Run: mvn -B test -Dtest=AppLauncher (surefire's default includes leave it out of `mvn test`).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, and baseUrl() reports the one actually bound.
        BackendServer server = BackendServer.start(0);
        // Set before the first activity is built, so code that reads the property during start-up
        // sees this server's address.
        System.setProperty("parking.baseUrl", server.baseUrl());
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = show(launch);
            // Advances the paused main looper's clock by three seconds, which runs delayed posts
            // such as a timed hand-off to the next screen. Robolectric only records the intents an
            // activity starts, so getNextStartedActivity is how that hand-off is found.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Null when the launcher started nothing within those three seconds; only the first
            // screen is printed then.
            if (next != null) show(next);
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    static Activity show(Intent intent) throws Exception {
        // Loads the class named by the intent's component by reflection. The cast is unchecked, so
        // a name that is not an Activity only fails once buildActivity uses it.
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() drives create, start, postCreate, resume and visible; the idle() that follows
        // runs whatever those callbacks posted.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + type.getSimpleName());
        printTexts(root);
        File png = new File("target/screen-" + type.getSimpleName() + ".png");
        // createBitmap rejects a zero width or height, which a root that was never laid out
        // reports, so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        // With the class's NATIVE graphics mode, drawing produces real pixels rather than an empty
        // bitmap.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-> " + png.getAbsolutePath());
        return activity;
    }

    /**
     * Walks depth-first; a view that is INVISIBLE or GONE skips its whole subtree. TextView
     * subclasses such as buttons and edit fields are printed as well.
     */
    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
