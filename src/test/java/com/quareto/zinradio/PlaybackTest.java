/*
 * Drives playback through each control path: row clicks, home-panel buttons, notification actions,
 * media keys and a local broadcast. Each test starts from a host whose station list is shown and
 * checks player state, labels, notification, media session and requests the stub recorded. Button
 * and notification actions are checked right away, while media keys and stream progress go through
 * waitFor. The next/previous checks rely on the list's order starting with Rock FM, then Classic
 * Waves, and ending with News 24/7.
 */
package com.quareto.zinradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Base64;

import stub.StationServer;

/** Play, dynamic station, play/pause, stop, next/previous. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends StubTest {
    AppHost host;

    @Before
    public void start() {
        host = AppHost.started();
    }

    @Test
    public void playsAStation() {
        host.row("Jazz Café").performClick();
        // Checked before any step, so the click itself must set these loading texts.
        assertEquals("Loading", host.core.screens.pendingTitle);
        assertEquals("Establishing connection...", host.core.screens.currentDetail);
        host.waitFor("the notification", () -> host.notification() != null);
        // The first notification text appears before the stream is ready.
        assertEquals("Preparing..", host.notificationText());
        host.waitFor("the station's labels", () -> host.text(R.id.nowplaying_name).equals("Jazz Café"));
        assertEquals("Jazz", host.text(R.id.nowplaying_description));
        assertTrue(server.count("/stream/jazz.wav") > 0);
        assertTrue(host.service.mediaSession.isActive());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, host.service.mediaSession.getController().getPlaybackState().getState());
        AudioManager audio = (AudioManager) host.core.getSystemService(Context.AUDIO_SERVICE);
        assertNotNull(shadowOf(audio).getLastAudioFocusRequest());
        // iconState is 1 while playing; after a pause it returns to 0.
        assertEquals(1, host.core.screens.viewHolder.iconState);
        assertEquals(View.VISIBLE, host.core.screens.viewHolder.nextButton.getVisibility());
        // Only the playing station's row shows its share button.
        assertEquals(View.VISIBLE, host.row("Jazz Café").findViewById(R.id.button_share).getVisibility());
        assertEquals(View.GONE, host.row("Rock FM").findViewById(R.id.button_share).getVisibility());
    }

    @Test
    public void playsADynamicStationTrackAfterTrack() {
        host.play("Loop Radio");
        assertTrue(server.count("/dynamic/loop.php") > 0);
        AudioPlayerService.Playlist playlist = host.service.playlist;
        // The dynamic endpoint's answer fills the playlist with all the stub's tracks.
        assertEquals(StationServer.TRACK_COUNT, playlist.tracks.size());
        int first = playlist.currentIndex;
        // The modulo covers a first track at the last index, whose next is index 0; tracks are
        // numbered from 1 in their paths, so index i is requested as track i+1, e.g. with 3 tracks
        // and first at 2, the next request is for track 1.
        host.waitFor("the next track", () -> playlist.currentIndex == (first + 1) % StationServer.TRACK_COUNT);
        host.waitFor("its request", () -> server.count("/track/" + ((first + 1) % StationServer.TRACK_COUNT + 1) + ".wav") > 0);
    }

    @Test
    public void pausesAndResumes() {
        host.play("Jazz Café");
        SimpleExoPlayer player = host.service.player;
        host.core.screens.viewHolder.playButton.performClick();
        host.waitFor("pause", () -> !player.getPlayWhenReady());
        host.waitFor("the play icon", () -> host.core.screens.viewHolder.iconState == 0);
        // Action 1's icon flips between play and pause with the player state.
        assertEquals(R.drawable.vec_play_filled, host.service.notificationBuilder.mActions.get(1).icon);
        // notificationAction sends the intent and steps once, so the next assertions need no wait.
        host.notificationAction(1);
        assertTrue(player.getPlayWhenReady());
        assertEquals(R.drawable.vec_pause, host.service.notificationBuilder.mActions.get(1).icon);
        host.mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // Media keys reach the player asynchronously, hence the waits.
        host.waitFor("media key pause", () -> !player.getPlayWhenReady());
        host.mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
        host.waitFor("media key play", player::getPlayWhenReady);
        host.mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE);
        host.waitFor("media key pause", () -> !player.getPlayWhenReady());
    }

    @Test
    public void stopsFromTheButtonAndTheNotification() {
        host.play("Jazz Café");
        SimpleExoPlayer before = host.service.player;
        host.core.screens.viewHolder.stopButton.performClick();
        host.waitFor("the labels", () -> host.text(R.id.nowplaying_name).equals("No Station"));
        assertEquals("Select one.", host.text(R.id.nowplaying_description));
        assertTrue(host.core.screens.playerState.player.idle);
        // Stopping replaces the player instance rather than just pausing it.
        assertNotSame(before, host.service.player);
        // Stopped controls become INVISIBLE, not GONE.
        host.waitFor("the controls hidden", () -> host.core.screens.viewHolder.nextButton.getVisibility() == View.INVISIBLE);

        host.play("Rock FM");
        host.notificationAction(3);
        host.waitFor("the labels", () -> host.text(R.id.nowplaying_name).equals("No Station"));
        assertTrue(host.core.screens.playerState.player.idle);

        // A stop after the wake lock's ten hours have run out still restarts the player.
        host.play("Jazz Café");
        SimpleExoPlayer playing = host.service.player;
        // Eleven hours pushes the shadow clock past the ten-hour limit before the stop.
        ShadowSystemClock.advanceBy(Duration.ofHours(11));
        host.core.screens.viewHolder.stopButton.performClick();
        host.waitFor("the labels", () -> host.text(R.id.nowplaying_name).equals("No Station"));
        assertNotSame(playing, host.service.player);
    }

    @Test
    public void movesAlongTheSortedList() {
        host.play("Rock FM");
        host.core.screens.viewHolder.nextButton.performClick();
        // Next and previous act at once; a second previous at Rock FM stays put, so the list does
        // not wrap at its start.
        assertEquals("Classic Waves", host.playing());
        host.core.screens.viewHolder.previousButton.performClick();
        assertEquals("Rock FM", host.playing());
        host.core.screens.viewHolder.previousButton.performClick();
        assertEquals("Rock FM", host.playing());
        // Index 2 is next and index 0 previous, as on the panel.
        host.notificationAction(2);
        assertEquals("Classic Waves", host.playing());
        host.notificationAction(0);
        assertEquals("Rock FM", host.playing());
        host.mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        host.waitFor("media key next", () -> host.playing().equals("Classic Waves"));
        host.mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        host.waitFor("media key previous", () -> host.playing().equals("Rock FM"));

        host.play("News 24/7");
        host.core.screens.viewHolder.nextButton.performClick();
        // Next on the last station stays there, so the list does not wrap at its end either.
        assertEquals("News 24/7", host.playing());
    }

    @Test
    public void dynamicStationStartsAtTheSnapAndWraps() {
        // Playing first means the service and its player exist before the broadcast arrives.
        host.play("Rock FM");
        int d = StationServer.TRACK_MILLIS;
        String[] data = new String[StationServer.TRACK_COUNT + 1];
        // With every track d long, 2d+500 falls 500 ms into the third track, so playback must
        // start with track 3.
        data[0] = "SNAP_MILLIS:" + (2 * d + 500);
        for (int i = 1; i <= StationServer.TRACK_COUNT; i++)
            data[i] = Base64.getEncoder().encodeToString(("URL:http://radio.example/track/" + i + ".wav DUR:" + d).getBytes());
        // Cleared so requests.get(0) is the first request after the broadcast.
        server.requests.clear();
        LocalBroadcastManager.getInstance(host.core).sendBroadcast(new Intent("zin-media-command")
                .putExtra("command", "playDynamic").putExtra("stationName", "Rock FM").putExtra("data", data));
        // Track 1 is requested only after playback wraps past the last track.
        host.waitFor("the wrap to the first track", () -> server.count("/track/1.wav") > 0);
        assertEquals("/track/3.wav", server.requests.get(0));
        AudioPlayerService.Playlist playlist = host.service.playlist;
        // Offsets within the track a time falls in: 2d+500 gives 500, d-1 gives d-1 inside the
        // first track, and 3d gives 0 at a boundary.
        assertEquals(500, playlist.getTrackOffset(2 * d + 500));
        assertEquals(d - 1, playlist.getTrackOffset(d - 1));
        assertEquals(0, playlist.getTrackOffset(3 * d));
    }

    @Test
    public void playPauseDoesNothingWithNoStation() {
        host.core.screens.viewHolder.playButton.performClick();
        host.run(200);
        // With no station chosen, play/pause leaves the player stopped and the labels unchanged.
        assertFalse(host.service.player.getPlayWhenReady());
        assertEquals("No Station", host.text(R.id.nowplaying_name));
    }
}
