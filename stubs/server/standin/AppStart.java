package standin;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the app in its host, Robolectric. It starts the loopback stand-ins,
 * puts the device's world (-Dworld, default stubs/world.json) into the shadows, launches the
 * manifest's launcher activity, lets its clock run and runs the steps given in -Dsteps,
 * comma-separated (see Host), printing and saving each screen;
 * -Dscreen adds resource qualifiers (e.g. h1200dp for a taller screen).
 * Run: mvn -B -q test -Dtest=AppStart -Dsteps=tv_skip,...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device device = Device.load(app, System.getProperty("world", "stubs/world.json"));
        Servers servers = Servers.start(device);
        try {
            device.install();
            if (System.getProperty("screen") != null) {
                RuntimeEnvironment.setQualifiers("+" + System.getProperty("screen")); // e.g. h1200dp
            }
            Host host = new Host();
            host.launch();
            host.step("1s"); // at a phone's pace: the splash's picture comes on the app's own thread
            host.show();
            host.run(5000);
            host.show();
            String steps = System.getProperty("steps", "");
            for (String step : steps.isEmpty() ? new String[0] : steps.split(",")) {
                System.out.println("> " + step);
                host.step(step.trim());
                host.run(4000);
                host.show();
            }
        } finally {
            servers.stop();
        }
    }
}
