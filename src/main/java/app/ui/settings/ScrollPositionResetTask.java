/*
 * Sets the scroll tracker's phase to 1 and unlocks it, the counterpart to the phase-0 reset at the
 * end of PlayerPanel.collapse.
 */
package app.ui.settings;

public class ScrollPositionResetTask implements Runnable {

    public final PlayerPanel panel;

    public ScrollPositionResetTask(PlayerPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.scrollState.phase = 1;
        panel.scrollState.locked = false;
    }
}
