/*
 * The listener and runnable classes in this package hold this panel and read or write its public
 * views and flags directly. collapse runs the close animation, guarded by the scroll tracker's
 * lock. updatePlayIcon keeps the play/pause and favorite icons in step with the player, and
 * showLifetimeData writes a formatted byte count. iconState records which icon the play button
 * shows, so each transition animates once.
 */
package app.ui.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;

import util.Utils;
import playback.PlaybackClock;
import playback.UsageStats;
import c.c.a.tasks.DelayedUiRunnable;
import c.c.a.tasks.ViewPositionTracker;
import com.quareto.zinradio.Core;
import com.quareto.zinradio.R;
import com.quareto.zinradio.Widgets.ActionButton;

/**
 * Panel holding the player controls, the station search field and the list tabs.
 */
public class PlayerPanel extends InflatedPanel {

    public boolean visible = false;
    /**
     * 0 for the first tab, 1 for the second; written by FirstTabClickListener and
     * SecondTabClickListener.
     */
    public int selectedTab = 0;
    public AppCompatButton firstTabButton;
    public AppCompatButton secondTabButton;
    /**
     * Shared phase and lock: collapse locks it and later resets phase to 0, while
     * ScrollPositionResetTask sets phase to 1 and unlocks it.
     */
    public ViewPositionTracker scrollState;
    public boolean touching = false;
    public float touchStartY = 0;
    public float touchStartX = 0;
    public FrameLayout container;
    public RelativeLayout overlay;
    public EditText searchField;
    public RelativeLayout root;
    public TextView titleText;
    public TextView subtitleText;
    public TextView dataUsageText;

    public LinearLayout controlsLayout;
    public ActionButton stopButton;
    public ActionButton previousButton;
    public ActionButton nextButton;
    public ActionButton favoriteButton;
    public ActionButton playButton;
    public ActionButton shuffleButton;
    public ActionButton repeatButton;

    /**
     * 0 while the play button shows play, 1 while it shows pause. updatePlayIcon checks it before
     * each animated swap, so repeated calls with the same player state do not replay the
     * animation.
     */
    public int iconState = 0;

    /**
     * Sets the drawable on the image view and starts it when it is Animatable; the panel argument
     * is not used.
     */
    public static void animateIcon(PlayerPanel panel,
                                   Context context,
                                   AppCompatImageView imageView,
                                   int iconRes) {
        Drawable drawable = AppCompatResources.getDrawable(context, iconRes);
        {
            imageView.setImageDrawable(drawable);
            // The cast comes before the null check, so iconRes is expected to be an animated
            // drawable like the play/pause resources.
            final Animatable animatable = (Animatable) drawable;
            if (animatable != null) {
                animatable.start();
            }
        }
    }

    /**
     * Closes the expanded controls. It clears the search and hides the keyboard, then slides the
     * controls to 64dp while fading them. Shuffle and repeat fade as well, and each view is set to
     * GONE when its own 200 ms fade ends.
     */
    public void collapse() {
        // Make sure the collapse animation does not start twice or do something screwy...
        if (!scrollState.locked) {
            // Locked here and unlocked only by the delayed task below, so repeated calls within
            // those 200 ms do nothing.
            scrollState.locked = true;
             searchField.setText("");
             Core.hideKeyboard(activity, panel);
             controlsLayout.animate()
                    .setDuration(200)
                    .withEndAction(
                            new Runnable() {
                                @Override
                                public void run() {
                                    controlsLayout.setVisibility(View.GONE);
                                }
                            }
                    ).alpha(0)
                    .y(Utils.dpToPx(64))
                    .start();
            {
                shuffleButton.animate()
                        .setDuration(200)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                shuffleButton.setVisibility(View.GONE);
                            }
                        })
                        .alpha(0)
                        .start();
                repeatButton.animate()
                        .setDuration(200)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                repeatButton.setVisibility(View.GONE);
                            }
                        })
                        .alpha(0)
                        .start();
            }
            // The new thread sleeps 200 ms, the same as the animations, then on the UI thread
            // resets phase to 0, unlocks the tracker and focuses the station list.
            Thread changeVisibilityTask = new Thread(new DelayedUiRunnable(200, activity, new Runnable() {
                @Override
                public void run() {
                    scrollState.phase = 0;
                    scrollState.locked = false;
                    host.playerState.stationRecycler.requestFocus();
                }
            }));
            changeVisibilityTask.start();
        }
    }
    /**
     * Can be called from any thread, since all view work is posted to the UI thread. Example: the
     * player is not idle but connected, and iconState is 0, so iconState becomes 1 and the
     * play-to-pause animation runs; a repeat call changes nothing on the play icon.
     */
    public void updatePlayIcon(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final int ANIM_PAUSE_TO_PLAY = R.drawable.anim_vec_pause_to_play;
                // Idle player: if pause is showing, animate back to play.
                if ( host.playerState.player.idle) {
                    if (iconState == 1) {
                        iconState = 0;
                        animateIcon(PlayerPanel.this,
                                activity,
                                playButton.getUnderlyingImage(),
                                ANIM_PAUSE_TO_PLAY);
                    }
                } else {
                    // Connected while the icon still shows "play": animate to "pause".
                    if (( host.playerState.player.connected)) {
                        if (iconState == 0) {
                            iconState = 1;
                            animateIcon(PlayerPanel.this,
                                    activity,
                                    playButton.getUnderlyingImage(),
                                    R.drawable.anim_vec_play_to_pause);
                        }
                    } else {
                        // Not idle and not connected: animate back to play, as in the idle case.
                        if (iconState == 1) {
                            iconState = 0;
                            animateIcon(PlayerPanel.this,
                                    activity,
                                    playButton.getUnderlyingImage(),
                                    ANIM_PAUSE_TO_PLAY);
                        }
                    }
                }
                // The favorite icon is set without animation on every call; the idle test comes
                // first, so currentStation is read only when the player is not idle.
                if (!host.playerState.player.idle &&
                        host.playerState.player.currentStation().isFavorite) {
                    favoriteButton.setImageResource(R.drawable.checkmark);
                } else {
                    favoriteButton.setImageResource(R.drawable.icon_heart);
                }
                if (host.playerState.player.idle) {
                    // An idle player also gets placeholder labels.
                    host.updateStationLabels("No Station", "Select one.", 100);
                }
            }
        });
    }

    /**
     * The suppression covers the concatenated label passed to setText.
     */
    @SuppressLint("SetTextI18n")
    public void showLifetimeData() {
        // The shown figure is PlaybackClock.lastTick plus UsageStats.sessionBytes, summed in a
        // long and formatted as a short size with a unit.
        long sessionBytesCompare = PlaybackClock.lastTick;
        sessionBytesCompare += UsageStats.sessionBytes;
        dataUsageText.setText("Lifetime data: " +
                Formatter.formatShortFileSize(activity, sessionBytesCompare));
    }

}
