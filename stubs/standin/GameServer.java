// Stand-in for the game's HTTP server that HttpAllUtil reaches (platform-id lookup by store
// currency, statistics reports) and for the host of downloads such as the update apk. Bound to
// 127.0.0.1 only. Usage: GameServer <port> [folder to serve files from]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class GameServer {
    // JQCode (store currency) -> {platformId, agentId}; made-up ids
    private static final Map<String, int[]> PLATFORMS = new HashMap<>();
    static {
        PLATFORMS.put("", new int[]{510001, 510001003});
        PLATFORMS.put("SAR", new int[]{510002, 510002003});
        PLATFORMS.put("USD", new int[]{510003, 510003003});
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        File root = args.length > 1 ? new File(args[1]).getCanonicalFile() : null;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "{\"ret\":1}");
            } else if (path.equals("/login/getRegisterPlatformInfo.do")) {
                int[] ids = PLATFORMS.get(param(query, "JQCode"));
                send(exchange, 200, ids == null ? "{\"ret\":1}"
                        : "{\"ret\":0,\"data\":{\"platformId\":" + ids[0] + ",\"agentId\":" + ids[1] + "}}");
            } else if (path.equals("/statistics/reportEvent.do")) {
                System.out.println("report " + query);
                System.out.flush();
                send(exchange, 200, "{\"ret\":0}");
            } else {
                File file = root == null ? null : new File(root, path).getCanonicalFile();
                if (file == null || !file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
                    send(exchange, 404, "not found");
                    return;
                }
                exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("GameServer listening on 127.0.0.1:" + port);
    }

    // Decoded value of one query parameter, or null when absent
    private static String param(String query, String name) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", code == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
