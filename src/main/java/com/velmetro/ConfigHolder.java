/*
 * Per-key handle used to read the current config, swap its options and start syncing.
 */
package com.velmetro;

/**
 * 远程配置的封装类
 */
public interface ConfigHolder<T extends ConfigData> {
    T getConfig();
    void setOptions(ConfigManager.ConfigOptions<T> options);
    ConfigManager.ConfigOptions<T> getOptions();
    void sync();
}
