/*
 * Stand-in for the app's API server (RetrofitHelper.BASE_URL), for the tests and the start only.
 * A small HTTP server on 127.0.0.1 answering the POST paths of ILoginService, IOrderService,
 * ILessonService and IGameService with {"data": ...} bodies. The catalogue and the tariffs come
 * from stubs/server/catalogue.json; completions, progress and coins are kept per token.
 * Sign-in and payment are plain stand-ins: every user is unpaid, and only a test's own call of
 * pay(orderNo) pays an order (and so its user); no request path pays anything.
 */
package com.example.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class ApiServer {
    private final HttpServer server;
    private final JsonObject catalogue;
    private final Map<String, String> tokenByUser = new HashMap<>();
    private final Map<String, String> userByToken = new HashMap<>();
    private final Set<String> paidUsers = new HashSet<>();
    private final Map<String, String> orderToken = new HashMap<>();
    private final Set<String> paidOrders = new HashSet<>();
    private final Map<String, JsonArray> completedByToken = new HashMap<>();
    private final Map<String, Integer> coinsByToken = new HashMap<>();
    private final Map<String, JsonObject> lastRequests = new HashMap<>();
    private final AtomicInteger sequence = new AtomicInteger(1000);

    /** Starts on 127.0.0.1 at the given port (0: any free port), with the catalogue file given. */
    public ApiServer(int port, String cataloguePath) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(cataloguePath), StandardCharsets.UTF_8)) {
            catalogue = new JsonParser().parse(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    /** The base URL the app is pointed at, with the api.base.url setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    /** Pays an order, which makes its user a paid user. A test's own call: no request path leads here. */
    public synchronized void pay(String orderNo) {
        if (!orderToken.containsKey(orderNo)) {
            throw new IllegalArgumentException("unknown order " + orderNo);
        }
        paidOrders.add(orderNo);
        paidUsers.add(userByToken.get(orderToken.get(orderNo)));
    }

    /** Sets a tariff's prices in cents. */
    public synchronized void setTariff(String tariffId, int originalPrice, int salePrice) {
        JsonObject tariff = new JsonObject();
        tariff.addProperty("originalPrice", originalPrice);
        tariff.addProperty("salePrice", salePrice);
        catalogue.getAsJsonObject("tariffs").add(tariffId, tariff);
    }

    /** The body of the last request to a path (e.g. "payment/pay"), or null. */
    public synchronized JsonObject lastRequest(String path) {
        return lastRequests.get(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        JsonObject body;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement element = new JsonParser().parse(reader);
            body = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            body = new JsonObject();
        }
        int status = 200;
        String message = null;
        JsonElement data;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new Refusal(405, "POST only");
            }
            data = answer(path, body);
        } catch (Refusal refusal) {
            status = refusal.status;
            message = refusal.getMessage();
            data = null;
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        if (message != null) {
            reply.addProperty("message", message);
        }
        byte[] bytes = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JsonElement answer(String path, JsonObject body) {
        lastRequests.put(path, body);
        JsonObject data = new JsonObject();
        switch (path) {
            case "account/costumer/login": {
                String userId = text(body, "userId");
                if (userId.isEmpty()) {
                    throw new Refusal(400, "userId missing");
                }
                String token = tokenByUser.get(userId);
                if (token == null) {
                    token = "token-" + sequence.incrementAndGet();
                    tokenByUser.put(userId, token);
                    userByToken.put(token, userId);
                }
                data.addProperty("token", token);
                return data;
            }
            case "payment/auth":
                data.addProperty("result", paidUsers.contains(user(body)) ? 1 : 0);
                return data;
            case "payment/pay": {
                String token = text(body, "token");
                user(body);
                JsonObject tariff = catalogue.getAsJsonObject("tariffs").getAsJsonObject(text(body, "tariffId"));
                if (tariff == null) {
                    throw new Refusal(400, "unknown tariff");
                }
                String orderNo = "order-" + sequence.incrementAndGet();
                orderToken.put(orderNo, token);
                data.addProperty("orderNo", orderNo);
                data.addProperty("url", baseUrl() + "payment/page?orderNo=" + orderNo);
                data.add("originalPrice", tariff.get("originalPrice"));
                data.add("salePrice", tariff.get("salePrice"));
                return data;
            }
            case "payment/payResult": {
                String orderNo = text(body, "orderNo");
                if (!orderToken.containsKey(orderNo)) {
                    throw new Refusal(404, "unknown order");
                }
                data.addProperty("status", paidOrders.contains(orderNo) ? 1 : 0);
                return data;
            }
            case "content/category/listAll":
                data.add("series", catalogue.get("series"));
                data.add("chapters", catalogue.get("chapters"));
                return data;
            case "datacollector/complete": {
                user(body);
                JsonObject done = body.deepCopy();
                done.remove("token");
                completedByToken.computeIfAbsent(text(body, "token"), t -> new JsonArray()).add(done);
                return data;
            }
            case "datacollector/schedule": {
                user(body);
                JsonArray done = completedByToken.get(text(body, "token"));
                data.add("completed", done == null ? new JsonArray() : done.deepCopy());
                return data;
            }
            case "account/costumer/addCoin": {
                user(body);
                String token = text(body, "token");
                int total = coinsByToken.getOrDefault(token, 0) + body.get("coin").getAsInt();
                coinsByToken.put(token, total);
                data.addProperty("coin", total);
                return data;
            }
            default:
                throw new Refusal(404, "no such path: " + path);
        }
    }

    /** The user of the body's token; an unknown token is refused. */
    private String user(JsonObject body) {
        String user = userByToken.get(text(body, "token"));
        if (user == null) {
            throw new Refusal(401, "unknown token");
        }
        return user;
    }

    private static String text(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
