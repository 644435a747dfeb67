/*
 * Click handler that calls playNext on the player state, passing the panel's activity.
 */
package app.ui.settings;

import android.view.View;

public class SecondActionClickListener implements View.OnClickListener {

    public final PlayerPanel panel;

    public SecondActionClickListener(PlayerPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
       panel.host.playerState.playNext( panel.activity);
    }
}
