/*
 * A Runnable that, once posted, runs about once a second while a session lasts. Each run reads the
 * app's received bytes, derives session usage and an hourly rate, and broadcasts an
 * "updateNotification" command with them. It also writes usage and listening time into the
 * subtitle, then reposts itself after 1000 ms until UsageStats.stopped is set.
 */
package playback;

import android.app.Activity;
import android.content.Intent;
import android.net.TrafficStats;
import android.text.format.Formatter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class UsageTimer implements Runnable {

    public final Activity activity;
    public final StationTextUpdater screen;

    public UsageTimer(Activity activity, StationTextUpdater screen) {
        this.activity = activity;
        this.screen= screen;
    }

    @Override
    public void run() {
        UsageStats.currentBytes = TrafficStats.getUidRxBytes(AppUidHelper.getAppUid(activity));
        // Bytes received since the session started.
        UsageStats.sessionBytes = UsageStats.currentBytes - UsageStats.startBytes;

        // While elapsedSeconds is 0 to 10, the baseline tracks sessionBytes, so the usage delta is
        // 0 and the rate string stays empty; after that the baseline is frozen.
        if (UsageStats.elapsedSeconds <= 10) UsageStats.baselineBytes = UsageStats.sessionBytes;
        long usageLast10Seconds = UsageStats.sessionBytes - UsageStats.baselineBytes;
        // The rate divides usage since the baseline by elapsedSeconds and multiplies by 3600 using
        // integer division: 1,200,000 bytes at 20 s gives 60,000 × 3600 = 216,000,000 bytes per
        // hour.
        String usageLast10SecondsString = UsageStats.elapsedSeconds > 10 ? (Formatter.formatShortFileSize(activity, ((usageLast10Seconds / UsageStats.elapsedSeconds) * 60) * 60) + "\\hr") : "";

        // Counts runs spent disconnected; the count is subtracted from the listening time below.
        if (!UsageStats.stopped && !screen.playerState.player.connected)
            UsageStats.retryCount++;

        if (!UsageStats.stopped) {
            String stationName = screen.playerState.player.currentStation().name;

            Intent updateIntent = new Intent("zin-media-command");
            updateIntent.putExtra("command", "updateNotification");
            updateIntent.putExtra("title", stationName);
            // Falls back to "Calculating estimated usage." while the rate is empty or zero.
            updateIntent.putExtra("text", usageLast10SecondsString.equals("") || usageLast10SecondsString.equals("0 B\\hr") ? "Calculating estimated usage." : ((screen.playerState.player.connected ? "Streaming" : "Buffering (Paused)") + " at " + usageLast10SecondsString));

            if (usageLast10Seconds > 0)
                updateIntent.putExtra("subText", String.valueOf(Formatter.formatShortFileSize(activity, UsageStats.sessionBytes)));

            if (!UsageStats.stopped) LocalBroadcastManager.getInstance(activity).sendBroadcast(updateIntent);
        }


        screen.viewHolder.showLifetimeData();
        // Listening time is elapsedSeconds minus retryCount; the value is held in milliseconds
        // here and divided back to seconds as TIMES_NUM.
        int minutes = ((UsageStats.elapsedSeconds) - (UsageStats.retryCount));
        int seconds = minutes * 1000;
        int hours = 0;
        if (seconds >= 3600) {
            hours = seconds / 60 / 60;
        } else if (seconds >= 60) {
            hours = seconds / 60;
        }


        StringBuilder w = new StringBuilder();
        w.append("Listening for ");
        int TIMES_NUM = seconds / 1000;
        int S = TIMES_NUM;
        int m = 0;
        int h = 0;
        int d = 0;
        int w2 = 0;
        int y = 0;

        try {
            m = S / 60;
            h = m / 60;
            d = h / 24;
            w2 = d / 7;
            y = w2 / 52;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Picks the largest unit that is still below the next threshold: 59 s gives "59 seconds"
        // and 150 s gives m=2, "2 minutes".
        String TIMES_STRING = "no time";
        if (TIMES_NUM == 0) TIMES_STRING = "no time";
        else if (S < 60) TIMES_STRING = S + (S == 1 ? " second" : " seconds");
        else if (m < 60)
            TIMES_STRING = m + (m == 1 ? " minute" : " minutes");    //minute
        else if (h < 24) TIMES_STRING = h + (h == 1 ? " hour" : " hours");
        else if (d < 7) TIMES_STRING = d + (d == 1 ? " day" : " days");
        else if (w2 < 52) TIMES_STRING = w2 + (w2 == 1 ? " week" : " weeks");
        else TIMES_STRING = y + (y == 1 ? " year" : " years");

        screen.titleView.subtitleView.setText(String.format("%s(%s)\n\n%s%s.", Formatter.formatShortFileSize(activity, UsageStats.sessionBytes), usageLast10SecondsString, w.toString(), TIMES_STRING));

        // Incremented after display, so the first run shows no time.
        UsageStats.elapsedSeconds++;

        if (!UsageStats.stopped)
            UsageStats.handler.postDelayed(this, 1000);
        else
            UsageStats.handler.removeCallbacks(this);
    }
}
