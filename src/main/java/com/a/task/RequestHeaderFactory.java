/*
 * Builds a new RequestHeader on each call; EventTask calls it once per uploaded batch, so each
 * header reflects the device state and stored config at send time.
 */
package com.a.task;

import android.content.Context;

/**
 * Fills a RequestHeader from DeviceInfo and the stored AppConfig.
 */
public class RequestHeaderFactory {
    public static RequestHeader create(Context context) {
        RequestHeader header = new RequestHeader();
        header.deviceId = DeviceInfo.getDeviceId(context);
        header.guid = DeviceInfo.getGuid(context);
        header.gaid = DeviceInfo.getGaid(context);
        header.packageName = context.getPackageName();
        header.versionCode = DeviceInfo.getAppVersionCode(context);
        header.osVersion = DeviceInfo.getSdkVersion(context);
        header.locale = DeviceInfo.getLocale(context);
        // Without a stored config, the app fields stay null and Gson leaves them out; the device
        // fields above are set either way. callback is never filled here.
        AppConfig config = ConfigManager.getInstance(context).getConfig();
        if (config != null) {
            header.appId = config.getAppId();
            header.channel = config.channel;
            header.installChannel = config.installChannel;
            header.referrer = config.referrer;
            header.trafficId = config.trafficId;
            header.source = config.source;
        }
        return header;
    }
}
