/*
 * Waits half a second, then matches the station named in a shared link against the player's
 * station list and posts each matching index to the UI thread; while the player state's busy flag
 * is false it restarts itself on a new thread.
 */
package com.quareto.zinradio;

import android.app.Activity;
import android.net.Uri;

import playback.Station;

public class IntentRunnable implements Runnable
{
    public final Core core;
    public final Uri uri;
    public final String uriString;
    public final Activity activity;

    public IntentRunnable(final Core core, final Uri uri, final String uriString, final Activity activity)
    {
        this.core = core;
        this.uri = uri;
        this.uriString = uriString;
        this.activity = activity;
    }

    @Override
    public void run()
    {
        try
        {
            // Wait half a second before checking whether the stations are loaded.
            Thread.sleep(500);

            // Only handle the link once the stations are loaded.
            if (core.screens.playerState.busy)
            {
                // The second path segment names the link type.
                String topicPath = uri.getPathSegments().get(1);
                // The name is taken after the first underscore, e.g.
                // "s_AC_forward_slashDC%20Live.html" gives "AC_forward_slashDC%20Live.html", then
                // "AC/DC Live" below.
                String stationName = uriString.substring(uriString.indexOf("_") + 1);
                stationName = stationName.substring(0, stationName.lastIndexOf(".html")).replace("%20", " ");
                stationName = stationName.replace("_forward_slash", "/");

                // Do play logic for each topic:
                switch (topicPath)
                {
                    case "share":
                        for (Station s : core.screens.playerState.stations)
                        {
                            if (stationName.compareTo(s.name) == 0)
                            {
                                int i = core.screens.playerState.stations.indexOf(s);
                                // A station list holding the name twice gets one selection posted
                                // per match.
                                activity.runOnUiThread(new StationSelectRunnable(this, i));
                            }
                        }
                        break;
                }

            } else // Re-try:
            {
                // Each retry sleeps again, so polling repeats every half second with no limit.
                new Thread(this).start();
            }
        }
        catch (Exception xe)
        {
            // Any failure, such as a link without ".html", ends the retries.
            xe.printStackTrace();
        }
    }


}
