/*
 * Save button handler for the settings panel. It copies each switch's checked state into its
 * toggle's enabled flag. It then rewrites the private preferences file with six flags stored as
 * "true" or "false" strings and slides the panel away.
 */
package app.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

public class SaveSettingsListener implements View.OnClickListener {

    public final SettingsPanel settingsPanel;

    public SaveSettingsListener(SettingsPanel settingsPanel) {
        this.settingsPanel = settingsPanel;
    }

    @Override
    public void onClick(View v) {
        SharedPreferences sharedPref = settingsPanel.activity.getSharedPreferences(
                "TheZinRadioStations_preferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Clearing wipes every key already in this file when the edit is committed, so only the
        // six keys written below remain.
        editor.clear();
        SettingsPanel.SettingsToggle[] toggles = SettingsPanel.toggles;
        // Updates enabled for all toggles before anything is written, so restoreToggles later
        // returns the switches to these values.
        for (int i = 0; i < toggles.length; i++) {
            toggles[i].enabled = toggles[i].switchView.isChecked();
        }
        // Indices are fixed: the array must hold at least six toggles, in the order notification,
        // watch mode, watch when available, sync, animations, lock rotation.
        editor.putString("P_DISPLAYNOTIFICATION", toggles[0].enabled.toString());
        editor.putString("P_WATCHMODE", toggles[1].enabled.toString());
        editor.putString("P_WATCHMODE_WHENAVAILABLE", toggles[2].enabled.toString());
        editor.putString("P_SYNC", toggles[3].enabled.toString());
        editor.putString("P_USEANIMATIONS", toggles[4].enabled.toString());
        editor.putString("P_LOCKROTATION", toggles[5].enabled.toString());
        // commit writes to storage synchronously on the calling thread; its boolean result is not
        // checked.
        editor.commit();
        // slideIn moves the panel away and then runs its hideAction.
        settingsPanel.slideIn();
    }
}
