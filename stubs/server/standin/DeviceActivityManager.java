/*
 * Lets the shadow handle the kill first, then drops the package from the installed world's running
 * list.
 */
package standin;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Stand-in for the phone's activity manager (Robolectric's ShadowActivityManager): killing a
 * package's background processes ends that world app's processes (Device), so ProcessManager
 * (DeviceProcesses) no longer lists them.
 */
@Implements(ActivityManager.class)
public class DeviceActivityManager extends ShadowActivityManager {

    @Implementation
    @Override
    protected void killBackgroundProcesses(String packageName) {
        super.killBackgroundProcesses(packageName);
        Device device = Device.current();
        if (device != null) {
            device.kill(packageName);
        }
    }
}
