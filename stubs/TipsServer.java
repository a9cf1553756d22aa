/*
 * Stand-in for the app's tips server, which can't be had here. It serves the games feed
 * (GET /games) from the JSON file named at its start, read anew on each request (an error 500
 * while the file can't be read), and takes the click counts that the app's click job posts
 * (POST /clicks), keeping and printing their total. It listens on this machine's loopback port
 * that the app's server_address setting names (src/main/res/values/strings.xml).
 *
 * Run: java stubs/TipsServer.java stubs/feed.json
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

public class TipsServer {
    public static final int PORT = 8765;
    public static final AtomicInteger clicks = new AtomicInteger();

    public static HttpServer start(String feedFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/games", exchange -> {
            try {
                reply(exchange, 200, Files.readAllBytes(Paths.get(feedFile)));
            } catch (IOException e) {
                reply(exchange, 500, e.toString().getBytes());
            }
        });
        server.createContext("/clicks", exchange -> {
            int posted = Integer.parseInt(new String(exchange.getRequestBody().readAllBytes()).trim());
            System.out.println("clicks posted: " + posted + ", total: " + clicks.addAndGet(posted));
            reply(exchange, 200, new byte[0]);
        });
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        start(args[0]);
        System.out.println("tips server on 127.0.0.1:" + PORT + ", serving " + args[0]);
    }
}
