package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the speed test's download host (the SPEED_TEST_URL setting, by default the
 * code's cn.bing.com). On 127.0.0.1 at a free port it answers every request with the given number
 * of random bytes, after reading whatever the client sent; it counts the bytes it served.
 */
public class SpeedServer {

    private final int size;
    private final AtomicLong served = new AtomicLong();
    private HttpServer server;

    public SpeedServer(int size) {
        this.size = size;
    }

    /** Starts serving; returns the URL for the SPEED_TEST_URL setting. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                while (in.read(new byte[4096]) > 0) {
                    // the upload is read and dropped
                }
                byte[] chunk = new byte[8192];
                new Random().nextBytes(chunk);
                exchange.sendResponseHeaders(200, size);
                OutputStream out = exchange.getResponseBody();
                for (int left = size; left > 0; left -= chunk.length) {
                    out.write(chunk, 0, Math.min(left, chunk.length));
                }
                out.close();
                served.addAndGet(size);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public long served() {
        return served.get();
    }

    public void stop() {
        server.stop(0);
    }
}
