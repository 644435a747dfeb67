/*
 * Binds the station list to RecyclerView rows and handles taps on them. Each row shows a name and
 * description. It is dimmed when its station isPlaying, and it gets a lighter background and a
 * visible share button when its URL matches the player's current station. Favourite or selected
 * stations also get a coloured category mark. Tapping a row asks the player to play that position
 * and, on success, redraws the list and the play icon. A long press offers toggling the favourite
 * or sharing. Positions index both the adapter's list and controller.playerState's list, so the
 * two must line up.
 */
package playback;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import c.c.a.tasks.StationCheckTask;

import com.quareto.zinradio.Core;
import com.quareto.zinradio.R;

import java.util.Collections;
import java.util.List;

public class StationAdapter extends RecyclerView.Adapter {

    public LayoutInflater inflater;
    public StationTextUpdater controller;
    public Activity activity;
    /**
     * The field starts empty rather than null so getItemCount works before assignment, and the
     * constructor replaces it with the caller's list as is.
     */
    public List<Station> stations = Collections.emptyList();

    public StationAdapter(Activity A, StationTextUpdater r, List<Station> in)
    {
        activity = A;
        controller = r;
        inflater = LayoutInflater.from(A);
        stations = in;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View baseView = inflater.inflate(R.layout.row_radiostation, viewGroup, false);

        // Layout params are set explicitly so each row spans the recycler width and sizes to its
        // content.
        baseView.setLayoutParams(new RecyclerView.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        StationViewHolder holder = new StationViewHolder(baseView);
        return holder;
    }

    /**
     * Holds one row's views and wires its handlers once at creation; the handlers read
     * getAdapterPosition at click time, so they follow whatever station the row is bound to now.
     */
    public class StationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public TextView nameView;
        public TextView detailView;
        public ImageButton shareButton;
        public ImageView categoryIcon;
        public RelativeLayout row;

        public StationViewHolder(View itemView)
        {
            super(itemView);
            itemView.setOnClickListener(this);

            row = itemView.findViewById(R.id.BaseStationItem);
            nameView = itemView.findViewById(R.id.stationName);
            detailView = itemView.findViewById(R.id.stationAdditional);
            shareButton = itemView.findViewById(R.id.button_share);
            categoryIcon = itemView.findViewById(R.id.button_category);

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String name = stations.get(getAdapterPosition()).name;
                    Context context = activity;
                    String title = "Share " + name + " via";
                    // Only spaces and slashes are changed; for example, "Jazz Hits/Live" becomes
                    // "Jazz%20Hits_forward_slashLive".
                    String encodedClickedStation = name.replace(" ", "%20").replace("/", "_forward_slash");
                    // A StationCheckTask for the same encoded name runs on its own thread,
                    // separately from the share intent.
                    new Thread(new StationCheckTask(encodedClickedStation)).start();
                    String uri = "http://stations.example/radio/share/station_" + encodedClickedStation + ".html";
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, uri);
                    // The chooser lets the user pick the target app under the title "Share <name>
                    // via", with the built page address as plain text.
                    context.startActivity(Intent.createChooser(sendIntent,
                            title));
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If playStation returns false, nothing is redrawn and the keyboard stays as
                    // it is.
                    final int pos = getAdapterPosition();
                    // Instruct the player to skip to this station.
                    if (controller.playerState.player.playStation(pos, true, true)) {
                        // Update the recycler view to show the change in the 'currently
                        // playing item'.
                        StationAdapter.this.notifyDataSetChanged();

                        // If the player was sucessful in changing station, then update the
                        // station text and icons.
                        controller.viewHolder.updatePlayIcon(activity);

                        // Finally hide the keyboard.
                        Core.hideKeyboard(activity, activity.findViewById(R.id.rootLayout));
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    final int pos = getAdapterPosition();

                    // The first label flips with the station's current favourite flag, and the
                    // click handler below matches items by index, so their order matters.
                    final CharSequence[] items = {(controller.playerState.stations.get(pos).isFavorite ?
                            "Un-favorite" : "Add to Favourites"), "Share via"};
                    AlertDialog.Builder managerBuilder = new AlertDialog.Builder(activity);
                    managerBuilder.setTitle("Station action");
                    managerBuilder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                // The position is read again when the item is picked, and
                                // refreshList runs right after the toggle.
                                controller.playerState.toggleFavorite(activity, getAdapterPosition());
                                controller.playerState.refreshList(activity, false);
                            } else if (which == 1) {
                                // Sharing simulates a click on the share button, so both paths
                                // build the same link and chooser.
                                shareButton.performClick();
                            }
                        }
                    });
                    managerBuilder.create().show();
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }

        @Override
        public void onClick(View view)
        {

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index)
    {
        final StationViewHolder holder = (StationViewHolder) viewHolder;
        // Rows are reused for different stations, so each property styled below is set in both
        // branches rather than only when it applies.
        Station current = stations.get(index);

        // Default non-transparent values:
        holder.nameView.setText(current.name);
        holder.detailView.setText(current.description);

        // A playing station keeps the normal colours, near-black name and coral detail, but at
        // alpha 100 of 255, about 39% opacity.
        if (current.isPlaying) {
            holder.nameView.setTextColor(Color.argb(100, 20, 20, 20));
            holder.detailView.setTextColor(Color.argb(100, 255, 127, 80));
        } else {
            holder.nameView.setTextColor(Color.rgb(20, 20, 20));
            holder.detailView.setTextColor(Color.rgb(255, 127, 80));
        }

        // The match is by URL, and the idle check comes first, so currentStation() is only called
        // when the player isn't idle.
        if (!controller.playerState.player.idle &&
                current.url.equals(controller.playerState.player.currentStation().url)) {
            holder.row.setBackgroundColor(Color.rgb(245, 245, 245));
            holder.shareButton.setVisibility(View.VISIBLE);
        } else {
            holder.row.setBackgroundColor(Color.rgb(240, 240, 240));
            holder.shareButton.setVisibility(View.GONE);
        }

        // Favourite wins over selected, so a station that is both gets the favourite colours; a
        // station that is neither hides the mark with INVISIBLE, which keeps its space in the
        // layout.
        if (current.isFavorite) {
            holder.categoryIcon.setBackgroundColor(ResourcesCompat.getColor(activity.getResources(), R.color.FavoriteCategory, null));
            holder.shareButton.setBackgroundColor(ResourcesCompat.getColor(activity.getResources(), R.color.Favorite, null));
            holder.categoryIcon.setVisibility(View.VISIBLE);
        } else if (current.isSelected) {
            holder.categoryIcon.setBackgroundColor(ResourcesCompat.getColor(activity.getResources(), R.color.colorAccent, null));
            holder.shareButton.setBackgroundColor(ResourcesCompat.getColor(activity.getResources(), R.color.colorAccent, null));
            holder.categoryIcon.setVisibility(View.VISIBLE);
        } else {
            holder.categoryIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount()
    {
        // This counts the adapter's own list, not controller.playerState's list.
        return stations.size();
    }
}
