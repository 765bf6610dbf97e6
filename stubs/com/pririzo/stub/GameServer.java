package com.pririzo.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for the game's servers (login service, pay SDK, pay gate, tracker), which can't be had
 * here: not the real servers. A plain HTTP server on 127.0.0.1 that answers every path the code
 * posts to, with its state in memory. Point the code at it with the system property
 * "pririzo.server" set to url().
 * Every answer is {"code": 0, "msg": "ok", "data": ...}; a route throws Fail for another code.
 */
public class GameServer {
    /** One request: its JSON body and its "token" header (null when absent). */
    public static class Call {
        public final JsonObject body;
        public final String token;

        Call(JsonObject body, String token) {
            this.body = body;
            this.token = token;
        }

        public String str(String key) {
            return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
        }
    }

    /** Thrown by a route to answer with that code and message. */
    public static class Fail extends RuntimeException {
        final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final Map<String, Function<Call, Object>> routes = new HashMap<>();
    private final Gson gson = new Gson();
    public final LoginRoutes login;
    public final TrackerRoutes tracker;
    public final PayRoutes pay;

    public GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        login = new LoginRoutes(this);
        tracker = new TrackerRoutes(this);
        pay = new PayRoutes(this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Answers POSTs to that path (e.g. "/api/game/v1/account/create") with the handler's data. */
    public void route(String path, Function<Call, Object> handler) {
        routes.put(path, handler);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Function<Call, Object> handler = routes.get(exchange.getRequestURI().getPath());
        JsonObject reply = new JsonObject();
        int status = 200;
        if (handler == null) {
            status = 404;
        } else {
            try {
                JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                Object data;
                synchronized (this) {
                    data = handler.apply(new Call(body, exchange.getRequestHeaders().getFirst("token")));
                }
                reply.addProperty("code", 0);
                reply.addProperty("msg", "ok");
                reply.add("data", gson.toJsonTree(data));
            } catch (Fail fail) {
                reply.addProperty("code", fail.code);
                reply.addProperty("msg", fail.getMessage());
            }
        }
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
