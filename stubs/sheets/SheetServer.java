/*
 * Stand-in for the spreadsheet values service that the app reads its lists from (see README): it can't be had
 * here, so this small server on this machine answers the same requests from the files in its data folder.
 *   GET /v4/spreadsheets/<sheet>/values/<range>?key=<key>  the rows of data/<sheet>.tsv as
 *       {"range": ..., "majorDimension": "ROWS", "values": [[...], ...]}; no key: 403; unknown sheet: 404
 *   GET /viewer?url=<link>  a plain page that links the PDF (the online reader's page)
 *   GET /<file>             a file of the data folder (thumbnails, icons, PDFs)
 * In the data files "${base}" stands for this server's address as the client asked for it.
 * Start: java stubs/sheets/SheetServer.java [port [data folder]]   (defaults: 8089, stubs/sheets/data)
 */
package sheets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SheetServer {
    public static final int PORT = 8089;
    private static final Pattern VALUES = Pattern.compile("/v4/spreadsheets/([^/]+)/values/([^/]+)");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port, Path.of(args.length > 1 ? args[1] : "stubs/sheets/data"));
        System.out.println("Spreadsheet stand-in listening on http://localhost:" + port + "/");
    }

    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                handle(exchange, data.toAbsolutePath().normalize());
            } catch (RuntimeException | IOException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Path data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        Matcher values = VALUES.matcher(path);
        if (values.matches()) {
            String key = param(query, "key");
            Path sheet = data.resolve(values.group(1) + ".tsv");
            // Any non-empty key is accepted here, while the real values service rejects a key it
            // does not know.
            if (key == null || key.isEmpty()) {
                sendJson(exchange, 403, "{\"error\": {\"code\": 403, \"message\": \"The request is missing a valid API key.\"}}");
            } else if (!Files.isRegularFile(sheet)) {
                sendJson(exchange, 404, "{\"error\": {\"code\": 404, \"message\": \"Requested entity was not found.\"}}");
            } else {
                // The range is echoed exactly as requested, while the real service answers with
                // the range it resolved, sheet name included.
                StringBuilder json = new StringBuilder("{\"range\": " + quote(values.group(2)) + ", \"majorDimension\": \"ROWS\", \"values\": [");
                List<String> lines = Files.readAllLines(sheet, StandardCharsets.UTF_8);
                for (int i = 0; i < lines.size(); i++) {
                    // Splitting with -1 keeps trailing empty cells, which the real service leaves
                    // out of each row.
                    String[] cells = lines.get(i).replace("${base}", base).split("\t", -1);
                    json.append(i == 0 ? "[" : ", [");
                    for (int c = 0; c < cells.length; c++) json.append(c == 0 ? "" : ", ").append(quote(cells[c]));
                    json.append("]");
                }
                sendJson(exchange, 200, json.append("]}").toString());
            }
        } else if (path.equals("/viewer")) {
            String link = String.valueOf(param(query, "url")).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
            String page = "<!DOCTYPE html><html><body><p><a href=\"" + link + "\">" + link + "</a></p></body></html>";
            send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } else {
            Path file = data.resolve(path.substring(1)).normalize();
            if (!file.startsWith(data) || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                String type = file.toString().endsWith(".pdf") ? "application/pdf"
                        : file.toString().endsWith(".png") ? "image/png" : "application/octet-stream";
                send(exchange, 200, type, Files.readAllBytes(file));
            }
        }
    }

    private static String param(String query, String name) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') out.append('\\').append(ch);
            else if (ch < 0x20) out.append(String.format("\\u%04x", (int) ch));
            else out.append(ch);
        }
        return out.append('"').toString();
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
