// Stand-in for the caller-ID server's time/token and user-registration endpoints (the real server
// cannot be had): GET /time hands out a one-time token with the server's clock; POST
// /users/register takes android_id, token and app_key, makes a user id and password, and returns
// them with the secret computed from the key it received (first 8 hex characters of
// HMAC-SHA256(user_id + password, app_key)).
package com.dravivio.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class UserEndpoints {

    private static final long TOKEN_LIFETIME_SECONDS = 300;
    private static final SecureRandom RANDOM = new SecureRandom();
    /** token -> epoch second it was issued */
    private static final Map<String, Long> TOKENS = new ConcurrentHashMap<>();
    /** user id -> password */
    private static final Map<String, String> USERS = new ConcurrentHashMap<>();

    private UserEndpoints() {
    }

    public static void register(HttpServer server) {
        server.createContext("/time", UserEndpoints::time);
        server.createContext("/users/register", UserEndpoints::registerUser);
    }

    /** True when the id and password belong to a user this server registered. */
    public static boolean isUser(String userId, String password) {
        return userId != null && password != null && password.equals(USERS.get(userId));
    }

    private static void time(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "{\"error\":\"method not allowed\"}");
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        String token = randomHex(16);
        TOKENS.put(token, now);
        send(exchange, 200, "{\"time\":" + now + ",\"token\":\"" + token + "\"}");
    }

    private static void registerUser(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "{\"error\":\"method not allowed\"}");
            return;
        }
        Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
        String androidId = form.get("android_id");
        String token = form.get("token");
        String appKey = form.get("app_key");
        if (isEmpty(androidId) || isEmpty(token) || isEmpty(appKey)) {
            send(exchange, 400, "{\"error\":\"android_id, token and app_key are required\"}");
            return;
        }
        Long issued = TOKENS.remove(token);
        if (issued == null || System.currentTimeMillis() / 1000 - issued > TOKEN_LIFETIME_SECONDS) {
            send(exchange, 401, "{\"error\":\"unknown or expired token\"}");
            return;
        }
        String userId = "u" + randomHex(6);
        String password = randomHex(12);
        USERS.put(userId, password);
        String secret;
        try {
            secret = hmacHex(userId + password, appKey).substring(0, 8);
        } catch (Exception e) {
            send(exchange, 500, "{\"error\":\"cannot sign\"}");
            return;
        }
        send(exchange, 200, "{\"user_id\":\"" + userId + "\",\"password\":\"" + password
                + "\",\"secret\":\"" + secret + "\"}");
    }

    private static String hmacHex(String data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String randomHex(int bytes) {
        byte[] buffer = new byte[bytes];
        RANDOM.nextBytes(buffer);
        StringBuilder hex = new StringBuilder();
        for (byte b : buffer) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
