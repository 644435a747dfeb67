/*
 * Puts the panel's activity window into fullscreen. Sticky immersive mode hides the navigation bar
 * again after the user swipes it in, and the fullscreen window flag hides the status bar.
 */
package app.ui.settings;

import android.view.View;
import android.view.WindowManager;

public class FullscreenRunnable implements Runnable {

    public final AnimatedPanel panel;

    public FullscreenRunnable(AnimatedPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        panel.activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
