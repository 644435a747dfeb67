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

import radio.widgets.support.buttons.ButtonStyler;

import playback.AppUidHelper;
import playback.AutoRotateListener;
import playback.FavoritesLoader;
import playback.PlaybackClock;
import playback.PlaybackController;
import playback.StationList;
import playback.StationListFetcher;
import playback.StationTextUpdater;

import app.ui.banner.FadingBanner;

import radio.player.core.motion.ScrollState;

import app.ui.settings.AnimatedPanel;
import radio.player.core.screens.BackwardClickListener;
import app.ui.settings.ClearSearchListener;
import radio.player.core.screens.CloseSearchListener;
import radio.player.core.screens.DisplayNotificationListener;
import radio.player.core.screens.DockEnterAction;
import radio.player.core.screens.DockExitAction;
import app.ui.settings.FavoriteClickListener;
import radio.player.core.screens.ForwardClickListener;
import radio.player.core.screens.LockRotationListener;
import radio.player.core.screens.PlayButtonInitRunnable;
import app.ui.settings.PlayToggleListener;
import app.ui.settings.PlayerPanel;
import app.ui.settings.SaveSettingsListener;
import radio.player.core.screens.SearchAreaInitRunnable;
import radio.player.core.screens.SearchByGenreClickListener;
import radio.player.core.screens.SearchByNameClickListener;
import radio.player.core.screens.SearchTextWatcher;
import radio.player.core.screens.SettingsEnterAction;
import radio.player.core.screens.SettingsExitAction;
import app.ui.settings.SettingsPanel;
import radio.player.core.screens.StopClickListener;
import radio.player.core.screens.SyncListener;
import app.ui.settings.TouchRevealListener;
import radio.player.core.screens.UseAnimationsListener;
import radio.player.core.screens.WatchModeListener;
import radio.player.core.screens.WatchModeWhenAvailableListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quareto.zinradio.Widgets.ActionButton;

public class Core extends AppCompatActivity
{
    public StationTextUpdater screens = new StationTextUpdater();
    public OrientationEventListener orientationListener;

    public ViewGroup rootLayout;

    public boolean started = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rootLayout = (ViewGroup) findViewById(R.id.rootLayout);

        screens.activity = this;
        screens.playerState = new StationList();

        float topBarHeight = getResources().getDimension(R.dimen.titleBarHeight);
        float nowPlayingHeight = getResources().getDimension(R.dimen.nowPlayingHeight);
        float nowPlayingBarHeight = getResources().getDimension(R.dimen.nowPlayingBarHeight);

        AppUidHelper.uidA = (int) (float) getResources().getDisplayMetrics().widthPixels;
        int widthPx = getResources().getDisplayMetrics().widthPixels;
        RelativeLayout rootViewRelative = (RelativeLayout) findViewById(R.id.rootLayout);
        int heightPx = getResources().getDisplayMetrics().heightPixels;
        int heightPxMinusNavBar = rootViewRelative.getMeasuredHeight();
        AppUidHelper.uidB = (int) (float) getResources().getDisplayMetrics().heightPixels;
        AppUidHelper.screenDensity = getResources().getDisplayMetrics().density;

        // Creates the notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            CharSequence name = "Current Station Notification";
            String description = "Notifications relating to the currently playing radio station.";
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
        banner.rootView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.better_snackbar, group, false);
        banner.rootView.setAlpha(0.0F);
        group.addView(banner.rootView);
        banner.contentView = (RelativeLayout) banner.rootView.findViewById(R.id.bettersnack_rootview);
        banner.contentView.setAlpha(0.0F);
        banner.snackView = (RelativeLayout) banner.rootView.findViewById(R.id.bettersnack_view);
        banner.textView = (TextView) banner.contentView.findViewById(R.id.bettersnack_textview);
        banner.animator = banner.contentView.animate();
        banner.animator.setDuration(500L);

        // The ViewHolder will inflate the actual views for us!
        screens.viewHolder = new PlayerPanel();
        screens.viewHolder.inflate2(this, this.screens, R.layout.home_screen, rootLayout);

        PlayerPanel home = screens.viewHolder;
        home.dataUsageText = (TextView) home.activity.findViewById(R.id.titleUsageText);
        RelativeLayout nowPlayingBar = (RelativeLayout) home.activity.findViewById(R.id.nowplaying_bar);
        home.nowPlayingBarExtension = (FrameLayout) home.activity.findViewById(R.id.nowplaying_bar_extension);
        home.nowPlayingName = (TextView) home.activity.findViewById(R.id.nowplaying_name);
        home.nowPlayingDescription = (TextView) home.activity.findViewById(R.id.nowplaying_description);
        home.mediaControlButtons = (RelativeLayout) home.activity.findViewById(R.id.media_control_bar_main_buttons);
        home.searchAreaRoot = (RelativeLayout) home.activity.findViewById(R.id.searchAreaRoot);
        home.searchAreaContent = (LinearLayout) home.searchAreaRoot.findViewById(R.id.searchAreaContent);
        home.searchAreaContent.setAlpha(0.0F);
        home.scrollState = new ScrollState(home.searchAreaRoot);
        home.searchField = (EditText) home.activity.findViewById(R.id.StationSearchEntry);
        home.searchField.addTextChangedListener(new SearchTextWatcher(home));
        home.searchField.setOnTouchListener(new TouchRevealListener(home));
        home.searchAreaRoot.post(new SearchAreaInitRunnable(home));
        home.searchCloseButton = (ActionButton) home.activity.findViewById(R.id.searchAreaCloseBtn);
        home.searchCloseButton.setVisibility(View.GONE);
        home.searchCloseButton.setAlpha(0.0F);
        home.searchCloseButton.setOnClickListener(new CloseSearchListener(home));
        home.searchClearButton = (ActionButton) home.activity.findViewById(R.id.searchAreaClearBtn);
        home.searchClearButton.setVisibility(View.GONE);
        home.searchClearButton.setAlpha(0.0F);
        home.searchClearButton.setOnClickListener(new ClearSearchListener(home));
        home.searchByNameButton = (AppCompatButton) home.searchAreaRoot.findViewById(R.id.searchByNameButton);
        home.searchByGenreButton = (AppCompatButton) home.searchAreaRoot.findViewById(R.id.searchByGenreButton);
        ButtonStyler.styleButton(home.searchByNameButton, R.color.colorAccent, R.color.white, home.activity);
        ButtonStyler.styleButton(home.searchByGenreButton, R.color.lighterGray, R.color.blackLight, home.activity);
        home.searchByNameButton.setOnClickListener(new SearchByNameClickListener(home));
        home.searchByGenreButton.setOnClickListener(new SearchByGenreClickListener(home));
        home.playPauseButton = (ActionButton) home.mediaControlButtons.findViewById(R.id.fab_play_pause);
        home.playPauseButton.setOnClickListener(new PlayToggleListener(home));
        home.playPauseButton.post(new PlayButtonInitRunnable(home));
        home.stopButton = (ActionButton) home.mediaControlButtons.findViewById(R.id.fab_stop);
        home.stopButton.setOnClickListener(new StopClickListener(home));
        home.forwardButton = (ActionButton) home.mediaControlButtons.findViewById(R.id.fab_forward);
        home.forwardButton.setOnClickListener(new ForwardClickListener(home));
        home.backwardButton = (ActionButton) home.mediaControlButtons.findViewById(R.id.fab_backward);
        home.backwardButton.setOnClickListener(new BackwardClickListener(home));
        home.favoriteButton = (ActionButton) home.mediaControlButtons.findViewById(R.id.fab_favorite);
        home.favoriteButton.setOnClickListener(new FavoriteClickListener(home));
        screens.viewHolder.active = Boolean.TRUE;
        screens.viewHolder.panel.setVisibility(View.VISIBLE);

        screens.controlsHolder = new SettingsPanel();
        screens.controlsHolder.inflate2(this, screens, R.layout.screen_settings, rootLayout);

        SettingsPanel settings = screens.controlsHolder;
        settings.displayNotificationPref = settings.new PreferenceToggle(0, (SwitchCompat) settings.activity.findViewById(R.id.preference_displayNotification));
        settings.watchModePref = settings.new PreferenceToggle(1, (SwitchCompat) settings.activity.findViewById(R.id.preference_watchMode));
        settings.watchModeWhenAvailablePref = settings.new PreferenceToggle(2, (SwitchCompat) settings.activity.findViewById(R.id.preference_watchMode_whenAvailable));
        settings.syncPref = settings.new PreferenceToggle(3, (SwitchCompat) settings.activity.findViewById(R.id.preference_sync));
        settings.useAnimationsPref = settings.new PreferenceToggle(4, (SwitchCompat) settings.activity.findViewById(R.id.preference_useAnimations));
        settings.lockRotationPref = settings.new PreferenceToggle(5, (SwitchCompat) settings.activity.findViewById(R.id.preference_lockRotation));
        SettingsPanel.preferences = new SettingsPanel.PreferenceToggle[]{
                settings.displayNotificationPref,
                settings.watchModePref,
                settings.watchModeWhenAvailablePref,
                settings.syncPref,
                settings.useAnimationsPref,
                settings.lockRotationPref};
        settings.applyDefaults();
        SettingsPanel.preferences[0].toggle.setOnCheckedChangeListener(new DisplayNotificationListener(settings));
        SettingsPanel.preferences[1].toggle.setOnCheckedChangeListener(new WatchModeListener(settings));
        SettingsPanel.preferences[2].toggle.setOnCheckedChangeListener(new WatchModeWhenAvailableListener(settings));
        SettingsPanel.preferences[3].toggle.setOnCheckedChangeListener(new SyncListener(settings));
        SettingsPanel.preferences[4].toggle.setOnCheckedChangeListener(new UseAnimationsListener(settings));
        SettingsPanel.preferences[5].toggle.setOnCheckedChangeListener(new LockRotationListener(settings));
        settings.applyButton = (FloatingActionButton) settings.activity.findViewById(R.id.fab_preferences_applySettings);
        settings.applyButton.setOnClickListener(new SaveSettingsListener(settings));
        settings.enterAction = new SettingsEnterAction(settings);
        settings.exitAction = new SettingsExitAction(settings);

        // Load the saved settings, falling back to the current values.
        SharedPreferences settingsPreferences = getSharedPreferences("TheZinRadioStations_preferences", MODE_PRIVATE);
        SettingsPanel.preferences[0].value = Boolean.parseBoolean(settingsPreferences.getString("P_DISPLAYNOTIFICATION", SettingsPanel.preferences[0].value.toString()));
        SettingsPanel.preferences[1].value = Boolean.parseBoolean(settingsPreferences.getString("P_WATCHMODE", SettingsPanel.preferences[1].value.toString()));
        SettingsPanel.preferences[2].value = Boolean.parseBoolean(settingsPreferences.getString("P_WATCHMODE_WHENAVAILABLE", SettingsPanel.preferences[2].value.toString()));
        SettingsPanel.preferences[3].value = Boolean.parseBoolean(settingsPreferences.getString("P_SYNC", SettingsPanel.preferences[3].value.toString()));
        SettingsPanel.preferences[4].value = Boolean.parseBoolean(settingsPreferences.getString("P_USEANIMATIONS", SettingsPanel.preferences[4].value.toString()));
        SettingsPanel.preferences[5].value = Boolean.parseBoolean(settingsPreferences.getString("P_LOCKROTATION", SettingsPanel.preferences[5].value.toString()));
        for (int i = 0; i < SettingsPanel.preferences.length; i++)
        {
            SettingsPanel.PreferenceToggle preference = SettingsPanel.preferences[i];
            preference.toggle.setChecked(preference.value);
        }

        screens.titleView = new AnimatedPanel();
        screens.titleView.inflate2(
                this,
                screens,
                R.layout.screen_dock,
                rootLayout);

        AnimatedPanel dock = screens.titleView;
        dock.panel.setAlpha(0.0F);
        dock.panel.setX(AppUidHelper.uidA);
        dock.stationName = (TextView) dock.activity.findViewById(R.id.dock_station_name);
        dock.usedData = (TextView) dock.activity.findViewById(R.id.dock_used_data);
        dock.enterAction = new DockEnterAction(dock);
        dock.exitAction = new DockExitAction(dock);

        // Stack the overlay views in the right order.
        screens.stationsHolder.rootView.bringToFront(); // Snackbar displaying current action
        findViewById(R.id.elevation_titleParent).bringToFront(); // The background colour for the top bar.
        screens.titleView.panel.bringToFront(); // Dock showing the current station.
        screens.controlsHolder.panel.bringToFront();

        // Load previous playback statistics if they exist!
        try
        {
            SharedPreferences statisticsPreferences = getSharedPreferences("TheZinRadioStations_usage_stats", MODE_PRIVATE);
            long totalBytesUsed = Long.parseLong(statisticsPreferences.getString("TotalUsageBytes", "0"));
            PlaybackClock.lastTick = totalBytesUsed;

            Formatter.formatShortFileSize(this, totalBytesUsed);
            screens.viewHolder.updateUsageText();
        }
        catch (Exception ex)
        {
            // Ignore missing or unreadable usage stats.
        }

        screens.playerState.uiManager = this.screens;

        // This is the class responsible for
        // our communication with the service.
        PlaybackController player = screens.playerState.player;
        player.context = this;
        player.uiManager = this.screens;
        Intent serviceIntent = new Intent(player.context, AudioPlayerService.class);
        player.context.startService(serviceIntent);
        LocalBroadcastManager.getInstance(player.context).registerReceiver(player.callbackReceiver, new IntentFilter("zin-media-request-callback"));

        final FavoritesLoader favoritesLoader = new FavoritesLoader(screens.playerState, this);
        new Thread(new StationListFetcher(screens.playerState, this, favoritesLoader)).start();

        // Get the 'intent' from a possible external sharing event.
        handleLaunchIntent();
    }

    @Override
    public void onDestroy()
    {
        PlaybackController player = screens.playerState.player;
        LocalBroadcastManager.getInstance(player.context).unregisterReceiver(player.callbackReceiver);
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
        if (orientationListener.canDetectOrientation()) orientationListener.enable();
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Check if the user is holding open the station
                // selection screen, if so we collapse it.
                if (screens.viewHolder.scrollState.phase == 1) // 'open'
                    screens.viewHolder.collapse();
                else if (screens.controlsHolder.active)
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

    public final void handleLaunchIntent()
    {
        final Intent receivedIntent = getIntent();
        if (receivedIntent == null) return;

        final Uri data = receivedIntent.getData();
        if (data == null)
            return;
        final String uriString;
        uriString = data.toString();

        Thread handleUrisInBackground = new Thread(new IntentRunnable(this, data, uriString, this));
        handleUrisInBackground.start();
    }
}
