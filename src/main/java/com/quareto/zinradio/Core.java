/*
 * Main activity that builds the whole player UI in onCreate and stacks its layers: a fading
 * banner, the home player panel, a settings panel and a dock. Every panel is stored in the shared
 * screens object and receives it, so panels, the station list and the playback controller reach
 * one another through it. onCreate then restores saved toggle values and usage totals, starts
 * AudioPlayerService, listens for its local broadcasts until onDestroy, and loads stations on a
 * background thread. The orientation listener lives from onStart to onStop, BACK is routed through
 * onKeyDown, and any data URI in the launch intent is handled on a worker thread.
 */
package com.quareto.zinradio;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import util.Utils;

import playback.AppUidHelper;
import playback.AutoRotateListener;
import playback.FavoritesLoader;
import playback.PlaybackClock;
import playback.PlaybackController;
import playback.StationList;
import playback.StationListFetcher;
import playback.StationTextUpdater;

import app.ui.banner.FadingBanner;

import c.c.a.tasks.ViewPositionTracker;

import app.ui.settings.AnimatedPanel;
import app.ui.settings.ThirdActionClickListener;
import app.ui.settings.ClearSearchListener;
import app.ui.settings.StatusClickListener;
import app.ui.settings.CheckedChangeListener;
import app.ui.settings.FullscreenRunnable;
import app.ui.settings.HideFullscreenRunnable;
import app.ui.settings.FavoriteClickListener;
import app.ui.settings.SecondActionClickListener;
import app.ui.settings.SilentCheckListener;
import app.ui.settings.BringToFrontRunnable;
import app.ui.settings.PlayToggleListener;
import app.ui.settings.PlayerPanel;
import app.ui.settings.SaveSettingsListener;
import app.ui.settings.HideSeekRunnable;
import app.ui.settings.SecondTabClickListener;
import app.ui.settings.FirstTabClickListener;
import radio.player.core.screens.SearchTextWatcher;
import app.ui.settings.NoOpRunnable;
import app.ui.settings.HideSettingsRunnable;
import app.ui.settings.SettingsPanel;
import app.ui.settings.FirstActionClickListener;
import app.ui.settings.PassiveCheckListener;
import app.ui.settings.TouchRevealListener;
import app.ui.settings.QuietCheckListener;
import app.ui.settings.EnableOnCheckListener;
import app.ui.settings.IdleCheckListener;
import app.ui.settings.ShowSettingsListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quareto.zinradio.Widgets.ActionButton;

public class Core extends AppCompatActivity
{
    /**
     * Hub shared by every panel and by the player; StationSelectRunnable reaches the playback
     * controller through core.screens, so it must be filled in before any listener or worker
     * thread uses it.
     */
    public StationTextUpdater screens = new StationTextUpdater();
    /**
     * A new listener is created in each onStart and disabled in the matching onStop, so onStop
     * depends on onStart having run first, which the activity lifecycle ensures.
     */
    public OrientationEventListener orientationListener;

    public ViewGroup rootLayout;

    public boolean started = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rootLayout = (ViewGroup) findViewById(R.id.rootLayout);

        // These two assignments come before any panel is inflated, because each panel is handed
        // this screens object and may read activity or playerState from it.
        screens.activity = this;
        screens.playerState = new StationList();

        float topBarHeight = getResources().getDimension(R.dimen.titleBarHeight);
        float nowPlayingHeight = getResources().getDimension(R.dimen.nowPlayingHeight);
        float nowPlayingBarHeight = getResources().getDimension(R.dimen.nowPlayingBarHeight);

        // Screen width in pixels, kept statically; the dock is later placed at this x so it starts
        // just past the right edge. uidB below holds the height and volumeScale the display
        // density.
        AppUidHelper.uidA = (int) (float) getResources().getDisplayMetrics().widthPixels;
        int widthPx = getResources().getDisplayMetrics().widthPixels;
        RelativeLayout rootViewRelative = (RelativeLayout) findViewById(R.id.rootLayout);
        int heightPx = getResources().getDisplayMetrics().heightPixels;
        int heightPxMinusNavBar = rootViewRelative.getMeasuredHeight();
        AppUidHelper.uidB = (int) (float) getResources().getDisplayMetrics().heightPixels;
        AppUidHelper.volumeScale = getResources().getDisplayMetrics().density;

        // Creates the notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            CharSequence name = "Current Station Notification";
            String description = "Notifications relating to the currently playing radio station.";
            // Notifications posted to this channel must use the same id string; IMPORTANCE_LOW
            // shows them without sound, and creating a channel whose id already exists does not
            // make a second one, so repeated onCreate calls are harmless.
            final NotificationChannel channel = new NotificationChannel("ZinRadioPlayback", name, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(description);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setShowBadge(false);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) notificationManager.createNotificationChannel(channel);
        }

        /// Create our snackbar:
        screens.stationsHolder = new FadingBanner();
        FadingBanner banner = screens.stationsHolder;
        ViewGroup group = (ViewGroup) findViewById(R.id.rootLayout);
        banner.activity = this;
        // The root layout is passed as parent only so the inflated view gets matching layout
        // params; attachToRoot is false because the view is added by hand on the next lines.
        banner.rootView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.better_snackbar, group, false);
        // The outer view and the inner banner both start fully transparent, so nothing shows until
        // the banner is faded in.
        banner.rootView.setAlpha(0.0F);
        group.addView(banner.rootView);
        banner.bannerLayout = (RelativeLayout) banner.rootView.findViewById(R.id.bettersnack_rootview);
        banner.bannerLayout.setAlpha(0.0F);
        banner.backgroundLayout = (RelativeLayout) banner.rootView.findViewById(R.id.bettersnack_view);
        banner.messageView = (TextView) banner.bannerLayout.findViewById(R.id.bettersnack_textview);
        // The banner's ViewPropertyAnimator is kept and given a 500 ms duration, so each later
        // fade through it takes half a second.
        banner.fadeAnimator = banner.bannerLayout.animate();
        banner.fadeAnimator.setDuration(500L);

        // The ViewHolder will inflate the actual views for us!
        screens.viewHolder = new PlayerPanel();
        // inflate adds the home layout under rootLayout and sets home.activity to this activity;
        // the lookups below go through that reference.
        screens.viewHolder.inflate(this, this.screens, R.layout.home_screen, rootLayout);

        PlayerPanel home = screens.viewHolder;
        home.dataUsageText = (TextView) home.activity.findViewById(R.id.titleUsageText);
        RelativeLayout nowPlayingBar = (RelativeLayout) home.activity.findViewById(R.id.nowplaying_bar);
        home.container = (FrameLayout) home.activity.findViewById(R.id.nowplaying_bar_extension);
        home.titleText = (TextView) home.activity.findViewById(R.id.nowplaying_name);
        home.subtitleText = (TextView) home.activity.findViewById(R.id.nowplaying_description);
        home.root = (RelativeLayout) home.activity.findViewById(R.id.media_control_bar_main_buttons);
        home.overlay = (RelativeLayout) home.activity.findViewById(R.id.searchAreaRoot);
        home.controlsLayout = (LinearLayout) home.overlay.findViewById(R.id.searchAreaContent);
        // The search content starts transparent, so it only becomes visible when it is faded in.
        home.controlsLayout.setAlpha(0.0F);
        // The tracker wraps the search overlay; its phase is read in onKeyDown, where 1 means the
        // station selection area is open.
        home.scrollState = new ViewPositionTracker(home.overlay);
        home.searchField = (EditText) home.activity.findViewById(R.id.StationSearchEntry);
        home.searchField.addTextChangedListener(new SearchTextWatcher(home));
        home.searchField.setOnTouchListener(new TouchRevealListener(home));
        // post defers the runnable until after onCreate returns and the overlay is queued for
        // layout, instead of running it while the views are still being built.
        home.overlay.post(new HideSeekRunnable(home));
        home.shuffleButton = (ActionButton) home.activity.findViewById(R.id.searchAreaCloseBtn);
        // Both search-area buttons start gone and at zero alpha, so they neither take space nor
        // show until revealed.
        home.shuffleButton.setVisibility(View.GONE);
        home.shuffleButton.setAlpha(0.0F);
        home.shuffleButton.setOnClickListener(new StatusClickListener(home));
        home.repeatButton = (ActionButton) home.activity.findViewById(R.id.searchAreaClearBtn);
        home.repeatButton.setVisibility(View.GONE);
        home.repeatButton.setAlpha(0.0F);
        home.repeatButton.setOnClickListener(new ClearSearchListener(home));
        home.firstTabButton = (AppCompatButton) home.overlay.findViewById(R.id.searchByNameButton);
        home.secondTabButton = (AppCompatButton) home.overlay.findViewById(R.id.searchByGenreButton);
        // The first tab starts in the accent colour with white text and the second in light grey
        // with dark text.
        Utils.styleButton(home.firstTabButton, R.color.colorAccent, R.color.white, home.activity);
        Utils.styleButton(home.secondTabButton, R.color.lighterGray, R.color.blackLight, home.activity);
        home.firstTabButton.setOnClickListener(new FirstTabClickListener(home));
        home.secondTabButton.setOnClickListener(new SecondTabClickListener(home));
        home.playButton = (ActionButton) home.root.findViewById(R.id.fab_play_pause);
        home.playButton.setOnClickListener(new PlayToggleListener(home));
        home.playButton.post(new BringToFrontRunnable(home));
        home.stopButton = (ActionButton) home.root.findViewById(R.id.fab_stop);
        home.stopButton.setOnClickListener(new FirstActionClickListener(home));
        home.nextButton = (ActionButton) home.root.findViewById(R.id.fab_forward);
        home.nextButton.setOnClickListener(new SecondActionClickListener(home));
        home.previousButton = (ActionButton) home.root.findViewById(R.id.fab_backward);
        home.previousButton.setOnClickListener(new ThirdActionClickListener(home));
        home.favoriteButton = (ActionButton) home.root.findViewById(R.id.fab_favorite);
        home.favoriteButton.setOnClickListener(new FavoriteClickListener(home));
        // The home panel is flagged as animating and made visible so it is the screen shown at
        // launch.
        screens.viewHolder.animating = Boolean.TRUE;
        screens.viewHolder.panel.setVisibility(View.VISIBLE);

        screens.controlsHolder = new SettingsPanel();
        screens.controlsHolder.inflate(this, screens, R.layout.screen_settings, rootLayout);

        SettingsPanel settings = screens.controlsHolder;
        // Each toggle's index equals its position in the toggles array; the preference keys and
        // checked-change listeners below are matched by these fixed indices, so reordering one
        // list means reordering all three.
        settings.notificationToggle = settings.new SettingsToggle(0, (SwitchCompat) settings.activity.findViewById(R.id.preference_displayNotification));
        settings.watchModeToggle = settings.new SettingsToggle(1, (SwitchCompat) settings.activity.findViewById(R.id.preference_watchMode));
        settings.watchWhenAvailableToggle = settings.new SettingsToggle(2, (SwitchCompat) settings.activity.findViewById(R.id.preference_watchMode_whenAvailable));
        settings.syncToggle = settings.new SettingsToggle(3, (SwitchCompat) settings.activity.findViewById(R.id.preference_sync));
        settings.animationsToggle = settings.new SettingsToggle(4, (SwitchCompat) settings.activity.findViewById(R.id.preference_useAnimations));
        settings.lockRotationToggle = settings.new SettingsToggle(5, (SwitchCompat) settings.activity.findViewById(R.id.preference_lockRotation));
        // The array is static, so every new activity instance replaces it with toggles bound to
        // its own switches.
        SettingsPanel.toggles = new SettingsPanel.SettingsToggle[]{
                settings.notificationToggle,
                settings.watchModeToggle,
                settings.watchWhenAvailableToggle,
                settings.syncToggle,
                settings.animationsToggle,
                settings.lockRotationToggle};
        // Whatever enabled values restoreToggles leaves become the fallbacks passed to getString
        // below when a key was never saved.
        settings.restoreToggles();
        // The listeners are attached before setChecked runs below, so any switch whose loaded
        // value differs from its current state fires its listener during startup.
        SettingsPanel.toggles[0].switchView.setOnCheckedChangeListener(new CheckedChangeListener(settings));
        SettingsPanel.toggles[1].switchView.setOnCheckedChangeListener(new EnableOnCheckListener(settings));
        SettingsPanel.toggles[2].switchView.setOnCheckedChangeListener(new IdleCheckListener(settings));
        SettingsPanel.toggles[3].switchView.setOnCheckedChangeListener(new PassiveCheckListener(settings));
        SettingsPanel.toggles[4].switchView.setOnCheckedChangeListener(new QuietCheckListener(settings));
        SettingsPanel.toggles[5].switchView.setOnCheckedChangeListener(new SilentCheckListener(settings));
        settings.fab = (FloatingActionButton) settings.activity.findViewById(R.id.fab_preferences_applySettings);
        settings.fab.setOnClickListener(new SaveSettingsListener(settings));
        settings.showAction = new NoOpRunnable(settings);
        settings.hideAction = new HideSettingsRunnable(settings);
        findViewById(R.id.titleSettingsButton).setOnClickListener(new ShowSettingsListener(settings));

        // Load the saved settings, falling back to the current values.
        SharedPreferences settingsPreferences = getSharedPreferences("TheZinRadioStations_preferences", MODE_PRIVATE);
        // Values are stored as strings; parseBoolean gives true only for "true" in any letter
        // case, so a stored "yes" or "1" loads as false.
        SettingsPanel.toggles[0].enabled = Boolean.parseBoolean(settingsPreferences.getString("P_DISPLAYNOTIFICATION", SettingsPanel.toggles[0].enabled.toString()));
        SettingsPanel.toggles[1].enabled = Boolean.parseBoolean(settingsPreferences.getString("P_WATCHMODE", SettingsPanel.toggles[1].enabled.toString()));
        SettingsPanel.toggles[2].enabled = Boolean.parseBoolean(settingsPreferences.getString("P_WATCHMODE_WHENAVAILABLE", SettingsPanel.toggles[2].enabled.toString()));
        SettingsPanel.toggles[3].enabled = Boolean.parseBoolean(settingsPreferences.getString("P_SYNC", SettingsPanel.toggles[3].enabled.toString()));
        SettingsPanel.toggles[4].enabled = Boolean.parseBoolean(settingsPreferences.getString("P_USEANIMATIONS", SettingsPanel.toggles[4].enabled.toString()));
        SettingsPanel.toggles[5].enabled = Boolean.parseBoolean(settingsPreferences.getString("P_LOCKROTATION", SettingsPanel.toggles[5].enabled.toString()));
        // Pushes each loaded value into its switch, e.g. a stored "false" for P_SYNC unchecks the
        // sync switch.
        for (int i = 0; i < SettingsPanel.toggles.length; i++)
        {
            SettingsPanel.SettingsToggle preference = SettingsPanel.toggles[i];
            preference.switchView.setChecked(preference.enabled);
        }

        screens.titleView = new AnimatedPanel();
        screens.titleView.inflate(
                this,
                screens,
                R.layout.screen_dock,
                rootLayout);

        AnimatedPanel dock = screens.titleView;
        dock.panel.setAlpha(0.0F);
        // The dock starts transparent and shifted right by one full screen width, e.g. x = 1080 on
        // a 1080-pixel-wide screen, so it is off screen until its show runnable moves it in.
        dock.panel.setX(AppUidHelper.uidA);
        dock.titleView = (TextView) dock.activity.findViewById(R.id.dock_station_name);
        dock.subtitleView = (TextView) dock.activity.findViewById(R.id.dock_used_data);
        dock.showAction = new FullscreenRunnable(dock);
        dock.hideAction = new HideFullscreenRunnable(dock);

        // Stack the overlay views in the right order.
        screens.stationsHolder.rootView.bringToFront(); // Snackbar displaying current action
        findViewById(R.id.elevation_titleParent).bringToFront(); // The background colour for the top bar.
        screens.titleView.panel.bringToFront(); // Dock showing the current station.
        screens.controlsHolder.panel.bringToFront();

        // Load previous playback statistics if they exist!
        try
        {
            SharedPreferences statisticsPreferences = getSharedPreferences("TheZinRadioStations_usage_stats", MODE_PRIVATE);
            // The total is stored as a string and defaults to "0"; e.g. "1048576" sets lastTick to
            // 1048576 bytes. A string that will not parse throws, skipping the rest of this block,
            // so lastTick is left unchanged and the lifetime total is not shown.
            long totalBytesUsed = Long.parseLong(statisticsPreferences.getString("TotalUsageBytes", "0"));
            PlaybackClock.lastTick = totalBytesUsed;

            Formatter.formatShortFileSize(this, totalBytesUsed);
            screens.viewHolder.showLifetimeData();
        }
        catch (Exception ex)
        {
            // Ignore missing or unreadable usage stats.
        }

        // Gives the station list a path back to the panels before the fetch thread below starts
        // using it.
        screens.playerState.screen = this.screens;

        // This is the class responsible for
        // our communication with the service.
        PlaybackController player = screens.playerState.player;
        player.activity = this;
        player.screen = this.screens;
        // The service is started before the receiver is registered; replies from it arrive as
        // local broadcasts with the action "zin-media-request-callback".
        Intent serviceIntent = new Intent(player.activity, AudioPlayerService.class);
        player.activity.startService(serviceIntent);
        LocalBroadcastManager.getInstance(player.activity).registerReceiver(player.commandReceiver, new IntentFilter("zin-media-request-callback"));

        final FavoritesLoader favoritesLoader = new FavoritesLoader(screens.playerState, this);
        // Station loading runs on its own thread so onCreate returns without waiting; the
        // favourites loader is handed to the fetcher rather than run here.
        new Thread(new StationListFetcher(screens.playerState, this, favoritesLoader)).start();

        // Get the 'intent' from a possible external sharing event.
        handleLaunchIntent();
    }

    @Override
    public void onDestroy()
    {
        // Unregisters the same receiver object on the same LocalBroadcastManager instance used at
        // registration, so no callbacks reach this activity after it is destroyed.
        PlaybackController player = screens.playerState.player;
        LocalBroadcastManager.getInstance(player.activity).unregisterReceiver(player.commandReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Back is handled in onKeyDown.
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in handleLaunchIntent would still return the intent that
        // first created the activity and the new URI would be ignored.
        setIntent(intent);
        handleLaunchIntent();
    }

    @Override
    public void onStop()
    {
        // Stop listening for rotations while the app is in the background.
        orientationListener.disable();
        super.onStop();
    }

    @Override
    public void onStart()
    {
        // Detect device rotations:
        orientationListener = new AutoRotateListener(this, this, 3, this);
        // Where no orientation sensor is available the listener is never enabled; disabling it in
        // onStop is still harmless.
        if (orientationListener.canDetectOrientation()) orientationListener.enable();
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // BACK is the only key handled here; every other key goes to the default handling below.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Check if the user is holding open the station
                // selection screen, if so we collapse it.
                if (screens.viewHolder.scrollState.phase == 1) // 'open'
                    screens.viewHolder.collapse();
                else if (screens.controlsHolder.animating)
                {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Yes button clicked
                                    screens.controlsHolder.slideIn();
                                    break;

                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Are you sure you want to leave? Your changes aren't saved.").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();

                } else // Otherwise, we clear any text/focusing in the search box.
                {
                    // The search text is always cleared here; if the field had focus, focus moves
                    // to the station list and the list is refreshed, otherwise the device goes to
                    // the home screen.
                    screens.viewHolder.searchField.getText().clear();
                    if (screens.viewHolder.searchField.hasFocus())
                    {
                        screens.playerState.stationRecycler.requestFocus(); // Move focus to the station list.
                        screens.playerState.refreshList(this, Boolean.FALSE); // Refresh the list.
                    } else
                    {
                        // This is our method for minimising.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
                // BACK is consumed in every branch, so the default handling never sees it and
                // never finishes the activity.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Hides the soft keyboard.
    public static void hideKeyboard(Activity activity, View view)
    {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);

        if (inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(
                    view.getWindowToken(), 0);
    }

    /**
     * Does nothing when there is no intent or it carries no data URI; otherwise the URI and its
     * string form are handled off the UI thread. Runs from both onCreate and onNewIntent, and each
     * call with data starts a new thread.
     */
    public final void handleLaunchIntent()
    {
        final Intent receivedIntent = getIntent();
        if (receivedIntent == null) return;

        final Uri data = receivedIntent.getData();
        if (data == null)
            return;
        final String uriString;
        uriString = data.toString();

        // This activity is passed twice, filling the runnable's core and activity fields that
        // StationSelectRunnable later reads.
        Thread handleUrisInBackground = new Thread(new IntentRunnable(this, data, uriString, this));
        handleUrisInBackground.start();
    }
}
