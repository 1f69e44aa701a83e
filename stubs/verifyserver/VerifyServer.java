// Stand-in for the game's purchase verify server: on 127.0.0.1 at the given port, answers
// {"code":0} to a POST carrying a purchase and its signature, {"code":1} to anything else.
package verifyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class VerifyServer {
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] answer = ("{\"code\":" + (carriesPurchase(exchange) ? 0 : 1) + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return server;
    }

    private static boolean carriesPurchase(HttpExchange exchange) {
        try {
            JSONObject info = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            new JSONObject(info.getString("purchaseData")).getString("purchaseToken");
            return "POST".equals(exchange.getRequestMethod()) && !info.getString("signature").isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println("verify server on port " + start(Integer.parseInt(args[0])).getAddress().getPort());
    }
}
