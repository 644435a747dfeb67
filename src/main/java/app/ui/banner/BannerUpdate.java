/*
 * Applies a new message, hide delay and background resource to a FadingBanner when run, then fades
 * it fully in and, once that fade ends, schedules its hide through HideBannerTask.
 */
package app.ui.banner;

public class BannerUpdate implements Runnable
{
    public final FadingBanner banner;
    public final String message;
    public final int delay;
    public final int backgroundRes;

    @Override
    public void run()
    {
        banner.messageView.setText(message);
        banner.hideDelay = delay;
        banner.backgroundLayout.setBackgroundResource(backgroundRes);
        banner.backgroundLayout.invalidate();
        // Cancelling first stops a running fade-out, so the fade-in starts from the current alpha.
        banner.fadeAnimator.cancel();
        banner.fadeAnimator.alpha(1.0F).withEndAction(new HideBannerTask(banner)).start();
    }

    public BannerUpdate(FadingBanner fadingBanner, String message, int delay, int backgroundRes)
    {
        this.banner = fadingBanner;
        this.message = message;
        this.delay = delay;
        this.backgroundRes = backgroundRes;
    }
}
