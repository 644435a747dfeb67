/*
 * Runs background audio playback as a started service. Other components send local broadcasts on
 * the command channel, the command receiver turns them into startPlayback calls on one ExoPlayer
 * instance, and player events go back out as broadcasts on the callback channel. Dynamic stations
 * arrive as a list of encoded track records: the nested Playlist holds them and picks the track
 * and offset for a shared start position, and the end-of-track event steps through the list in a
 * loop. setupPlayer must run before any command is handled, because it builds the player, media
 * session and notification builder that the other methods use without null checks. releasePlayer
 * tears all of it down, and a restart action rebuilds it in place.
 */
package com.quareto.zinradio;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.session.MediaButtonReceiver;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import playback.AudioFocusListener;
import playback.MediaButtonCallback;
import playback.MediaControllerCallback;
import playback.UsageStats;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioPlayerService extends Service
{

    /**
     * Shared zero used as the default for intent extras, positions and counters.
     */
    public static final int defaultZero = 0;
    /**
     * Created in setupPlayer and set to null by releasePlayer; the command handlers use it without
     * checks, so they rely on setupPlayer having run.
     */
    public SimpleExoPlayer player;
    public PowerManager powerManager;
    public MediaSessionCompat mediaSession;
    public MediaControllerCompat mediaController;
    /**
     * Replaced with a new partial wake lock each time playback starts; see manageWakeLock.
     */
    public PowerManager.WakeLock wakeLock;
    public NotificationManagerCompat notificationManager;
    /**
     * Holds the four notification actions in a fixed order. setPlaying swaps the icon of the
     * action at index 1, the play/pause toggle, so adding an action before it would shift that
     * index.
     */
    public NotificationCompat.Builder notificationBuilder;
    public Playlist playlist = null; //Only used for dynamic stations.
    /**
     * Created lazily by the first updateMediaSession call together with the focus listener and
     * reused afterwards; releasePlayer abandons focus through both but keeps the references.
     */
    public AudioManager audioManager = null;
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = null;
    public BroadcastReceiver headsetReceiver; //Pauses playback when the headset is unplugged.

    @Override
    public IBinder onBind(Intent intent)
    {
        // No binding is offered, so clients reach the service only through broadcasts and start
        // intents.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Created once per service instance. setupPlayer registers it and releasePlayer
        // unregisters it, so a soft restart reuses this same object.
        headsetReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                //The headset state sent at registration is not an unplug.
                if (isInitialStickyBroadcast())
                    return;
                // A missing extra reads as zero, which is handled exactly like an unplug.
                int state = intent.getIntExtra("state", defaultZero);
                // Zero means unplugged; plugging a headset in leaves playback unchanged.
                if (state == 0)
                    setPlaying(false);
            }
        };

        // Everything the command handlers use is built here, before any start command can arrive.
        setupPlayer();
    }

    @Override
    public void onDestroy()
    {
        // releasePlayer unregisters both receivers, abandons audio focus, leaves the foreground
        // and frees the wake lock, the session and the player.
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Builds the player with its event listener, the media session and controller, and the
     * notification template, then registers the command and headset receivers. Called from
     * onCreate, and again after releasePlayer when a soft restart is requested.
     */
    public void setupPlayer()
    {
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
        DefaultLoadControl loadControl = new DefaultLoadControl();

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);

        player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
        player.addListener(new Player.EventListener()
        {
            @Override
            public void onLoadingChanged(boolean isLoading)
            {
            }

            @Override
            public void onRepeatModeChanged(int repeatMode)
            {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason)
            {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections)
            {

            }

            @Override
            public void onSeekProcessed()
            {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
            {
                // Every state change is echoed to listeners on the callback channel with command
                // code 0, so the UI can mirror buffering and ready states.
                Intent playbackStateChanged = new Intent("zin-media-request-callback");
                playbackStateChanged.putExtra("command", 0);
                playbackStateChanged.putExtra("playbackState", playbackState);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(playbackStateChanged);

                //Track ended
                if (playbackState == 4)
                {
                    // Only dynamic stations move on by themselves; a plain stream that ends simply
                    // stays ended.
                    if (playlist != null)
                    {
                        List<Track> tracks = playlist.tracks;
                        // Wraps past the last track. With 3 tracks and currentIndex 2,
                        // nextTrackIndex becomes 3, which is greater than 2, so it resets to 0 and
                        // playback loops to the first track.
                        int nextTrackIndex = playlist.currentIndex + 1;
                        if (nextTrackIndex > tracks.size() - 1)
                            nextTrackIndex = 0;
                        // Starts the next track from its beginning; a startAt of 0 skips both
                        // seeks in startPlayback.
                        startPlayback(tracks.get(nextTrackIndex).url, 0);
                        // The index is advanced after the call and wrapped the same way, so it
                        // ends equal to nextTrackIndex.
                        playlist.currentIndex++;
                        if (playlist.currentIndex > playlist.tracks.size() - 1)
                            playlist.currentIndex = 0;
                    }
                }

                //Ready
                if (playbackState == 3)
                {
                    connectionFailed = false; //As soon as this happens, ensure the foreground notification knows the connection has been re-established
                    // With both flags cleared, the next updateNotificationContent call shows the
                    // caller's text again instead of an error line.
                    retryingConnection = false;
                }
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters)
            {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error)
            {
                // Each of the three handled error types clears this flag after doing its own retry
                // or failure report, so only a type outside those cases reaches the generic retry
                // at the end.
                boolean shouldRetryConnection = true;

                switch (error.type)
                {
                    //Unexpected error
                    case 2:
                        String ExceptionMessage = ((RuntimeException) error.getCause()).getMessage();
                        Log.e("AudioPlayerService", "TYPE_UNEXPECTED: " + ExceptionMessage);
                        // retryConnection only flags the notification and broadcasts a request;
                        // the reconnection itself is left to whoever receives that broadcast.
                        retryConnection();
                        shouldRetryConnection = false;
                        break;

                    //Renderer error
                    case 1:
                        String rendererMessage = ((Exception) error.getCause()).getMessage();
                        Log.e("AudioPlayerService", "TYPE_RENDERER: " + rendererMessage);
                        retryConnection();
                        shouldRetryConnection = false;
                        break;

                    //Source error
                    case 0:
                        String sourceMessage = ((IOException) error.getCause()).getMessage();

                        Log.e("AudioPlayerService", "TYPE_SOURCE: " + sourceMessage);


                        // A message that is missing, or that does not begin with the
                        // connect-failure prefix, is treated as a hard failure: the UI gets
                        // ERROR_404 and the notification switches to the failed text. A message
                        // beginning with Unable to connect takes the retry branch instead.
                        if (sourceMessage == null || !sourceMessage.startsWith("Unable to connect"))
                        {
                            Intent retryConnectionIntent = new Intent("zin-media-request-callback");
                            retryConnectionIntent.putExtra("commandString", "ERROR_404");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(retryConnectionIntent);
                            connectionFailed = true;
                            // The connectionFailed branch of updateNotificationContent replaces
                            // the text, but the title is still set from this argument, so it
                            // becomes empty.
                            updateNotificationContent("", "", "", true);
                        } else
                        {
                            retryConnection();
                        }
                        shouldRetryConnection = false;
                        break;
                }

                if (shouldRetryConnection)
                    retryConnection();
            }
        });

        //Create a new MediaSession
        Context context = getApplicationContext();
        // The session receives media button and transport events through MediaButtonCallback,
        // which is handed this service.
        mediaSession = new MediaSessionCompat(context, "ZinRadio");
        mediaSession.setCallback(new MediaButtonCallback(this));
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        //Create a MediaController
        mediaController = new MediaControllerCompat(getApplicationContext(), mediaSession);

        //Register the controller callback on this thread's handler
        MediaControllerCompat.Callback controllerCallback = new MediaControllerCallback(this);
        // The no-argument constructor needs a looper on the calling thread; onCreate runs on the
        // main thread, which has one.
        Handler handler = new Handler();
        mediaController.registerCallback(controllerCallback, handler);

        //Setup notification manager
        notificationManager = NotificationManagerCompat.from(this);

        //Setup notification builder
        notificationBuilder = new NotificationCompat.Builder(this, "ZinRadioPlayback");

        //Assign media actions to the notification
        int iconRes;
        iconRes = R.drawable.vec_back;
        // Each action is a service PendingIntent carrying ZIN_PLAYBACK_ACTION, which
        // onStartCommand reads to dispatch. The request codes 0 to 3 keep the four PendingIntents
        // apart: intents that differ only in their extras would otherwise match, and
        // FLAG_UPDATE_CURRENT would overwrite one with another.
        Intent prevIntent = new Intent(this, AudioPlayerService.class);
        prevIntent.putExtra("ZIN_PLAYBACK_ACTION", "PLAY_PREV");
        PendingIntent prevPending = PendingIntent.getService(this, 0, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.addAction(iconRes, "Previous", prevPending);

        iconRes = R.drawable.vec_play;
        Intent playPauseIntent = new Intent(this, AudioPlayerService.class);
        playPauseIntent.putExtra("ZIN_PLAYBACK_ACTION", "PLAY/PAUSE");
        PendingIntent playPausePending = PendingIntent.getService(this, 1, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.addAction(iconRes, "Toggle", playPausePending);

        iconRes = R.drawable.vec_forward;
        Intent nextIntent = new Intent(this, AudioPlayerService.class);
        nextIntent.putExtra("ZIN_PLAYBACK_ACTION", "PLAY_NEXT");
        PendingIntent nextPending = PendingIntent.getService(this, 2, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.addAction(iconRes, "Next", nextPending);

        iconRes = R.drawable.vec_stop;
        Intent stopIntent = new Intent(this, AudioPlayerService.class);
        stopIntent.putExtra("ZIN_PLAYBACK_ACTION", "STOP_PLAYBACK");
        PendingIntent stopPending = PendingIntent.getService(this, 3, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.addAction(iconRes, "Stop", stopPending);

        androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
        mediaStyle.setMediaSession(mediaSession.getSessionToken());
        // The compact view shows the first three actions, previous, toggle and next; stop appears
        // only in the expanded notification.
        mediaStyle.setShowActionsInCompactView(0, 1, 2);
        notificationBuilder.setStyle(mediaStyle);
        notificationBuilder.setSmallIcon(R.drawable.icon_connecting3);
        notificationBuilder.setShowWhen(false);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // Later text and icon updates posted through notify therefore do not alert the user again.
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
        notificationBuilder.setAutoCancel(false);


        if (Build.VERSION.SDK_INT >= 21)
        {
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }


        notificationBuilder.setCategory(NotificationCompat.CATEGORY_TRANSPORT);

        // Tapping the notification body opens the Core activity.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0,
                new Intent(this, Core.class), 0));

        // Registered here and unregistered in releasePlayer, so each setupPlayer call is paired
        // with a releasePlayer call before the next setup.
        LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver, new IntentFilter("zin-media-command"));

        // Registered only on API 21 and above; releasePlayer unregisters under the same check, so
        // the two stay paired.
        if (Build.VERSION.SDK_INT >= 21)
            registerReceiver(headsetReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));

        Log.d("AudioPlayerService", "Created.");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Notification actions carry this string extra. Any intent without it is handed to the
        // media button receiver and then checked for the restart action.
        String notificationIntentExtra = intent.getStringExtra("ZIN_PLAYBACK_ACTION");
        if (notificationIntentExtra != null)
        {
            if (notificationIntentExtra.equals("PLAY_PREV"))
                requestPrevious();
            else if (notificationIntentExtra.equals("PLAY/PAUSE"))
                togglePlayback();
            else if (notificationIntentExtra.equals("PLAY_NEXT"))
                requestNext();
            else if (notificationIntentExtra.equals("STOP_PLAYBACK"))
                requestStop();
        } else
        {
            try
            {
                //Handle through the media button receiver
                MediaButtonReceiver.handleIntent(mediaSession, intent);

                String action = intent.getAction();

                // The restart action rebuilds everything in place. releasePlayer frees the player,
                // session and receivers, then setupPlayer creates new ones, so the current
                // playlist and playback are dropped.
                if (action != null && action.equals("com.quareto.zinradio.AudioPlayerService.ServiceRestartPlease"))
                {
                    releasePlayer();
                    setupPlayer();
                    Log.d("AudioPlayerService", "Service soft-restarted.");
                }
            } catch (Exception e)
            {
                //Ignored.
            }
        }

        // Not sticky: if the process is killed, the system does not recreate the service, so
        // playback resumes only when a component starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        try
        {
            // Marks usage tracking as stopped before the service shuts itself down after its task
            // is removed.
            UsageStats.stopped = true;
            stopForeground(true);

            //Disable notification manually
            if (notificationManager != null)
            {
                // cancelAll clears every notification posted through this manager, not just the
                // playback one.
                notificationManager.cancelAll();
            }

            //Destroy this service
            stopSelf();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Undoes what setupPlayer and startPlayback set up, then nulls the fields so later null checks
     * skip them. notificationBuilder, powerManager and mediaController keep their values, and so
     * do audioManager and audioFocusListener.
     */
    public void releasePlayer()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
        if (Build.VERSION.SDK_INT >= 21)
            unregisterReceiver(headsetReceiver);

        if (audioManager != null && audioFocusListener != null)
            audioManager.abandonAudioFocus(audioFocusListener);

        // Passing true also removes the foreground notification.
        stopForeground(true);
        Log.d("AudioPlayerService", "Stopped foreground status.");
        // Releases the wake lock, if held, before the field is dropped below.
        manageWakeLock(false);
        if (mediaSession != null)
            mediaSession.release();
        if (player != null)
            player.release();

        playlist = null;
        player = null;
        mediaSession = null;
        wakeLock = null;
        notificationManager = null;

        Log.d("AudioPlayerService", "Destroyed.");
    }


    /**
     * Dispatches on the command extra of broadcasts sent on the zin-media-command channel. Replies
     * go out on zin-media-request-callback with an integer command code that identifies the kind
     * of reply.
     */
    public BroadcastReceiver commandReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Every sender must include the command extra, because switching on a null string
            // throws a NullPointerException.
            switch (intent.getStringExtra("command"))
            {
                case "play":
                    // Clearing the playlist turns off the end-of-track advance, since a plain
                    // station is a single URL.
                    playlist = null;
                    // The current source is stopped without resetting the player, and
                    // startPlayback then prepares the new one.
                    player.stop(false);
                    player.setPlayWhenReady(false);
                    String stationName = intent.getStringExtra("stationName");
                    updateNotificationContent(stationName, "Preparing..", "", false);
                    String streamURI = intent.getStringExtra("url");
                    // The seekTo extra is optional. A missing value gives 0, which startPlayback
                    // treats as playing from the start.
                    long seekToPos = intent.getLongExtra("seekTo", defaultZero);
                    startPlayback(streamURI, seekToPos);
                    updateMediaSession(stationName);
                    break;


                case "playDynamic":
                    // A retry request only repeats the reconnect broadcast; the existing playlist
                    // and player state are kept.
                    boolean isRetry = intent.getBooleanExtra("retry", false);
                    if (isRetry)
                    {
                        retryConnection();
                        break;
                    }


                    player.stop(false);
                    player.setPlayWhenReady(false);
                    playlist = new Playlist();
                    stationName = intent.getStringExtra("stationName");
                    String[] tracksEncoded = intent.getStringArrayExtra("data");
                    ArrayList<Track> discoveredTracks = new ArrayList<>();
                    String snapMillis = "";
                    // Each entry is either a plain SNAP_MILLIS record holding the start position
                    // or an encoded record. Only decoded records that start with URL: become
                    // tracks; all others are skipped.
                    for (int i = 0; i < tracksEncoded.length; i++)
                    {
                        String rec_decoded;
                        try
                        {
                            // An entry that is not valid Base64 decodes to an empty string. It can
                            // still match as a SNAP_MILLIS record, which is checked on the raw
                            // entry, but never as a track.
                            rec_decoded = new String(Base64.decode(tracksEncoded[i], Base64.DEFAULT));
                        } catch (Exception e)
                        {
                            //Basically just an empty string, and the rest of the loop body will be ignored
                            rec_decoded = "";
                        }

                        //Compare encoded strings (meta tags)
                        if (tracksEncoded[i].startsWith("SNAP_MILLIS:"))
                        {
                            //Get position to start playing from
                            snapMillis = tracksEncoded[i].substring(12);
                        } else if (rec_decoded.startsWith("URL:"))
                        {
                            //Create a new object for the URI
                            Track track = new Track();
                            // The decoded record is split on spaces: the first field holds the URL
                            // and the second the duration, each after its first colon. A second
                            // field of the form label:180.5 gives a duration of 180, because the
                            // cast drops the fraction.
                            String[] trackCommands = rec_decoded.split(" ");
                            // Only the first colon is cut, so colons inside the URL itself are
                            // kept.
                            track.url = trackCommands[0].substring(trackCommands[0].indexOf(":") + 1);
                            track.duration = (long) Double.parseDouble(trackCommands[1].substring(trackCommands[1].indexOf(":") + 1));
                            discoveredTracks.add(track);
                        }
                    }

                    //Make sure we got the stream data
                    if (discoveredTracks.size() <= 0)
                    {
                        // No usable track was found, so the failure is reported to the UI with
                        // command code 1 and nothing is started.
                        Intent reportError = new Intent("zin-media-request-callback");
                        reportError.putExtra("command", 1);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(reportError);
                        break;
                    }

                    //Where to start the stream from.
                    long seekTo = (long) Double.parseDouble(snapMillis);

                    //Set playlist content
                    playlist.tracks = discoveredTracks;

                    //Calculate and set current track index
                    int targetTrack = 0; //The file to play (index)
                    // Walks the running total of durations until it passes seekTo. With durations
                    // 100, 200 and 300 and a seekTo of 250, the totals are 100 and then 300, so
                    // track 1 is chosen. A seekTo at or past the total length never breaks the
                    // loop and leaves targetTrack at 0.
                    long trackCount = 0;
                    for (int i = 0; i < playlist.tracks.size(); i++)
                    {
                        trackCount += playlist.tracks.get(i).duration;
                        if (seekTo < trackCount)
                        {
                            targetTrack = i;
                            break;
                        }
                    }
                    playlist.currentIndex = targetTrack;

                    // The total is computed only for the log line below.
                    long totalLength = 0;
                    for (int i = 0; i < playlist.tracks.size(); i++)
                        totalLength += playlist.tracks.get(i).duration;

                    System.out.println("Dynamic Station has " + playlist.tracks.size() + " track(s).");
                    System.out.println("Total Length: " + totalLength + "\nSeekTo: " + seekTo + "\ntargetTrack: " + targetTrack + "\ntargetTrackSeekPos:" + playlist.getTrackOffset(seekTo));

                    updateNotificationContent(stationName, "Preparing..", "", false);
                    // getTrackOffset repeats the same walk and returns the position inside the
                    // chosen track; in the example above, 250 minus 100 gives 150. A start at or
                    // past the total length plays track 0 from its beginning. The snap value and
                    // the durations must share units, because the result goes straight to the
                    // player seek.
                    startPlayback(discoveredTracks.get(playlist.currentIndex).url, playlist.getTrackOffset(seekTo));
                    updateMediaSession(stationName);
                    break;


                case "togglePlay":
                    togglePlayback();
                    break;


                case "pause":
                    setPlaying(false);
                    break;


                case "resume":
                    setPlaying(true);
                    break;


                case "updateNotification":
                    updateNotificationContent(intent.getStringExtra("title"),
                            intent.getStringExtra("text"),
                            intent.getStringExtra("subText"),
                            true);
                    break;


                case "isPlaying":
                    Intent msg = new Intent("zin-media-request-callback");
                    msg.putExtra("command", 4);
                    // Code 4 reports the requested play flag, which is already true while
                    // buffering.
                    msg.putExtra("value", player.getPlayWhenReady());
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(msg);
                    break;


                case "isActuallyPlaying":
                    Intent isActuallyPlayingIntent = new Intent("zin-media-request-callback");
                    isActuallyPlayingIntent.putExtra("command", 3);
                    // Code 3 is true only when play is requested and the player is ready, so it is
                    // false while buffering or after an error.
                    isActuallyPlayingIntent.putExtra("value", player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(isActuallyPlayingIntent);
                    break;
            }
        }
    };


    /**
     * Builds a progressive source for one URL, prepares it, starts playback, enters the foreground
     * with the notification and takes the wake lock. A positive startAt seeks to that position;
     * zero or a negative value plays from the beginning.
     */
    public void startPlayback(String url, long startAt)
    {

        //Prepare media source
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        // The user agent sent with each request names the app version and the Android release;
        // userAgent builds it.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(), userAgent(getApplicationContext()), bandwidthMeter);
        Uri uri = Uri.parse(url);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(uri);

        //Apply start position
        if (startAt > 0)
        {
            player.seekTo(startAt);
        }

        // The seek is applied again after this call, because prepare with resetPosition true moves
        // the position back to the default.
        player.prepare(mediaSource, true, true);

        setPlaying(true);
        // Foreground id 1 is the same id that updateNotification posts with, so later updates
        // replace this notification.
        startForeground(1, notificationBuilder.build());
        Log.d("AudioPlayerService", "Now in foreground.");
        // A new wake lock is taken for every stream that starts, replacing any lock already held.
        manageWakeLock(true);

        if (startAt > 0)
            player.seekTo(startAt);
    }

    public void updateNotification()
    {
        // Rebuilt from the shared builder, so it carries whatever title, text and action icons
        // were set last. This needs notificationManager, which releasePlayer sets to null.
        Notification notification = notificationBuilder.build();

        // Post the notification, through the side channel if the notification asks for it.
        notificationManager.notify(1, notification);
    }

    /**
     * Pushes the play flag to three places in order: the session state, the player, and the UI
     * through command code 2. It then swaps the toggle icon and posts the notification again.
     * mActions is a library-internal field, which is what the lint suppression covers.
     */
    @SuppressLint("RestrictedApi")
    public void setPlaying(boolean playWhenReady)
    {
        updatePlaybackState(playWhenReady);
        player.setPlayWhenReady(playWhenReady);
        //Send player state to Activity (so we can more accurately update UI)
        Intent intent = new Intent("zin-media-request-callback");
        intent.putExtra("command", 2);
        intent.putExtra("value", playWhenReady);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        //Update notification icon
        if (playWhenReady)
            notificationBuilder.mActions.get(1).icon = R.drawable.vec_pause;
        else
            notificationBuilder.mActions.get(1).icon = R.drawable.vec_play_filled;
        updateNotification();
    }

    public void updatePlaybackState(boolean playing)
    {
        MediaSessionCompat mediaSession = this.mediaSession;

        // The reported position and speed are both fixed at zero, so controllers that show the
        // session see only whether it is playing or paused, not its progress.
        long pos = defaultZero;
        float playSpeed = 0.0f;

        ArrayList<PlaybackStateCompat.CustomAction> customActions = new ArrayList<>();
        int action = 560;

        // Maps the flag to the session's playing or paused state code.
        int state = playing ? 3 : 2;


        // The update time uses the elapsed-realtime clock, which is the time base that session
        // playback states use.
        long time = SystemClock.elapsedRealtime();


        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(state, pos, playSpeed, time).setActions(action).build());
    }


    /**
     * Requests audio focus, creating the manager and focus listener on the first call and reusing
     * them later. It then sets the station name as the session title and activates the session.
     * The command receiver calls it after each startPlayback.
     */
    public void updateMediaSession(String streamName)
    {
        if (audioManager != null)
        {
            if (audioFocusListener != null)
            {
                audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                Log.d("AudioPlayerService", "We now have audio focus.");
            }
        } else
        {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null)
            {
                audioFocusListener = new AudioFocusListener(this);
                audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                Log.d("AudioPlayerService", "We now have audio focus.");
            }
        }


        MediaMetadataCompat.Builder metaData = new MediaMetadataCompat.Builder();
        // The artist field holds a fixed label, so controllers show the station name as the title
        // beneath it.
        metaData.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Zin Radio");
        metaData.putString(MediaMetadataCompat.METADATA_KEY_TITLE, streamName);
        mediaSession.setMetadata(metaData.build());

        //Activate the session and notify its active-state listeners
        mediaSession.setActive(true);

    }

    public void togglePlayback()
    {
        // Flips the requested play flag rather than the actual state, so toggling while buffering
        // pauses.
        setPlaying(!player.getPlayWhenReady());
    }

    /**
     * When releasing, frees any held lock. When acquiring, replaces it with a new partial wake
     * lock that keeps the CPU running while the screen is off. Without a power manager it only
     * logs.
     */
    public void manageWakeLock(boolean acquire)
    {
        String msg;
        if (powerManager != null)
        {
            if (!acquire)
            {
                if (wakeLock != null && wakeLock.isHeld())
                    wakeLock.release();
                msg = "Wake lock released.";

            } else
            {
                // The old lock is released first, so repeated starts never leave a second lock
                // held.
                if (wakeLock != null && wakeLock.isHeld())
                {
                    wakeLock.release();
                    Log.d("AudioPlayerService", "Wake lock released.");

                }

                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ZinRadio::Stream");
                wakeLock.acquire(10 * 60 * 60 * 1000L /*10 hours*/);
                msg = "Wake lock acquired.";
            }

        } else
        {
            msg = "Failed, no power manager.";
        }

        Log.d("AudioPlayerService", msg);
    }

    /**
     * Next, previous and stop are not acted on here. Each is forwarded as a command string on the
     * callback channel for another component to handle.
     */
    public void requestNext()
    {
        String intentExtra = "PLAY_NEXT";
        //Send request to Activity instance
        Intent intent = new Intent("zin-media-request-callback");
        intent.putExtra("commandString", intentExtra);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    public void requestPrevious()
    {
        String intentExtra = "PLAY_PREV";
        //Send request to Activity instance
        Intent intent = new Intent("zin-media-request-callback");
        intent.putExtra("commandString", intentExtra);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Stop is also only forwarded, so playback continues until some component acts on the request.
     */
    public void requestStop()
    {
        String intentExtra = "STOP_PLAYBACK";
        //Send request to Activity instance
        Intent intent = new Intent("zin-media-request-callback");
        intent.putExtra("commandString", intentExtra);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Sets the retrying flag before updating the notification, so its text switches to the retry
     * message, then asks for a reconnection with ERROR_RETRY_CONNECT. The flag stays set until the
     * player reports ready.
     */
    public void retryConnection()
    {
        retryingConnection = true;
        updateNotificationContent("", "", "", true); //Update the notification.

        String intentExtra = "ERROR_RETRY_CONNECT";
        Intent intent = new Intent("zin-media-request-callback");
        intent.putExtra("commandString", intentExtra);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Both flags are cleared together, and only when the player reaches the ready state. While
     * failed is set, it takes precedence over retrying in the notification text.
     */
    public boolean retryingConnection = false;
    public boolean connectionFailed = false;

    /**
     * Chooses the notification text from the connection flags. Failed wins over retrying, and the
     * caller's text and subtext are used only when neither flag is set. For example, a call with
     * the text Preparing.. during a retry still shows the retry message. The title always comes
     * from the caller.
     */
    public void updateNotificationContent(String title, String text, String subText, boolean updateNotification)
    {

        String retryString = "Connection lost, retrying.";
        String notFoundString = "Connection failed.";

        if (retryingConnection && !connectionFailed)
        {
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(retryString);
            notificationBuilder.setSubText(null);
        } else if (connectionFailed)
        {
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(notFoundString);
            notificationBuilder.setSubText(null);
        } else
        {
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(text);

            if (subText == null)
                notificationBuilder.setSubText(null);
            else
                notificationBuilder.setSubText(subText.equals("") ? null : subText);
        }

        // The play command passes false because startPlayback then posts the notification through
        // setPlaying and startForeground.
        if (updateNotification)
            updateNotification();
    }


    /**
     * Falls back to ? as the version when the package lookup fails.
     */
    private static String userAgent(Context context)
    {
        String versionName;
        try
        {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            versionName = "?";
        }

        return "ZinRadio/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE
                + ") " + "ExoPlayerLib/2.8.2";
    }

    /**
     * Ordered tracks of a dynamic station and the index of the one playing. The player listener
     * advances currentIndex in a loop when a track ends.
     */
    public class Playlist
    {
        //Used for dynamic stations
        public List<Track> tracks;
        public int currentIndex;

        public Playlist()
        {
            tracks = new ArrayList<>();
            currentIndex = defaultZero;
        }

        /**
         * Converts a position on the whole station into a position within one track by walking the
         * running total of durations. With durations 100 and 200, position 150 lies in track 1 and
         * returns 150 minus 100, which is 50. A position at or past the total returns 0, matching
         * the index walk in the command receiver, which then picks track 0.
         */
        public long getTrackOffset(long seconds)
        {
            long seekTo = seconds;
            long trackCount = defaultZero;
            for (int i = 0; i < tracks.size(); i++)
            {
                trackCount += tracks.get(i).duration;
                if (seekTo < trackCount)
                {
                    return seekTo - (trackCount - tracks.get(i).duration);
                }
            }
            return defaultZero;
        }
    }

    /**
     * One entry of a dynamic station: the stream URL and the whole-number duration parsed from its
     * decoded record.
     */
    public class Track
    {
        public String url;
        public long duration;
    }

}
