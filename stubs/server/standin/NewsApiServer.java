package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Stands in for the app's news API (the server behind support.api.ApiService, which the code
 * names no host for). On 127.0.0.1 at a free port it serves the titles JSON at /titles and the
 * news JSON at /news, as it was given them; other paths get 404. Point the NEWS_API_URL setting at
 * what start() returns.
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
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String body = "/titles".equals(path) ? titlesJson : "/news".equals(path) ? newsJson : null;
                byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
                OutputStream os = exchange.getResponseBody();
                os.write(bytes);
                os.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
