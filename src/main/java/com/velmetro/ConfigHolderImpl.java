/*
 * Keeps one config per key. On construction it loads the config from the encrypted cache, or from
 * the parser's default. sync then schedules a task on the shared update thread. That task
 * refetches when the stored timestamp is older than the cache expiry, and reschedules itself every
 * check interval. A successful parse replaces the volatile config, saves it and stamps the time;
 * the callback gets code 0 for success, 1 for a failed download and 2 for a failed parse.
 */
package com.velmetro;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 远程配置的封装类
 */
public class ConfigHolderImpl<T extends ConfigData> implements ConfigHolder {
    private String key; // 本地缓存远程配置的key, 文件名
    private volatile T config; // 远程配置
    private ConfigManager.ConfigOptions<T> options; // 主要配置
    private HandlerThread thread;
    private Handler handler; // 运行定时刷新远程配置任务的handler
    private ConfigStore<T> store;
    private ConfigExpiryChecker expiryChecker; // 用于检查远程配置是否过期
    private String configKey = "config_key"; // ConfigStore中保存配置的key
    private String intervalKey = "interval_key"; // expiryChecker中使用的key

    /**
     * Runs on the update thread's looper, so fetching and parsing stay off the caller's thread.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (expiryChecker.isExpired()) {
                syncConfig();
            }
            // Drops any pending copy before re-posting, so only one copy stays queued even when
            // sync has posted the task again.
            handler.removeCallbacks(this);
            handler.postDelayed(this, options.getCheckInterval());
        }
    };

    private ConfigObserverHub.ConfigObserver observer = new ConfigObserverHub.ConfigObserver() {};

    public ConfigHolderImpl(String key, HandlerThread thread, ConfigManager.ConfigOptions<T> options) {
        this.key = key;
        this.thread = thread;
        store = new ConfigStore<>(options.getContext(), key, configKey);
        this.options = options;
        reload();
    }

    private void reload() {
        // The checker and the store both pass the holder key as their prefs name through their own
        // codecs, so each key gets separate cache and timestamp storage.
        expiryChecker = new ConfigExpiryChecker(options.getContext(), key, intervalKey, options.getCacheExpire());
        config = store.load(options.getParser());
    }

    @Override
    public void setOptions(ConfigManager.ConfigOptions ops) {
        // reload rebuilds the checker with the new cache expiry and re-reads the cache with the
        // new parser; the store keeps the context it was created with.
        this.options = ops;
        reload();
    }

    @Override
    public ConfigManager.ConfigOptions getOptions() {
        return this.options;
    }


    /**
     * 对外开放的刷新远程配置的接口
     */
    @Override
    public void sync() {
        // The handler is created on the first sync, so the thread must already be started;
        // ConfigManager starts it in its constructor.
        if (handler == null) {
            handler = new Handler(thread.getLooper());
        }
        // A zero delay runs the check at once on the update thread; if the timestamp is still
        // fresh, nothing is fetched.
        handler.postDelayed(refreshTask, 0);
        // Removing before adding keeps this observer registered once across repeated syncs.
        ConfigObserverHub.getInstance().removeObserver(observer);
        ConfigObserverHub.getInstance().addObserver(observer);
    }

    private void syncConfig() {
        T prepared = null;
        ConfigFetcher fetcher = options.getFetcher();
        byte[] data = fetcher.fetch(options.getKey());
        // If parse returns null, the old config and timestamp stay, so the next tick fetches again
        // while the cache still counts as expired.
        if (data != null && data.length > 0) {
            ConfigParser<T> parser = options.getParser();
            prepared = parser.parse(data);
            if (prepared != null) {
                config = prepared;
                store.save(config);
                expiryChecker.markUpdated();
            }
            if (options.getCallback() != null) {
                if (prepared != null) {
                    options.getCallback().onResult(0, key);
                } else {
                    options.getCallback().onResult(2, key + " sync Config parseConfigBean");
                }
            }
        } else if (options.getCallback() != null) {
            options.getCallback().onResult(1, key + "sync Config download failed!");
        }
    }

    @Override
    public T getConfig() {
        return config;
    }
}
