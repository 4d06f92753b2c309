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

import javax.imageio.ImageIO;

/**
 * Stands in for the app's news API (the server behind support.api.ApiService, which the code
 * names no host for). On 127.0.0.1 at a free port it serves the titles JSON at /titles and the
 * news JSON at /news, as it was given them, except that a value starting with "/" (a page or
 * picture on this server) is given as a full URL of this server. /pic/rrggbb.png is a picture of
 * that one colour; /page/... is the page the data links there (titled with that entry's title or
 * name); other paths get 404. Point the NEWS_API_URL setting at what start() returns.
 */
public class NewsApiServer {

    private final String titlesJson;
    private final String newsJson;
    private HttpServer server;

    public NewsApiServer(String titlesJson, String newsJson) {
        this.titlesJson = titlesJson;
        this.newsJson = newsJson;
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
                if (path.matches("/pic/[0-9a-fA-F]{6}\\.png")) {
                    type = "image/png";
                    bytes = picture(Integer.parseInt(path.substring(5, 11), 16));
                } else if (path.startsWith("/page/") && (body = linkedAs(path)) != null) {
                    type = "text/html; charset=utf-8";
                    bytes = ("<html><head><title>" + body + "</title></head><body><h1>" + body + "</h1></body></html>")
                            .getBytes("UTF-8");
                }
                exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(bytes.length == 0 ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
                OutputStream os = exchange.getResponseBody();
                os.write(bytes);
                os.close();
            }
        });
        server.start();
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** The data with each value that starts with "/" put after this server's base URL; other data as given. */
    private static String onServer(String json, String base) {
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                for (Iterator<String> keys = o == null ? null : o.keys(); keys != null && keys.hasNext(); ) {
                    String key = keys.next();
                    if (o.optString(key).startsWith("/")) {
                        o.put(key, base + o.getString(key).substring(1));
                    }
                }
            }
            return array.toString();
        } catch (JSONException e) {
            return json;
        }
    }

    /** The title or name of the entry that links to path, or null when none does. */
    private String linkedAs(String path) {
        for (String json : new String[]{titlesJson, newsJson}) {
            JSONArray array = new JSONArray();
            try {
                array = new JSONArray(json);
            } catch (JSONException e) {
                // not data; nothing links from it
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null && (path.equals(o.optString("url")) || path.equals(o.optString("clickUrl")))) {
                    return o.has("title") ? o.optString("title") : o.optString("name");
                }
            }
        }
        return null;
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
