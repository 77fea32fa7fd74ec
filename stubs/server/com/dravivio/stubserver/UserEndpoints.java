// Stand-in for the caller-ID server's time/token and user-registration endpoints (the real server
// cannot be had): GET /time hands out a one-time token with the server's clock; POST
// /users/register takes android_id, token and app_key, makes a user id and password, and returns
// them with the secret computed from the key it received (first 8 hex characters of
// HMAC-SHA256(user_id + password, app_key)). POST /users/next-secret (form field secret) makes the next registration
// answer that secret instead, as a server whose answer does not match the key would.
package com.dravivio.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class UserEndpoints {

    private static final long TOKEN_LIFETIME_SECONDS = 300;
    private static final SecureRandom RANDOM = new SecureRandom();
    /** token -> epoch second it was issued */
    private static final Map<String, Long> TOKENS = new ConcurrentHashMap<>();
    private static volatile String nextSecret;

    private UserEndpoints() {
    }

    public static void register(HttpServer server) {
        server.createContext("/time", StubServer.safe(UserEndpoints::time));
        server.createContext("/users/register", StubServer.safe(UserEndpoints::registerUser));
        server.createContext("/users/next-secret", StubServer.safe(UserEndpoints::setNextSecret));
    }

    private static void time(HttpExchange exchange) throws IOException {
        long now = System.currentTimeMillis() / 1000;
        String token = randomHex(16);
        TOKENS.put(token, now);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("time", now);
        answer.put("token", token);
        StubServer.json(exchange, 200, answer);
    }

    private static void registerUser(HttpExchange exchange) throws IOException {
        Map<String, String> answer = new LinkedHashMap<>();
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer.put("error", "POST only");
            StubServer.json(exchange, 405, answer);
            return;
        }
        Map<String, String> form = StubServer.params(exchange);
        String appKey = form.get("app_key");
        if (isEmpty(form.get("android_id")) || isEmpty(form.get("token")) || isEmpty(appKey)) {
            answer.put("error", "android_id, token and app_key are required");
            StubServer.json(exchange, 400, answer);
            return;
        }
        Long issued = TOKENS.remove(form.get("token"));
        if (issued == null || System.currentTimeMillis() / 1000 - issued > TOKEN_LIFETIME_SECONDS) {
            answer.put("error", "unknown or expired token");
            StubServer.json(exchange, 401, answer);
            return;
        }
        String userId = "u" + randomHex(6);
        String password = randomHex(12);
        answer.put("user_id", userId);
        answer.put("password", password);
        answer.put("secret", nextSecret != null ? nextSecret : hmacHex(userId + password, appKey).substring(0, 8));
        nextSecret = null;
        StubServer.json(exchange, 200, answer);
    }

    private static void setNextSecret(HttpExchange exchange) throws IOException {
        nextSecret = StubServer.params(exchange).get("secret");
        StubServer.json(exchange, 200, Collections.singletonMap("secret", nextSecret));
    }

    private static String hmacHex(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex(int bytes) {
        byte[] buffer = new byte[bytes];
        RANDOM.nextBytes(buffer);
        return hex(buffer);
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
