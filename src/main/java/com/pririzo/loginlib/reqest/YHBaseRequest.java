package com.pririzo.loginlib.reqest;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base of the signed requests. create() stamps the time and signs the fields that params() names:
 * sign = md5 of the names sorted, "name=value" joined by "&", then the app key. Fields that are
 * null are left out. The app key itself is never sent.
 */
public abstract class YHBaseRequest {
    protected String app;
    protected long timestamp;
    protected String sign;
    protected transient String appKey;

    public YHBaseRequest(String app, String appKey) {
        this.app = app;
        this.appKey = appKey;
    }

    /**
     * Names of the fields that are signed.
     */
    protected abstract String[] params();

    public void create() throws NoSuchAlgorithmException {
        timestamp = System.currentTimeMillis() / 1000;
        Map<String, String> values = new TreeMap<>();
        for (String name : params()) {
            Object value = value(name);
            if (value != null) {
                values.put(name, value.toString());
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        text.append(appKey);
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        sign = hex.toString();
    }

    private Object value(String name) {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(this);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // not declared here, look in the superclass
            }
        }
        return null;
    }

    public String getApp() {
        return app;
    }

    public String getSign() {
        return sign;
    }
}
