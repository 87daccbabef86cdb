package com.analytics.task;

import android.content.Context;

import com.a.task.ConfigManager;
import com.a.task.DeviceInfo;

/**
 * Says whether an immediate event may be sent now.
 */
public class EventSendPolicy {
    private static final EventSendPolicy instance = new EventSendPolicy();

    public static EventSendPolicy getInstance() {
        return instance;
    }

    /**
     * Restricted while no config from init is stored or there is no network.
     */
    public boolean isRestricted(Context context) {
        // Either a missing stored config or no network is enough to restrict.
        return ConfigManager.getInstance(context).getConfig() == null || !DeviceInfo.isNetworkAvailable(context);
    }
}
