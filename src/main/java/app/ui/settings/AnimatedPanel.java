/*
 * Resets the panel to full opacity at x 0, then slides it with linear easing over 150 ms to the
 * shared x offset, and when the slide ends runs a task built from the activity and hideAction.
 */
package app.ui.settings;

import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import playback.AppUidHelper;
import c.c.a.tasks.DelayedUiPost;

public class AnimatedPanel extends InflatedPanel {

    public final LinearInterpolator linearInterpolator = new LinearInterpolator();
    public final BounceInterpolator bounceInterpolator = new BounceInterpolator();

    public TextView titleView;
    public TextView subtitleView;

    public void animateIn() {
        animating = false;
        panel.setX(0);
        panel.setAlpha(1);
        // Cancels any slide still running so that the new one starts cleanly from x 0.
        panel.animate().cancel();
        {

            panel.animate()
                    .setInterpolator(linearInterpolator)
                    .setDuration(150)
                    .x(AppUidHelper.uidA)
                    .withEndAction(new DelayedUiPost(500, activity, hideAction))
                    .start();
        }
    }

}
