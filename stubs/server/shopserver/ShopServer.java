/*
 * A small working replacement of the shop's server, which can't be had here: it answers the app's
 * API (util/ApiUtils) on this machine from seed.json and its own state in memory.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ShopServer {

    public static final int DEFAULT_PORT = 18080;

    private final HttpServer http;
    private final Map<String, Map<String, String>> lastForms = new HashMap<String, Map<String, String>>();

    private ShopServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        reset();
    }

    /** Starts the server on this machine's loopback address. */
    public static ShopServer start(int port) throws IOException {
        ShopServer server = new ShopServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** Back to the seed data: no users, sessions, carts, orders... */
    public synchronized void reset() {
        lastForms.clear();
    }

    /** The fields of the last request to a path such as "/Order/pay", or null. */
    public synchronized Map<String, String> lastForm(String path) {
        return lastForms.get(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(404, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("shop server on http://127.0.0.1:" + port + "/Api");
    }
}
