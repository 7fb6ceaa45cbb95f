package com.dralavex.smart.parking;

import backend.BackendServer;

import com.dralavex.smart.parking.client.ApiClient;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Tests that run the app against the backend stand-in, started on a free local port. */
public abstract class BackendTest {
    protected static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.start(0);
        ApiClient.setBaseUrl(server.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }
}
