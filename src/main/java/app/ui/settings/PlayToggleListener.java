/*
 * Play/pause button handler. Unless the player is idle, it sends a local broadcast with action
 * "zin-media-command" and extra command "togglePlay". It does not change playback itself.
 */
package app.ui.settings;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PlayToggleListener implements View.OnClickListener {

    public final PlayerPanel panel;

    public PlayToggleListener(PlayerPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        // Nothing is broadcast while the player is idle.
        if (!panel.host.playerState.player.idle) {
            final Intent intent = new Intent("zin-media-command");
            intent.putExtra("command", "togglePlay");
            // LocalBroadcastManager delivers the intent only within this app's process.
            LocalBroadcastManager.getInstance(panel.activity).sendBroadcast(intent);
        }
    }
}
