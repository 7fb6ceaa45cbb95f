/*
 * Checks the first-run flow from the manifest's launcher onward. The launcher finishes itself
 * after its delay and opens SplashActivity. The guide's pager, moved to its last page, shows a go
 * button that opens MainActivity and finishes the guide. A second launch in the same test then
 * goes straight to MainActivity, so that result depends on what the first pass through the guide
 * left behind. The base class supplies the running backend and the IO scheduling.
 */
package com.dralavex.smart.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dralavex.smart.parking.activity.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends BackendTest {

    /** Starts the manifest's launcher activity and returns the screen it opens after the launch delay. */
    private static Intent launch() throws Exception {
        // Asks the package manager for the launcher intent, exactly as a home screen would, rather
        // than naming the launcher class here.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Fails with a clear assertion if the manifest declares no launcher activity.
        assertNotNull(intent);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity launcher = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The launcher must have finished itself within the three seconds. The returned intent may
        // be null, and a caller would then fail on getComponent().
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsTheGuideThenMainAndTheSecondGoesStraightToMain() throws Exception {
        Intent guide = launch();
        assertEquals(SplashActivity.class.getName(), guide.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, guide).setup().get();
        ViewPager pager = splash.findViewById(R.id.view_pager);
        // Passing false jumps to the last page without smooth scrolling, so no animation has to
        // run. The idle() that follows lets that page's fragment create and show its view.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        View go = null;
        // The pager also keeps neighbouring pages, so every page fragment is checked. Only a page
        // whose tv_go is VISIBLE is kept, and if several are visible, the last one in the list
        // wins.
        for (Fragment page : splash.getSupportFragmentManager().getFragments()) {
            View button = page.getView().findViewById(R.id.tv_go);
            if (button.getVisibility() == View.VISIBLE) go = button;
        }
        assertNotNull("the last guide page shows its button", go);
        // Clicked directly, without the pause that the base class's click() adds.
        go.performClick();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Takes MainActivity through its full setup, so the second launch comes after the main
        // screen has opened once.
        Robolectric.buildActivity(MainActivity.class, main).setup();

        // The second launch() in the same test now hands off to MainActivity instead of the guide.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }
}
