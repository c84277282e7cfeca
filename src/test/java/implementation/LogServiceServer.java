/*
 * Test double serving two endpoints on one HttpServer: /tokens/orders hands out random Bearer
 * tokens for the right Basic credentials, and /logs records every request unchecked so the tests
 * can inspect it. Each test calls start first, and start is idempotent.
 */
package implementation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The token provider and the remote log service in one server on 127.0.0.1, at the port and
 * with the credentials of the shipped transpriem-logger.properties; shared by the tests.
 */
public class LogServiceServer {
    /**
     * These are concurrent collections because the handlers write on the server's thread while the
     * tests read on their own.
     */
    public static final Set<String> issuedTokens = ConcurrentHashMap.newKeySet();
    // Method, Authorization header and body of each request to /logs.
    public static final List<String[]> logRequests = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        // Later calls return at once, so one server holds port 8089 for the whole JVM.
        if(server != null)
            return;
        String basic = "Basic " + Base64.getEncoder().encodeToString("logger:secret".getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        server.createContext("/tokens/", exchange -> {
            // The context matches any path under /tokens/, so other entities such as "unknown" get
            // a 404.
            if(!exchange.getRequestURI().getPath().equals("/tokens/orders")) {
                respond(exchange, 404, "");
                return;
            }
            if(!basic.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                // Missing or wrong credentials get a Basic challenge, so a client that waits for
                // one can retry with credentials.
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"tokens\"");
                respond(exchange, 401, "");
                return;
            }
            String token = UUID.randomUUID().toString();
            issuedTokens.add(token);
            respond(exchange, 200, String.format("{\"type\":\"Bearer\",\"token\":\"%s\"}", token));
        });
        // Nothing is validated here; method, Authorization header and body are stored as they
        // arrive and checked by the tests.
        server.createContext("/logs", exchange -> {
            logRequests.add(new String[] { exchange.getRequestMethod(),
                    exchange.getRequestHeaders().getFirst("Authorization"),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) });
            respond(exchange, 200, String.format("{\"entry\":%d}", logRequests.size()));
        });
        server.start();
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // A length of -1 tells HttpServer there is no body; 0 would mean chunked output of unknown
        // length.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
