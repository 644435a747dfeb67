/*
 * Holds the player screen's shared references and updates the station title and detail labels. The
 * title panel's text changes at once. The player panel's title and subtitle fade out, change and
 * fade back in, with each half taking durPart milliseconds.
 */
package playback;

import android.app.Activity;

import app.ui.banner.FadingBanner;
import app.ui.settings.AnimatedPanel;
import app.ui.settings.PlayerPanel;
import app.ui.settings.SettingsPanel;

public class StationTextUpdater {

    public StationList playerState;
    public Activity activity;
    public String currentTitle = "";
    public String pendingTitle = "";
    public String currentDetail = "";
    public PlayerPanel viewHolder;
    public SettingsPanel controlsHolder;
    public AnimatedPanel titleView;
    public FadingBanner stationsHolder;

    public void updateStationLabels(final String newTitle, final String newDetails, final int durPart)
    {
        if (!currentTitle.equals(newTitle)) {
            currentTitle = newTitle;
            titleView.titleView.setText(newTitle);
        }

        // pendingTitle is read when the fade-out ends, so if a newer title arrives mid-fade, only
        // the latest one is shown. It is tracked apart from currentTitle because the two guard
        // different views.
        if (!pendingTitle.equals(newTitle)) {
            pendingTitle = newTitle;
            viewHolder.titleText.animate().alpha(0.0f).setDuration(durPart).withEndAction(new Runnable() {
                @Override
                public void run() {
                    viewHolder.titleText.setText(pendingTitle);
                    viewHolder.titleText.animate().alpha(1f).setDuration(durPart).start();
                }
            }).start();
        }

        // currentDetail changes at once and is read after the fade, so rapid changes show only the
        // newest detail.
        if (!currentDetail.equals(newDetails)) {
            currentDetail = newDetails;
            viewHolder.subtitleText.animate().alpha(0.0f).setDuration(durPart).withEndAction(new Runnable() {
                @Override
                public void run() {
                    viewHolder.subtitleText.setText(currentDetail);
                    viewHolder.subtitleText.animate().alpha(1f).setDuration(durPart).start();
                }
            }).start();
        }
    }
}
