/*
 * Stand-in for the two servers that the logger talks to and that can't be had here: the token
 * provider (GET /tokens/<entity> with HTTP Basic, answering a fresh Bearer token) and the remote
 * log service (PUT /logs with a token it issued). Listens on 127.0.0.1 only; prints each accepted
 * entry on one line, and each refused request with its status.
 *
 * Start: java stubs/LogService.java PORT USER PASSWORD
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class LogService {

    public static void main(String[] args) throws IOException {
        String basic = "Basic " + Base64.getEncoder().encodeToString((args[1] + ":" + args[2]).getBytes(StandardCharsets.UTF_8));
        Set<String> tokens = ConcurrentHashMap.newKeySet();
        AtomicInteger entries = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/tokens/", exchange -> {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if(!basic.equals(authorization)) {
                // A request without credentials is the challenge HttpClient waits for; only wrong ones are printed.
                if(authorization != null)
                    System.out.println("refused 401: " + exchange.getRequestURI());
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"tokens\"");
                respond(exchange, 401, "");
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            respond(exchange, 200, String.format("{\"type\":\"Bearer\",\"token\":\"%s\"}", token));
        });
        server.createContext("/logs", exchange -> {
            String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int status = !exchange.getRequestMethod().equals("PUT") ? 405
                    : authorization.startsWith("Bearer ") && tokens.contains(authorization.substring(7)) ? 200 : 401;
            if(status != 200) {
                System.out.println(String.format("refused %d: %s %s", status, exchange.getRequestMethod(), exchange.getRequestURI()));
                respond(exchange, status, "");
                return;
            }
            System.out.println(body.replaceAll("\\s*\\n\\s*", " "));
            respond(exchange, 200, String.format("{\"entry\":%d}", entries.incrementAndGet()));
        });
        server.start();
        System.out.println("LogService listening on 127.0.0.1:" + args[0]);
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
