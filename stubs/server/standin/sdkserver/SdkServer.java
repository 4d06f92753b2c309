/*
 * Stands in for the portal SDK's server (com.lorleza.wlan.sdk talks to it through server/ServerApi).
 * On 127.0.0.1 at a free port it answers what the client parses: plain JSON replies carrying
 * Constants.RETURN_CODE. The SDK's paths and frame names are hidden (they give ""), so every
 * request comes to the URL the client was given and the request's frame tells them apart:
 * - {"": records under key 11}: access point reports, counted.
 * - {"": anything else}: negotiate (the session key went under the same blank name as the data, so
 *   it can't be read); the reply issues a user name and echoes the URL the client used.
 * - {encoded user name: report records under key 11}: logs, counted by record.
 * - {encoded user name: a body under that session's key}: a session request (portal data, access
 *   point query, heartbeat, notification), which the server can't read; it answers with the portal
 *   data and the given merchant access points (apData, under key 7).
 * GET pages (connectivity checks) answer 200, or redirect to the captive portal in front of the
 * server while it holds the device back.
 */
package standin.sdkserver;

import android.util.Base64;

import com.lorleza.wlan.sdk.crypto.Crypto;
import com.lorleza.wlan.sdk.settings.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.SecretKey;

import standin.PortalPage;

public final class SdkServer {

    private final JSONArray portalData;
    private final JSONArray merchants;
    private final PortalPage portal;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final AtomicInteger users = new AtomicInteger();
    private final AtomicInteger sessionRequests = new AtomicInteger();
    private final AtomicInteger apReports = new AtomicInteger();
    private final AtomicInteger logs = new AtomicInteger();
    private HttpServer server;

    /**
     * portalData: the entries requestData hands out (ssid, carrier, portal, user, password...);
     * merchants: access point records ({bssid, name, type, state, data}); portal: the captive
     * portal in front of this server, or null.
     */
    public SdkServer(JSONArray portalData, JSONArray merchants, PortalPage portal) {
        this.portalData = portalData;
        this.merchants = merchants;
        this.portal = portal;
    }

    /** Starts serving; returns the server URL for LocalStore's SERVER_URL_KEY. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    if ("POST".equals(exchange.getRequestMethod())) {
                        reply(exchange, 200, answer(exchange, read(exchange.getRequestBody())).toString());
                    } else if (portal != null && portal.intercepts()) {
                        exchange.getResponseHeaders().set("Location", portal.issueLocation());
                        reply(exchange, 302, "");
                    } else {
                        reply(exchange, 200, "<html><body>online</body></html>");
                    }
                } catch (Exception e) {
                    reply(exchange, 400, String.valueOf(e));
                }
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Requests of a session other than logs: portal data, access point queries, heartbeats, notifications. */
    public int sessionRequests() {
        return sessionRequests.get();
    }

    /** Scan records received in access point reports. */
    public int apReports() {
        return apReports.get();
    }

    /** Report records received in logs. */
    public int logs() {
        return logs.get();
    }

    private JSONObject answer(HttpExchange exchange, String text) throws Exception {
        JSONObject frame = new JSONObject(text);
        String name = frame.keys().next();
        String value = frame.getString(name);
        if (name.isEmpty()) {
            JSONObject body = open(value, Crypto.getKey(11));
            if (body == null) {
                return negotiate(exchange);
            }
            apReports.addAndGet(new JSONArray(Crypto.decrypt(body.getString(Constants.DATA_KEY).getBytes(), Crypto.getKey(7))).length());
            return code(0);
        }
        if (!sessions.contains(new String(Base64.decode(name, Base64.NO_WRAP), StandardCharsets.UTF_8))) {
            return code(1000);
        }
        try {
            return countLogs(value);
        } catch (Exception notLogs) {
            sessionRequests.incrementAndGet();
            return code(0).put(Constants.DATA_KEY, portalData.toString())
                    .put(Constants.AP_DATA_KEY, Crypto.encryptBytes(merchants.toString().getBytes(StandardCharsets.UTF_8), Crypto.getKey(7)));
        }
    }

    private JSONObject negotiate(HttpExchange exchange) throws Exception {
        String user = "user" + users.incrementAndGet();
        sessions.add(user);
        String path = exchange.getRequestURI().getPath();
        String used = "http://" + exchange.getRequestHeaders().getFirst("Host") + ("/".equals(path) ? "" : path);
        return code(0).put(Constants.USERNAME_KEY, user).put(Constants.SERVER_URL_KEY, used);
    }

    /** A log body: report records, each {body key name: record under key 11}, one after another. */
    private JSONObject countLogs(String value) throws Exception {
        JSONTokener records = new JSONTokener(Crypto.decrypt(value.getBytes(), Crypto.getKey(11)));
        int n = 0;
        while (records.more()) {
            JSONObject record = (JSONObject) records.nextValue();
            new JSONObject(Crypto.decrypt(record.getString(Crypto.getBodyKeyName()).getBytes(), Crypto.getKey(11)));
            n++;
        }
        logs.addAndGet(n);
        return code(0);
    }

    /** The JSON object value holds under key, or null when it is not one. */
    private static JSONObject open(String value, SecretKey key) {
        try {
            return new JSONObject(Crypto.decrypt(value.getBytes(), key));
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject code(int code) throws Exception {
        return new JSONObject().put(Constants.RETURN_CODE, String.valueOf(code));
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
