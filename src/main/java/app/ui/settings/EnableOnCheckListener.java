/*
 * Enables the switch of SettingsPanel.toggles[2] while the watched button is checked and disables
 * it otherwise; the constructor does not keep its SettingsPanel argument.
 */
package app.ui.settings;

import android.widget.CompoundButton;

public class EnableOnCheckListener implements CompoundButton.OnCheckedChangeListener
{
    public EnableOnCheckListener(SettingsPanel settingsPanel)
    {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked)
        {
            SettingsPanel.toggles[2].switchView.setEnabled(true);
        }
        else
        {
            SettingsPanel.toggles[2].switchView.setEnabled(false);
        }
    }
}
