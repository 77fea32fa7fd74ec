// Stands in for the caller-ID library's user service: POST /v1/user/register (form fields
// country_iso, phone_code) makes a new user and answers {"id": ..., "password": ...}.
package com.dravivio.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class LibraryUserHandler implements HttpHandler {

    public static final String PATH = "/v1/user/register";

    private static final AtomicLong NEXT_ID = new AtomicLong(1000);
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> answer = new LinkedHashMap<>();
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer.put("error", "method not allowed");
            StubServer.json(exchange, 405, answer);
            return;
        }
        String countryIso = StubServer.params(exchange).get("country_iso");
        if (countryIso == null || !countryIso.matches("[A-Za-z]{2}")) {
            answer.put("error", "country_iso required");
            StubServer.json(exchange, 400, answer);
            return;
        }
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            password.append(Integer.toHexString(RANDOM.nextInt(16)));
        }
        answer.put("id", "u" + NEXT_ID.getAndIncrement());
        answer.put("password", password.toString());
        StubServer.json(exchange, 200, answer);
    }
}
