/*
 * Last step of the favorite animation chain: it walks back through the fade-in, fade-out and
 * toggle tasks to reach the panel, then refreshes the station list with false.
 */
package app.ui.settings;

public class FavoriteIconUpdateTask implements Runnable {

    public final FavoriteFadeInTask fadeIn;

    public FavoriteIconUpdateTask(FavoriteFadeInTask fadeIn) {
        this.fadeIn = fadeIn;
    }

    @Override
    public void run() {
        fadeIn.fadeOut.toggle.listener.panel.host.playerState.refreshList(
                fadeIn.fadeOut.toggle.listener.panel.activity, false);
    }

}
