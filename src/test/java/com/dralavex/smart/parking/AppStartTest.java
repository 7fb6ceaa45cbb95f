package com.dralavex.smart.parking;

import static org.junit.Assert.assertSame;

import android.app.Application;

import com.dralavex.smart.parking.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appIsTheApplication() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, App.Companion.getMContext());
    }
}
