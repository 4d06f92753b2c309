/*
 * Serves the given JSON, one-colour PNG pictures, small title pages and app downloads over the JDK
 * HTTP server. Each request runs on a cached-pool thread, so a slow download holds up no other
 * request.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's news API (the server behind support.api.ApiService, which the code
 * names no host for). On 127.0.0.1 at a free port it serves the titles JSON at /titles and the
 * news JSON at /news, as it was given them, except that a value starting with "/" (a page or
 * picture on this server) is given as a full URL of this server. /pic/rrggbb.png is a picture of
 * that one colour; /page/... is the page the data or an ad links there (titled with that entry's
 * title or name, or the ad's first text); an action 2 ad's landing URL is its app, a package of
 * the ad's "size" bytes sent at DOWNLOAD_RATE, as over a phone's line; other paths get 404. Point
 * the NEWS_API_URL setting at what start() returns.
 */
public class NewsApiServer {

    private final String titlesJson;
    private final String newsJson;
    private final String adsJson;
    private HttpServer server;
    private ExecutorService handlers;

    /** Bytes a second an app package is sent at, so that its download lasts and shows its progress. */
    static final int DOWNLOAD_RATE = 256 * 1024;

    public NewsApiServer(String titlesJson, String newsJson, String adsJson) {
        this.titlesJson = titlesJson;
        this.newsJson = newsJson;
        this.adsJson = adsJson;
    }

    /** Starts serving; returns the base URL, e.g. http://127.0.0.1:40123/ */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String body = "/titles".equals(path) ? onServer(titlesJson, base)
                        : "/news".equals(path) ? onServer(newsJson, base) : null;
                String type = "application/json; charset=utf-8";
                byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
                JSONObject app = appLinkedAs(path);
                if (app != null) {
                    type = "application/vnd.android.package-archive";
                    // The package is random bytes of the ad's size (1 MiB when the ad gives none),
                    // not a package that installs.
                    bytes = new byte[app.optInt("size", 1 << 20)];
                    new Random().nextBytes(bytes);
                } else if (path.matches("/pic/[0-9a-fA-F]{6}\\.png")) {
                    type = "image/png";
                    bytes = picture(Integer.parseInt(path.substring(5, 11), 16));
                } else if (path.startsWith("/page/") && (body = linkedAs(path)) != null) {
                    type = "text/html; charset=utf-8";
                    bytes = ("<html><head><title>" + body + "</title></head><body><h1>" + body + "</h1></body></html>")
                            .getBytes("UTF-8");
                }
                exchange.getResponseHeaders().set("Content-Type", type);
                // An empty body gets 404 with no content, and that includes a known path whose
                // data is the empty string.
                exchange.sendResponseHeaders(bytes.length == 0 ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
                OutputStream os = exchange.getResponseBody();
                // An app goes out in eighths of DOWNLOAD_RATE with a 125 ms pause after each, so
                // about 256 KiB goes each second. Everything else is sent in one write.
                int piece = app == null ? Math.max(1, bytes.length) : DOWNLOAD_RATE / 8;
                for (int off = 0; off < bytes.length; off += piece) {
                    os.write(bytes, off, Math.min(piece, bytes.length - off));
                    if (app != null) {
                        os.flush();
                        LockSupport.parkNanos(125_000_000L);
                    }
                }
                os.close();
            }
        });
        // a download that takes its time holds up no other request
        handlers = Executors.newCachedThreadPool();
        server.setExecutor(handlers);
        server.start();
        return base;
    }

    public void stop() {
        server.stop(0);
        handlers.shutdownNow();
    }

    /** The data with each value that starts with "/" (at any depth) put after this server's base URL; other data as given. */
    static String onServer(String json, String base) {
        try {
            return resolve(new JSONArray(json), base).toString();
        } catch (JSONException e) {
            return json;
        }
    }

    private static Object resolve(Object value, String base) throws JSONException {
        if (value instanceof String && ((String) value).startsWith("/")) {
            return base + ((String) value).substring(1);
        }
        if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                ((JSONArray) value).put(i, resolve(((JSONArray) value).get(i), base));
            }
        }
        for (Iterator<String> keys = value instanceof JSONObject ? ((JSONObject) value).keys() : null; keys != null && keys.hasNext(); ) {
            String key = keys.next();
            ((JSONObject) value).put(key, resolve(((JSONObject) value).get(key), base));
        }
        return value;
    }

    /** The title or name of the entry that links to path (an ad's first text), or null when none does. */
    private String linkedAs(String path) {
        for (String json : new String[]{titlesJson, newsJson, adsJson}) {
            JSONArray array = array(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null && (path.equals(o.optString("url")) || path.equals(o.optString("clickUrl")))) {
                    return o.has("title") ? o.optString("title") : o.optString("name");
                }
                if (o != null && path.equals(o.optString("landingUrl"))) {
                    JSONArray texts = o.optJSONArray("texts");
                    return texts == null || texts.optJSONObject(0) == null ? "" : texts.optJSONObject(0).optString("content");
                }
            }
        }
        return null;
    }

    /** The action 2 ad (one that downloads its app) whose landing URL is path, or null. */
    private JSONObject appLinkedAs(String path) {
        JSONArray ads = array(adsJson);
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = ads.optJSONObject(i);
            if (ad != null && ad.optInt("action") == 2 && path.equals(ad.optString("landingUrl"))) {
                return ad;
            }
        }
        return null;
    }

    private static JSONArray array(String json) {
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            return new JSONArray(); // not data; nothing links from it
        }
    }

    private static byte[] picture(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 160 * 120; i++) {
            image.setRGB(i % 160, i / 160, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
