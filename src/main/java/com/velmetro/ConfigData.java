/*
 * Contract for a config that serializes itself to bytes, which ConfigStore caches as a UTF-8
 * string.
 */
package com.velmetro;

/**
 * 远程配置数据接口
 */
public interface ConfigData {
    byte[] toBytes();
}
