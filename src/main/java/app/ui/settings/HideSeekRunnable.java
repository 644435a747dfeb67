/*
 * Raises the overlay above its siblings, then hides the controls layout by both visibility and
 * alpha.
 */
package app.ui.settings;

import android.view.View;

public class HideSeekRunnable implements Runnable {

    public final PlayerPanel panel;

    public HideSeekRunnable(PlayerPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        // Hide (disappear) the panel controls.
        panel.overlay.bringToFront();
        panel.controlsLayout.setVisibility(View.INVISIBLE);
        // With alpha also at 0, a later switch back to VISIBLE still shows nothing until the alpha
        // is raised again.
        panel.controlsLayout.setAlpha(0);

    }
}
