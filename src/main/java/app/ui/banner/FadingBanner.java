/*
 * Holds the shared state of a fading banner: its views, the animator driving its alpha, a Handler
 * and the hide delay. BannerUpdate writes this state and fades in, and hideRunnable, posted by
 * HideBannerTask, later calls fadeOut.
 */
package app.ui.banner;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FadingBanner
{
    public Activity activity;
    public String text = "";
    /**
     * Milliseconds before hiding; zero or less means no hide is posted.
     */
    public int hideDelay = 1000;
    /**
     * The no-argument constructor binds to the Looper of the creating thread.
     */
    public Handler handler = new Handler();
    public RelativeLayout bannerLayout;
    public ViewPropertyAnimator fadeAnimator;
    public RelativeLayout backgroundLayout;
    public TextView messageView;
    public View rootView;
    /**
     * Reads the activity field, which must be set before this runs.
     */
    public Runnable hideRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            fadeOut(activity);
        }
    };

    public void fadeOut(Activity activity)
    {
        // Runs the fade on the UI thread.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                RelativeLayout layout = bannerLayout;

                // Skips a banner that is already transparent.
                if (layout.getAlpha() != 0.0F)
                {
                    fadeAnimator.cancel();
                    ViewPropertyAnimator animator = fadeAnimator.alpha(0.0F);
                    animator.start();
                }
            }
        });
    }


}
