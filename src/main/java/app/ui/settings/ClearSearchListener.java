/*
 * Sets the player panel's search field to empty text on each click and changes nothing else on the
 * panel.
 */
package app.ui.settings;

import android.view.View;

/**
 * "Clears search field" button clicked
 */
public class ClearSearchListener implements View.OnClickListener {

    public final PlayerPanel panel;

    public ClearSearchListener( final PlayerPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.searchField.setText("");
    }

}
