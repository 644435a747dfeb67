/*
 * Click handler that calls playPrevious on the player state, passing the panel's activity.
 */
package app.ui.settings;

import android.view.View;

public class ThirdActionClickListener implements View.OnClickListener {

    public final PlayerPanel panel;

    public ThirdActionClickListener(PlayerPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.host.playerState.playPrevious( panel.activity);
    }
}
