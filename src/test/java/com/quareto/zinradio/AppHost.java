package com.quareto.zinradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.StationServer;

/**
 * Does Android's part for ZinRadio under Robolectric: launches Core, creates AudioPlayerService
 * and hands it the intents Android would deliver, and runs the main looper.
 */
public class AppHost {

    public final StationServer server;
    public ActivityController<Core> controller;
    public Core core;
    public AudioPlayerService service;
    int startId = 0;

    public AppHost(StationServer server) {
        this.server = server;
    }

    public AppHost launch(Intent intent) {
        controller = Robolectric.buildActivity(Core.class, intent).setup();
        core = controller.get();
        deliver();
        return this;
    }

    /** Starts the service (once) and hands it each intent given to startService. */
    public void deliver() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            send(intent);
        }
    }

    public void send(Intent intent) {
        if (service == null)
            service = Robolectric.buildService(AudioPlayerService.class, intent).create().get();
        service.onStartCommand(intent, 0, ++startId);
    }

    public void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        deliver();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            step();
        }
    }

    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) step();
    }

    public boolean listShown() {
        return core.screens.playerState.busy && core.findViewById(R.id.centralProgressBar).getVisibility() == View.GONE;
    }

    public String text(int id) {
        return ((TextView) core.findViewById(id)).getText().toString();
    }

    public String banner() {
        return core.screens.stationsHolder.messageView.getText().toString();
    }

    /** What the screen shows, a line each. */
    public String screen() {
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
