/*
 * Caches one config as a string under a single key in codec-backed prefs. load parses the cached
 * value, falls back to the parser's default, and writes the result back.
 */
package com.velmetro;

import android.content.Context;
import android.content.res.AssetManager;

/**
 * 远程配置的缓存
 */
public class ConfigStore<T extends ConfigData> {
    private String key;
    private EncryptedPrefs prefs;
    private AssetManager assets;

    public ConfigStore(Context context, String prefName, String cfgKey) {
        prefs = new EncryptedPrefs(context, prefName, new SaltedCodec("jSdF98Qi9fSaHi9a"));
        assets = context.getAssets();
        key = cfgKey;
    }

    public T load(ConfigParser<T> parser) {
        T config = null;
        try {
            String data = null;
            // A missing key or an empty stored string skips parsing and goes straight to the
            // default.
            if (prefs.contains(key)) {
                data = prefs.getString(key, null);
                if (data != null && !data.isEmpty()) {
                    config = parser.parse(data.getBytes());
                }
            }
            if (config == null) {
                config = parser.defaultConfig();
            }
            // Writing back on every load persists the default on first run, so later loads parse
            // it instead of calling defaultConfig.
            save(config);
        } catch (Exception e) {
            e.printStackTrace();
            config = null;
        }

        return config;
    }

    public void save(ConfigData config) {
        // A null config is skipped, and a failed toBytes or encode is only printed, so the
        // previous cached value stays.
        if (config == null) return;
        try {
            EncryptedPrefs.Editor editor = prefs.edit();
            String value = new String(config.toBytes(), "utf-8");
            editor.putString(this.key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
