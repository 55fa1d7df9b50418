/*
 * Stand-in for the game's score server, which is not part of this project. It keeps, in memory,
 * the scores that ScoreSubmitter sends and lists them for the game's Global Scorecard. The game
 * reaches it through the JVM's http proxy settings (see README.md).
 *
 * Start: java stubs/ScoreServer.java PORT   (listens on 127.0.0.1)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

    /** Kept entries by game: name and score. */
    private static final Map<String, List<Object[]>> scores = new HashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/backend/scoresubmission.asp", ScoreServer::submit);
        server.createContext("/backend/scoreretrieval.asp", ScoreServer::retrieve);
        server.start();
        System.out.println("score server on 127.0.0.1:" + args[0]);
    }

    private static synchronized void submit(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        int score = Integer.parseInt(query.get("score"));
        scores.computeIfAbsent(query.get("game"), k -> new ArrayList<>()).add(new Object[]{query.get("name"), score});
        System.out.println("kept " + query);
        answer(exchange, "ok\n");
    }

    private static synchronized void retrieve(HttpExchange exchange) throws IOException {
        String game = query(exchange).get("game");
        List<Object[]> entries = new ArrayList<>(scores.getOrDefault(game, new ArrayList<>()));
        entries.sort((a, b) -> (Integer) b[1] - (Integer) a[1]);
        StringBuilder text = new StringBuilder(game + " top scores\n");
        for (int i = 0; i < entries.size(); i++) {
            text.append(i + 1).append(". ").append(entries.get(i)[0]).append(' ').append(entries.get(i)[1]).append('\n');
        }
        answer(exchange, text.toString());
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> result = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return result;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
