/*
 * Plain settings holder: setters fill it at init, and ConfigManager's Gson round trip restores
 * every field, private ones included, because Gson reads and writes fields directly.
 */
package com.a.task;

/**
 * Analytics settings from AnalyticsSdk.init, passed to StatService as JSON and kept by
 * ConfigManager.
 */
public class AppConfig {
    private String analyticsUrl;
    /**
     * The package-private fields are read directly by RequestHeaderFactory; analyticsUrl and appId
     * are reached only through getBaseUrl and getAppId.
     */
    public String channel;
    String installChannel;
    String referrer;
    String trafficId;
    String source;
    String googleAdId;
    private String appId;
    // Key material for request bodies (with the device id) and for responses.
    public String requestKey;
    public String responseKey;

    public void setAnalyticsUrl(String analyticsUrl) {
        this.analyticsUrl = analyticsUrl;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setInstallChannel(String installChannel) {
        this.installChannel = installChannel;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public void setTrafficId(String trafficId) {
        this.trafficId = trafficId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setGoogleAdId(String googleAdId) {
        this.googleAdId = googleAdId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * setEncodeKey fills requestKey and setDecodeKey fills responseKey; the setter names do not
     * match the fields they set.
     */
    public void setEncodeKey(String encodeKey) {
        this.requestKey = encodeKey;
    }

    public void setDecodeKey(String decodeKey) {
        this.responseKey = decodeKey;
    }

    /**
     * EventTask builds its upload URL by appending "/nw/nx" directly to this value.
     */
    public String getBaseUrl() {
        return analyticsUrl;
    }
}
