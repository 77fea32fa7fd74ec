// Stand-in for the caller-ID servers, which cannot be had: a small HTTP server (the JDK's HttpServer) on
// 127.0.0.1 with the endpoints the app's Retrofit services call. Each endpoint is a handler class in this
// package, registered in register(). Tests start it in-process (ensureStarted); the start command runs main.
package com.dravivio.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {
    /** The port the app's settings (rest_base_url, remote_config_defaults.xml) name. */
    public static final int PORT = 8089;
    static final Gson GSON = new Gson();
    private static HttpServer server;

    private StubServer() {
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("stand-in server listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server in this process unless one already listens on the port. */
    public static synchronized void ensureStarted() {
        if (server != null) {
            return;
        }
        try {
            start(PORT);
        } catch (BindException alreadyRunning) {
            // another test sandbox or the start command's server already serves the port
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void start(int port) throws IOException {
        HttpServer created = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        register(created);
        created.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        created.start();
        server = created;
    }

    private static void register(HttpServer s) {
        UserEndpoints.register(s);
        s.createContext(LibraryUserHandler.PATH, safe(new LibraryUserHandler()));
        SearchHandler.register(s);
        s.createContext("/v1/contacts/search", safe(new LibrarySearchHandler()));
    }

    /** Query, form and flat JSON-object body parameters of a request, by name. */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
        if (body.startsWith("{")) {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                if (entry.getValue().isJsonPrimitive()) {
                    params.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        } else {
            parseForm(body, params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Sends body as JSON with the status code. */
    static void json(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Wraps a handler so that an exception becomes a 500 answer instead of a dropped connection. */
    static HttpHandler safe(HttpHandler handler) {
        return exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException | IOException e) {
                Map<String, String> error = new HashMap<>();
                error.put("error", String.valueOf(e.getMessage()));
                json(exchange, 500, error);
            } finally {
                exchange.close();
            }
        };
    }
}
