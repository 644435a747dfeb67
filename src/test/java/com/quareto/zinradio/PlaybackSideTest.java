/*
 * Covers data-usage accounting, connection failures, audio focus and headset changes, and leaving
 * the app. Every test begins with DeviceTraffic.rxBytes at 1000 and a host whose list is shown.
 * Tests then raise rxBytes to stand for received data and advance the main looper so UsageStats's
 * updater runs, reading the dock subtitle, notification and title. Failures come from a stream the
 * stub lacks, a truncated stream, or stopping the stub server.
 */
package com.quareto.zinradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import playback.UsageStats;
import stub.DeviceTraffic;

/** Data usage, connection errors, audio focus and headset, leaving. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackSideTest extends StubTest {
    AppHost host;

    @Before
    public void start() {
        // Set before started() so the byte count at the start of playback is 1000, and each later
        // value exceeds it by exactly the amount the test adds.
        DeviceTraffic.rxBytes = 1000;
        host = AppHost.started();
    }

    void seconds(int n) {
        // Idles one second at a time so work that repeats each second runs once per step rather
        // than being coalesced into one long idle.
        for (int i = 0; i < n; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    String dock() {
        return host.core.screens.titleView.subtitleView.getText().toString();
    }

    @Test
    public void countsTheDataUsed() {
        host.play("Jazz Café");
        seconds(2);
        // Two seconds with no change in traffic, so no rate is shown yet.
        assertEquals("Calculating estimated usage.", host.notificationText());
        assertTrue(dock(), dock().endsWith("Listening for 2 seconds."));
        DeviceTraffic.rxBytes = 1000 + 5000;
        seconds(10);
        // Worked total: 5000 + 36000 = 41000 bytes above the starting 1000, which the next lines
        // expect as "41 kB".
        DeviceTraffic.rxBytes = 1000 + 5000 + 36000;
        seconds(1);
        // The doubled escape matches a literal backslash, so the text must end in "\hr".
        assertTrue(host.notificationText(), host.notificationText().matches("Streaming at .+\\\\hr"));
        assertEquals("41 kB", String.valueOf(host.notification().extras.getCharSequence(Notification.EXTRA_SUB_TEXT)));
        assertTrue(dock(), dock().startsWith("41 kB("));
        assertEquals("Lifetime data: 41 kB", host.text(R.id.titleUsageText));

        host.core.screens.viewHolder.stopButton.performClick();
        // The stop click saves the total as a decimal string; the second host, whose constructor
        // zeroes the counters, shows the same lifetime figure read back from these preferences.
        assertEquals("41000", host.core.getSharedPreferences("TheZinRadioStations_usage_stats", 0).getString("TotalUsageBytes", null));
        AppHost next = AppHost.started();
        assertEquals("Lifetime data: 41 kB", next.text(R.id.titleUsageText));
    }

    @Test
    public void usageTimerRules() {
        host.play("Jazz Café");
        // Removing the posted callback stops the looper from ticking the updater, so each run()
        // below is the only tick.
        UsageStats.handler.removeCallbacks(UsageStats.usageUpdater);
        UsageStats.startBytes = 0;
        DeviceTraffic.rxBytes = 3600;
        // Under 60 seconds are shown as seconds, from 60 as whole minutes (150 gives 2), from 3600
        // as hours (7300 gives 2), with the singular for 1.
        String[][] cases = {{"1", "1 second"}, {"59", "59 seconds"}, {"60", "1 minute"}, {"150", "2 minutes"}, {"3600", "1 hour"}, {"7300", "2 hours"}};
        for (String[] c : cases) {
            UsageStats.elapsedSeconds = Integer.parseInt(c[0]);
            // Reset on each case so every run starts from the same retry state.
            UsageStats.retryCount = 0;
            UsageStats.usageUpdater.run();
            assertTrue(dock(), dock().endsWith("Listening for " + c[1] + "."));
        }
        UsageStats.elapsedSeconds = 10;
        UsageStats.usageUpdater.run();
        // idle() runs the main-thread work the updater posted, which then shows in the
        // notification.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Calculating estimated usage.", host.notificationText());
        DeviceTraffic.rxBytes = 3600 + 11 * 1000;
        UsageStats.usageUpdater.run();
        shadowOf(Looper.getMainLooper()).idle();
        // The rate appears only once traffic has risen after the earlier reading.
        assertTrue(host.notificationText(), host.notificationText().startsWith("Streaming at 3.6 MB\\hr"));
    }

    @Test
    public void aMissingStreamFails() {
        host.row("Ghost FM").performClick();
        host.waitFor("the failure", () -> host.text(R.id.nowplaying_name).equals("Connection failed"));
        assertEquals("Unable to make a connection with the target station.", host.text(R.id.nowplaying_description));
        assertEquals("Connection failed.", host.banner());
        assertEquals("Connection failed.", host.notificationText());

        // A stream that ends after its header fails with an IOException that has no message.
        host.core.screens.playerState.stations.get(host.names().indexOf("Classic Waves")).url = "http://radio.example/stream/cut.wav";
        host.row("Classic Waves").performClick();
        host.stepMillis = 200;
        host.waitFor("the second failure", () -> host.core.screens.pendingTitle.equals("Connection failed"));
        // Confirms the failure came from an actual request to the stub.
        assertTrue(server.count("/stream/cut.wav") > 0);
    }

    @Test
    public void aLostConnectionIsRetried() throws Exception {
        // Waiting for the sync banner ensures the list came from the server before the server goes
        // away.
        host.waitFor("the sync banner", () -> host.banner().equals("Stations downloaded."));
        // Kept so the server can restart on the same port the app keeps retrying.
        int port = server.port();
        server.stop();
        host.row("Jazz Café").performClick();
        host.stepMillis = 200;
        host.waitFor("the retry", () -> host.text(R.id.nowplaying_description).equals("Retrying connection..."));
        assertEquals("Connection lost", host.text(R.id.nowplaying_name));
        assertEquals("Connection lost...", host.banner());
        assertEquals("Connection lost, retrying.", host.notificationText());
        server.start(port);
        // Restarting the server lets a retry succeed and the station's name come back.
        host.waitFor("the station again", () -> host.text(R.id.nowplaying_name).equals("Jazz Café"));
    }

    @Test
    public void followsAudioFocusAndTheHeadset() {
        host.play("Jazz Café");
        AudioManager audio = (AudioManager) host.core.getSystemService(Context.AUDIO_SERVICE);
        // The listener from the last focus request; calling it directly stands in for the system's
        // focus changes.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(host.service.player.getPlayWhenReady());
        // Ducking lowers the volume to 0.1 and a later gain restores 1 and resumes playback.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, host.service.player.getVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(host.service.player.getPlayWhenReady());
        assertEquals(1f, host.service.player.getVolume(), 0.001f);

        // A state of 0 reports the headset unplugged.
        host.core.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        host.waitFor("the headset pause", () -> !host.service.player.getPlayWhenReady());

        // A permanent loss stops playback entirely, unlike the transient loss above, which only
        // paused it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        host.waitFor("the stop", () -> host.text(R.id.nowplaying_name).equals("No Station"));
        assertTrue(host.core.screens.playerState.player.idle);
    }

    @Test
    public void leaving() {
        host.play("Jazz Café");
        // Back on the home panel starts the launcher's HOME intent.
        host.core.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(host.core).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // A null intent stands for the task being removed; the service must stop itself, leave the
        // foreground and leave no notification.
        host.service.onTaskRemoved(null);
        assertTrue(shadowOf(host.service).isStoppedBySelf());
        assertTrue(shadowOf(host.service).isForegroundStopped());
        NotificationManager nm = (NotificationManager) host.core.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }
}
