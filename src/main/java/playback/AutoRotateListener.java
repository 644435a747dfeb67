/*
 * Watches orientation while the player isn't idle and, when the device rests near one landscape
 * angle for about 1.5 seconds, slides the title panel in and keeps the screen on. A background
 * thread waits out the delay and then hands the animation to the UI thread. The shared
 * core.started flag links the two, because any reading outside the landscape band clears it and so
 * cancels the pending show. Leaving the band also calls animateIn on the title panel when its
 * animating flag is set and the controls panel's flag is not.
 */
package playback;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;

import app.ui.settings.AnimatedPanel;
import c.c.a.tasks.DelayedUiPost;

import com.quareto.zinradio.Core;

public class AutoRotateListener extends OrientationEventListener {

    public final Core core;
    public final Activity activity;

    public AutoRotateListener(Core screens, Context context, int rate, Activity activ) {
        super(context, rate);
        core = screens;
        activity = activ;
    }

    @Override
    public void onOrientationChanged(int orientation)
    {
        // A missing setting reads as 0, so it counts as off too.
        if (Settings.System.getInt(core.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 1)
        {
            // Don't do anything if the device auto-rotate is off.
            return;
        }

        // While the player is idle, the angle checks are skipped and control falls through to the
        // reset below.
        if (!core.screens.playerState.player.idle) {
            // For example, 270 schedules the panel, 285 sits in the wider band and does nothing,
            // and 300 goes on to the reset.
            if (orientation >= 265 && orientation <= 280) {
                // Show the title panel if the device stays in this orientation for a while.
                if (!core.started) {
                    // The flag is set before the thread starts, so later readings in the band
                    // don't start more threads while one is waiting.
                    core.started = true;
                    Thread th = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // If the device left the band during the sleep, the reset below has
                            // already cleared the flag and nothing is shown.
                            if (core.started) {
                                core.started = false;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The slide is skipped when either panel is already
                                        // animating, so two slides never overlap.
                                        if (!core.screens.titleView.animating & !core.screens.controlsHolder.animating) {
                                            // Slide the title panel in from the side and keep the screen on.
                                            AnimatedPanel panel = core.screens.titleView;
                                            panel.animating = Boolean.TRUE;
                                            panel.panel.setVisibility(View.VISIBLE);
                                            panel.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                            panel.panel.setX(AppUidHelper.uidA);
                                            panel.panel.setAlpha(1.0f);
                                            ViewPropertyAnimator animator = panel.panel.animate().setInterpolator(panel.bounceInterpolator)
                                                    .setDuration(900L).x(0.0f);
                                            animator.withEndAction(new DelayedUiPost(500, panel.activity, panel.showAction)).start();
                                            Core.hideKeyboard(activity, core.rootLayout);
                                        }
                                    }
                                });
                            }
                        }
                    });
                    th.start();
                }
                return;
            } else if (orientation > 240 && orientation < 290) {
                // Don't do anything while the orientation is within the general landscape area.
                return;
            }
        }

        core.started = false;

        if (core.screens.titleView.animating & !core.screens.controlsHolder.animating) {
            core.screens.titleView.animateIn();
        }
    }
}
