// Stand-in for the news server that the app reads, which can't be had here:
//   java stubs/NewsServer.java <port> <data file>
// The data file has an article a line: category|source|published time|title|URL|image URL, where
// an image URL may be empty, or a path of this folder's img/ that this server serves too.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsServer {
    static final int PAGE_SIZE = 20;

    public static void main(String[] args) throws IOException {
        Path dataFile = Path.of(args[1]).toAbsolutePath();
        List<String[]> articles = new ArrayList<>();
        for (String line : Files.readAllLines(dataFile)) {
            if (!line.isBlank()) {
                articles.add(line.split("\\|", -1));
            }
        }
        articles.sort((a, b) -> b[2].compareTo(a[2]));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/headlines", exchange -> answer(exchange, articles, 0, "category"));
        server.createContext("/search", exchange -> answer(exchange, articles, 3, "q"));
        server.createContext("/img/", exchange -> {
            Path file = dataFile.resolveSibling("img").resolve(Path.of(exchange.getRequestURI().getPath()).getFileName());
            if (Files.isRegularFile(file)) {
                send(exchange, "image/png", Files.readAllBytes(file));
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        System.out.println("News server on port " + args[0]);
    }

    /** Headlines match the category by name, a search matches any part of the title; case ignored. */
    static void answer(HttpExchange exchange, List<String[]> articles, int field, String name) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        String wanted = query.getOrDefault(name, "").toLowerCase();
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        List<String> found = new ArrayList<>();
        for (String[] a : articles) {
            String value = a[field].toLowerCase();
            if (field == 0 ? value.equals(wanted) : value.contains(wanted)) {
                String image = a[5].startsWith("/") ? host + a[5] : a[5];
                found.add("{\"title\":" + quote(a[3]) + ",\"sourceName\":" + quote(a[1]) + ",\"publishedAt\":"
                        + quote(a[2]) + ",\"url\":" + quote(a[4]) + ",\"urlToImage\":" + quote(image) + "}");
            }
        }
        int from = Math.min(found.size(), (page - 1) * PAGE_SIZE);
        List<String> shown = found.subList(from, Math.min(found.size(), from + PAGE_SIZE));
        String json = "{\"articles\":[" + String.join(",", shown) + "]}";
        send(exchange, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
