// Stands in for the caller-ID library's user service: POST /v1/user/register (form fields
// country_iso, phone_code) makes a new user and answers {"id": ..., "password": ...}.
package com.dravivio.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class LibraryUserHandler implements HttpHandler {

    public static final String PATH = "/v1/user/register";

    private static final AtomicLong NEXT_ID = new AtomicLong(1000);
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "{\"error\":\"method not allowed\"}");
            return;
        }
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String countryIso = form.get("country_iso");
        if (countryIso == null || !countryIso.matches("[A-Za-z]{2}")) {
            send(exchange, 400, "{\"error\":\"country_iso required\"}");
            return;
        }
        String id = "u" + NEXT_ID.getAndIncrement();
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 16; i++) password.append(Integer.toHexString(RANDOM.nextInt(16)));
        send(exchange, 200, "{\"id\":\"" + id + "\",\"password\":\"" + password + "\"}");
    }

    static Map<String, String> parseForm(String body) {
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
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
