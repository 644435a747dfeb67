/*
 * Turns media-button intents from the media session into player service commands. Play/pause
 * toggles playback, next and previous call the service's request methods, and play and pause set
 * the state and pass it to updatePlaybackState. Only the first key-down of a press is acted on,
 * and every other event goes to the default MediaSessionCompat handling.
 */
package playback;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import com.quareto.zinradio.AudioPlayerService;

public class MediaButtonCallback extends MediaSessionCompat.Callback {

    public final AudioPlayerService service;

    public MediaButtonCallback(AudioPlayerService playerService) {
        service = playerService;
    }

    /**
     * Custom session commands are accepted and ignored.
     */
    @Override
    public void onCommand(String command, Bundle extras, ResultReceiver cb) {
    }

    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonEvent)
    {
        String action = mediaButtonEvent.getAction();
        if (action != null && action.equals(Intent.ACTION_MEDIA_BUTTON)) {

            KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            if (event == null) {
                return super.onMediaButtonEvent(mediaButtonEvent);
            }

            int keycode = event.getKeyCode();
            int action1 = event.getAction();

            // Repeats and key-up events fall through to the superclass, so a held or released
            // button doesn't trigger a second command.
            if (event.getRepeatCount() == 0 && action1 == KeyEvent.ACTION_DOWN) {
                switch (keycode) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        service.togglePlayback();
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        service.requestNext();
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        service.requestPrevious();
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        // Unlike the toggle, explicit play and pause also call updatePlaybackState
                        // with the new state.
                        service.setPlaying(true);
                        service.updatePlaybackState(true);
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        service.setPlaying(false);
                        service.updatePlaybackState(false);
                        return true;
                }
            }
        }
        return super.onMediaButtonEvent(mediaButtonEvent);
    }
}
