// Stand-in for the AppsFlyer SDK class AppsFlyerLib: tracking calls are accepted and dropped; a
// registered listener gets organic conversion data, with is_first_launch "true" only on the
// install's first start.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setCollectAndroidID(boolean collect) {
    }

    public void setCollectIMEI(boolean collect) {
    }

    public void setCollectFingerPrint(boolean collect) {
    }

    public void startTracking(Application application, String devKey) {
    }

    public void trackAppLaunch(Context context, String devKey) {
    }

    public void enableUninstallTracking(String senderId) {
    }

    public void setCustomerUserId(String id) {
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }

    public void setDebugLog(boolean debug) {
    }

    public void updateServerUninstallToken(Context context, String token) {
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        conversionListener = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (conversionListener == null) {
                return;
            }
            SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
            boolean firstLaunch = !prefs.getBoolean("conversion_data_sent", false);
            Map<String, String> conversionData = new HashMap<>();
            // af_status is always Organic here. The real SDK reports Non-organic for installs it
            // attributes to a source.
            conversionData.put("af_status", "Organic");
            conversionData.put("is_first_launch", String.valueOf(firstLaunch));
            conversionListener.onInstallConversionDataLoaded(conversionData);
            prefs.edit().putBoolean("conversion_data_sent", true).apply();
        });
    }

    public void unregisterConversionListener() {
        conversionListener = null;
    }
}
