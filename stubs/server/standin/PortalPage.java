/*
 * Stands in for the captive portal of a free Wi-Fi network, which the portal SDK's portal classes
 * (com.lorleza.wlan.sdk.portal) log in to. On 127.0.0.1 at a free port it holds the device back until
 * a login with one of the accounts it is given (or a signed or sealed one, below) goes through:
 * - the probe page (PortalBase.PROBE_URL_KEY): the portal page while held back, else a page with
 *   the marker the SDK looks for (PortalChecker.probeToken). The portal page carries a China Mobile
 *   style "loginform", a WISPr reply with its LoginURL, and an iWifi "portal.jhtml" form;
 * - China Mobile form login and logout (USER, PWD), answering "cmcccs|login_res|0|" and
 *   "cmcccs|offline_res|0|";
 * - WISPr login (UserName with or without a realm, Password; 120/50 and a LogoffURL) and logoff
 *   (130/150), used by the China Telecom and WISPr portal classes;
 * - the iWifi API (online_wifi.json, offline_wifi.json): the sign is checked with Constants.SIGN_KEY;
 * - the SDK's own portal (sdkauth/login, sdkauth/logout): msg must open under Crypto key 5 to a
 *   location this portal handed out (issueLocation, through the SDK server's redirect).
 * The portal classes' own hosts reach it through PortalBase.PORTAL_HOSTS_KEY. One device: a login
 * from 127.0.0.1 lets everything through.
 */
package standin;

import com.lorleza.wlan.sdk.crypto.Crypto;
import com.lorleza.wlan.sdk.network.PortalChecker;
import com.lorleza.wlan.sdk.settings.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PortalPage {

    private final Map<String, String> accounts;
    private final Set<String> issued = ConcurrentHashMap.newKeySet();
    /**
     * There is one login for the whole portal, so whoever logs in lets every client through. A
     * real portal keeps a session per device.
     */
    private volatile String through = null;
    private volatile String token = null;
    private String base;
    private HttpServer server;

    /** accounts: user name to password. */
    public PortalPage(Map<String, String> accounts) {
        this.accounts = accounts;
    }

    /** Starts serving; returns the base URL (http://127.0.0.1:port), to which the portal hosts map. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    String path = exchange.getRequestURI().getPath();
                    Map<String, String> form = form(exchange.getRequestURI().getRawQuery());
                    form.putAll(form(read(exchange.getRequestBody())));
                    String answer = answer(path, form);
                    reply(exchange, answer == null ? 404 : 200, answer == null ? "" : answer);
                } catch (Exception e) {
                    reply(exchange, 400, String.valueOf(e));
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** The page the SDK probes to learn whether the network lets it through. */
    public String probeUrl() {
        return base + "/generate_204";
    }

    /** True while no login has gone through. */
    public boolean intercepts() {
        return through == null;
    }

    /** The account (or portal) that logged in, or null. */
    public String through() {
        return through;
    }

    /** A fresh portal location, as a redirecting network hands it to a held-back request. */
    public String issueLocation() {
        String location = base + "/portal?session=" + UUID.randomUUID();
        issued.add(location);
        return location;
    }

    private String answer(String path, Map<String, String> form) throws Exception {
        switch (path) {
            case "/generate_204":
                // While the device is held back, the probe gets the portal page itself with status
                // 200 rather than a redirect. Once a login is through, it gets a 200 page carrying
                // probeToken, not an empty 204.
                return through != null ? "<html><body>" + PortalChecker.probeToken + "</body></html>" : page();
            case "/portal":
                return page();
            case "/cmcc/login":
                if (!login(form.get("USER"), form.get("PWD"))) {
                    return "cmcccs|login_res|1|";
                }
                return "cmcccs|login_res|0|<form name=\"loginform\" action=\"" + base + "/cmcc/logout\" method=\"post\">"
                        + "<input type=\"hidden\" name=\"USER\" value=\"" + through + "\"/></form>";
            case "/cmcc/logout":
                return "cmcccs|offline_res|" + (logout(form.get("USER")) ? 0 : 1) + "|";
            case "/wispr/login":
                boolean in = login(form.get("UserName"), form.get("Password"));
                return wispr(120, in ? 50 : 100, in ? "<LogoffURL>" + base + "/wispr/logoff</LogoffURL>" : "");
            case "/wispr/logoff":
                // Logoff ends whatever login is in place, no matter who asks.
                return wispr(130, logout(through) ? 150 : 255, "");
            case "/wifiPortal/app/iwifi/online_wifi.json":
                if (!signed("online_wifi", form)) {
                    return "{\"code\":400}";
                }
                through = "iwifi";
                token = UUID.randomUUID().toString();
                return new JSONObject().put("code", 200).put("token", token).toString();
            case "/wifiPortal/app/iwifi/offline_wifi.json":
                // Logout needs a valid sign and the token from the last online call. On success it
                // clears through only while "iwifi" holds it.
                return "{\"code\":" + (signed("offline_wifi", form) && form.get("token").equals(token) && logout(through) ? 200 : 400) + "}";
            case "/sdkauth/login":
                // Only a msg that decrypts to a location handed out by issueLocation passes.
                // Issued locations are never removed, so one can be used more than once.
                if (!issued.contains(Crypto.decrypt(form.get("msg"), 5))) {
                    return "{\"code\":\"4\"}";
                }
                through = "sdkauth";
                return "{\"code\":\"0\"}";
            case "/sdkauth/logout":
                return "{\"code\":\"" + (issued.contains(Crypto.decrypt(form.get("msg"), 5)) && logout(through) ? 0 : 1) + "\"}";
            default:
                return null;
        }
    }

    private boolean login(String user, String password) {
        // A name with a realm is cut to the text before its last "@" only when the full name is
        // not an account. For example, "a@b@c" is tried as "a@b".
        if (user != null && !accounts.containsKey(user) && user.contains("@")) {
            user = user.substring(0, user.lastIndexOf('@'));
        }
        if (user != null && password != null && password.equals(accounts.get(user))) {
            through = user;
            return true;
        }
        return false;
    }

    private boolean logout(String who) {
        if (through != null && through.equals(who)) {
            through = null;
            return true;
        }
        return false;
    }

    /** The iWifi sign: the fields signed with SIGN_KEY (the SDK's own secret part is hidden, so blank). */
    private static boolean signed(String action, Map<String, String> form) {
        String text = action + "|" + form.get("appkey") + "|" + form.get("mobile") + "|" + form.get("ip")
                + "|" + form.get("source") + "|" + form.get("stype") + "|";
        return Crypto.sign(text.getBytes(StandardCharsets.UTF_8), Constants.SIGN_KEY).equals(form.get("sign"));
    }

    private String page() {
        return "<html><head><title>Free Wi-Fi</title></head><body>\n"
                + "<!--<?xml version=\"1.0\" encoding=\"UTF-8\"?><WISPAccessGatewayParam><Redirect>"
                + "<MessageType>100</MessageType><ResponseCode>0</ResponseCode>"
                + "<LoginURL>" + base + "/wispr/login</LoginURL></Redirect></WISPAccessGatewayParam>-->\n"
                + "<p>cmcccs|login|Sign in</p>\n"
                + "<form name=\"loginform\" action=\"" + base + "/cmcc/login\" method=\"post\">"
                + "<input type=\"hidden\" name=\"wlanacname\" value=\"standin\"/></form>\n"
                + "<form name=\"iwifi\" action=\"" + base + "/wifiPortal/portal.jhtml\" method=\"post\">"
                + "<input type=\"hidden\" name=\"mac\" value=\"02:00:00:00:00:10\"/>"
                + "<input type=\"hidden\" name=\"brasIp\" value=\"127.0.0.1\"/>"
                + "<input type=\"hidden\" name=\"nasportId\" value=\"1\"/></form>\n"
                + "</body></html>";
    }

    private static String wispr(int type, int code, String extra) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><WISPAccessGatewayParam><AuthenticationReply>"
                + "<MessageType>" + type + "</MessageType><ResponseCode>" + code + "</ResponseCode>" + extra
                + "</AuthenticationReply></WISPAccessGatewayParam>";
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
