package com.a.task;

/**
 * Device and install facts sent at the head of each event batch.
 */
public class RequestHeader {
    /**
     * Gson writes these field names as the header's JSON keys; the config fields stay null before
     * init.
     */
    String deviceId;
    String guid;
    String gaid;
    String packageName;
    int versionCode;
    int osVersion;
    String locale;
    String appId;
    String channel;
    String installChannel;
    String referrer;
    String trafficId;
    String source;
    String callback;

    public void setCallback(String callback) {
        this.callback = callback;
    }
}
