/*
 * Each host first zeroes the static usage counters, then launch builds Core and records the host
 * in a static list that closeAll later tears down. After launch and after every looper step,
 * deliver drains the intents Core passed to startService into one lazily built AudioPlayerService.
 * waitFor and run call step() in a loop until a condition holds or a wall-clock deadline passes.
 * The remaining methods read Core's views and the service's fields so tests can check the screen,
 * notification and player. launch must come before any of them, since they all read core or
 * service.
 */
package com.quareto.zinradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import playback.UsageStats;

/**
 * Does Android's part for ZinRadio under Robolectric: launches Core, creates AudioPlayerService
 * and hands it the intents Android would deliver, and runs the main looper.
 */
public class AppHost {

    public ActivityController<Core> controller;
    public Core core;
    public AudioPlayerService service;
    ServiceController<AudioPlayerService> serviceController;
    /**
     * Static, so hosts from every test gather here until closeAll runs; one call can then end apps
     * started by several hosts in the same test.
     */
    static final List<AppHost> running = new ArrayList<>();
    /**
     * Pre-incremented before each onStartCommand, so the first delivered intent gets start id 1.
     */
    int startId = 0;
    /**
     * Virtual milliseconds the main looper advances per step; tests raise it to 200 so timed
     * delays elapse in fewer iterations of the 20-second wait.
     */
    public long stepMillis = 10;

    public AppHost() {
        // A new process: the usage counters start from nothing.
        UsageStats.sessionBytes = UsageStats.currentBytes = UsageStats.baselineBytes = UsageStats.startBytes = 0;
        UsageStats.elapsedSeconds = UsageStats.retryCount = 0;
    }

    /** Launches Core and waits for the station list. */
    public static AppHost started() {
        AppHost host = new AppHost().launch(new Intent(Intent.ACTION_MAIN));
        host.waitFor("the station list", host::listShown);
        return host;
    }

    public AppHost launch(Intent intent) {
        // setup() runs create, start, resume and visible, so Core's start requests are already
        // queued when deliver runs below.
        controller = Robolectric.buildActivity(Core.class, intent).setup();
        core = controller.get();
        running.add(this);
        deliver();
        return this;
    }

    /** Starts the service (once) and hands it each intent given to startService. */
    public void deliver() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Each call pops one queued intent, so the loop ends once the queue is empty and no intent
        // is handed over twice.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            send(intent);
        }
    }

    public void send(Intent intent) {
        // Only the first intent builds and creates the service; later ones reach the same
        // instance.
        if (service == null)
            service = (serviceController = Robolectric.buildService(AudioPlayerService.class, intent)).create().get();
        service.onStartCommand(intent, 0, ++startId);
    }

    /** Ends each app started since the last call, as the system does when its process goes. */
    public static void closeAll() {
        for (AppHost host : running) {
            // Activities are stepped through pause, stop and destroy in that order; the service is
            // destroyed only if one was built.
            host.controller.pause().stop().destroy();
            if (host.serviceController != null) host.serviceController.destroy();
        }
        running.clear();
    }

    public void step() {
        // Runs main-thread work due within the next stepMillis of virtual time, then hands over
        // any service starts that work made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
        deliver();
        try {
            // The real-time pause lets work on other threads advance, which idling the main looper
            // alone does not do.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public void waitFor(String what, BooleanSupplier condition) {
        // Twenty seconds of wall-clock time, not looper time, so a condition that never becomes
        // true fails with its name instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            step();
        }
    }

    public void run(long millis) {
        // Also wall-clock; with stepMillis 10 and the 10 ms sleep inside step, run(200) makes at
        // most about 20 steps.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) step();
    }

    public boolean listShown() {
        // True only when playerState.busy is set and the central progress bar is gone.
        return core.screens.playerState.busy && core.findViewById(R.id.centralProgressBar).getVisibility() == View.GONE;
    }

    /** The list row showing the named station. */
    public View row(String name) {
        RecyclerView list = core.findViewById(R.id.RadioStationRecycler);
        // Only rows the RecyclerView has laid out are searched, so a station scrolled out of view
        // fails as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.stationName)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row shows " + name);
    }

    /** Clicks a station's row and waits until Core shows it playing. */
    public void play(String name) {
        row(name).performClick();
        // Waits on the now-playing label, so it returns once the UI shows the station rather than
        // when the click is handled.
        waitFor(name + " playing", () -> text(R.id.nowplaying_name).equals(name));
    }

    public String playing() {
        // Reads the player directly with no waiting; after asynchronous actions callers wrap it in
        // waitFor.
        return core.screens.playerState.player.currentStation().name;
    }

    public List<String> names() {
        List<String> names = new ArrayList<>();
        for (playback.Station s : core.screens.playerState.stations) names.add(s.name);
        return names;
    }

    /** A media key, as the system hands it to the active media session. */
    public void mediaButton(int keyCode) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        try {
            // dispatchMediaButton is not public, so it is reached by reflection; the
            // RemoteUserInfo with package "android" and uid 1000 poses as the system, and the key
            // then runs through the session's own callback.
            Method dispatch = MediaSession.class.getDeclaredMethod("dispatchMediaButton", MediaSessionManager.RemoteUserInfo.class, Intent.class);
            dispatch.setAccessible(true);
            dispatch.invoke(service.mediaSession.getMediaSession(), new MediaSessionManager.RemoteUserInfo("android", 0, 1000), intent);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        step();
    }

    /** Taps one of the notification's actions (0 previous, 1 toggle, 2 next, 3 stop). */
    public void notificationAction(int index) {
        // Pulls the Intent saved in the chosen action's PendingIntent and hands it straight to the
        // service, then runs one step.
        send(shadowOf(service.notificationBuilder.mActions.get(index).actionIntent).getSavedIntent());
        step();
    }

    public Notification notification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted under id 1, or null while none is posted.
        return shadowOf(nm).getNotification(1);
    }

    public String notificationText() {
        Notification n = notification();
        // String.valueOf turns a missing text extra into the string "null"; only a missing
        // notification gives null.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    public String text(int id) {
        return ((TextView) core.findViewById(id)).getText().toString();
    }

    public String banner() {
        return core.screens.stationsHolder.messageView.getText().toString();
    }

    /** What the screen shows, a line each. */
    public String screen() {
        // One line each for the usage title, banner and now-playing labels, then one per laid-out
        // row as "name - additional".
        StringBuilder sb = new StringBuilder();
        sb.append(text(R.id.titleUsageText)).append('\n');
        sb.append("Banner: ").append(banner()).append('\n');
        sb.append("Now playing: ").append(text(R.id.nowplaying_name)).append(" / ").append(text(R.id.nowplaying_description)).append('\n');
        RecyclerView list = core.findViewById(R.id.RadioStationRecycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            sb.append("  ").append(((TextView) row.findViewById(R.id.stationName)).getText())
                    .append(" - ").append(((TextView) row.findViewById(R.id.stationAdditional)).getText()).append('\n');
        }
        return sb.toString();
    }
}
