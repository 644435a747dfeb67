/*
 * Static session counters are shared by PlaybackController, which starts a session, UsageTimer,
 * which updates them every second, and finishSession, which ends one. finishSession stops the
 * updater, adds sessionBytes to PlaybackClock.lastTick and saves that total, then zeroes the
 * counters and hides the subtitle. It does nothing when the list is not busy.
 */
package playback;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.View;

public class UsageStats {
    /**
     * The received-byte count at session start; sessionBytes is measured from it.
     */
    public static long startBytes;
    public static long currentBytes;
    public static long sessionBytes;
    public static long baselineBytes;
    public static int elapsedSeconds;
    public static boolean stopped;
    /**
     * Must be assigned before a session starts, because the receiver posts usageUpdater to it and
     * finishSession removes it.
     */
    public static Handler handler;
    public static Runnable usageUpdater;
    public static int retryCount;


    public static void finishSession(Activity activity, StationTextUpdater screen, String stationName) {
        if (screen.playerState.busy) {
            // stopped is set before callbacks are removed, so a run already in progress does not
            // repost itself.
            stopped = true;
            handler.removeCallbacks(UsageStats.usageUpdater);

            try {
                if (screen.playerState.busy) {
                    SharedPreferences settings = activity.getSharedPreferences("TheZinRadioStations_usage_stats", 0); // Mode.PRIVATE
                    SharedPreferences.Editor editor = settings.edit();
                    editor.clear();

                    // Saves lastTick + sessionBytes, and the next line adds sessionBytes into
                    // lastTick, so the total carries across sessions: 10 MB plus a 2 MB session
                    // saves 12 MB.
                    editor.putString("TotalUsageBytes", String.valueOf(PlaybackClock.lastTick + sessionBytes));
                    String byteString = Formatter.formatShortFileSize(activity, PlaybackClock.lastTick += sessionBytes);

                    editor.apply();
                }
            } catch (Exception ignored) {
            }

            if (elapsedSeconds > 0 && stationName != null) {
                String endingStation = screen.playerState.player.currentStation().name;
            }

            currentBytes = 0;
            sessionBytes = 0;
            baselineBytes = 0;
            startBytes = 0;
            elapsedSeconds = 0;
            screen.titleView.subtitleView.setText("0KB (0KB/hr)");
            screen.titleView.subtitleView.setVisibility(View.GONE);
        }
    }
}
