/*
 * Holds the scroll state shared by PlayerPanel and its tasks: the scroll view, a phase value and a
 * lock. collapse and ScrollPositionResetTask set and clear these so close animations do not
 * overlap.
 */
package c.c.a.tasks;

import android.view.View;

public class ViewPositionTracker {

    public View scrollView;

    // 0 while the search controls are hidden, 1 once they are shown.
    public int phase = 0;
    /**
     * True while a collapse is running; collapse returns at once while it is set.
     */
    public boolean locked = false;

    public ViewPositionTracker(View scrollView) {
        this.scrollView = scrollView;
        this.scrollView.post(new Runnable() {
            @Override
            public void run() {
                ViewPositionTracker.this.scrollView.getX();
                ViewPositionTracker.this.scrollView.getY();

            }
        });
    }
}
