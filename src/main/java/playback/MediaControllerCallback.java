/*
 * Controller callback whose constructor takes the player service but keeps nothing, and which does
 * nothing when the session is destroyed.
 */
package playback;

import android.support.v4.media.session.MediaControllerCompat;

import com.quareto.zinradio.AudioPlayerService;

public class MediaControllerCallback extends MediaControllerCompat.Callback {

    public MediaControllerCallback(AudioPlayerService service) { }

    @Override
    public void onSessionDestroyed() {
    }
}
