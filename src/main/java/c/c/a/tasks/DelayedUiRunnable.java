/*
 * Sleeps delayMs on the calling thread, then posts action to the activity's UI thread. Because it
 * blocks, callers run it on a worker thread, as PlayerPanel.collapse does.
 */
package c.c.a.tasks;

import android.app.Activity;

public final class DelayedUiRunnable implements Runnable {

    public final int delayMs;
    public final Activity activity;
    public final Runnable action;

    public DelayedUiRunnable(int delayMs, Activity activity, Runnable action) {
        this.delayMs = delayMs;
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(delayMs);
        } catch (InterruptedException e) {
            // An interrupt only cuts the wait short; the action is still posted.
            e.printStackTrace();
        }
        activity.runOnUiThread(action);
    }

}
