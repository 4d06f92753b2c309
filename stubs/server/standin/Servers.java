package standin;

import org.json.JSONArray;

/**
 * Starts the loopback stand-in servers and the LAN's devices with the world's data and points the
 * app's settings at them; stops them again.
 */
public class Servers {

    private NewsApiServer news;
    private SpeedServer speed;
    private LanDevices lan;

    public static Servers start(Device device) throws Exception {
        Servers servers = new Servers();
        JSONArray titles = device.world().optJSONArray("titles");
        JSONArray items = device.world().optJSONArray("news");
        servers.news = new NewsApiServer(titles == null ? "[]" : titles.toString(), items == null ? "[]" : items.toString());
        device.setting("NEWS_API_URL", servers.news.start());
        servers.speed = new SpeedServer(device.world().optInt("speedTestBytes", 4 << 20));
        device.setting("SPEED_TEST_URL", servers.speed.start());
        device.setting("PING_HOST", "127.0.0.1");
        servers.lan = LanDevices.start(device.world().optJSONArray("lan"));
        return servers;
    }

    public void stop() {
        news.stop();
        speed.stop();
        lan.stop();
    }
}
