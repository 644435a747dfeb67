/*
 * Hides the player controls. The play button fades to alpha 0 over 150 ms, while next, favorite,
 * stop and previous become INVISIBLE at once and keep their layout space; shuffle and repeat are
 * left as they are.
 */
package app.ui.settings;

import android.view.View;

public class HideButtonsRunnable implements Runnable {
    public final PlayerPanel panel;

    public HideButtonsRunnable(PlayerPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        // Start hiding control buttons.
        panel.playButton.animate().alpha(0).setDuration(150).start();
        panel.nextButton.setVisibility(View.INVISIBLE);
        panel.favoriteButton.setVisibility(View.INVISIBLE);
        panel.stopButton.setVisibility(View.INVISIBLE);
        panel.previousButton.setVisibility(View.INVISIBLE);
    }
}
