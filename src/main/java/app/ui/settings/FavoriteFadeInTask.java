/*
 * Second step of the favorite icon animation, run on the UI thread once the fade-out ends. It
 * swaps in the icon chosen by the toggle and scales the button back up from zero with a bounce.
 */
package app.ui.settings;

import android.view.animation.BounceInterpolator;

public class FavoriteFadeInTask implements Runnable {

    public final FavoriteFadeOutTask fadeOut;

    public FavoriteFadeInTask(FavoriteFadeOutTask fadeOut) {
        this.fadeOut = fadeOut;
    }

    @Override
    public void run() {
        // Update favorite button icon...
        {
            // iconRes was chosen in FavoriteToggleTask: the checkmark when toggleFavorite returned
            // true, the heart otherwise; it is set while the button is at scale 0.
            fadeOut.toggle.listener.panel.favoriteButton
                    .setImageResource(fadeOut.iconRes);
            // Fade in updated icon
            {
                // A 200 ms bounce back to scale 1; when it ends, FavoriteIconUpdateTask refreshes
                // the station list.
                fadeOut.toggle.listener.panel.favoriteButton
                        .animate()
                        .setDuration(200)
                        .setInterpolator(new BounceInterpolator())
                        .withEndAction(new FavoriteIconUpdateTask(this))
                        .scaleX(1).scaleY(1)
                        .start();
            }
        }
    }

}
