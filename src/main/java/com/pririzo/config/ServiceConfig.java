package com.pririzo.config;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.pririzo.util.GsonLoader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * One entry of the services' config, the app's asset services.json: the service's type, the class
 * that implements it and that service's own settings.
 */
public class ServiceConfig {
    private String type;
    private String className;
    private JsonElement config;

    public String getType() {
        return type;
    }

    public String getClassName() {
        return className;
    }

    public JsonElement getConfig() {
        return config;
    }

    public static List<ServiceConfig> load(Context context) throws IOException {
        try (Reader reader = new InputStreamReader(context.getAssets().open("services.json"), StandardCharsets.UTF_8)) {
            return GsonLoader.getInstance().fromJson(reader, new TypeToken<List<ServiceConfig>>() {});
        }
    }
}
