// Stands in for the caller-ID library's paged contact search, which cannot be had:
// GET /v1/contacts/search?number=<number>&page=<n>&country_code=<ISO region> answers page n (PAGE_SIZE entries a page)
// of the directory entries (stubs/server/directory.json) for that number, as a JSON array of
// {name, formattedPhone, displayPhone, country_code, photo}; 400 for a number that does not parse, 404 past the last page.
package com.dravivio.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

class LibrarySearchHandler implements HttpHandler {

    static final int PAGE_SIZE = 3;

    private static final String DIRECTORY = "stubs/server/directory.json";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String query = exchange.getRequestURI().getRawQuery();
            String region = queryParam(query, "country_code");
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber number;
            int page;
            try {
                number = util.parse(queryParam(query, "number"), region == null ? null : region.toUpperCase());
                page = Integer.parseInt(queryParam(query, "page"));
            } catch (NumberParseException | NumberFormatException | NullPointerException e) {
                send(exchange, 400, "{\"error\":\"number, page and country_code are needed\"}");
                return;
            }
            String cid = number.getCountryCode() + "" + util.getNationalSignificantNumber(number);
            List<JsonObject> found = new ArrayList<>();
            JsonArray directory;
            try (Reader reader = Files.newBufferedReader(Paths.get(DIRECTORY), StandardCharsets.UTF_8)) {
                directory = new Gson().fromJson(reader, JsonArray.class);
            }
            for (JsonElement entry : directory) {
                if (entry.getAsJsonObject().get("cid").getAsString().equals(cid)) {
                    found.add(entry.getAsJsonObject());
                }
            }
            int pages = Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            if (page < 1 || page > pages) {
                send(exchange, 404, "{\"error\":\"no page " + page + " of " + pages + "\"}");
                return;
            }
            JsonArray results = new JsonArray();
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            for (JsonObject entry : found.subList((page - 1) * PAGE_SIZE, Math.min(found.size(), page * PAGE_SIZE))) {
                JsonObject result = new JsonObject();
                result.addProperty("name", entry.get("name").getAsString());
                result.addProperty("formattedPhone", util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164));
                result.addProperty("displayPhone", util.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
                result.addProperty("country_code", util.getRegionCodeForNumber(number));
                String photo = entry.get("photo").getAsString();
                result.addProperty("photo", photo.isEmpty() ? "" : host + photo);
                results.add(result);
            }
            send(exchange, 200, results.toString());
        } finally {
            exchange.close();
        }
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

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
