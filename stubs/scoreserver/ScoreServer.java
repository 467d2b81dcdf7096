/*
 * Stand-in for the game's score server, which can't be had here; not part of the game.
 * Start: java stubs/scoreserver/ScoreServer.java PORT (listens on 127.0.0.1 only), then run the
 * game with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 * It answers /hiscore/index.php?dadosA=ARCADE&dadosH=STORY, each header "first,best,initials,date",
 * keeping in memory the best score sent for each set of initials in each table. The reply is
 * "story place|arcade place|story records|arcade records", each list best first, at most 11
 * records "score,initials,date" with four-digit scores, joined by 'r'.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    /** Per table: initials to the best record sent, {score, date}. */
    private final Map<String, Map<String, String[]>> tables = new HashMap<>();

    public static void main(String[] args) throws IOException {
        ScoreServer scores = new ScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/hiscore/index.php", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
            byte[] reply = scores.answer(query.get("dadosH"), query.get("dadosA")).getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.out.println("score server on 127.0.0.1:" + server.getAddress().getPort());
    }

    synchronized String answer(String story, String arcade) {
        String storyPlace = keep("story", story);
        String arcadePlace = keep("arcade", arcade);
        return storyPlace + "|" + arcadePlace + "|" + records("story") + "|" + records("arcade");
    }

    /** Keeps the header's score if it is the best for its initials; returns their place. */
    private String keep(String table, String header) {
        Map<String, String[]> best = tables.computeIfAbsent(table, name -> new LinkedHashMap<>());
        String[] fields = header == null ? new String[0] : header.split(",", -1);
        if (fields.length < 4) {
            return "0";
        }
        int score = Integer.parseInt(fields[1]);
        String[] kept = best.get(fields[2]);
        if (kept == null || Integer.parseInt(kept[0]) < score) {
            best.put(fields[2], new String[] {String.valueOf(score), fields[3]});
        }
        List<String> order = ranked(table);
        return String.valueOf(order.indexOf(fields[2]) + 1);
    }

    /** The table's initials, best score first. */
    private List<String> ranked(String table) {
        Map<String, String[]> best = tables.computeIfAbsent(table, name -> new LinkedHashMap<>());
        List<String> order = new ArrayList<>(best.keySet());
        order.sort((a, b) -> Integer.parseInt(best.get(b)[0]) - Integer.parseInt(best.get(a)[0]));
        return order;
    }

    private String records(String table) {
        Map<String, String[]> best = tables.get(table);
        StringBuilder list = new StringBuilder();
        List<String> order = ranked(table);
        for (int i = 0; i < order.size() && i < 11; i++) {
            String[] kept = best.get(order.get(i));
            list.append(i == 0 ? "" : "r").append(String.format("%04d", Integer.parseInt(kept[0])))
                    .append(',').append(order.get(i)).append(',').append(kept[1]);
        }
        return list.toString();
    }
}
