/*
 * Turns cached or downloaded bytes into a config; defaultConfig supplies one when the cache is
 * empty or cannot be parsed.
 */
package com.velmetro;

/**
 * 远程配置接口
 */
public interface ConfigParser<T extends ConfigData> {
    T parse(byte[] data);
    T defaultConfig();
}
