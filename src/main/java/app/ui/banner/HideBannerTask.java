/*
 * Drops any pending hideRunnable so only one stays queued, then posts it again after hideDelay
 * milliseconds if positive.
 */
package app.ui.banner;

public class HideBannerTask implements Runnable
{
    public final FadingBanner banner;

    @Override
    public void run()
    {
        banner.handler.removeCallbacks(banner.hideRunnable);

        if (banner.hideDelay > 0)
        {
            banner.handler.postDelayed(banner.hideRunnable, banner.hideDelay);
        }
    }


    public HideBannerTask(FadingBanner b)
    {
        this.banner = b;
    }

}
