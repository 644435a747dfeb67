/*
 * Selects the second list tab. It stores 1 in selectedTab, styles the second button dark cyan with
 * white text, greys out the first button and refreshes the list with false. Apart from the
 * highlight colour, it mirrors FirstTabClickListener.
 */
package app.ui.settings;

import android.view.View;

import com.quareto.zinradio.R;

import util.Utils;

public class SecondTabClickListener implements View.OnClickListener {

    public final PlayerPanel panel;

    public SecondTabClickListener(PlayerPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.selectedTab = 1;
        {
            Utils.styleButton(panel.secondTabButton,
                    R.color.settings_darkCyan, R.color.white, panel.activity);
            Utils.styleButton(panel.firstTabButton,
                    R.color.lighterGray, R.color.blackLight, panel.activity);
            panel.host .playerState.refreshList( panel.activity, false);
        }
    }
}
