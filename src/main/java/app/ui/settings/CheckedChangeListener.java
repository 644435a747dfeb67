/*
 * Switch listener that ignores every checked-state change; it does not keep the settings panel
 * given to its constructor.
 */
package app.ui.settings;

import android.widget.CompoundButton;

public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    public CheckedChangeListener(SettingsPanel settingsPanel) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Nothing to do.
    }
}
