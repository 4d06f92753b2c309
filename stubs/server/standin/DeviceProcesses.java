/*
 * Lists processes in the world's order, since the running map keeps insertion order; each
 * process's pid is its uid, which is also set as its uid.
 */
package standin;

import android.os.Parcel;

import com.jaredrummler.android.processes.ProcessManager;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the phone's running app processes as android-processes reads them from /proc
 * (ProcessManager): one process, named by its package, for each app of the world that runs and
 * has not been killed since (Device); none without a world.
 */
@Implements(ProcessManager.class)
public class DeviceProcesses {

    @Implementation
    protected static List<AndroidAppProcess> getRunningAppProcesses() {
        List<AndroidAppProcess> processes = new ArrayList<>();
        Device device = Device.current();
        if (device == null) {
            return processes;
        }
        for (Map.Entry<String, Integer> app : device.running().entrySet()) {
            // the constructor reads /proc; the parcel form takes the name and pid (here the app's uid)
            Parcel parcel = Parcel.obtain();
            parcel.writeString(app.getKey());
            parcel.writeInt(app.getValue());
            parcel.writeParcelable(null, 0);
            parcel.writeByte((byte) 0);
            parcel.setDataPosition(0);
            AndroidAppProcess process = AndroidAppProcess.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            process.uid = app.getValue();
            processes.add(process);
        }
        return processes;
    }
}
