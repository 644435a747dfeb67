/*
 * Background work behind the favorite button. Based on the player state, it either posts a red
 * banner for 3.5 s or toggles the current station's favorite flag. When it toggles, it starts the
 * FavoriteFadeOutTask, FavoriteFadeInTask, FavoriteIconUpdateTask chain on the UI thread.
 */
package app.ui.settings;

import app.ui.banner.BannerUpdate;

import com.quareto.zinradio.R;

/**
 * Toggle favorite status on current station.
 */
public class FavoriteToggleTask implements Runnable {

    public final FavoriteClickListener listener;

    public FavoriteToggleTask(FavoriteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Toggle favorites.
        if (!listener.panel.host.playerState.busy || !listener.panel.host.playerState.player
                .currentStation().name.equals("")) {

            // With busy false the outer test always passes and this banner is shown; with busy
            // true, the outer test needs a non-empty current station name, and the player must not
            // be idle.
            if (!listener.panel.host.playerState.busy) {
                listener.panel.activity.runOnUiThread(new BannerUpdate(
                        listener.panel.host.stationsHolder,
                        "Unable to favorite while un-synchronised.", 3500, R.color.FancyRed));
            } else if (!listener.panel.host.playerState.player.idle) {

                // The current station's position in the stations list, used as the index for
                // toggleFavorite.
                int cursor = listener.panel.host.playerState.stations.indexOf(
                        listener.panel.host.playerState.player.currentStation());
                // The boolean from toggleFavorite picks the icon: true gives the checkmark, false
                // the heart.
                final int tapIconId = listener.panel.host.playerState.toggleFavorite(
                        listener.panel.activity, cursor) ? R.drawable.checkmark :
                        R.drawable.icon_heart;
                // View animations have to start on the UI thread, so the chain is posted there
                // from this worker thread.
                listener.panel.activity.runOnUiThread(new FavoriteFadeOutTask(this, tapIconId));
            }
        }
    }
}
