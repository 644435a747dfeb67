/*
 * First step of the favorite icon animation, posted to the UI thread by FavoriteToggleTask: it
 * shrinks the favorite button to scale 0 over 150 ms, then starts FavoriteFadeInTask.
 */
package app.ui.settings;

import android.view.animation.LinearInterpolator;

public class FavoriteFadeOutTask implements Runnable {

    public final FavoriteToggleTask toggle;
    /**
     * Drawable to show once the button has shrunk to nothing.
     */
    public final int iconRes;

    public FavoriteFadeOutTask(FavoriteToggleTask toggle, int iconRes) {
        this.toggle = toggle;
        this.iconRes = iconRes;
    }

    @Override
    public void run() {
        // First fade out current icon...
        {
            toggle.listener.panel.favoriteButton
                    .animate()
                    .setDuration(150)
                    .setInterpolator(new LinearInterpolator())
                    .withEndAction(new FavoriteFadeInTask(this))
                    .scaleX(0).scaleY(0)
                    .start();
        }
    }

}
