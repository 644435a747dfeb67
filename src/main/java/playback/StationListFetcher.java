/*
 * Loads the station list, preferring a copy cached in shared preferences. It downloads a short
 * version text and compares it with the version saved beside the cache. On a match, the cached
 * entries become the player's stations and onLoaded is posted to the UI thread. Otherwise it
 * downloads the full list and parses each line into a Station, then on the UI thread installs the
 * list, writes the cache and version, and runs onLoaded before the banner changes. It blocks on
 * downloads and a sleep, and any exception on the download path starts a RetrySyncTask thread
 * instead.
 */
package playback;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.ui.banner.BannerUpdate;
import app.ui.banner.FadingBanner;
import c.c.a.tasks.RetrySyncTask;

import util.Utils;

import com.quareto.zinradio.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class StationListFetcher implements Runnable {

    public final StationList state;
    public final Activity activity;
    public final Runnable onLoaded;

    @Override
    public void run() {
        // Appending the current time makes each request address unique, which keeps HTTP caches
        // from returning an old copy.
        String versionPath = "https://raw.githubusercontent.com/example-dev/station-db/master/Database/stations_v2_version.txt?noCache=" + System.currentTimeMillis();
        final String version = Utils.downloadString(versionPath);
        // Check if we already have a valid station cache.
        SharedPreferences cacheVersionPref = activity.getSharedPreferences("ZinRadioStationCache", Context.MODE_PRIVATE);
        String currentCacheVersion = cacheVersionPref.getString("stationCacheTime", null);
        // The cache is used only when a saved version exists and equals the downloaded one
        // exactly; if version is null, equals returns false and the full download runs.
        if (currentCacheVersion != null && currentCacheVersion.equals(version)) {
            Log.d("StationManagement", "Cache is valid, we will use it.");
            // Load the stations from the cache; the list stays null when there is no cache.
            StationList cachedState = state.screen.playerState;
            SharedPreferences cachePref = activity.getSharedPreferences("ZinRadioStationCache", Context.MODE_PRIVATE);
            ArrayList<Station> cached = null;
            ArrayList<Station> loaded = new ArrayList<>();
            Set<String> cachedStations = cachePref.getStringSet("stations", null);
            if (cachedStations != null) {
                Log.d("SettingsManager", "Loading station cache.");
                for (String entry : cachedStations) {
                    // Entries are split on a quote followed by a comma; for example,
                    // Jazz",u",Smooth",true gives four parts, and the fourth is read with
                    // Boolean.parseBoolean.
                    String[] details = entry.split("\",");
                    loaded.add(new Station(details[0], details[1], details[2], true,
                            Boolean.parseBoolean(details[3])));
                }
                cached = loaded;
            }
            cachedState.stations = cached;
            // If the cache is up-to-date, then finish here and tell the main UI thread.
            activity.runOnUiThread(onLoaded);
            return;
        }
        // Else, the cache was out-of-date or missing.
        try {
            Log.d("StationManagement", "Cache is outdated, downloading...");
            FadingBanner banner = state.screen.stationsHolder;
            activity.runOnUiThread(new BannerUpdate(banner, "Updating list..", 2000, R.color.SyncedColour));
            final ArrayList<Station> downloaded;
            String listPath = "https://raw.githubusercontent.com/example-dev/station-db/master/Database/stations_v2.txt?noCache=" + System.currentTimeMillis();
            String RAW_STATIONS = Utils.downloadString(listPath);
            // Each line holds one station; for example, Jazz",u",Smooth",t yields a selected
            // station, and any fourth field other than exactly t leaves it unselected. A line with
            // fewer than four fields throws and sends control to the retry task.
            final String[] stations = RAW_STATIONS.split("\n");
            downloaded = new ArrayList<>();
            for (int i = 0; i < stations.length; i++) {
                String[] details = stations[i].split("\",");

                downloaded.add(new Station(details[0],
                        details[1],
                        details[2], false,
                        details[3].compareTo("t") == 0));
            }
            // The list is installed, cached and announced together on the UI thread, so onLoaded
            // runs only after state.stations holds the downloaded stations.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    state.stations = downloaded;
                    // Cache the stations we just loaded.
                    StationTextUpdater screen = state.screen;
                    SharedPreferences.Editor editor = activity.getSharedPreferences("ZinRadioStationCache", Context.MODE_PRIVATE).edit();
                    ArrayList<String> entries = new ArrayList<>();
                    for (int i = 0; i < screen.playerState.stations.size(); i++) {
                        Station station = screen.playerState.stations.get(i);
                        // Each entry is written in the same quote-comma layout the cache reader
                        // splits, with isSelected turned into true or false text that
                        // Boolean.parseBoolean reads back.
                        entries.add(station.name + "\"," + station.url + "\"," + station.description + "\"," + station.isSelected);
                    }
                    Log.d("SettingsManager", "Created station cache.");
                    // A string set keeps no order and merges identical entries, so stations read
                    // back from the cache may come in a different order.
                    editor.putStringSet("stations", new HashSet<>(entries));
                    // The version is written in the same editor batch as the entries, so the next
                    // run checks the new cache against it.
                    editor.putString("stationCacheTime", version);
                    editor.apply();
                    // Tell the user interface that the new stations have been loaded.
                    onLoaded.run();
                }
            });

            // Hide the banner, then report the download.
            state.screen.stationsHolder.fadeOut(activity);
            // The 300 ms pause separates the fade-out from the following banner message.
            Thread.sleep(300);
            activity.runOnUiThread(new BannerUpdate(state.screen.stationsHolder, "Stations downloaded.", 2000, R.color.SyncedColour));
        } catch (Exception e) {
            // The download failed, so start the sync thread.
            Thread t = new Thread(new RetrySyncTask(state.screen, activity));
            t.start();
        }

    }

    /**
     * onLoaded runs on the UI thread on both the cached and the downloaded paths, but not when the
     * download fails.
     */
    public StationListFetcher(StationList state, Activity activity, Runnable onLoaded) {
        this.state = state;
        this.activity = activity;
        this.onLoaded = onLoaded;
    }
}
