/*
 * Shows a "Downloading stations.." banner unless a retry is already marked, then waits one second.
 * After the wait it starts a StationListFetcher on a new thread, together with a FavoritesLoader
 * for the same list and activity. It blocks for that second, so it has to run off the UI thread.
 */
package c.c.a.tasks;

import android.app.Activity;

import playback.FavoritesLoader;
import playback.StationList;
import playback.StationListFetcher;
import playback.StationTextUpdater;
import app.ui.banner.BannerUpdate;
import app.ui.banner.FadingBanner;

import com.quareto.zinradio.R;

/**
 * Retries the {@link StationListFetcher}.
 */
public final class RetrySyncTask implements Runnable {

    public final StationTextUpdater host;
    public final Activity activity;

    public RetrySyncTask(StationTextUpdater host, Activity activity) {
        this.host = host;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // The banner's text field serves as a retry marker: this block sets it to "RETRYING
            // SYNC" before posting the update, and while it still reads that, later retries skip
            // the banner.
            if (!host.stationsHolder.text.equals("RETRYING SYNC")) {
                FadingBanner banner = host.stationsHolder;
                banner.text = "RETRYING SYNC";
                activity.runOnUiThread(new BannerUpdate(banner, "Downloading stations..",
                        3500, R.color.connectingOrange));
            }
            // An interrupt during this one-second wait skips the fetch entirely, because the catch
            // does nothing.
            Thread.sleep(1000);
            StationList adapter = host.playerState;
            Activity act = activity;
            // The fetcher gets a FavoritesLoader built on the same station list and activity.
            Thread fetcherThread = new Thread(
                    new StationListFetcher(
                            adapter,
                            act,
                            new FavoritesLoader(adapter, act)
                    )
            );
            fetcherThread.start();
        } catch (InterruptedException e) {
            // Nothing.
        }
    }

}
