/*
 * Drives station playback by sending play requests to the audio service as local broadcasts, and
 * reacts to the broadcasts the service sends back. playStation picks a station from the shared
 * StationList by index and closes the running usage session. It then either broadcasts the stream
 * URL directly or, for ".php" stations, downloads status text on a background thread and
 * broadcasts that. commandReceiver first handles integer command 2 (connection state, which raises
 * the player controls) and 0 (playback state, which starts a usage session), then string commands
 * for errors, skipping and stopping. The connected, idle and awaitingStart flags are shared by
 * both paths; screen and activity must be assigned before any call, since the constructor sets
 * nothing.
 */
package playback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.session.PlaybackState;
import android.net.TrafficStats;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import util.Utils;
import app.ui.banner.BannerUpdate;
import app.ui.banner.FadingBanner;

import com.quareto.zinradio.AudioPlayerService;
import com.quareto.zinradio.R;

/**
 * This encapsulates the AudioService connections for a Station.
 * Controls playback commands such as start/stop.
 */

public class PlaybackController {
    /**
     * Source of the player state, view holder and labels; every method here reads through it.
     */
    public StationTextUpdater screen;
    /**
     * Holds the last connection value the service reported; it is also forced to true once
     * playback starts.
     */
    public boolean connected = false;
    /**
     * True until a station is requested and again after resetService; while it is false,
     * playStation with requireStationChange refuses to replay the current station.
     */
    public boolean idle = true;
    /**
     * Set by each playStation call and cleared by the first PLAYING state, so only that first
     * PLAYING starts a usage session and updates the labels.
     */
    public boolean awaitingStart = true;
    /**
     * Index into screen.playerState.stations that currentStation reads; StationList.refreshList
     * rewrites it after sorting so it still points at the playing station.
     */
    public int currentIndex = 0;
    public Activity activity;

    /**
     * One intent may carry both an int "command" and a "commandString"; the int part is handled
     * first, then the string part.
     */
    public BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int command = intent.getIntExtra("command", -1);
            String commandString = intent.getStringExtra("commandString");
            if (command == 2) { // Connection state update
                connected = intent.getBooleanExtra("value", false);

                // Before the first PLAYING state the icon is left alone here, because the PLAYING
                // branch updates it.
                if (!awaitingStart) {
                    screen.viewHolder.updatePlayIcon(activity);
                }

                if (connected) {
                    // Resting positions are captured once, guarded by touching, so repeated
                    // connect messages don't record positions of views that are already raised;
                    // stopAndReset animates back to these values.
                    if (!screen.viewHolder.touching) {
                        screen.viewHolder.touching = true;
                        screen.viewHolder.touchStartY = screen.viewHolder.root.getY();
                        screen.viewHolder.touchStartX = screen.viewHolder.container.getY();
                    }
                }

                // Raises root and container 24dp above the captured positions and fans the buttons
                // around the play button's x: next to x+64dp, previous to x+112dp, favorite to
                // x-48dp, stop to x-96dp, each over 400 ms with overshoot.
                if (connected) {
                    screen.viewHolder.visible = true;
                    screen.viewHolder.playButton.animate().alpha(1f).setDuration(200).start();
                    screen.viewHolder.nextButton.setVisibility(View.VISIBLE);
                    screen.viewHolder.favoriteButton.setVisibility(View.VISIBLE);
                    screen.viewHolder.stopButton.setVisibility(View.VISIBLE);
                    screen.viewHolder.previousButton.setVisibility(View.VISIBLE);
                    screen.viewHolder.root.animate().setDuration(200).y(screen.viewHolder.touchStartY - Utils.dpToPx(24.0f)).start();

                    screen.viewHolder.container.animate().setDuration(200).y(screen.viewHolder.touchStartX - Utils.dpToPx(24.0f)).start();

                    screen.viewHolder.nextButton.animate().setDuration(400).setInterpolator(new OvershootInterpolator()).x(screen.viewHolder.playButton.getX() + Utils.dpToPx(64)).start();
                    screen.viewHolder.favoriteButton.animate().setDuration(400).setInterpolator(new OvershootInterpolator()).x(screen.viewHolder.playButton.getX() - Utils.dpToPx(48)).start();
                    screen.viewHolder.stopButton.animate().setDuration(400).setInterpolator(new OvershootInterpolator()).x(screen.viewHolder.playButton.getX() - Utils.dpToPx(96)).start();
                    screen.viewHolder.previousButton.animate().setDuration(400).setInterpolator(new OvershootInterpolator()).x(screen.viewHolder.playButton.getX() + Utils.dpToPx(112)).start();
                }
            } else if (command == 0) { // Playback state change
                // Defaults to STATE_NONE, so an intent without the extra changes nothing.
                int state = intent.getIntExtra("playbackState", PlaybackState.STATE_NONE);
                if (state == PlaybackState.STATE_PLAYING) {
                    if (awaitingStart) {
                        awaitingStart = false;
                        connected = true;
                        //Activity: UsageStats, sent to notification + UI thread.
                        Activity activity = PlaybackController.this.activity;
                        StationTextUpdater source = screen;
                        // Usage tracking runs only while the list's busy flag is set, which is the
                        // same flag finishSession checks.
                        if (source.playerState.busy) {
                            source.titleView.subtitleView.setVisibility(View.VISIBLE);

                            UsageStats.currentBytes = 0;
                            UsageStats.sessionBytes = 0;
                            UsageStats.baselineBytes = 0;
                            // The app's received-byte count now becomes the zero point that
                            // session usage is measured from.
                            UsageStats.startBytes = TrafficStats.getUidRxBytes(AppUidHelper.getAppUid(activity));
                            UsageStats.elapsedSeconds = 0;
                            UsageStats.stopped = false;
                            // Posts UsageStats.usageUpdater to begin the periodic usage updates
                            // for this session.
                            UsageStats.handler.post(UsageStats.usageUpdater);
                        }
                        screen.updateStationLabels(screen.playerState.player.currentStation().name, screen.playerState.player.currentStation().description, 100);

                        screen.viewHolder.updatePlayIcon(activity);

                    }
                }
            }
            // Intents with no commandString stop here; unrecognised strings fall through every
            // branch with no effect.
            if (commandString == null) return;
            else if (commandString.equals("ERROR_404")) {
                UsageStats.finishSession(activity, screen, null);
                FadingBanner banner = screen.stationsHolder;
                activity.runOnUiThread(new BannerUpdate(banner, "Connection failed.", 2000, R.color.FancyRed));
                screen.updateStationLabels("Connection failed", "Unable to make a connection with the target station.", 100);
            } else if (commandString.equals("ERROR_RETRY_CONNECT")) {
                UsageStats.finishSession(activity, screen, currentStation().name);
                FadingBanner banner = screen.stationsHolder;
                activity.runOnUiThread(new BannerUpdate(banner, "Connection lost...", 2000, R.color.connectingOrange));
                screen.updateStationLabels("Connection lost", "Retrying connection...", 100);
                playStation(currentIndex, false, false);
            } else if (commandString.equals("PLAY_NEXT")) {
                StationTextUpdater source = screen;
                source.playerState.playNext(source.activity);
            } else if (commandString.equals("PLAY_PREV")) {
                StationTextUpdater source = screen;
                source.playerState.playPrevious(source.activity);
            } else if (commandString.equals("STOP_PLAYBACK")) {
                StationTextUpdater source = screen;
                source.playerState.stopAndReset(activity);
            }
        }
    };

    public PlaybackController() {
    }

    /**
     * Returns false when the list is not busy, or when requireStationChange is set, playback is
     * not idle and index holds the current station; otherwise returns true, including after an
     * error.
     */
    public boolean playStation(int index, boolean requireStationChange, boolean updateStatus) {
        if (screen.playerState.busy) {
            try {
                // Compares Station objects, so the test looks at what is stored at index rather
                // than at index numbers.
                if (requireStationChange && !idle && currentStation() == screen.playerState.stations.get(index)) {
                    return false;
                }

                idle = false;
                awaitingStart = true;
                // The previous name is read before currentIndex changes, so finishSession records
                // the station being left.
                String previousStationName = currentStation().name;
                currentIndex = index;
                Station station = currentStation();
                UsageStats.finishSession(activity, screen, previousStationName);

                if (updateStatus) {
                    screen.updateStationLabels("Loading", "Establishing connection...", 50);
                }


                // Keeps the station's position equal to the requested index; playNext and
                // playPrevious step from this field.
                station.position = index;
                System.currentTimeMillis();


                // Plain stream URLs go straight to the service as a "play" command starting at
                // offset 0.
                if (!station.url.endsWith(".php")) {
                    Intent intent = new Intent("zin-media-command");
                    intent.putExtra("command", "play");
                    intent.putExtra("url", currentStation().url);
                    intent.putExtra("seekTo", 0L);
                    intent.putExtra("stationName", currentStation().name);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    return true;
                } else {
                    // Dynamic stations resolve their stream info from the script first
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                            long currentTime = System.currentTimeMillis() / 1000;
                            String data = Utils.downloadString(station.url + "?noCache=" + currentTime);

                            // An empty response waits 1.5 s and is still broadcast, with "retry"
                            // set to true.
                            if (data.equals("")) {
                                try {
                                    Thread.sleep(1500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            String[] statusInfo = (data.split("\r\n"));
                            Intent intent = new Intent("zin-media-command");
                            intent.putExtra("command", "playDynamic");
                            intent.putExtra("data", statusInfo);
                            // currentStation() is read when the thread runs, so a currentIndex
                            // change made before then changes the name sent.
                            intent.putExtra("stationName", currentStation().name);
                            intent.putExtra("retry", data.equals(""));

                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        }
                    }).start();

                    return true;
                }
            } catch (Exception e) {
                resetService();
                AlertDialog.Builder x = new AlertDialog.Builder(activity);
                x.setTitle("Error");
                x.setMessage("Error, may be caused by switch stations to fast.");
                x.setCancelable(false);
                x.setPositiveButton("OKAY", null);
                x.show();
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Marks playback idle, asks AudioPlayerService to restart through its restart action, and sets
     * currentIndex back to 0 with awaitingStart set, so the next PLAYING opens a fresh session.
     */
    public void resetService() {
        idle = true;
        Intent serviceIntent = new Intent(activity, AudioPlayerService.class);
        serviceIntent.setAction("com.quareto.zinradio.AudioPlayerService.ServiceRestartPlease");
        activity.startService(serviceIntent);
        currentIndex = 0;
        awaitingStart = true;
    }

    /**
     * Throws IndexOutOfBoundsException when the list is empty or currentIndex is out of range;
     * playNext and playPrevious catch this.
     */
    public Station currentStation() {
        return screen.playerState.stations.get(currentIndex);
    }

}
