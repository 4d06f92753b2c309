/*
 * With no device installed, every per-uid count reads -1; the resetter calls the shadow's
 * restoreDefaults.
 */
package standin;

import android.net.TrafficStats;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * Stand-in for the phone's per-app traffic counters (Robolectric's ShadowTrafficStats plus the
 * per-uid bytes of the world's apps, Device). A uid or a count the world doesn't give reads as unsupported (-1),
 * as Android answers for other apps' uids.
 */
@Implements(TrafficStats.class)
public class DeviceTrafficStats extends ShadowTrafficStats {

    @Implementation
    protected static long getUidRxBytes(int uid) {
        return Device.current() == null ? -1 : Device.current().uidBytes(uid, 0);
    }

    @Implementation
    protected static long getUidTxBytes(int uid) {
        return Device.current() == null ? -1 : Device.current().uidBytes(uid, 1);
    }

    @Resetter
    public static void reset() {
        restoreDefaults();
    }
}
