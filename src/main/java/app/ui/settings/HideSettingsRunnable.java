/*
 * End action of the settings slide-out. It resets each switch to its last saved value, clears the
 * animating flag and removes the panel from layout.
 */
package app.ui.settings;

import android.view.View;

public class HideSettingsRunnable implements Runnable {

    public final SettingsPanel settingsPanel;

    public HideSettingsRunnable(SettingsPanel settingsPanel) {
        this.settingsPanel = settingsPanel;
    }

    @Override
    public void run() {
        settingsPanel.restoreToggles();
        settingsPanel.animating = false;
        settingsPanel.panel.setVisibility(View.GONE);
    }
}
