/*
 * Keeps one Gson, created by the first synchronized getInstance call, and hands both JSON-tree and
 * reader parsing to it.
 */
package com.pririzo.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;

/**
 * One Gson for reading the services' config.
 */
public class GsonLoader {
    private static GsonLoader instance;
    private final Gson gson = new Gson();

    public static synchronized GsonLoader getInstance() {
        if (instance == null) {
            instance = new GsonLoader();
        }
        return instance;
    }

    public <T> T fromJson(JsonElement json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    /**
     * A TypeToken carries generic arguments, such as a List's element type, that a plain Class
     * cannot.
     */
    public <T> T fromJson(Reader reader, TypeToken<T> typeOfT) {
        return gson.fromJson(reader, typeOfT);
    }
}
