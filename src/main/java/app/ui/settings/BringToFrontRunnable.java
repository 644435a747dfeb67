/*
 * Raises the play button above its sibling views and sets its alpha to 0, so it sits on top but
 * cannot be seen.
 */
package app.ui.settings;

public class BringToFrontRunnable implements Runnable {

    public final PlayerPanel panel;

    public BringToFrontRunnable(PlayerPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.playButton.bringToFront();
        panel.playButton.setAlpha(0);
    }
}
