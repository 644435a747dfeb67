/*
 * Selects the first list tab. It stores 0 in selectedTab, gives the first button the accent colour
 * with white text and greys out the second button. It then refreshes the station list with false
 * as the last step.
 */
package app.ui.settings;

import android.view.View;

import com.quareto.zinradio.R;

import util.Utils;

public class FirstTabClickListener implements View.OnClickListener {

    public final PlayerPanel panel;

    public FirstTabClickListener(PlayerPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.selectedTab = 0;
        {
            Utils.styleButton(panel.firstTabButton,
                    R.color.colorAccent, R.color.white, panel.activity);
            Utils.styleButton(panel.secondTabButton,
                    R.color.lighterGray, R.color.blackLight, panel.activity);
            panel.host.playerState.refreshList( panel.activity, false);
        }
    }
}
