/*
 * Handles a click by sliding the settings panel from a starting offset up to y 0 over 300 ms with
 * deceleration, marking it as animating and running its showAction once the slide ends.
 */
package app.ui.settings;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import playback.AppUidHelper;

/**
 * Title bar's settings button: slides the settings panel into view.
 */
public class ShowSettingsListener implements View.OnClickListener {

    public final SettingsPanel settingsPanel;

    public ShowSettingsListener(SettingsPanel settingsPanel) {
        this.settingsPanel = settingsPanel;
    }

    @Override
    public void onClick(View v) {
        settingsPanel.animating = true;
        // The start position is set before the panel becomes visible, so it never appears at its
        // old position first.
        settingsPanel.panel.setY(AppUidHelper.uidB);
        settingsPanel.panel.setVisibility(View.VISIBLE);
        settingsPanel.panel.animate()
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(300)
                .withEndAction(settingsPanel.showAction)
                .y(0)
                .start();
    }
}
