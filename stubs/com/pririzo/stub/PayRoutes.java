package com.pririzo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the GameServer stand-in (not the real pay servers): pay config from stubs/pay_config.json,
 * orders, consume and client verify under /api/game/v1/payment/. Every order starts unpaid; only
 * markPaid (a test's own call) pays one. A store's signature over a purchase is made by sign.
 */
public class PayRoutes {
    private static final String BASE = "/api/game/v1/payment/";
    private final GameServer server;
    private final JsonObject config;
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final byte[] storeKey = new byte[32];
    private String lastOrder;

    PayRoutes(GameServer server) {
        this.server = server;
        try {
            config = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/pay_config.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        new SecureRandom().nextBytes(storeKey);
        server.route(BASE + "payConfig", c -> {
            app(c.str("appId"));
            JsonObject data = new JsonObject();
            data.add("payments", config.get("payments"));
            data.add("version", config.get("version"));
            return data;
        });
        server.route(BASE + "order/create", this::create);
        server.route(BASE + "order/acc_query", this::query);
        server.route(BASE + "order/acc_consume", this::consume);
        server.route(BASE + "verify/client_verify", this::verify);
    }

    private void app(String appId) {
        if (!config.get("app").getAsString().equals(appId)) {
            throw new GameServer.Fail(20001, "unknown app");
        }
    }

    /** The product as configured under any payment, or a failure. */
    private JsonObject product(String productId) {
        for (Map.Entry<String, JsonElement> p : config.getAsJsonObject("payments").entrySet()) {
            JsonObject products = p.getValue().getAsJsonObject().getAsJsonObject("products");
            if (productId != null && products != null && products.has(productId)) {
                return products.getAsJsonObject(productId);
            }
        }
        throw new GameServer.Fail(20002, "unknown product");
    }

    private Object create(GameServer.Call c) {
        app(c.str("appId"));
        JsonObject info = product(c.str("productId"));
        JsonObject product = new JsonObject();
        product.addProperty("productId", c.str("productId"));
        product.add("name", info.get("name"));
        product.add("price", info.get("price"));
        JsonObject order = new JsonObject();
        lastOrder = "YH" + (100000 + orders.size() + 1);
        order.addProperty("orderId", lastOrder);
        order.addProperty("channel", c.str("channelId"));
        order.addProperty("consumeType", c.body.get("consumable").getAsBoolean() ? "CONSUMABLE" : "NON_CONSUMABLE");
        order.addProperty("state", "0");
        order.addProperty("consumed", false);
        order.add("product", product);
        order.addProperty("token", c.token);
        orders.put(lastOrder, order);
        JsonObject data = new JsonObject();
        data.addProperty("orderId", lastOrder);
        data.addProperty("productId", c.str("productId"));
        data.add("productName", info.get("name"));
        data.add("price", info.get("price"));
        data.add("consumeType", order.get("consumeType"));
        data.addProperty("test", true);
        data.add("extra", new JsonObject());
        return data;
    }

    /** Orders of the caller's token, filtered by state, consumed, product and the non-empty ids. */
    private Object query(GameServer.Call c) {
        app(c.str("appId"));
        JsonArray ids = c.body.has("orders") ? c.body.getAsJsonArray("orders") : new JsonArray();
        ids.remove(new JsonPrimitive(""));
        JsonArray found = new JsonArray();
        for (JsonObject o : orders.values()) {
            JsonElement token = o.get("token");
            if (!Objects.equals(c.token, token == null || token.isJsonNull() ? null : token.getAsString())
                    || (c.str("state") != null && !c.str("state").equals(o.get("state").getAsString()))
                    || (c.str("consumed") != null && "1".equals(c.str("consumed")) != o.get("consumed").getAsBoolean())
                    || (c.str("productId") != null && !c.str("productId").equals(o.getAsJsonObject("product").get("productId").getAsString()))
                    || (ids.size() > 0 && !ids.contains(o.get("orderId")))) {
                continue;
            }
            JsonObject copy = o.deepCopy();
            copy.remove("token");
            found.add(copy);
        }
        return found;
    }

    private Object consume(GameServer.Call c) {
        app(c.str("appId"));
        JsonObject o = orders.get(c.str("orderId"));
        if (o == null) {
            throw new GameServer.Fail(20003, "order not found");
        }
        if (!"1".equals(o.get("state").getAsString())) {
            throw new GameServer.Fail(20004, "order not paid");
        }
        if (o.get("consumed").getAsBoolean()) {
            throw new GameServer.Fail(20005, "order already consumed");
        }
        o.addProperty("consumed", true);
        return new JsonObject();
    }

    /** A purchase is good when its sign is the store's signature of content and its price is the product's. */
    private Object verify(GameServer.Call c) {
        app(c.str("app_id"));
        JsonObject info = product(c.str("product_id"));
        JsonObject v = c.body.getAsJsonObject("verify_data");
        String content = v.get("content").getAsString();
        if (!sign(content).equals(v.get("sign").getAsString())) {
            throw new GameServer.Fail(20006, "sign error");
        }
        if (!info.get("price").getAsString().equals(v.get("price").getAsString())) {
            throw new GameServer.Fail(20007, "price error");
        }
        JsonObject data = new JsonObject();
        data.addProperty("channel_id", c.str("channel_id"));
        data.addProperty("product_id", c.str("product_id"));
        data.addProperty("content", content);
        return data;
    }

    /** The store's signature of a purchase's content. */
    public String sign(String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(storeKey, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A test's own call: the order is paid. */
    public void markPaid(String orderId) {
        synchronized (server) {
            orders.get(orderId).addProperty("state", "1");
        }
    }

    /** The id of the last order created, null before any. */
    public String lastOrder() {
        synchronized (server) {
            return lastOrder;
        }
    }

    /** A test's own call: the pay config keeps only this payment. */
    public void onlyPayment(String key) {
        synchronized (server) {
            JsonObject payments = config.getAsJsonObject("payments");
            for (String k : payments.deepCopy().keySet()) {
                if (!k.equals(key)) {
                    payments.remove(k);
                }
            }
        }
    }
}
