// Stands in for the caller-ID server's contact search, which cannot be had: GET /contacts/search?phone=<digits>&type=i|o
// answers {"callerIds":[{"cid","name","photo"}]} from the directory file stubs/server/directory.json (empty when the number
// is not in it), and GET /photos/<name>.png serves a directory entry's photo (an outline on a colour of the name).
package com.dravivio.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

class SearchHandler implements HttpHandler {

    private static final String DIRECTORY = "stubs/server/directory.json";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            JsonArray directory;
            try (Reader reader = Files.newBufferedReader(Paths.get(DIRECTORY), StandardCharsets.UTF_8)) {
                directory = new Gson().fromJson(reader, JsonArray.class);
            }
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/photos/")) {
                servePhoto(exchange, directory, path.substring(1));
            } else {
                search(exchange, directory);
            }
        } finally {
            exchange.close();
        }
    }

    private void search(HttpExchange exchange, JsonArray directory) throws IOException {
        String phone = queryParam(exchange.getRequestURI().getRawQuery(), "phone");
        if (phone == null || !phone.matches("\\d+")) {
            send(exchange, 400, "application/json", "{\"error\":\"phone must be the number's digits\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonArray found = new JsonArray();
        for (JsonElement entry : directory) {
            if (entry.getAsJsonObject().get("cid").getAsString().equals(phone)) {
                found.add(entry);
            }
        }
        JsonObject body = new JsonObject();
        body.add("callerIds", found);
        send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A person's outline on a colour drawn from the name. */
    private void servePhoto(HttpExchange exchange, JsonArray directory, String photo) throws IOException {
        for (JsonElement entry : directory) {
            JsonObject caller = entry.getAsJsonObject();
            if (photo.equals(caller.get("photo").getAsString())) {
                String name = caller.get("name").getAsString();
                BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
                g.fillRect(0, 0, 96, 96);
                g.setColor(Color.WHITE);
                g.fillOval(30, 14, 36, 36);
                g.fillOval(14, 56, 68, 64);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                send(exchange, 200, "image/png", png.toByteArray());
                return;
            }
        }
        send(exchange, 404, "text/plain", "no such photo".getBytes(StandardCharsets.UTF_8));
    }

    private static String queryParam(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
