package com.quareto.zinradio;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.StationServer;

/**
 * Starts ZinRadio as a user would (Android being Robolectric here, the servers the stub) and
 * prints what its screen shows. Run with: mvn -B -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        // The stub serves the station list and streams for the whole run.
        StationServer server = new StationServer().start(0);
        AppHost host = new AppHost().launch(new Intent(Intent.ACTION_MAIN));
        // Five seconds of wall-clock stepping lets the list load before the screen is printed.
        host.run(5000);
        System.out.println(host.screen());
        // Closes the app before the server stops, so nothing is still talking to it.
        AppHost.closeAll();
        server.stop();
    }
}
