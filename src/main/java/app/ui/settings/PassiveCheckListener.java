/*
 * Listener that takes no action on check changes and ignores its SettingsPanel argument.
 */
package app.ui.settings;

import android.widget.CompoundButton;

public class PassiveCheckListener implements CompoundButton.OnCheckedChangeListener
{
    public PassiveCheckListener(SettingsPanel settingsPanel)
    {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
    }
}
