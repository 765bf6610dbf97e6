/*
 * Collects an event name and its parameters in order, then renders the parameters as a Gson
 * JsonObject for sending.
 */
package com.pririzo.tracklib;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One tracker event: its name and the parameters sent with it.
 */
public class YHEvent {
    private final String name;
    private final Map<String, Object> params = new LinkedHashMap<>();

    public YHEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addCallbackParameter(String key, Object value) {
        // A repeated key overwrites the value but keeps its first position.
        params.put(key, value);
    }

    /**
     * The parameters as JSON; org.json values keep their JSON form.
     */
    JsonObject paramsJson() {
        Gson gson = new Gson();
        JsonObject json = new JsonObject();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            // org.json objects and arrays are parsed again from their text, so they nest as JSON
            // rather than as objects Gson reflects over. JSONObject.NULL becomes null, which
            // toJsonTree renders as JSON null. For example, a JSONArray [1,2] lands as an array
            // and a String lands as a JSON string.
            json.add(entry.getKey(), value instanceof JSONObject || value instanceof JSONArray
                    ? JsonParser.parseString(value.toString())
                    : gson.toJsonTree(value == JSONObject.NULL ? null : value));
        }
        return json;
    }
}
