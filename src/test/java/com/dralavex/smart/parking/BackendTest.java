package com.dralavex.smart.parking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import backend.BackendServer;

import com.dralavex.smart.parking.client.ApiClient;
import com.dralavex.smart.parking.repository.AccountRepository;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowActivity;

/**
 * Tests that run the app against the backend stand-in, started on a free local port. The app's IO
 * work runs where it is subscribed, so each load a screen starts has answered once the screen is
 * set up, whatever the machine's speed.
 */
public abstract class BackendTest {
    protected static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        server = BackendServer.start(0);
        ApiClient.setBaseUrl(server.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
        RxJavaPlugins.reset();
    }

    /** Logs in through the app's repository with the code the stand-in sent. */
    protected static void login(String phone) {
        new AccountRepository().sendVerifyCode(phone).blockingAwait();
        new AccountRepository().login(phone, server.lastCode(phone)).blockingGet();
    }

    /**
     * Restarts the stand-in on its seed as edit changes it, and logs phone in again. A test that
     * does so restarts the plain stand-in when it ends, for the other tests rely on the seed.
     */
    protected static void reseed(String phone, Consumer<JsonObject> edit) throws Exception {
        Path copy = Files.createTempFile("seed", ".json");
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(seed);
        Files.write(copy, seed.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = BackendServer.start(0, copy);
        ApiClient.setBaseUrl(server.baseUrl());
        login(phone);
    }

    /**
     * Runs the main looper until the condition holds, asking it once per turn (a condition may take
     * what it finds); fails naming what was awaited if it never does.
     */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Clicks after the app's quick-click window, then runs what the click posted. */
    protected static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next intent the activity started for a screen of that class, or null. */
    protected static Intent started(Activity activity, Class<?> type) {
        ShadowActivity shadow = shadowOf(activity);
        for (Intent i = shadow.getNextStartedActivity(); i != null; i = shadow.getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        return null;
    }
}
