/*
 * Hands each click to a new thread running FavoriteToggleTask, which keeps the station lookup and
 * favorite update off the UI thread; each tap starts a separate thread.
 */
package app.ui.settings;

import android.view.View;

/**
 * Toggles favorite status for a station.
 */
public class FavoriteClickListener implements View.OnClickListener {

    public final PlayerPanel panel;

    public FavoriteClickListener(PlayerPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        final Thread thread = new Thread(
                new FavoriteToggleTask(this));
        thread.start();
    }
}
