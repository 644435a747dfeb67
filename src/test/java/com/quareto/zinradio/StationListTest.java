/*
 * Runs the app's station-list startup against the local HTTP server that StubTest starts fresh for
 * each test. The first start downloads, sorts and caches the list, a second start reads the cache,
 * and a refused list leads to retries. Each test checks the shared preferences the app writes and
 * counts the requests the server logged.
 */
package com.quareto.zinradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;


/** Start with the downloaded list, the cached list, the sync retry. */
@RunWith(RobolectricTestRunner.class)
public class StationListTest extends StubTest {

    /**
     * Opens the app's preference files by name in private mode, so a test can seed them before
     * start or read them afterwards.
     */
    SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void downloadsSortsAndCachesTheList() {
        // Seeds one favorite before start, so the expected order puts "News 24/7" ahead of the
        // other stations.
        prefs("TheZinRadioStations_favorites").edit().putString("FavCount", "1").putString("fav_0", "News 24/7").commit();
        AppHost host = AppHost.started();
        host.waitFor("the banner", () -> host.banner().equals("Stations downloaded."));
        assertEquals(Arrays.asList("News 24/7", "Rock FM", "Classic Waves", "Ghost FM", "Jazz Café", "Loop Radio"), host.names());
        // Takes screen line index 3 as the first station row; its name is the text before " - ".
        assertEquals("News 24/7", host.screen().split("\n")[3].trim().split(" - ")[0]);
        assertEquals(6, prefs("ZinRadioStationCache").getStringSet("stations", null).size());
        assertEquals("7", prefs("ZinRadioStationCache").getString("stationCacheTime", null));
    }

    @Test
    public void secondStartReadsTheCache() {
        AppHost.started();
        assertEquals(1, server.count("stations_v2.txt"));
        AppHost second = AppHost.started();
        // The list file is still fetched only once, so the second start read its cache, but each
        // start fetched the version file, giving 2.
        assertEquals(1, server.count("stations_v2.txt"));
        assertEquals(2, server.count("stations_v2_version.txt"));
        assertEquals(6, second.names().size());
        assertEquals("Rock FM", second.names().get(0));
    }

    @Test
    public void retriesUntilTheListLoads() {
        // With refuseList set, every database path gets a 503 with no body.
        server.refuseList = true;
        AppHost host = new AppHost().launch(new Intent(Intent.ACTION_MAIN));
        host.waitFor("the retry banner", () -> host.banner().equals("Downloading stations.."));
        host.waitFor("a second try", () -> server.count("stations_v2_version.txt") > 1);
        // While retries go on, the player must not be left marked busy.
        assertFalse(host.core.screens.playerState.busy);
        server.refuseList = false;
        host.waitFor("the station list", host::listShown);
        assertEquals(6, host.names().size());
    }
}
