/*
 * Click handler that calls stopAndReset on the player state, passing the panel's activity.
 */
package app.ui.settings;

import android.view.View;

public class FirstActionClickListener implements View.OnClickListener {

    public final PlayerPanel panel;

    public FirstActionClickListener(PlayerPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
       panel.host.playerState.stopAndReset( panel.activity);
    }
}
