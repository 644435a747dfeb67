/*
 * Click handler that collapses the player panel; clicks during the animation do nothing because
 * collapse checks the tracker's lock.
 */
package app.ui.settings;

import android.view.View;

public class StatusClickListener implements View.OnClickListener {

    public final PlayerPanel panel;

    public StatusClickListener(PlayerPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.collapse();
    }
}
