// Stand-in for the game's high-score server, for use on this machine: it keeps scores in memory.
// Start it with: java stubs/scoreserver/ScoreServer.java [adProviderId]
// It listens on localhost at the port of the app's high_scores_url string resource.
package scoreserver;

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

    public static final int PORT = 8089;
    private static final int BOARD_SIZE = 10;

    private final List<String> names = new ArrayList<>();
    private final List<Integer> scores = new ArrayList<>();  //Best first, in step with names
    private final int adProviderId;

    private ScoreServer(int adProviderId) {
        this.adProviderId = adProviderId;
    }

    /**
     * Answers GET queries: a=g the ten best, "name,score" a line; a=ls the lowest score that gets
     * on the board; a=gad the ad provider; a=s&n=NAME&s=SCORE stores a score and answers its place.
     */
    public static HttpServer start(int port, int adProviderId) throws IOException {
        ScoreServer scoreServer = new ScoreServer(adProviderId);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> scoreServer.handle(exchange));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(PORT, args.length > 0 ? Integer.parseInt(args[0]) : 1);
        System.out.println("Score server on http://localhost:" + PORT + "/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String action = query.getOrDefault("a", "");
        String body = null;
        try {
            if (action.equals("g")) {
                StringBuilder board = new StringBuilder();
                for (int i = 0; i < Math.min(BOARD_SIZE, scores.size()); i++) {
                    board.append(names.get(i)).append(',').append(scores.get(i)).append('\n');
                }
                body = board.toString();
            } else if (action.equals("ls")) {
                body = String.valueOf(scores.size() >= BOARD_SIZE ? scores.get(BOARD_SIZE - 1) : 1);
            } else if (action.equals("gad")) {
                body = String.valueOf(adProviderId);
            } else if (action.equals("s") && query.containsKey("n")) {
                int score = Integer.parseInt(query.get("s"));
                int place = 0;
                while (place < scores.size() && scores.get(place) >= score) place++;
                names.add(place, query.get("n"));
                scores.add(place, score);
                body = String.valueOf(place + 1);
            }
        } catch (NumberFormatException e) {
            body = null;
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 400 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
