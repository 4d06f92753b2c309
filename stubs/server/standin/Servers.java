package standin;

import com.lorleza.wlan.sdk.network.ArpProbe;
import com.lorleza.wlan.sdk.portal.PortalBase;
import com.lorleza.wlan.sdk.settings.Constants;
import com.lorleza.wlan.sdk.storage.LocalStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import standin.sdkserver.SdkServer;

/**
 * Starts the loopback stand-in servers and the LAN's devices with the world's data and points the
 * app's settings (and the portal SDK's, in its LocalStore) and the world's ads at them; stops them again.
 */
public class Servers {

    private NewsApiServer news;
    private SpeedServer speed;
    private PortalPage portal;
    private SdkServer sdk;

    /** The hosts the portal SDK's portal classes name; PORTAL_HOSTS_KEY sends them to the portal page. */
    private static final String[] PORTAL_HOSTS = {"portal.wifi.189.cn", "api.iwififree.com", "auth.hotspot-login.example",
            "partner.173wifi.cc", "172.16.0.1", "www.easyspeed.com.cn", "auth.portal-a.example", "api.portal-b.example",
            "ap.portal-c.example", "api.portalpartner.example", "portal.example", "portal-check.example"};
    private LanDevices lan;

    public static Servers start(Device device) throws Exception {
        Servers servers = new Servers();
        JSONArray titles = device.world().optJSONArray("titles");
        JSONArray items = device.world().optJSONArray("news");
        JSONArray ads = device.world().optJSONArray("ads");
        servers.news = new NewsApiServer(titles == null ? "[]" : titles.toString(), items == null ? "[]" : items.toString(),
                ads == null ? "[]" : ads.toString());
        String newsBase = servers.news.start();
        device.setting("NEWS_API_URL", newsBase);
        if (ads != null) {
            // the ads' pictures, pages and apps given as "/..." are on the news server, before Device writes the ad list
            device.world().put("ads", new JSONArray(NewsApiServer.onServer(ads.toString(), newsBase)));
        }
        servers.speed = new SpeedServer(device.world().optInt("speedTestBytes", 4 << 20));
        device.setting("SPEED_TEST_URL", servers.speed.start());
        device.setting("PING_HOST", "127.0.0.1");
        servers.startPortalSdk(device.world());
        servers.lan = LanDevices.start(device.world().optJSONArray("lan"));
        return servers;
    }

    /**
     * The captive portal page (accounts: the world's networks' portalData user and password) and
     * the SDK server (portal data: each world network's portalData with its ssid; the world's
     * "merchants"); the SDK's settings in its LocalStore point at them.
     */
    private void startPortalSdk(JSONObject world) throws Exception {
        JSONArray portalData = new JSONArray();
        Map<String, String> accounts = new HashMap<>();
        JSONArray networks = world.getJSONObject("wifi").getJSONArray("networks");
        for (int i = 0; i < networks.length(); i++) {
            JSONObject entry = networks.getJSONObject(i).optJSONObject("portalData");
            if (entry != null) {
                portalData.put(new JSONObject(entry.toString()).put("ssid", networks.getJSONObject(i).getString("ssid")));
                if (entry.has("user")) {
                    accounts.put(entry.getString("user"), entry.optString("password"));
                }
            }
        }
        portal = new PortalPage(accounts);
        String portalHost = portal.start().substring("http://".length());
        JSONArray merchants = world.optJSONArray("merchants");
        sdk = new SdkServer(portalData, merchants == null ? new JSONArray() : merchants, portal);
        LocalStore.init(RuntimeEnvironment.getApplication());
        LocalStore store = LocalStore.getInstance();
        store.putString(Constants.SERVER_URL_KEY, sdk.start());
        store.putString(PortalBase.PROBE_URL_KEY, portal.probeUrl());
        JSONObject hosts = new JSONObject();
        for (String host : PORTAL_HOSTS) {
            hosts.put(host, portalHost);
        }
        store.putString(PortalBase.PORTAL_HOSTS_KEY, hosts.toString());
        store.putString(ArpProbe.PROBE_HOSTS_KEY, "127.0.0.1");
    }

    public SdkServer sdkServer() {
        return sdk;
    }

    public PortalPage portal() {
        return portal;
    }

    public void stop() {
        news.stop();
        speed.stop();
        sdk.stop();
        portal.stop();
        lan.stop();
    }
}
