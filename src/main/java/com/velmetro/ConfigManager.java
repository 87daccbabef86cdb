/*
 * Process-wide registry that gives out one config holder per key. All holders share one background
 * HandlerThread, started when the singleton is built. Callers describe each config with the fluent
 * ConfigOptions builder. getOrCreateHolder checks those options and creates the holder on the
 * first request, while getHolder only looks one up. A holder starts refreshing only after sync is
 * called on it.
 */
package com.velmetro;

import android.content.Context;
import android.os.HandlerThread;

import java.util.HashMap;

public class ConfigManager<T extends ConfigData> {
    /**
     * 远程配置下载回调
     */
    public static interface ConfigCallback {
        public void onResult(int code, String msg);
    }

    /**
     * 远程配置参数
     */
    public static class ConfigOptions<T extends ConfigData> {
        private Context context; // 用于保存配置的Context
        private String key; // 远程配置的下载key
        private ConfigParser<T> parser; // 远程配置解析接口
        private long checkInterval; // 远程配置自动刷新时间间隔
        private long cacheExpire; // 远程配置缓存的Expire时长
        private ConfigCallback callback; // 远程配置下载回调
        /**
         * Defaults to HttpConfigDownloader, so setFetcher is needed only for another source.
         */
        private ConfigFetcher fetcher = new HttpConfigDownloader(); // 远程配置下载接口

        public Context getContext() {
            return context;
        }

        public ConfigOptions<T> setContext(Context context) {
            // Keeps the application context rather than the one passed in, so long-lived holders
            // hold no shorter-lived context; a null argument throws here.
            this.context = context.getApplicationContext();
            return this;
        }

        public ConfigParser<T> getParser() {
            return parser;
        }

        public ConfigOptions<T> setParser(ConfigParser<T> parser) {
            this.parser = parser;
            return this;
        }

        public String getKey() {
            return key;
        }

        public ConfigOptions<T> setKey(String key) {
            this.key = key;
            return this;
        }

        public long getCheckInterval() {
            return checkInterval;
        }

        /**
         * Used as the delay between refresh checks; left unset it stays 0 and the task reposts
         * itself with no delay.
         */
        public ConfigOptions<T> setCheckInterval(long checkInterval) {
            this.checkInterval = checkInterval;
            return this;
        }

        public long getCacheExpire() {
            return cacheExpire;
        }

        /**
         * Compared with milliseconds since the last successful sync; with 0, any elapsed time
         * counts as expired.
         */
        public ConfigOptions<T> setCacheExpire(long cacheExpire) {
            this.cacheExpire = cacheExpire;
            return this;
        }

        public ConfigFetcher getFetcher() {
            return fetcher;
        }

        public ConfigOptions<T> setFetcher(ConfigFetcher fetcher) {
            this.fetcher = fetcher;
            return this;
        }

        public ConfigCallback getCallback() {
            return callback;
        }

        public ConfigOptions<T> setCallback(ConfigCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    private volatile static ConfigManager instance;
    private HandlerThread updateThread;
    private volatile HashMap<String, ConfigHolder<T>> holders = new HashMap<>();

    private ConfigManager() {
        // Started at once so that the Handler each holder creates on its first sync gets a running
        // looper.
        updateThread = new HandlerThread("ConfigUpdateHolder", 1);
        updateThread.start();
    }

    /**
     * Double-checked locking on the volatile field creates exactly one instance, even when the
     * first calls come from several threads.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取ConfigHolder
     * 如果没有对应的,就返回null
     * @param key ConfigHolder的key
     * @return ConfigHolder
     */
    public ConfigHolder<T> getHolder(String key) {
        // Only looks up: a null, empty or unknown key returns null and creates nothing.
        synchronized (this) {
            if (key != null && !key.isEmpty() && holders.containsKey(key)) {
                return holders.get(key);
            }
            return null;
        }
    }

    /**
     * 获取ConfigHolder,没有的话会创建
     * 配置参数不全的话,会返回null
     * @param key ConfigHolder的key
     * @param options 初始化ConfigHolder的参数
     * @return ConfigHolder
     */
    public ConfigHolder<T> getOrCreateHolder(String key, ConfigOptions<T> options) {
        synchronized (this) {
            // Requires a non-empty holder key, context, parser and download key; callback,
            // intervals and fetcher are optional, and a null options argument throws.
            if ( (key == null || key.isEmpty())
                    || options.getContext() == null
                    || options.getParser() == null
                    || options.getKey() == null
                    || options.getKey().isEmpty() ) {
                return null;
            }
            ConfigHolder<T> holder;
            // For a key that already exists the passed options are ignored; call setOptions on the
            // returned holder to change them.
            if (holders.containsKey(key)) {
                holder = holders.get(key);
            } else {
                holder = createHolder(key, options);
                holders.put(key, holder);
            }

            return holder;
        }
    }

    private ConfigHolder<T> createHolder(String key, ConfigOptions<T> options) {
        return new ConfigHolderImpl<T>(key, updateThread, options);
    }
}
