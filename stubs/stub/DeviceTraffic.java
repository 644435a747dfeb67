package stub;

import android.net.TrafficStats;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's traffic counter (a device, not rebuilt here): the bytes received
 * are what the run sets in {@link #rxBytes}.
 */
@Implements(TrafficStats.class)
public class DeviceTraffic {

    public static volatile long rxBytes = 0;

    @Implementation
    protected static long getUidRxBytes(int uid) {
        return rxBytes;
    }
}
