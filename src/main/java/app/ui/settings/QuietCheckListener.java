/*
 * Listener whose callback does nothing and whose constructor ignores its SettingsPanel argument.
 */
package app.ui.settings;

import android.widget.CompoundButton;

public class QuietCheckListener implements CompoundButton.OnCheckedChangeListener {
    public QuietCheckListener(SettingsPanel settingsPanel) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }
}
