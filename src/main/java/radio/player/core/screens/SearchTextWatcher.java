/*
 * Refreshes the player state's station list through the panel's host whenever the search text
 * changes; the other two callbacks do nothing.
 */
package radio.player.core.screens;

import android.text.Editable;
import android.text.TextWatcher;

import app.ui.settings.PlayerPanel;

/**
 * Re-sorts the station list when the search text changes.
 */
public class SearchTextWatcher implements TextWatcher {

    public final PlayerPanel panel;

    public SearchTextWatcher(PlayerPanel panel) {
        this.panel = panel;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs once per edit, after the text is final, so each keystroke triggers a full list
        // refresh.
        panel.host.playerState.refreshList(panel.activity, false);
    }
}
