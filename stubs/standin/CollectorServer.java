// Stand-in for the Orion library's analytics collector (see ApiConfig), on 127.0.0.1:<args[0]>:
// GET /config answers the server time and the caller's address; POST /log prints the posted log.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class CollectorServer {

    public static void main(String[] args) throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Integer.parseInt(args[0]));
        HttpServer server = HttpServer.create(address, 0);
        server.createContext("/", exchange -> {
            String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (route.equals("GET /config")) {
                String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
                reply(exchange, 200, "{\"serverTime\":" + System.currentTimeMillis() + ",\"ip\":\"" + ip + "\"}");
            } else if (route.equals("POST /log")) {
                System.out.println("collector log " + field(body, "appId") + " " + field(body, "log"));
                System.out.flush();
                reply(exchange, 200, "{\"code\":0}");
            } else {
                reply(exchange, 404, "{\"code\":404,\"msg\":\"not found\"}");
            }
        });
        server.start();
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The string value of a top-level key in the posted body {"appId":"..","log":".."}, unescaped. */
    private static String field(String json, String key) {
        int at = json.indexOf("\"" + key + "\":\"");
        StringBuilder value = new StringBuilder();
        for (int i = at + key.length() + 4; at >= 0 && i < json.length() && json.charAt(i) != '"'; i++) {
            char c = json.charAt(i);
            if (c == '\\' && json.charAt(++i) == 'u') {
                value.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16));
                i += 4;
            } else if (c == '\\') {
                int escape = "bfnrt".indexOf(json.charAt(i));
                value.append(escape < 0 ? json.charAt(i) : "\b\f\n\r\t".charAt(escape));
            } else {
                value.append(c);
            }
        }
        return value.toString();
    }
}
