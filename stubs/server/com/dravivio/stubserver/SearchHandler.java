// Stands in for the caller-ID server's contact search, which cannot be had: GET /contacts/search?phone=<digits>&type=i|o,
// sent with a registered user's basic credentials, answers {"callerIds":[{"cid","name","photo"}]} from the directory file
// stubs/server/directory.json (empty when the number is not in it); GET /photos/<name>.png serves a directory entry's
// photo (an outline on a colour of the name).
package com.dravivio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import javax.imageio.ImageIO;

final class SearchHandler {

    private static final String DIRECTORY = "stubs/server/directory.json";

    private SearchHandler() {
    }

    static void register(HttpServer server) {
        server.createContext("/contacts/search", StubServer.safe(SearchHandler::search));
        server.createContext("/photos/", StubServer.safe(SearchHandler::photo));
    }

    private static JsonArray directory() throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(DIRECTORY), StandardCharsets.UTF_8)) {
            return StubServer.GSON.fromJson(reader, JsonArray.class);
        }
    }

    private static void search(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            StubServer.json(exchange, 401, Collections.singletonMap("error", "a user's credentials are required"));
            return;
        }
        String phone = StubServer.params(exchange).get("phone");
        if (phone == null || !phone.matches("\\d+")) {
            StubServer.json(exchange, 400, Collections.singletonMap("error", "phone must be the number's digits"));
            return;
        }
        JsonArray found = new JsonArray();
        for (JsonElement entry : directory()) {
            if (entry.getAsJsonObject().get("cid").getAsString().equals(phone)) {
                found.add(entry);
            }
        }
        JsonObject body = new JsonObject();
        body.add("callerIds", found);
        StubServer.json(exchange, 200, body);
    }

    /** A person's outline on a colour drawn from the name. */
    private static void photo(HttpExchange exchange) throws IOException {
        String photo = exchange.getRequestURI().getPath().substring(1);
        for (JsonElement entry : directory()) {
            JsonObject caller = entry.getAsJsonObject();
            if (photo.equals(caller.get("photo").getAsString())) {
                BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(Color.getHSBColor((caller.get("name").getAsString().hashCode() & 0xff) / 255f, 0.5f, 0.8f));
                g.fillRect(0, 0, 96, 96);
                g.setColor(Color.WHITE);
                g.fillOval(30, 14, 36, 36);
                g.fillOval(14, 56, 68, 64);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.size());
                try (OutputStream out = exchange.getResponseBody()) {
                    png.writeTo(out);
                }
                return;
            }
        }
        StubServer.json(exchange, 404, Collections.singletonMap("error", "no such photo"));
    }
}
