package com.quareto.zinradio;

import org.junit.After;
import org.junit.Before;

import stub.StationServer;

/** Each test runs against a fresh station-server stand-in; the apps it started end with it. */
public abstract class StubTest {

    StationServer server;

    @Before
    public void startServer() throws Exception {
        server = new StationServer().start(0);
    }

    @After
    public void stopServer() {
        // Apps close before the server stops, so none outlives its server.
        AppHost.closeAll();
        server.stop();
    }
}
