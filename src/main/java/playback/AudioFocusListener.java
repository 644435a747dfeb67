/*
 * Reacts to audio focus changes for the player service. Regaining focus resumes playback at full
 * volume, and a permanent loss stops the service. A short loss pauses, and a duckable loss drops
 * the volume to a tenth.
 */
package playback;

import android.media.AudioManager;
import android.util.Log;

import com.quareto.zinradio.AudioPlayerService;

public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener
{
    public final AudioPlayerService service;

    public AudioFocusListener(AudioPlayerService listener)
    {
        service = listener;
    }

    @Override
    public void onAudioFocusChange(int focusType)
    {
        // Focus events that arrive while there is no player are ignored and not logged.
        if (service.player == null) {
            return;
        }

        String message = "";
        switch (focusType) {
            case AudioManager.AUDIOFOCUS_GAIN:
                service.setPlaying(true);
                // Full volume is set again here because a duck may have left it at 0.1.
                service.player.setVolume(1.0f);
                message = "We now have audio focus.";
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                service.requestStop();
                message = "Another app has requested primary focus, stopping.";
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                service.setPlaying(false);
                message = "Focus stolen, i.e phone call, paused.";
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lower our volume while the other app plays.
                service.player.setVolume(0.1f);
                message = "Another app has requested we lower our volume, lowered.";
                break;
            default:
                // Unknown focus codes return before the log call, so only the four handled cases
                // write a debug line.
                return;
        }

        Log.d("AudioPlayerService", message);
    }
}
