/*
 * Stands in for the portal SDK's server (com.lorleza.wlan.sdk talks to it through server/ServerApi).
 * On 127.0.0.1 at a free port it answers what the client parses: plain JSON replies carrying
 * Constants.RETURN_CODE. The SDK's paths are hidden, so every request comes to the URL the client
 * was given; the request's frame tells them apart:
 * - {key, data}: negotiate. The session key is opened with SdkServerKeys; the reply issues a user
 *   name and echoes the URL the client used.
 * - {encoded user name: body under that user's session key}: with the DATA_KEY list and FLAG_KEY an
 *   access point query, answered with the given merchant access points whose BSSID it names
 *   (apData, under key 7); any other (portal data, heartbeat, notification) gets the portal data.
 * - {encoded user name: report records under key 11}: logs, counted by record.
 * - {body key name: scan records under key 11}: access point reports, counted.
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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import standin.PortalPage;

public final class SdkServer {

    private final JSONArray portalData;
    private final JSONArray merchants;
    private final PortalPage portal;
    private final Map<String, SecretKey> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger users = new AtomicInteger();
    private final AtomicInteger sessionRequests = new AtomicInteger();
    private final AtomicInteger apQueries = new AtomicInteger();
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

    /** Requests of a session that carry neither an AP query nor logs: portal data, heartbeats, notifications. */
    public int sessionRequests() {
        return sessionRequests.get();
    }

    public int apQueries() {
        return apQueries.get();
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
        if (frame.length() == 2 && frame.has(Crypto.getKeyField()) && frame.has(Crypto.getDataField())) {
            return negotiate(exchange, frame);
        }
        String name = frame.keys().next();
        String value = frame.getString(name);
        if (name.equals(Crypto.getBodyKeyName())) {
            JSONObject body = new JSONObject(Crypto.decrypt(value.getBytes(), Crypto.getKey(11)));
            apReports.addAndGet(new JSONArray(Crypto.decrypt(body.getString(Constants.DATA_KEY).getBytes(), Crypto.getKey(7))).length());
            return code(0);
        }
        SecretKey key = sessions.get(new String(Base64.decode(name, Base64.NO_WRAP), StandardCharsets.UTF_8));
        if (key == null) {
            return code(1000);
        }
        JSONObject body = open(value, key);
        if (body == null) {
            return countLogs(value);
        }
        if (body.has(Constants.FLAG_KEY) && body.has(Constants.DATA_KEY)) {
            apQueries.incrementAndGet();
            JSONArray asked = new JSONArray(Crypto.decrypt(body.getString(Constants.DATA_KEY).getBytes(), Crypto.getKey(7)));
            JSONArray found = new JSONArray();
            for (int i = 0; i < asked.length(); i++) {
                JSONObject merchant = merchant(asked.getJSONObject(i).optString(Constants.FIELD_BSSID));
                if (merchant != null) {
                    found.put(merchant);
                }
            }
            return code(0).put(Constants.AP_DATA_KEY, Crypto.encryptBytes(found.toString().getBytes(StandardCharsets.UTF_8), Crypto.getKey(7)));
        }
        sessionRequests.incrementAndGet();
        return code(0).put(Constants.DATA_KEY, portalData.toString());
    }

    private JSONObject negotiate(HttpExchange exchange, JSONObject frame) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, SdkServerKeys.privateKey());
        SecretKey key = new SecretKeySpec(rsa.doFinal(Base64.decode(frame.getString(Crypto.getKeyField()), Base64.NO_WRAP)), "AES");
        if (open(frame.getString(Crypto.getDataField()), key) == null) {
            return code(4);
        }
        String user = "user" + users.incrementAndGet();
        sessions.put(user, key);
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

    private JSONObject merchant(String bssid) {
        for (int i = 0; i < merchants.length(); i++) {
            JSONObject m = merchants.optJSONObject(i);
            if (m != null && bssid.equalsIgnoreCase(m.optString(Constants.FIELD_BSSID))) {
                return m;
            }
        }
        return null;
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
