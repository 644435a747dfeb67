/*
 * Holds one process-wide timestamp, lastTick, which starts at 0.
 */
package playback;

public class PlaybackClock
{
    public static long lastTick = 0;
}
