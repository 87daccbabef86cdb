/*
 * Source of raw config bytes for a download key; ConfigHolderImpl treats null or empty bytes as a
 * failed download.
 */
package com.velmetro;

/**
 * 远程配置下载器
 */
public interface ConfigFetcher {
    byte[] fetch(String key);
}
