/*
 * Settings panel built on InflatedPanel. Each SettingsToggle pairs a switch with its last saved
 * value, and a static array lists them for the save and restore loops. slideIn animates the panel
 * away and then runs hideAction.
 */
package app.ui.settings;

import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import playback.AppUidHelper;

public class SettingsPanel extends InflatedPanel {

    public FloatingActionButton fab;

    public SettingsToggle notificationToggle;
    public SettingsToggle watchModeToggle;
    public SettingsToggle watchWhenAvailableToggle;
    public SettingsToggle syncToggle;
    public SettingsToggle animationsToggle;
    public SettingsToggle lockRotationToggle;

    /**
     * Static, so shared by all instances; it must be filled before restoreToggles or a save runs,
     * and SaveSettingsListener reads entries 0 to 5 by position.
     */
    public static SettingsToggle[] toggles;

    public class SettingsToggle {
        public SwitchCompat switchView;
        /**
         * Last saved value, starting false; the switch is reset to it when the panel hides.
         */
        public Boolean enabled = false;

        public SettingsToggle(int defaultState, SwitchCompat switchView) {
            this.switchView = switchView;
        }
    }

    /**
     * Throws away unsaved switch changes by setting each switch back to its enabled value.
     */
    public void restoreToggles() {
        for (int i = 0; i < toggles.length; i++) {
            toggles[i].switchView.setChecked(toggles[i].enabled);
        }
    }

    public void slideIn() {
        // Starts at y 0 and visible, then accelerates over 300 ms to AppUidHelper.uidB; hideAction
        // runs on arrival.
        panel.setY(0);
        panel.setVisibility(View.VISIBLE);
        panel.animate()
                .setInterpolator(new AccelerateInterpolator())
                .setDuration(300)
                .withEndAction(hideAction)
                .y(AppUidHelper.uidB)
                .start();
    }

}
