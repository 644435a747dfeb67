/*
 * Base for the app's panels. inflate stores the activity and host, inflates the layout resource
 * against the parent without attaching it, hides the result with GONE and only then adds it to the
 * parent. Subclasses animate the panel and track the animating flag.
 */
package app.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import playback.StationTextUpdater;

public class InflatedPanel {

    public Activity activity;
    public StationTextUpdater host;

    public View panel;
    /**
     * Boxed Boolean that starts false; HideFullscreenRunnable and HideSettingsRunnable set it back
     * to false.
     */
    public Boolean animating = false;

    /**
     * SettingsPanel.slideIn uses hideAction as the end action of its animation.
     */
    public Runnable showAction;
    public Runnable hideAction;

    public void inflate(Activity activity,
                        StationTextUpdater host,
                        int resId,

                        ViewGroup parent) {
        this.activity = activity;
        this.host = host;

        LayoutInflater inflater;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot false, inflate returns the new panel instead of the parent, so it can
        // be hidden before addView.
        panel = inflater.inflate(resId, parent, false);
        panel.setVisibility(View.GONE);
        parent.addView(panel);
    }
}
