// Stand-in for the game's own score server, which can't be had here: a small HTTP server that
// answers GET /products/es3d/getrecords.php with the five highest entries of a plain score list,
// in the form that HallOfFameCanvas parses ("name|tag|score=", name 8 characters, tag 3, score
// plus 10000 in five digits). The list holds one "name|tag|score" a line, scores as played.
//
// Run with the JDK's single-file launcher: java stubs/ScoreServer.java PORT [LIST]
// (LIST defaults to stubs/scores.txt). The emulator reaches it through the standard proxy
// settings: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ScoreServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path list = Paths.get(args.length > 1 ? args[1] : "stubs/scores.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/products/es3d/getrecords.php", exchange -> {
            byte[] reply = topFive(Files.readAllLines(list, StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.out.println("score server on port " + port + ", list " + list);
    }

    // The five highest scores, blank entries where the list has fewer.
    static String topFive(List<String> lines) {
        List<String[]> entries = new ArrayList<>();
        for (String line : lines) {
            if (!line.trim().isEmpty()) {
                entries.add(line.split("\\|", 3));
            }
        }
        entries.sort(Comparator.comparingInt((String[] entry) -> Integer.parseInt(entry[2].trim())).reversed());
        StringBuilder reply = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            if (i < entries.size()) {
                String[] entry = entries.get(i);
                int score = Math.min(10000 + Integer.parseInt(entry[2].trim()), 99999);
                reply.append(fit(entry[0], 8)).append('|').append(fit(entry[1], 3)).append('|')
                        .append(String.format("%05d", score)).append('=');
            } else {
                reply.append(fit("", 8)).append('|').append(fit("", 3)).append("|00000=");
            }
        }
        return reply.toString();
    }

    // The text padded with spaces or cut to the width.
    private static String fit(String text, int width) {
        return String.format("%-" + width + "s", text).substring(0, width);
    }
}
