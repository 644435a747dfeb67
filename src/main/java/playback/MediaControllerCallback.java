package playback;

import android.support.v4.media.session.MediaControllerCompat;

import com.quareto.zinradio.AudioPlayerService;

public class MediaControllerCallback extends MediaControllerCompat.a_2 {

    public MediaControllerCallback(AudioPlayerService service) { }

    @Override
    public void a() {
    }
}
