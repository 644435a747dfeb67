package app.ui.settings;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import util.Utils;

/**
 * Listens for player panel user interaction (eg. hiding and showing the search & filter options).
 */
public class TouchRevealListener implements View.OnTouchListener {

    public final PlayerPanel panel;

    public TouchRevealListener(PlayerPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        panel.host.stationsHolder.fadeOut( panel.activity);
        // Reveal the search controls if they are not shown yet and no animation is running.
        if ( panel.host.playerState.busy &&
                panel.scrollState.phase == 0 &&
                !panel.scrollState.locked) {

            panel.scrollState.locked = true;

            // Bring up controls with animation.
            {
                // Shuffle button animates in
                panel.shuffleButton.setVisibility(View.VISIBLE);
                panel.shuffleButton.animate().setDuration(200).alpha(1)
                        .start();
                panel.shuffleButton.getUnderlyingImage().setRotation(-90);
                panel.shuffleButton.getUnderlyingImage().animate()
                        .setDuration(200).rotation(0).start();
                // Repeat button animates in
                panel.repeatButton.setVisibility(View.VISIBLE);
                panel.repeatButton.animate().setDuration(200).alpha(1)
                        .rotation(0).start();
                panel.repeatButton.getUnderlyingImage().setRotation(-90);
                panel.repeatButton.getUnderlyingImage().animate()
                        .setDuration(200).rotation(0).start();
                panel.controlsLayout.setVisibility(View.VISIBLE);
                panel.controlsLayout.setY(Utils.dpToPx(64));
                panel.controlsLayout.animate()
                        .setDuration(200)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .withEndAction(new ScrollPositionResetTask(panel))
                        .y(0).alpha(1)
                        .start();
            }

        }
        return false;
    }
}
