/*
 * Plays the station at index i through the Core held by an IntentRunnable, then refreshes the
 * station list adapter and the play icon, so it must run on the UI thread.
 */
package com.quareto.zinradio;

public class StationSelectRunnable implements Runnable
{
    public final IntentRunnable intentRunnable;
    public final int i;

    public StationSelectRunnable(IntentRunnable intentRunnable, final int i)
    {
        super();
        this.intentRunnable = intentRunnable;
        this.i = i;
    }

    @Override
    public void run()
    {
        intentRunnable.core.screens.playerState.player.playStation(i, true, true);
        intentRunnable.core.screens.playerState.adapterHolder.notifyDataSetChanged();
        intentRunnable.core.screens.viewHolder.updatePlayIcon(intentRunnable.activity);
    }
}
