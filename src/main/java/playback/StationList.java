/*
 * Holds the station list and its RecyclerView pieces, and turns list-level actions into
 * PlaybackController calls. playNext and playPrevious step from the playing station's position
 * field. refreshList filters by the search text, sorts, renumbers positions and re-points
 * player.currentIndex at the playing station. stopAndReset ends the usage session, resets the
 * service and slides the controls back, and toggleFavorite rewrites the saved favorites. The busy
 * flag gates playback and usage tracking.
 */
package playback;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.animation.AccelerateInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.Utils;
import c.c.a.tasks.StationComparator;
import app.ui.settings.HideButtonsRunnable;

import java.util.ArrayList;
import java.util.Collections;

/**
 * This class houses all the data related to
 * the stations list.
 */

public class StationList {
    /**
     * Its order defines each station's position and the indices that player.currentIndex refers
     * to; refreshList reorders it.
     */
    public ArrayList<Station> stations = new ArrayList<>();
    public StationTextUpdater screen;
    /**
     * When false, playStation returns false and UsageStats.finishSession does nothing.
     */
    public Boolean busy = false;
    public PlaybackController player = new PlaybackController();

    public RecyclerView stationRecycler;
    public StationAdapter adapterHolder;
    public LinearLayoutManager layoutManager;
    /**
     * Set while a sort runs, so a second full refresh during it is skipped rather than queued.
     */
    public boolean sorting = false;

    /**
     * If currentStation throws, the step starts from 0, so index 1 plays. The list and icon
     * refresh even when nothing new plays.
     */
    public void playNext(Activity activity) {

        if (stations.size() > 0) {
            int index;
            try {
                index = player.currentStation().position;
            } catch (Exception ignored) {
                index = 0;
            }
            // With 5 stations, position 3 plays index 4, while position 4 plays nothing.
            if (index < (stations.size() - 1)) {    //Play the next station
                player.playStation(index + 1, true, true);
            }

            adapterHolder.notifyDataSetChanged();
            stationRecycler.requestFocus();
            screen.viewHolder.updatePlayIcon(activity);
        }
    }

    public void playPrevious(Activity activity) {
        if (stations.size() > 0) {
            int index;
            try {
                index = player.currentStation().position;
            } catch (Exception ignored) {
                index = 0;
            }
            // Mirrors playNext: from position 0 nothing plays.
            if (index > 0) {
                player.playStation(index - 1, true, true);
            }
            adapterHolder.notifyDataSetChanged();
            stationRecycler.requestFocus();
            screen.viewHolder.updatePlayIcon(activity);
        }
    }

    /**
     * refreshOnly just redraws the adapter. Otherwise tab 0 filters by name and clears the genre
     * filter, tab 1 does the reverse, and any other tab keeps the previous filters.
     */
    public void refreshList(final Activity activity, Boolean refreshOnly) {
        if (refreshOnly) {
            adapterHolder.notifyDataSetChanged();
        } else {
            if (!sorting) {
                sorting = true;
                try {
                    if (stationRecycler != null) {

                        if (adapterHolder != null) {
                            switch (screen.viewHolder.selectedTab) {
                                case 0: StationComparator.nameFilter = Utils.normalize(StationComparator.nameFilter = screen.viewHolder.searchField.getText().toString().toLowerCase()); StationComparator.genreFilter= ""; break;
                                case 1: StationComparator.genreFilter= Utils.normalize(StationComparator.genreFilter= screen.viewHolder.searchField.getText().toString().toLowerCase());  StationComparator.nameFilter = ""; break;
                            }

                            // The playing Station object is captured before sorting so its new
                            // index can be found afterwards.
                            Station lastPlayed = null;
                            if (!player.idle)
                                lastPlayed = player.currentStation();

                            try {
                                Collections.sort(stations, new StationComparator());
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }

                            if (lastPlayed != null)
                                player.currentIndex = stations.indexOf(lastPlayed);

                            // Renumbering keeps position equal to list index, which playNext and
                            // playPrevious rely on.
                            for (int i = 0; i < stations.size(); i++) {
                                stations.get(i).position = i;
                            }

                            // The adapter update is posted to the UI thread through
                            // AdapterRefresher.
                            activity.runOnUiThread(new AdapterRefresher(this));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after caught exceptions as well, so the guard is always released.
                sorting = false;
            }
        }
    }

    public void stopAndReset(final Activity activity) {
        // The session is finished with the current name before resetService moves currentIndex to
        // 0.
        UsageStats.finishSession(activity, screen, screen.playerState.player.currentStation().name);
        player.resetService();

        refreshList(activity, true);

        screen.viewHolder.updatePlayIcon(screen.activity);


        // Only raised controls are moved. Root and container return to the captured resting Y, and
        // each button centres on the play button at playX + playWidth/2 - buttonWidth/2; for
        // example, 100 + 32 - 24 = 108 for a 48px button. HideButtonsRunnable runs when the root
        // animation ends.
        if (screen.viewHolder.visible) {
            screen.viewHolder.visible = true;
            screen.viewHolder.root.animate().setDuration(200).y(screen.viewHolder.touchStartY).withEndAction(new HideButtonsRunnable(screen.viewHolder)).start();
            screen.viewHolder.container.animate().setDuration(200).y(screen.viewHolder.touchStartX).start();
            screen.viewHolder.nextButton.animate().setDuration(200).setInterpolator(new AccelerateInterpolator()).x(screen.viewHolder.playButton.getX() + (screen.viewHolder.playButton.getWidth() / 2.0f) - (screen.viewHolder.nextButton.getWidth() / 2.0f)).start();
            screen.viewHolder.favoriteButton.animate().setDuration(200).setInterpolator(new AccelerateInterpolator()).x(screen.viewHolder.playButton.getX() + (screen.viewHolder.playButton.getWidth() / 2.0f) - (screen.viewHolder.favoriteButton.getWidth() / 2.0f)).start();
            screen.viewHolder.stopButton.animate().setDuration(200).setInterpolator(new AccelerateInterpolator()).x(screen.viewHolder.playButton.getX() + (screen.viewHolder.playButton.getWidth() / 2.0f) - (screen.viewHolder.stopButton.getWidth() / 2.0f)).start();
            screen.viewHolder.previousButton.animate().setDuration(200).setInterpolator(new AccelerateInterpolator()).x(screen.viewHolder.playButton.getX() + (screen.viewHolder.playButton.getWidth() / 2.0f) - (screen.viewHolder.previousButton.getWidth() / 2.0f)).start();
        }

        // The banner fades out only when its text is empty.
        if (screen.stationsHolder.text.equals("")) {
            screen.stationsHolder.fadeOut(activity);
        }
    }


    public boolean toggleFavorite(final Activity activity, final int pos) {
        // Favorites are saved as fav_0, fav_1, and so on, in list order, plus FavCount as a
        // string; favorites at indices 2 and 5 become fav_0 and fav_1 with FavCount "2". The new
        // state is returned even if saving fails.
        stations.get(pos).isFavorite = !stations.get(pos).isFavorite;

        //SAVE!
        StationTextUpdater source = screen;
        try {
            SharedPreferences old = activity.getSharedPreferences("TheZinRadioStations_favorites", 0);
            SharedPreferences.Editor editor = old.edit();

            // Clearing first removes keys from earlier saves that held more favorites.
            editor.clear();

            int cycle = 0;
            for (int i = 0; i < source.playerState.stations.size(); i++) {
                if (source.playerState.stations.get(i).isFavorite) {
                    editor.putString("fav_" + String.valueOf(cycle), source.playerState.stations.get(i).name);
                    cycle++;
                }
            }
            editor.putString("FavCount", String.valueOf(cycle));

            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stations.get(pos).isFavorite;
    }
}
