/*
 * Delays an action and then runs it on an activity's UI thread. run returns at once because the
 * sleep happens on a new thread, so it can be called from the UI thread.
 */
package c.c.a.tasks;

import android.app.Activity;

public final class DelayedUiPost implements Runnable {

    public final int delayMs;
    public final Activity activity;
    public final Runnable action;

    public DelayedUiPost(int delayMs, Activity activity, Runnable action) {
        this.delayMs = delayMs;
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        Thread ui = (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delayMs);
                } catch (InterruptedException e) {
                    // An interrupt only prints the trace; the action still runs, just sooner.
                    e.printStackTrace();
                }
                activity.runOnUiThread(action);
            }
        }));
        ui.start();
    }
}
