package com.a.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps the AppConfig of the last init (as JSON in SharedPreferences), so uploads after a restart
 * still find it.
 */
public class ConfigManager {
    private static ConfigManager instance;
    private final Context context;
    private final Gson gson = new Gson();

    private ConfigManager(Context context) {
        this.context = context;
    }

    public static synchronized ConfigManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context replaces the instance, so a new one never reads through
        // a stale context.
        if (instance == null || instance.context != app) {
            instance = new ConfigManager(app);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("anay_app_config", Context.MODE_PRIVATE);
    }

    public void saveConfig(String configJson) {
        // apply writes to disk later, but getConfig sees the value at once through the in-memory
        // prefs.
        prefs().edit().putString("app_config", configJson).apply();
    }

    /**
     * Null until an init action has been handled.
     */
    public AppConfig getConfig() {
        String json = prefs().getString("app_config", null);
        // Parsed afresh on each call, so every caller gets its own AppConfig.
        return json == null ? null : gson.fromJson(json, AppConfig.class);
    }
}
