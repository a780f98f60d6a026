// Stand-in for the game's online ranking server: not the real service. It keeps the scores sent to
// it in memory and answers ranks and the top list computed from them.
// Start: java stubs/RankingServer.java [port]   (the .jad's rankingUrl points at port 8765)
//
// Every request is a POST whose body is lines; every reply is lines of "a|b", the first one
// "true|message" or "false|message".
//   fetch, count, score, pending: adds score as a new entry when pending is 1; replies the rank of
//                                 score ("rank|N") and then up to count "name|score" rows, best first.
//   submit, name, password, score: keeps score as name's entry if it is name's best.
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class RankingServer {

    private static final List<String[]> entries = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/ranking", exchange -> {
            InputStream in = exchange.getRequestBody();
            String[] lines = new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n");
            String reply = answer(lines);
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("ranking stand-in on http://localhost:" + port + "/ranking");
    }

    private static synchronized String answer(String[] lines) {
        try {
            if (lines[0].equals("fetch")) {
                int count = Integer.parseInt(lines[1]);
                int score = Integer.parseInt(lines[2]);
                if (lines[3].equals("1")) {
                    entries.add(new String[]{"player" + (entries.size() + 1), "" + score});
                }
                int rank = 1;
                for (String[] entry : entries) {
                    if (Integer.parseInt(entry[1]) > score) {
                        rank++;
                    }
                }
                entries.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
                StringBuilder reply = new StringBuilder("true|ok\nrank|" + rank + "\n");
                for (int i = 0; i < count && i < entries.size(); i++) {
                    reply.append(entries.get(i)[0]).append('|').append(entries.get(i)[1]).append('\n');
                }
                return reply.toString();
            }
            if (lines[0].equals("submit") && !lines[1].isEmpty()) {
                int score = Integer.parseInt(lines[3]);
                entries.removeIf(entry -> entry[0].equals(lines[1]) && Integer.parseInt(entry[1]) <= score);
                if (entries.stream().noneMatch(entry -> entry[0].equals(lines[1]))) {
                    entries.add(new String[]{lines[1], "" + score});
                }
                return "true|Score sent\n";
            }
        } catch (RuntimeException e) {
            // a malformed request falls through to the refusal below
        }
        return "false|Bad request\n";
    }
}
