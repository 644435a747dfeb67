/*
 * Finishes station list setup once stations are loaded. It marks saved favourites, builds the
 * adapter and a vertical layout manager for the station RecyclerView, refreshes the list, hides
 * the progress spinner and starts usage tracking. Favourites are read from shared preferences as a
 * count under FavCount plus one name under each fav_i key. They are matched to stations by exact
 * name. The method touches views and creates a Handler, so it has to run on a thread with a looper
 * that owns those views, which is the UI thread.
 */
package playback;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quareto.zinradio.R;

import java.util.ArrayList;

public class FavoritesLoader implements Runnable {

    public final StationList state;
    public final Activity activity;

    @Override
    public void run() {
        // Mark the station list as busy.
        state.busy = true;

        // COLOR FAVOURITES:
        Context C = activity;
        StationTextUpdater screen = state.screen;
        // Any failure here, such as a FavCount that isn't a number, is printed and skipped, so the
        // list is still built without favourites.
        try {
            SharedPreferences preferences = C.getSharedPreferences("TheZinRadioStations_favorites", 0);

            final ArrayList<String> favorites = new ArrayList<String>();

            // The amount of favourited stations, -1 when none have been saved.
            final int FavoritesAmount = Integer.parseInt(preferences.getString("FavCount", "-1"));
            if (FavoritesAmount != -1) {
                for (int i = 0; i < FavoritesAmount; i++) {
                    // Saved favourites only hold the station name.
                    String Loaded = preferences.getString("fav_" + String.valueOf(i), "null");

                    // Missing keys come back as the text "null" and are dropped; for example,
                    // FavCount 3 with fav_1 absent yields two names.
                    if (!Loaded.equals("null"))
                        favorites.add(Loaded);
                }

                // Every station is compared with every favourite, and flags are only set to true
                // here, never cleared.
                for (int i = 0; i < screen.playerState.stations.size(); i++) {
                    for (int k = 0; k < favorites.size(); k++) {
                        if (screen.playerState.stations.get(i).name.equals(favorites.get(k))) {
                            screen.playerState.stations.get(i).isFavorite = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter keeps the list object held in state.stations at this moment, so assigning a
        // new list to state.stations later won't reach this adapter.
        state.adapterHolder = new StationAdapter(activity, state.screen, state.stations);
        state.layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        state.stationRecycler = activity.findViewById(R.id.RadioStationRecycler);
        state.stationRecycler.setLayoutManager(state.layoutManager);

        state.stationRecycler.setAdapter(state.adapterHolder);
        state.adapterHolder.notifyDataSetChanged();
        state.stationRecycler.requestFocus();

        state.refreshList(activity, false);

        // Remove the spinning progress bar from the screen.
        activity.findViewById(R.id.centralProgressBar).setVisibility(View.GONE);

        // USAGE STATS:
        UsageStats.startBytes = TrafficStats.getUidRxBytes(AppUidHelper.getAppUid(activity));
        // Received bytes are measured from the count captured just above, and the Handler created
        // here is bound to the calling thread's looper.
        UsageStats.handler = new Handler();
        UsageStats.usageUpdater = new UsageTimer(activity, state.screen);
    }

    public FavoritesLoader(StationList state, Activity activity) {
        this.state = state;
        this.activity = activity;
    }
}
