package standin;

/**
 * Starts the loopback stand-in servers with the world's data and points the app's settings at
 * them; stops them again.
 */
public class Servers {

    public static Servers start(Device device) throws Exception {
        return new Servers();
    }

    public void stop() {
    }
}
