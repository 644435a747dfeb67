/*
 * Leaves fullscreen and hides an animated panel. It restores the system bars and clears the
 * fullscreen and keep-screen-on flags. It then sets the panel to alpha 0, clears its animating
 * flag and removes it from layout with GONE.
 */
package app.ui.settings;

import android.view.View;
import android.view.WindowManager;

public class HideFullscreenRunnable implements Runnable {

    public final AnimatedPanel panel;

    public HideFullscreenRunnable(AnimatedPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        panel.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        panel.panel.setAlpha(0);
        panel.animating = false;
        panel.panel.setVisibility(View.GONE);
    }
}
